/*
 * Login screen: it stores a fixed server address in private preferences. On the login button it
 * shows a progress dialog, checks that the server address, user name and password are non-empty,
 * and passes them with this activity to ThreadService's static fields before starting its thread.
 * The outcome arrives through refresh, whose second argument is read as a status code. Each
 * outcome cancels the dialog and either saves the account and leaves the screen or shows a
 * message. The SETTING extra decides where a successful login goes.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.IWeiboActivity;
import com.garvavia.any.fangshan.data.bean.TaskInfo;
import com.garvavia.any.fangshan.data.service.ThreadService;

/**
 * 登录界面
 */
public class RingUpActivity extends Activity implements IWeiboActivity, View.OnClickListener {

	/** UI更新状态 **/
	public final static int UI_REFRESH_STATUS = 1;
	/** 界面控件 **/
	private Button ringUp;
	private Button register;
	private EditText accountEdi;// 用户名输入框
	private EditText passWordEdi;// 密码输入框

	private ImageView back;// 返回按钮

	/** 其他 **/
	public final static String PREFERENCES_NAME = "JWZT_Configuration";// 配置文件的存储的名字

	/**
	 * Server address read in checkLogin and written back to preferences on a successful login.
	 */
	private String address;// 地址
	private InputMethodManager imm;
	/**
	 * Created by LoginThread at the start of each checkLogin, and cancelled by refresh in every
	 * outcome and by checkLogin when the user name or password is missing.
	 */
	public ProgressDialog pd;// 等待对话框
	/**
	 * Copy of the SETTING extra; the value JWZT makes a successful login return RESULT_OK to the
	 * caller instead of opening the editor screen.
	 */
	private String setting; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringup);
		setting = this.getIntent().getStringExtra("SETTING");
		System.out.println("RingUpActivity SETTING:" + setting);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		//登录地址和端口地址写死
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		// Runs on every launch, so an address saved after an earlier login is overwritten with the
		// fixed one.
		SharedPreferences.Editor editor = preferences.edit();// 取得编辑器
		editor.putString("mobileServerIpAddress", "m.login-server.example:8282");// 存入编辑器
		editor.commit();

		// 实例化界面控件
		findView();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that no view consumes hides the soft keyboard, provided a focused view still has
		// a window.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			System.out.println("down");
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 找到所需要的组件，并且实例化
	 */
	private void findView() {
		accountEdi = (EditText) findViewById(R.id.login_edit_account);
		passWordEdi = (EditText) findViewById(R.id.login_edit_pwd);
		
		ringUp = (Button) findViewById(R.id.login_btn_login);
		register = (Button) findViewById(R.id.login_btn_reg);
		back = (ImageView) findViewById(R.id.backBut);
		back.setOnClickListener(this);
		ringUp.setOnClickListener(this);
		register.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.backBut:
			finish();
			break;
		case R.id.login_btn_reg:
			Intent intent = new Intent(RingUpActivity.this, EnrollAccActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn_login:
			checkLogin();
			break;

		default:
			break;
		}
	}
	/* 验证账号登录是否是存在的 */
	public void checkLogin() {
		// run is called directly, not on a new thread, so the progress dialog is created and shown
		// before the checks below.
		LoginThread lThread = new LoginThread();
		lThread.run();

		// 取得服务器地址
		address = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getString("mobileServerIpAddress", "");
		String userName = accountEdi.getText().toString();
		// 取得密码
		String password = passWordEdi.getText().toString();
		System.out.println("登录地址:"+ address+"用户名:"+userName);
		// Fields are checked in the order address, user name, password; only the first missing
		// user field gets a message.
		if (address != "" && !address.equals("")) {
			if (userName != "" && !userName.equals("")) {
				if (password != "" && !password.equals("")) {
					// The credentials and server address are set on ThreadService before
					// startThread is called.
					ThreadService.allActivity.add(this);
					ThreadService.username = userName;
					ThreadService.password = password;
					ThreadService.serverAddress = address;

					ThreadService.startThread();
				} else {
					pd.cancel();
					this.showDialog("提示", "对不起，请输入密码！");
				}
			} else {
				pd.cancel();
				this.showDialog("提示", "对不起，请输入用户名！");
			}
		}
	}

	/**
	 * 显示登录等待对话框
	 */
	public class LoginThread implements Runnable {
		@Override
		public void run() {
			pd = new ProgressDialog(RingUpActivity.this);
			pd.setMessage("正在登录...");
			pd.show();// 显示进度条
		}
	}

	/**
	 * 提示 对话框
	 * 
	 * @param alter_title
	 * @param alter_message
	 */
	public void showDialog(String alter_title, String alter_message) {
		// Both buttons have empty listeners, so either one just closes the dialog.
		new AlertDialog.Builder(this).setTitle(alter_title).setMessage(
				alter_message).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Required by IWeiboActivity; it does nothing here.
	 */
	@Override
	public void init(TaskInfo taskInfo) {
	}

	@Override
	public void refresh(Object... param) {
		// Concatenation turns whatever object sits at index 1 into text, so null becomes the
		// string "null" and falls to the last branch; at least two arguments are expected.
		String result = "" + param[1];
		System.out.println("#登录认证返回的结果为：" + result);
		if ("1".equals(result)) {// 正确返回为1
			pd.cancel();// 退出登录等待
			SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();// 取得编辑器
			
			editor.putString("mobileServerIpAddress", address);// 存入地址
			// 保存用户名
			editor.putString("user_name", accountEdi.getText().toString());
			// 密码不保存在本地，删除旧版本存下的明文密码
			editor.remove("password");
			// commit writes synchronously and returns whether it succeeded; the result is only
			// printed.
			boolean ss = editor.commit();
			System.out.println("XML 生成的结果为："+ss);
			// Without the value JWZT, the editor screen opens instead of a result being returned
			// to the caller.
			if("JWZT".equals(setting)){
				System.out.println("++++++++++++++++++++");
				Intent intent = new Intent();
				this.setResult(RESULT_OK,intent);
				this.finish();
			}else{
				Intent intent = new Intent();
				intent.setClass(RingUpActivity.this, EditorBrokeActivity.class);
				
				RingUpActivity.this.startActivity(intent);
				RingUpActivity.this.finish();
			}
		} else if ("3".equals(result)) {// 连接失败
			pd.cancel();
			this.showDialog("提示", "服务器连接失败,请检查您的网络.");
		} else if ("7".equals(result)) {// 用户名已被注册
			pd.cancel();
			this.showDialog("提示", "该用户已经存在.");
		} else if ("8".equals(result)) {// 邮箱已被注册
			pd.cancel();
			this.showDialog("提示", "该邮箱已被注册.");
		} else {// 错误的用户名或密码
			pd.cancel();// 取消等待
			this.showDialog("提示", "您输入的用户名或密码不正确，请重新输入.");
		}
	}

}

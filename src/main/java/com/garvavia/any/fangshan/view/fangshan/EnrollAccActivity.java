/*
 * Collects an account name, password, confirmation and email for a new registration, checks them
 * locally and hands them to EnrollAccService, which reports back through refresh. Submitting first
 * shows a progress dialog. proving then checks the fields in order, and any failure cancels the
 * dialog and shows a message. When every check passes, the values go into EnrollAccService's
 * static fields, this activity joins its allActivity list and the service thread is started.
 * refresh reads the result code in param[1]; on success it saves the server address and user name
 * to shared preferences and closes the screen.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.IWeiboActivity;
import com.garvavia.any.fangshan.data.bean.TaskInfo;
import com.garvavia.any.fangshan.data.service.EnrollAccService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnrollAccActivity extends Activity implements IWeiboActivity,View.OnClickListener {
	
	public static final int UI_ENROLLACC_STATUS=0x01;
	/**
	 * Name of the shared preferences file that holds the server address read before submitting and
	 * the user name saved after success.
	 */
	public static final String PREFERENCES_NAME="JWZT_Configuration";
	private EditText accountId;//账号
	private EditText passWordEdi;//密码、密码确认、邮箱编辑框
	private EditText passWordConfirmEdi;
	private EditText emailBox;
	public ProgressDialog pd;
	private ImageView backImg;//返回、提交按钮
	private ImageView submitBut;
	private boolean state=true;//记录是否有异常
	private String address;
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enrollacc);
		findView();
		imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * 隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent gets only touches that no view consumed, so a press on empty space
		// hides the soft keyboard of the focused view.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			System.out.println("down");
			if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 绑定控件
	 */
	private void findView(){
		accountId=(EditText) findViewById(R.id.bankAcc);
		passWordEdi=(EditText) findViewById(R.id.passW);
		passWordConfirmEdi=(EditText) findViewById(R.id.passWr);
		emailBox=(EditText) findViewById(R.id.mailBox);	
		backImg=(ImageView) findViewById(R.id.backRing);
		submitBut=(ImageView) findViewById(R.id.submit);	
		backImg.setOnClickListener(this);
		submitBut.setOnClickListener(this);
		
	}
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.backRing:
				this.finish();
				break;
			case R.id.submit:
					checkingPro();
				break;
		}
		
	}
	/**
	 * @see异步访问服务器
	 */
	private void checkingPro(){
		LoginThread lThread=new LoginThread();
		// run is called directly rather than on a new thread, so the progress dialog is shown on
		// the UI thread before proving runs. proving's failure paths cancel pd and need it to be
		// set.
		lThread.run();
	//所有信息等于空则显示异常
		String accNumber=accountId.getText().toString();
		String passWord=passWordEdi.getText().toString();
		String passWordStr=passWordConfirmEdi.getText().toString();
		String email=emailBox.getText().toString();	
		SharedPreferences preferences=getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		// An empty string is used when no server address was stored; a successful registration
		// writes the same value back.
		address= preferences.getString("mobileServerIpAddress", "");
		boolean sta= proving(accNumber,passWord,passWordStr,email);
		if(sta==true){//本地校验通过
			EnrollAccService.allActivity.add(this);
			/**
			 * 将注册信息设置到服务端后，开启一个线程根据服务器反馈信息来提示是否注册成功
			 */
			EnrollAccService.username=accNumber;
			EnrollAccService.password=passWord;
			EnrollAccService.emailStr=email;
			EnrollAccService.serverAddress=address;
			EnrollAccService.startThread();
		}
	}
	/**
	 * 输入部分信息验证
	 */
	public boolean proving(String accNumber,String passWord,String passWordStr,String email){
		// state is reset on each call so an earlier failure does not carry over.
		state=true;
		if(accNumber!="" && !("".equals(accNumber))){
			System.out.println(accNumber.length()+"-------");
			// The limit is inclusive: names of 3 and 15 characters pass, while a 2-character name
			// such as ab is rejected.
			if(accNumber.length()<3 || accNumber.length()>15){//为帐号的长度限制
				pd.cancel();
				showDialog("提示", "账号只能由3到15个字符组成");
				state=false;
				return state;// 只提示第一项未通过的校验
			}
		}else{
			pd.cancel();
			showDialog("提示","账号不能为空!");
			state=false;
			return state;
		}
		
		// An empty password fails here even when both fields match, and it shows the same mismatch
		// message.
		if(!(passWord.equals(passWordStr)) || passWord=="" || "".equals(passWord) || passWordStr=="" || "".equals(passWordStr)){
			pd.cancel();
			showDialog("提示","两次输入密码不同!");
			state=false;
			return state;
		}
		
		// Email is the last check, so it sets state without returning early.
		if(email!="" && !("".equals(email))){
			boolean checkingEmail=isEmail(email);
			if(false==checkingEmail){
				pd.cancel();
				showDialog("提示","邮箱格式不正确!");
				state=false;
			}
		}else{
			pd.cancel();
			showDialog("提示","邮箱不能为空!");
			state=false;
		}
		return state;
	}
	/**
	 * @see 邮箱验证判断
	 * @param email
	 * @return
	 */
	public boolean isEmail(String email){
		String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";      
        Pattern p=Pattern.compile(str);      
        Matcher m=p.matcher(email);      
        return m.matches();      
	}
	
	public void showDialog(String title,String mess){
		// Both buttons have empty handlers, so either one just dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(title)   
		.setMessage(mess)       
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {      
     @Override
		public void onClick(DialogInterface dialog, int which) {
 }       
})       
.setNegativeButton("取消",new DialogInterface.OnClickListener() {      
     @Override
		public void onClick(DialogInterface dialog, int which) {   
 }       
})       
.create()      
.show();
	}
	
	public class LoginThread implements Runnable{
		@Override
		public void run() {
			pd = new ProgressDialog(EnrollAccActivity.this);
			pd.setMessage("正在注册...");
			pd.show();
		}	
	}

	@Override
	public void init(TaskInfo taskInfo) {
		
	}
	
	/**
	 * @see 刷新UI/接收Service反馈的服务器端信息，刷新客户端操作UI
	 */
	@Override
	public void refresh(Object... param) {
		// Concatenation turns param[1] into text, so a null becomes the text null and falls to the
		// generic failure branch. At least two params must be passed.
		String result=""+param[1];
		System.out.println("#登录认证返回的结果为："+result);
		/**
		 * 根据开启服务后返回的信息，刷新UI
		 */
		if("1".equals(result)){
			pd.cancel();
			SharedPreferences preferences=getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor=preferences.edit();
			// The address is saved only after a successful registration, together with the entered
			// account name.
			editor.putString("mobileServerIpAddress", address);
			editor.putString("user_name",accountId.getText().toString());
			editor.remove("password");// 密码不保存在本地，删除旧版本存下的明文密码
			boolean ss=editor.commit();
			System.out.println("XML 生成的结果为："+ss);
			this.finish();
		}else if("3".equals(result)){
			pd.cancel();
			showDialog("提示", "服务器连接失败,请检查您的网络.");
		}else if("10".equals(result)){
			pd.cancel();
			showDialog("提示", "用户已经存在。换个用户名吧！");
		}else if("11".equals(result)){
			pd.cancel();
			showDialog("提示", "邮箱已经使用啦。换个邮箱吧！");
		}else{
			System.out.println("redult"+result);
			pd.cancel();
			showDialog("提示", "注册失败");//返回码未知
		}
	}	
}

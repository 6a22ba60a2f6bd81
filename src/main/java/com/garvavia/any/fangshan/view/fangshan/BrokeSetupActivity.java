/*
 * Settings screen for video size, bitrate and picture quality, plus a button that asks the server
 * to update the program list. Every choice is written at once to SharedPreferences under
 * PREFERENCES_NAME, with the keys videoSize, videoCode, savepic and time. onCreate reads those
 * strings back into the labels, and JudgeRadio checks the buttons whose text matches them. The
 * update request runs on a worker thread, and on success the screen stores and shows the
 * last-modified time of the downloaded program file.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.util.SendRequestManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 爆料设置
 */
@TargetApi(9) 
@SuppressLint("NewApi") 
public class BrokeSetupActivity extends Activity {

	private TextView title;// 头标题文本控件
	private ImageButton back;// 返回按钮
	private ImageButton search;// 搜索按钮
	private TextView timeTextView;// 时间文本控件
	private RadioButton radioButton0, radioButton1;// 视频尺寸单选按钮
	private TextView ratioTextView;// 视频尺寸文本控件
	private RadioGroup radioGroup_rate, radioGroup_pic;// 比特率单选按钮组，图片质量单选按钮组
	private RadioButton radioButton_rate_0, radioButton_rate_1, radioButton_rate_2;// 比特率单选按钮
	private RadioButton radioButton_pic_0, radioButton_pic_1, radioButton_pic_2;// 图片质量单选按钮
	private TextView rateTextView, picTextView;// 比特率文本控件，图片质量文本控件
	private Button timeButton;// 更新时间按钮
	private SharedPreferences preferences;
	private String videoSize, videoCode, savepic;

	/**
	 * 创建方法
	 */
	@SuppressLint("NewApi") 
	@TargetApi(9) 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brokesetup);
		// The SDK string is parsed as an integer; above 8 the thread policy logs disk and network
		// use on the main thread, and the VM policy kills the process on a leaked SQLite object.
		String ver = Build.VERSION.SDK; 
		if(new Integer(ver.trim()).intValue() > 8){
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()      
					.detectDiskReads()  
					.detectDiskWrites()  
					.detectNetwork()   
					.penaltyLog()  
					.build());  
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
					.detectLeakedSqlLiteObjects()  
					.penaltyLog()  
					.penaltyDeath()  
					.build());
		}
		// Must come before the preferences are read, because the labels and radio buttons filled
		// below are looked up here.
		findView();
		// The same PREFERENCES_NAME key must be used wherever these settings are written.
		preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		videoSize = preferences.getString("videoSize", "");
		videoCode = preferences.getString("videoCode", "");
		savepic = preferences.getString("savepic", "");
		// An empty size shows the 高清 label, but JudgeRadio then checks neither size button.
		if(videoSize.equals("")){
			ratioTextView.setText("高清");
		}else{
			ratioTextView.setText(videoSize);
		}
		rateTextView.setText(videoCode);
		picTextView.setText(savepic);
		timeTextView.setText(preferences.getString("time", ""));
		// Runs after findView has attached the group listeners, so a check that changes a group's
		// selection also goes through rateListener or picListener and saves that value again.
		JudgeRadio();
	}

	/**
	 * 得到控件
	 */
	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("爆料设置");
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		// 视频尺寸
		ratioTextView = (TextView) findViewById(R.id.ratioText);
		radioButton0 = (RadioButton)findViewById(R.id.radio0);
		radioButton1 = (RadioButton)findViewById(R.id.radio1);
		radioButton0.setOnClickListener(ratioClickListener);
		radioButton1.setOnClickListener(ratioClickListener);
		// 比特率
		rateTextView = (TextView) findViewById(R.id.rateText);
		radioGroup_rate = (RadioGroup)findViewById(R.id.radioGroup2);
		radioGroup_rate.setOnCheckedChangeListener(rateListener);
		radioButton_rate_0 = (RadioButton)findViewById(R.id.radio_rate_0);
		radioButton_rate_1 = (RadioButton)findViewById(R.id.radio_rate_1);
		radioButton_rate_2 = (RadioButton)findViewById(R.id.radio_rate_2);
		// 图片质量
		picTextView = (TextView) findViewById(R.id.pictureText);
		radioGroup_pic = (RadioGroup)findViewById(R.id.radioGroup3);
		radioGroup_pic.setOnCheckedChangeListener(picListener);
		radioButton_pic_0 = (RadioButton)findViewById(R.id.radio_pic_0);
		radioButton_pic_1 = (RadioButton)findViewById(R.id.radio_pic_1);
		radioButton_pic_2 = (RadioButton)findViewById(R.id.radio_pic_2);
		//时间
		timeTextView = (TextView) findViewById(R.id.timeText);
		timeButton = (Button) findViewById(R.id.updateTime);
		timeButton.setOnClickListener(updateListener);
	}

	/**
	 * 返回按钮点击事件
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	};


	/**
	 * 搜索按钮点击事件
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(BrokeSetupActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	/**
	 * The two size buttons are kept exclusive by hand: a click checks one button, unchecks the
	 * other and saves the label.
	 */
	private View.OnClickListener ratioClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio0:
				radioButton0.setChecked(true);
				ratioTextView.setText(radioButton0.getText());
				radioButton1.setChecked(false);
				break;
			case R.id.radio1:
				radioButton1.setChecked(true);
				ratioTextView.setText(radioButton1.getText());
				radioButton0.setChecked(false);
				break;
			}
			// The label text is what gets stored, so the saved value is the button text that
			// JudgeRadio later compares against.
			save("videoSize", ratioTextView.getText());
		}
	};
	
	private RadioGroup.OnCheckedChangeListener rateListener = new  RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// If checkedId matches none of the three buttons, the label is left unchanged but is
			// still saved.
			if(checkedId == R.id.radio_rate_0){
				rateTextView.setText(radioButton_rate_0.getText());
			}
			if(checkedId == R.id.radio_rate_1){
				rateTextView.setText(radioButton_rate_1.getText());
			}
			if(checkedId == R.id.radio_rate_2){
				rateTextView.setText(radioButton_rate_2.getText());
			}
			save("videoCode", rateTextView.getText());
		}
	};
	
	private RadioGroup.OnCheckedChangeListener picListener = new  RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId == R.id.radio_pic_0){
				picTextView.setText(radioButton_pic_0.getText());
			}
			if(checkedId == R.id.radio_pic_1){
				picTextView.setText(radioButton_pic_1.getText());
			}
			if(checkedId == R.id.radio_pic_2){
				picTextView.setText(radioButton_pic_2.getText());
			}
			save("savepic", picTextView.getText());
		}
	};
	
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The request runs on a worker thread; its result is shown on the main thread.
			new Thread() {
				public void run() {
					// A blocking call, which is why it runs here rather than on the main thread.
					final boolean sendSuccess = SendRequestManager.sendProgramRequest("http://m.media-host.example:8282");
					runOnUiThread(new Runnable() {
						public void run() {
							if(sendSuccess){
								// If programList.xml does not exist, getModifiedTime returns ""
								// and the label shows only the brackets.
								timeTextView.setText("【" + getModifiedTime() + "】");
								save("time", timeTextView.getText());
								DisplayToast("栏目更新成功");
							}else
								DisplayToast("栏目更新失败");
						}
					});
				}
			}.start();
		}
	};
	
	/**
	 * Shared by every read and write on this screen.
	 */
	public static final String PREFERENCES_NAME = "JWZT_SetUpConfiguration";

	// 保存一项设置
	private void save(String key, CharSequence value) {
		// commit writes synchronously, and every caller here is on the main thread.
		preferences.edit().putString(key, value.toString()).commit();
	}
	
	/**
	 * Formats the last-modified time of the program list file, e.g. "2020-01-02 03:04:05", or
	 * returns "" when the file is absent.
	 */
	public String getModifiedTime(){
		String modifiedTime = "";
		File mFile = Environment.getExternalStorageDirectory();
		String mPath = mFile.getAbsolutePath() + "/fangshan/program/programList.xml";
		File program = new File(mPath);
		if(program.exists()){
		Calendar cal = Calendar.getInstance();
		long time = program.lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    cal.setTimeInMillis(time);
	    modifiedTime = formatter.format(cal.getTime()) + "";
		}else{
			modifiedTime = "";
		}
		return modifiedTime;
	}
	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		// Shown near the top of the screen, offset 220 px downward.
		toast.setGravity(Gravity.TOP, 0, 220);
		toast.show();
	}
	
	/**
	 * Maps stored strings back to buttons; an unknown bitrate checks the third button and an
	 * unknown picture quality checks the middle one.
	 */
	private void JudgeRadio() {
		if("标清".equals(videoSize)){
			radioButton0.setChecked(true);
			radioButton1.setChecked(false);
		}else if("高清".equals(videoSize)){
			radioButton0.setChecked(false);
			radioButton1.setChecked(true);
		}
		if("300 K".equals(videoCode)){
			radioButton_rate_0.setChecked(true);
		}else if("500 K".equals(videoCode)){
			radioButton_rate_1.setChecked(true);
		}else{
			radioButton_rate_2.setChecked(true);
		}
		if("低清".equals(savepic)){
			radioButton_pic_0.setChecked(true);
		}else if("高清".equals(savepic)){
			radioButton_pic_2.setChecked(true);
		}else{
			radioButton_pic_1.setChecked(true);
		}
	}
	
	/**
	 * 虚拟键盘后退事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the slide-out animation, then still passes the key to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}

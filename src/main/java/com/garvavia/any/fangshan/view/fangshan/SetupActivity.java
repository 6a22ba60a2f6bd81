package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;

import java.io.Serializable;
import java.util.List;

/**
 * 设置：便民电话、爆料设置、用户登录
 */
public class SetupActivity extends Activity {

	private List<ListTitleBean> phoneList;// 便民电话栏目
	private TextView userText;// 当前用户

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		phoneList = (List<ListTitleBean>) getIntent().getSerializableExtra("INEED");
		findView();
		showUser();
	}

	private void findView() {
		SearchActivity.initTopBar(this, "设置");
		userText = (TextView) findViewById(R.id.setup_user);
		findViewById(R.id.setup_phone).setOnClickListener(rowClickListener);
		findViewById(R.id.setup_broke).setOnClickListener(rowClickListener);
		findViewById(R.id.setup_login).setOnClickListener(rowClickListener);
	}

	// 显示已登录的用户名
	private void showUser() {
		String name = getSharedPreferences(RingUpActivity.PREFERENCES_NAME, MODE_PRIVATE).getString("user_name", "");
		userText.setText("当前用户：" + ("".equals(name) ? "未登录" : name));
	}

	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.setup_phone:
				intent.setClass(SetupActivity.this, PhoneActivity.class);
				intent.putExtra("INEED", (Serializable) phoneList);
				startActivity(intent);
				break;
			case R.id.setup_broke:
				intent.setClass(SetupActivity.this, BrokeSetupActivity.class);
				startActivity(intent);
				break;
			case R.id.setup_login:
				// 登录成功后RingUpActivity返回RESULT_OK
				intent.setClass(SetupActivity.this, RingUpActivity.class);
				intent.putExtra("SETTING", "JWZT");
				startActivityForResult(intent, 1);
				break;
			}
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			showUser();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? SearchActivity.leave(this) : super.onKeyDown(keyCode, event);
	}
}

package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garvavia.any.fangshan.R;

/**
 * 敬请期待：尚未建设的栏目
 */
public class ExpectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expect);
		SearchActivity.initTopBar(this, "敬请期待");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键与返回按钮相同
		return keyCode == KeyEvent.KEYCODE_BACK ? SearchActivity.leave(this) : super.onKeyDown(keyCode, event);
	}
}

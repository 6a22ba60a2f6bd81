/*
 * A screen with no layout of its own: it picks the next screen from the saved user_name and
 * finishes, so pressing back later skips it.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 我要爆料：已登录直接写爆料，未登录先登录（登录后RingUpActivity打开EditorBrokeActivity）
 */
public class DroksActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getSharedPreferences(RingUpActivity.PREFERENCES_NAME, MODE_PRIVATE).getString("user_name", "");
		Intent intent = new Intent();
		// A missing name reads as the default "", which is treated as not logged in.
		if (!"".equals(name)) {
			intent.setClass(this, EditorBrokeActivity.class);
		} else {
			intent.setClass(this, RingUpActivity.class);
		}
		startActivity(intent);
		finish();
	}
}

/*
 * Puts fixed flag and url extras on its own intent before super.onCreate, so WebForumActivity
 * reads them as passed-in values.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.os.Bundle;

/**
 * 公交：固定地址的网页，显示方式同WebForumActivity
 */
public class BusActivity extends WebForumActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("flag", "bus");
		getIntent().putExtra("url", "http://m.news.example/bus.shtml");
		super.onCreate(savedInstanceState);
	}
}

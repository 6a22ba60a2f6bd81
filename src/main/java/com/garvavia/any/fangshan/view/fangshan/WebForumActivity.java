package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvavia.any.fangshan.R;

/**
 * 网页页面（在线问政、论坛、火车班次、航班、公交），标题由"flag"决定
 */
public class WebForumActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webforum);
		findView();
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	private void findView() {
		String flag = getIntent().getStringExtra("flag");
		String text = "";
		if ("train".equals(flag)) {
			text = "在线问政";
		} else if ("forum".equals(flag)) {
			text = "论坛";
		} else if ("traininfo".equals(flag)) {
			text = "火车班次";
		} else if ("flight".equals(flag)) {
			text = "航班";
		} else if ("bus".equals(flag)) {
			text = "公交";
		}
		SearchActivity.initTopBar(this, text);
		findViewById(R.id.top_back).setOnClickListener(backClickListener);
		webView = (WebView) findViewById(R.id.webforum_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
	}

	/**
	 * 网页能后退时后退，否则关闭页面
	 */
	private boolean goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return SearchActivity.leave(this);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			goBack();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? goBack() : super.onKeyDown(keyCode, event);
	}
}

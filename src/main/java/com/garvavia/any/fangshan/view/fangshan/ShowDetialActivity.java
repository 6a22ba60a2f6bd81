package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.view.util.ImageLoader;

/**
 * 详情页面：标题、时间、图片、正文；带媒体地址的条目可播放
 */
public class ShowDetialActivity extends Activity {

	private ContentBean bean;
	private ImageView image;
	private Button play;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showdetial);
		bean = (ContentBean) getIntent().getSerializableExtra("SHOWBEAN");
		findView();
	}

	private void findView() {
		SearchActivity.initTopBar(this, "详情");
		((TextView) findViewById(R.id.detail_title)).setText(bean.getName());
		((TextView) findViewById(R.id.detail_time)).setText(bean.getTime());
		((TextView) findViewById(R.id.detail_text)).setText(bean.getText());
		image = (ImageView) findViewById(R.id.detail_image);
		if (isEmpty(bean.getImage())) {
			image.setVisibility(View.GONE);
		} else {
			new ImageLoader(this).DisplayImage(bean.getImage(), image);
		}
		play = (Button) findViewById(R.id.detail_play);
		play.setVisibility(isEmpty(bean.getMedia()) ? View.GONE : View.VISIBLE);
		play.setOnClickListener(playClickListener);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private View.OnClickListener playClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShowDetialActivity.this, RtspActivity.class);
			intent.putExtra("playUrl", bean.getMedia());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键与返回按钮相同
		return keyCode == KeyEvent.KEYCODE_BACK ? SearchActivity.leave(this) : super.onKeyDown(keyCode, event);
	}
}

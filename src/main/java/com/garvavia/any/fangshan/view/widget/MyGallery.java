package com.garvavia.any.fangshan.view.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 每5秒自动切换到下一张的画廊
 */
public class MyGallery extends Gallery {
	private static final int INTERVAL = 5000;
	private Handler handler = new Handler();
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			setSelection(getSelectedItemPosition() + 1);
			handler.postDelayed(this, INTERVAL);
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler.postDelayed(next, INTERVAL);
	}

	// 停止自动切换
	public void destroy() {
		handler.removeCallbacks(next);
	}
}

/*
 * Image gallery that appears endless. getCount reports Integer.MAX_VALUE for a non-empty list, and
 * getItem wraps the position, so position 7 with three items shows item 1. Views are plain
 * ImageViews built in code, half as tall as they are wide, and are filled through
 * BeanAdapter.getView and bind.
 */
package com.garvavia.any.fangshan.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garvavia.any.fangshan.data.bean.ContentBean;

import java.util.List;

/**
 * 首页图片画廊，位置循环，调用者用 position % size 取实际项
 */
public class HomeGalleryAdapter extends BeanAdapter<ContentBean> {
	private int screenWidth;

	public HomeGalleryAdapter(Context context, List<ContentBean> list, int screenWidth) {
		// Layout 0 is never inflated, because getView always passes a non-null view to super.
		super(context, list, 0);
		this.screenWidth = screenWidth;
	}

	@Override
	public int getCount() {
		// An empty list reports 0 items, so getItem is never asked for a position and the modulo
		// by zero cannot happen.
		return list.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position % list.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ImageView image = new ImageView(context);
			// Example: a screen width of 1080 gives a 1080 by 540 image.
			image.setLayoutParams(new Gallery.LayoutParams(screenWidth, screenWidth / 2));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = image;
		}
		return super.getView(position, convertView, parent);
	}

	@Override
	protected void bind(View view, ContentBean item) {
		imageLoader.DisplayImage(item.getImage(), (ImageView) view);
	}
}

package com.garvavia.any.fangshan.view.adapter;

import android.content.Context;
import android.view.View;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;

import java.util.List;

/**
 * 旅游格子：图片和名称
 */
public class TravelGridAdapter extends BeanAdapter<ContentBean> {

	public TravelGridAdapter(Context context, List<ContentBean> list) {
		super(context, list, R.layout.item_grid);
	}

	@Override
	protected void bind(View view, ContentBean item) {
		// The image URL is used as given, with no host prefix, unlike AirDemandGridAdapter.
		setCell(view, item.getImage(), item.getName());
	}
}

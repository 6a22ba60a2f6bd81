package com.garvavia.any.fangshan.view.adapter;

import android.content.Context;
import android.view.View;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;

import java.util.List;

/**
 * 列表行：标题和副标题
 */
public class UWenmAdapter extends BeanAdapter<ContentBean> {

	public UWenmAdapter(Context context, List<ContentBean> list) {
		super(context, list, R.layout.item_list);
	}

	@Override
	protected void bind(View view, ContentBean item) {
		// Rows with no preTitle show only the title.
		setRow(view, item.getName(), item.getPreTitle());
	}
}

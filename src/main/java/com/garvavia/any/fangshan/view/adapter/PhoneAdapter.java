package com.garvavia.any.fangshan.view.adapter;

import android.content.Context;
import android.view.View;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;

import java.util.List;

/**
 * 便民电话行：名称和电话
 */
public class PhoneAdapter extends BeanAdapter<ContentBean> {

	public PhoneAdapter(Context context, List<ContentBean> list) {
		super(context, list, R.layout.item_list);
	}

	@Override
	protected void bind(View view, ContentBean item) {
		// The prefix makes the subtitle non-null, so the second line always shows.
		setRow(view, item.getName(), "电话：" + item.getPreTitle());
	}
}

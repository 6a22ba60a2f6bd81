package com.garvavia.any.fangshan.view.adapter;

import android.content.Context;
import android.view.View;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.DirectoryPlayBean;

import java.util.List;

/**
 * 直播频道行：频道名
 */
public class TvInfoAdapter extends BeanAdapter<DirectoryPlayBean> {

	public TvInfoAdapter(Context context, List<DirectoryPlayBean> list) {
		super(context, list, R.layout.item_list);
	}

	@Override
	protected void bind(View view, DirectoryPlayBean item) {
		// A null subtitle hides the second line, leaving only the channel name.
		setRow(view, item.getName(), null);
	}
}

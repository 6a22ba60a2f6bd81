package com.garvavia.any.fangshan.view.adapter;

import android.content.Context;

import com.garvavia.any.fangshan.data.bean.ListTitleBean;

import java.util.List;

/**
 * 专题格子，图片在专题的主机上
 */
public class SpecialGridAdapter extends AirDemandGridAdapter {

	public SpecialGridAdapter(Context context, List<ListTitleBean> list) {
		// Image paths in these beans are relative to this host, not the default one.
		super(context, list, "http://m.funhillmedia.com");
	}
}

/*
 * Grid adapter for ListTitleBean columns using item_grid. The first imageurl, trimmed and prefixed
 * with host, goes to the image loader, and the name goes to the label.
 */
package com.garvavia.any.fangshan.view.adapter;

import android.content.Context;
import android.view.View;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;

import java.util.List;

/**
 * 栏目格子：栏目名和第一张图片，图片地址加上所在页面的主机前缀
 */
public class AirDemandGridAdapter extends BeanAdapter<ListTitleBean> {
	private String host;

	public AirDemandGridAdapter(Context context, List<ListTitleBean> list) {
		this(context, list, "http://m.media-host.example");
	}

	/**
	 * Subclasses use this constructor to change only the image host.
	 */
	protected AirDemandGridAdapter(Context context, List<ListTitleBean> list, String host) {
		super(context, list, R.layout.item_grid);
		this.host = host;
	}

	@Override
	protected void bind(View view, ListTitleBean item) {
		List<String> images = item.getImageurl();
		setCell(view, images.isEmpty() ? null : host + images.get(0).trim(), item.getName());
	}
}

/*
 * Base class for the app's list, grid and gallery adapters. It keeps its own copy of the items,
 * inflates the given layout only when no recycled view is offered, and leaves filling the view to
 * bind. setRow and setCell fill the two shared layouts, item_list and item_grid. Each adapter owns
 * its own ImageLoader.
 */
package com.garvavia.any.fangshan.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.view.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表和网格适配器的公共部分：保存列表的副本，复用或新建每一项再填数据
 */
public abstract class BeanAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;
	protected ImageLoader imageLoader;
	private int layout;

	public BeanAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.layout = layout;
		imageLoader = new ImageLoader(context);
		setList(list);
	}

	// 复制一份，调用者在后台线程改自己的列表不影响这里
	public void setList(List<T> list) {
		// Replacing the copy does not refresh the view; per the BaseAdapter contract, callers call
		// notifyDataSetChanged afterwards.
		this.list = new ArrayList<T>(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when setList reorders the items.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views keep the previous row's content, so bind must set every field it shows.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		// getItem goes through the possibly overridden method, which is how HomeGalleryAdapter's
		// wrap-around takes effect.
		bind(convertView, (T) getItem(position));
		return convertView;
	}

	protected abstract void bind(View view, T item);

	// item_list 行：标题和副标题，副标题为空时隐藏
	protected void setRow(View view, String title, String sub) {
		((TextView) view.findViewById(R.id.item_title)).setText(title);
		TextView subView = (TextView) view.findViewById(R.id.item_sub);
		subView.setText(sub);
		// Only null hides the line; an empty string still keeps the line visible.
		subView.setVisibility(sub == null ? View.GONE : View.VISIBLE);
	}

	// item_grid 格子：图片和名称
	protected void setCell(View view, String imageUrl, String name) {
		imageLoader.DisplayImage(imageUrl, (ImageView) view.findViewById(R.id.item_image));
		((TextView) view.findViewById(R.id.item_name)).setText(name);
	}
}

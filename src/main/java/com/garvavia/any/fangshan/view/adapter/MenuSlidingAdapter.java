/*
 * Expandable-list adapter that has group rows only: six fixed labels and no children. Each group
 * row is an item_menu view, and ids equal positions. Stable ids hold because the label array never
 * changes.
 */
package com.garvavia.any.fangshan.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garvavia.any.fangshan.R;

/**
 * 左侧菜单的六个分组，顺序与 LeftFragment 的点击处理一致，没有子项
 */
public class MenuSlidingAdapter extends BaseExpandableListAdapter {
	/**
	 * The index of each label is what LeftFragment's click handling matches on, so reordering this
	 * array changes which screen each entry opens.
	 */
	private static final String[] GROUPS = { "新闻", "电视点播", "广播点播", "直播", "专题", "设置" };
	private Context context;

	public MenuSlidingAdapter(Context context, ExpandableListView listView) {
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return GROUPS.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With zero children per group, the list never asks for child rows, so the child methods
		// below only return placeholders.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return GROUPS[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
		((TextView) convertView).setText(GROUPS[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}

/*
 * Builds the left menu as an ExpandableListView driven by MenuSlidingAdapter and turns group
 * clicks into activity launches. Each of the first six groups opens its own activity and passes
 * one of the stored title-bean lists under the "INEED" extra, which
 * LatestRevelationsActivity-style screens read in onCreate. setData must be called before a group
 * is clicked, or the extra will be null.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.view.adapter.MenuSlidingAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * FragmentLeft
 */
public class LeftFragment extends Fragment {

	private ExpandableListView expandable;
	
	private Context context;
	
	//新闻列表信息,视频点播,Air报道
	private List<ListTitleBean> news_111,demand131,demand141,live_121,special_172_item,phone_194,dianbo_132;
	
	
	/**
	 * Stores the caller's list references as given; nothing here fills or changes them.
	 */
	public void setData(List<ListTitleBean> news_111,
			List<ListTitleBean> demand131,
			List<ListTitleBean> demand141,
			List<ListTitleBean> live_121,
			List<ListTitleBean> special_172_item,
			List<ListTitleBean> phone_194,
			List<ListTitleBean> dianbo_132) {
		
		this.news_111=news_111;
		this.demand131=demand131;
		this.demand141=demand141;
		this.live_121=live_121;
		this.special_172_item=special_172_item;
		this.phone_194=phone_194;
		this.dianbo_132=dianbo_132;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This inflater context is used both for the adapter and as the package context of every
		// Intent started from a group click.
		context=inflater.getContext();
		View view = inflater.inflate(R.layout.main_left_fragment, container,
				false);

		initView(view);

		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	/*
	 * 左菜单
	 */
	private void initView(View view) {
		expandable = (ExpandableListView) view
				.findViewById(R.id.expand_tree_view);
		MenuSlidingAdapter adapter=new MenuSlidingAdapter(context, expandable);
		expandable.setAdapter(adapter);
		// Passing null removes the default expand and collapse arrow from the group rows.
		expandable.setGroupIndicator(null);
		expandable
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						Intent intent=new Intent();
						// Groups 0 to 5 each map to one activity; any other group position starts
						// nothing.
						if (groupPosition==0) {
							intent.setClass(context, NewsActivity.class);
							intent.putExtra("INEED",(Serializable) news_111);
							startActivity(intent);
							
						}else if(groupPosition==1){
							intent.setClass(context, DemandActivity.class);
							intent.putExtra("INEED",(Serializable) demand131);
							startActivity(intent);
							
						}else if(groupPosition==2){
							intent.setClass(context, AirDemandActivity.class);
							intent.putExtra("INEED",(Serializable) demand141);
							startActivity(intent);
						}else if(groupPosition==3){
							intent.setClass(context,LiveActivity.class);
							intent.putExtra("INEED",(Serializable) live_121);
							startActivity(intent);
						
						}else if(groupPosition==4){
							intent.setClass(context, SpecialTopicActivity.class);
							intent.putExtra("INEED",(Serializable) special_172_item);
							startActivity(intent);
							
						}else if(groupPosition==5){
							intent.setClass(context, SetupActivity.class);
							intent.putExtra("INEED",(Serializable) phone_194);
							startActivity(intent);
							
						}
						// Returning true marks the click as handled, so the list does not expand
						// or collapse the group.
						return true;
					}
				});

	}
}

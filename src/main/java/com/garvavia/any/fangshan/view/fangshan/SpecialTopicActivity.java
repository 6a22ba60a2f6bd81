/*
 * Shows the topics from the "INEED" extra, a serialized list of ListTitleBean, as a grid. Tapping
 * a cell passes that one bean under the same key to SpecialPagesActivity, which loads its pages.
 * The back and search buttons and the back key give the same navigation and slide animations as
 * the topic page.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.view.adapter.SpecialGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播界面专题条目点击进入的activity
 * */
public class SpecialTopicActivity extends Activity {
	private List<ListTitleBean> list;
	private ImageButton back;
	private ImageButton search;
	private TextView title;
	private GridView gridview;
	private SpecialGridAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialtop);
		list = new ArrayList<ListTitleBean>();
		// The extra replaces the empty list made on the line above. The grid and click handler
		// both use this object.
		list = (List<ListTitleBean>) getIntent().getSerializableExtra("INEED");
		findView();
	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("专题");
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		gridview = (GridView) findViewById(R.id.demand_gridview);
		// The adapter and click listener share list, so grid position and list index always line
		// up.
		adapter = new SpecialGridAdapter(SpecialTopicActivity.this,list);
		gridview.setAdapter(adapter);
		gridview.setVerticalScrollBarEnabled(false);
		gridview.setOnItemClickListener(gridviewClickListener);
	}

	/**
	 * 专题gridview条目点击事件
	 * 点击进入二级列表
	 * */
	private AdapterView.OnItemClickListener gridviewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(SpecialTopicActivity.this,SpecialPagesActivity.class);
			// The grid has no header rows, so position is used directly as the list index.
			intent.putExtra("INEED", list.get(position));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	/**
	 * 返回按钮
	 * */
	private View.OnClickListener backClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	/**
	 * 搜索按钮
	 * 点击 进入搜索页面
	 * */
	private View.OnClickListener searchClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SpecialTopicActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}	
	};
	
	/**
	 * Back finishes with the right-slide animation, then passes the key to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}

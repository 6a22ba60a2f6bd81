package com.garvavia.any.fangshan.view.fangshan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.view.fragment.NewaddFragment;
import com.garvavia.any.fangshan.view.fragment.News_BulletinFragment;
import com.garvavia.any.fangshan.view.fragment.News_CommentFragment;
import com.garvavia.any.fangshan.view.fragment.News_CountiesFragment;
import com.garvavia.any.fangshan.view.fragment.News_HotspotFragment;
import com.garvavia.any.fangshan.view.fragment.News_LiterFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新闻：每个新闻频道一个标签，标签下是该频道的列表
 */
public class NewsActivity extends FragmentActivity {

	private LinearLayout tabs;
	private List<ListTitleBean> list;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		list = (List<ListTitleBean>) getIntent().getSerializableExtra("INEED");
		findView();
		for (int i = 0; i < list.size(); i++) {
			fragments.add(newFragment(i, list.get(i)));
			TextView tab = new TextView(this);
			tab.setText(list.get(i).getName());
			tab.setTextSize(16);
			tab.setPadding(24, 12, 24, 12);
			tab.setOnClickListener(tabClickListener);
			tabs.addView(tab);
		}
		select(0);
	}

	private void findView() {
		SearchActivity.initTopBar(this, "新闻");
		tabs = (LinearLayout) findViewById(R.id.news_tabs);
	}

	/**
	 * 前五个频道各有固定的列表，其后的频道都用NewaddFragment
	 */
	private Fragment newFragment(int index, ListTitleBean channel) {
		List<ListTitleBean> one = Collections.singletonList(channel);
		switch (index) {
		case 0:
			return new News_HotspotFragment(one);
		case 1:
			return new News_CountiesFragment(one);
		case 2:
			return new News_CommentFragment(one);
		case 3:
			return new News_LiterFragment(one);
		case 4:
			return new News_BulletinFragment(one);
		default:
			return new NewaddFragment(channel);
		}
	}

	/**
	 * 高亮选中的标签并显示它的列表
	 */
	private void select(int index) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setTextColor(getResources().getColor(i == index ? R.color.text_title : R.color.text_main));
			tab.setBackgroundColor(getResources().getColor(i == index ? R.color.top_bar : R.color.background));
		}
		if (index < fragments.size()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.news_content, fragments.get(index)).commit();
		}
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			select(tabs.indexOfChild(v));
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键与返回按钮相同
		return keyCode == KeyEvent.KEYCODE_BACK ? SearchActivity.leave(this) : super.onKeyDown(keyCode, event);
	}
}

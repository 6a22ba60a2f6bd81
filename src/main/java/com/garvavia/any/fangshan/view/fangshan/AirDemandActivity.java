/*
 * Shows the ListTitleBean entries passed under "INEED" as a grid, with back and search buttons in
 * the header. Tapping a cell starts the activity held in pagesClass and hands it that one bean
 * under the same "INEED" key. titleText and pagesClass are protected fields read in findView and
 * in the click listener, so a subclass can assign a different heading and target activity.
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
import com.garvavia.any.fangshan.view.adapter.AirDemandGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class AirDemandActivity extends Activity {

	private ImageButton back,search;
	private TextView title;
	private GridView gridview;
	private AirDemandGridAdapter adapter;
	private List<ListTitleBean> list;
	protected String titleText = "广播点播";
	protected Class<?> pagesClass = AirDemandPagesActivity.class;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand);
		list =new ArrayList<ListTitleBean>();
		// The grid and the click listener both use this list from the intent, so a grid position
		// indexes it directly.
		list = (List<ListTitleBean>)getIntent().getSerializableExtra("INEED");
		findView();
	}
	private void findView() {
		back = (ImageButton)findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);	
		title = (TextView)findViewById(R.id.top_title);
		title.setText(titleText);
		search = (ImageButton)findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		
		gridview = (GridView)findViewById(R.id.demand_gridview);
		adapter = new AirDemandGridAdapter(AirDemandActivity.this,list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(gridviewClickListener);
	}

	private AdapterView.OnItemClickListener gridviewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(AirDemandActivity.this, pagesClass);
			// The whole ListTitleBean at the tapped position is sent as a Serializable extra,
			// which matches how AffairsActivity reads a list back from "INEED" with
			// getSerializableExtra.
			intent.putExtra("INEED",list.get(position));
			
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AirDemandActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Search opens SearchActivity with the same left-slide animation used for grid items.
			Intent intent = new Intent();
			intent.setClass(AirDemandActivity.this, SearchActivity.class);
			AirDemandActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key finishes the activity with the right-slide animation used by the back button.
		case KeyEvent.KEYCODE_BACK:
			AirDemandActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}

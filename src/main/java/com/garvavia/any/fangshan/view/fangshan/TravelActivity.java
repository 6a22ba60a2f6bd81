/*
 * Shows a travel grid of content items taken from the feed whose address is the first address of
 * the first title entry passed in the intent. onCreate fills the list from a cached XML file named
 * by the feed URL's hash. It then builds the grid over that list and starts a background download.
 * The download task reparses that file and posts a message, which the main-thread handler turns
 * into an adapter update or a failure toast.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.data.util.ContentParser;
import com.garvavia.any.fangshan.data.util.DownloadXmlTOLocal;
import com.garvavia.any.fangshan.view.adapter.TravelGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TravelActivity extends Activity {
	
	private GridView gridView;
	private ImageButton back;
	private ImageButton search;
	private TextView title;
	private TravelGridAdapter adapter;
	
	private String path;
	private List<ListTitleBean> titleBeansList;
	private List<ContentBean> contentBeansList;
	private ContentParser contentParser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel);
		
		titleBeansList = new ArrayList<ListTitleBean>();
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		
		// The caller must store a non-empty list under INEED; only the first entry's first address
		// is used here.
		titleBeansList = (List<ListTitleBean>) this.getIntent().getSerializableExtra("INEED");

		// When the first entry has no address, the grid stays empty and nothing is downloaded.
		if(titleBeansList.get(0).getAddress().size() != 0){
			// The trimmed address is appended to the fixed site prefix; this URL is both the
			// download target and, through its hashCode, the name of the file that gets parsed.
			path = "http://m.newsportal.example"+titleBeansList.get(0).getAddress().get(0).trim();
		}else{
			findView();
			return;
		}
		//如果文件存在，解析
		final String pathdir = Environment.getExternalStorageDirectory()+"/fangshan/XML1/"+
				String.valueOf(path.hashCode())+".xml";
		File file = new File(pathdir);
		// A missing or unparsable cache leaves contentBeansList empty, so the grid fills only if
		// the download below succeeds.
		if(file.exists()){
			try {
					contentBeansList = contentParser.parserXml(pathdir);
			} catch (Exception e) {
					e.printStackTrace();
			}
		}
		
		// Runs after the cache read so the adapter starts with any cached items.
		findView();	
		new GetDataAsyncTasksk().execute(path);
	}
	//更新数据
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String>{

		@Override
		protected String doInBackground(Object... params) {
			String path = (String) params[0];
			int s = DownloadXmlTOLocal.downloadXml(path);
			// Only a return of 1 leads to a parse; any other value posts case 2 with the failure
			// text.
			if(s == 1){
				String pathdirs = Environment.getExternalStorageDirectory()+"/fangshan/XML1/"+
						String.valueOf(path.hashCode())+".xml";
				try {
					// The file name repeats onCreate's hash formula, so this reads the same file
					// the cache check looked for; the field is replaced here and the handler picks
					// it up.
					contentBeansList = contentParser.parserXml(pathdirs);
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "刷新失败";
					handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = "刷新失败";
				handler.sendMessage(msg);
			}
			return null;
		}		
	}
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views; arg1 of 1 means new data, 2 means show msg.obj as a toast.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Each parse reassigns contentBeansList, so the current list is handed to the
				// adapter before it is notified.
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				Toast.makeText(TravelActivity.this, "更新成功", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(TravelActivity.this, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void findView(){
		back = (ImageButton)findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title = (TextView)findViewById(R.id.top_title);
		title.setText("旅游");
		// 搜索点击事件
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		gridView = (GridView)findViewById(R.id.travel_gridview);
		adapter = new TravelGridAdapter(this, contentBeansList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(gridviewClickListener);
	}

	private AdapterView.OnItemClickListener gridviewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(getApplicationContext(),ShowDetialActivity.class);
			Bundle b = new Bundle();
			// Grid positions map directly to list indexes; the tapped bean goes to the detail
			// screen under SHOWBEAN.
			b.putSerializable("SHOWBEAN", contentBeansList.get(position));
			intent.putExtras(b);
			TravelActivity.this.startActivity(intent);
			TravelActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TravelActivity.this.finish();
			TravelActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			intent.setClass(TravelActivity.this,SearchActivity.class);
			TravelActivity.this.startActivity(intent);
			TravelActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the right-slide animation, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			TravelActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows one topic's content list, built from the ListTitleBean passed in the "INEED" extra, whose
 * address entries are treated as successive pages. On start, a cached copy of page 0 is shown if
 * one exists on external storage, and an AsyncTask then downloads it again. Pull-down refresh
 * downloads page 0 again on a new thread. Pull-up loads the next address, chosen by the shared
 * count index. Each background download reports to the UI-thread handler through a Message whose
 * arg1 code picks replace, append or one of several toasts; the parsed list travels in obj.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.data.util.ContentParser;
import com.garvavia.any.fangshan.data.util.DownloadXmlTOLocal;
import com.garvavia.any.fangshan.view.adapter.AffairAdapter;
import com.garvavia.any.fangshan.view.util.ImageLoader;
import com.garvavia.any.fangshan.view.widget.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 點播专题列表activity
 * */
public class SpecialPagesActivity extends Activity{

	private ContentParser contentParser;
	private List<ContentBean> contentBeansList;
	private String path;
	private XListView contentListView;
	private AffairAdapter adapter;
	private ImageButton back;
	private ImageButton search;
	private TextView title;
	private ListTitleBean titleBean;
	private int count = 0;
	private String path2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specipages_page);
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		titleBean = (ListTitleBean) getIntent().getSerializableExtra("INEED");
		// With no addresses the list is built empty, and nothing is downloaded or cached.
		if(titleBean.getAddress().size() == 0){// 没有地址时列表为空
			findView();
			contentListView.setPullRefreshEnable(false);
			return;
		}
		// Only the first address is loaded at start; loadMore walks the later entries by index, so
		// this throws if the extra is missing.
		path = "http://m.funhillmedia.com"+ titleBean.getAddress().get(0).trim();
		// The cache file name is the hashCode of the full URL. This is the same name downLoad
		// parses after a successful download, so a cached page maps back to its URL.
		String pathdir = Environment.getExternalStorageDirectory() + "/fangshan/" + "XML1/"
				+ String.valueOf(path.hashCode()) + ".xml";
		File file = new File(pathdir);
		if(file.exists()){
			try {
				// If parsing fails, the list stays the empty ArrayList from onCreate and the
				// screen waits for the download.
				contentBeansList = contentParser.parserXml(pathdir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		findView();
		new GetDataAsyncTasksk().execute(path);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("专题");
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		// The header image is sized to the full screen width and a quarter of the height, e.g.
		// 1080x1920 pixels gives 1080x480.
		View topView = LayoutInflater.from(this).inflate(R.layout.topimages, null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidthDip = dm.widthPixels;
		int screenHeight = dm.heightPixels/4;
		ImageView topImageView = (ImageView) topView.findViewById(R.id.topimageview);
		ViewGroup.LayoutParams params = topImageView.getLayoutParams();
		params.width = screenWidthDip;
		params.height = screenHeight;
		topImageView.setLayoutParams(params);
		ImageLoader imageLoader = new ImageLoader(SpecialPagesActivity.this);
		imageLoader.DisplayImage("http://m.funhillmedia.com"+titleBean.getImageurl().get(0).trim(), topImageView);
		contentListView = (XListView) findViewById(R.id.demand_page_listview);
		// The header is added before setAdapter, the order older ListView versions require.
		contentListView.addHeaderView(topView);
		// The adapter gets the same list object that the handler later clears and fills.
		adapter = new AffairAdapter(SpecialPagesActivity.this, contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setVerticalScrollBarEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}
	
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Rows 0 and 1 do nothing. Data rows start at position 2, so position 2 opens
			// contentBeansList index 0.
			if(position == 0 || position == 1){
				
			}else{
				
				Intent intent = new Intent(getApplicationContext(),ShowDetialActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("SHOWBEAN",contentBeansList.get(position - 2));
				intent.putExtras(b);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};
	/**
	 * XListView滑动刷新时间监听
	 * */
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		// onLoad runs right after the thread or request is started, so the pull indicator closes
		// before the data arrives.
		public void onRefresh() {
			refresh();
			onLoad();
		}

		public void onLoadMore() {
			loadMore();
			onLoad();
		}
	};
	
	private void refresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				downLoad(path);
			}
		}).start();
	}
	private void downLoad(final String url) {
		// Only a return of 1 is parsed. Every other value becomes the arg1 3 "update failed"
		// toast.
		int s = DownloadXmlTOLocal.downloadXml(url);
		if (s == 1) {
			String pathdirs = Environment.getExternalStorageDirectory() + "/fangshan/" + "XML1/"
					+ String.valueOf(url.hashCode()) + ".xml";
			try {
				// The parsed list travels in the message itself, so a second download finishing
				// first cannot replace it before the handler copies it.
				Message msg = new Message();
				msg.obj = contentParser.parserXml(pathdirs);
				msg.arg1 = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.arg1 = 3;
			handler.sendMessage(msg);
		}
	}
	
	private void loadMore() {
		 // count is raised before the check. With 3 addresses, pulls load index 1, then index 2,
		 // and the third pull sees 3 >= 3 and sends code 4.
		 if((count = count + 1 ) >= titleBean.getAddress().size()){
			 Message msg = new Message();
			msg.arg1 = 4;
			handler.sendMessage(msg);
			return;
		 }else{
			 path2 = "http://m.funhillmedia.com" + titleBean.getAddress().get(count);
			 if(path2 == null || "".equals(path2))
				 return;
		 }
		 // The thread keeps its own copy, so a fast second pull cannot change it under the download.
		 final String page = path2;
		 new Thread(){
				@Override
				public void run() {
					int s = DownloadXmlTOLocal.downloadXml(page);
					// A return of 2 maps to code 5 and 4 maps to code 6. Any other value sends no
					// message, so count keeps its raised value.
					if (s == 1) {
						String state = Environment.getExternalStorageState();
						// The fangshan directory is created only when external storage is mounted.
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							File sdcardDir = Environment
									.getExternalStorageDirectory();
							File file = new File(sdcardDir, "fangshan");
							if (!file.exists()) {
								file.mkdirs();
							}
						}
						try {
							String localpath = Environment.getExternalStorageDirectory()
									+ "/fangshan/"
									+ "XML1/" + String.valueOf(page.hashCode())
									+ ".xml";
							Message msg = new Message();
							msg.obj = contentParser.parserXml(localpath);
							msg.arg1 = 2;									
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.arg1 = 5;
							handler.sendMessage(msg);
						}
					} else if(s == 2){
						Message msg = new Message();
						msg.arg1 = 5;
						handler.sendMessage(msg);
					}else if(s == 4){
						Message msg = new Message();
						msg.arg1 = 6;
						handler.sendMessage(msg);
					}
				}
			}.start();
		
	}
	/**
	 * The handler is created with the activity on the main thread, so these list and adapter
	 * changes run on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				contentBeansList.clear();
				// Code 1 replaces the whole list with a fresh page 0.
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				// The list is page 0 again, so load-more starts over at the next address.
				count = 0;
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(0);
				break;
			case 2:
				// The old size is saved before the append so the list can scroll to the first new
				// row.
				int size = contentBeansList.size();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
                adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(size);
				break;
			case 3:
				Toast.makeText(SpecialPagesActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(SpecialPagesActivity.this, "没有更多的信息可以加载了", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Code 5 undoes loadMore's increment, so the next pull retries the same address.
				count--;
				Toast.makeText(SpecialPagesActivity.this, "很抱歉,没加载到最新信息!", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// Same rollback as code 5, for a network failure.
				count--;
				Toast.makeText(SpecialPagesActivity.this, "网络连接失败,请检查您网络是否可用!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	protected void onLoad() {
		// Formats the current time as the "last refreshed" label shown by the list header.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}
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
			intent.setClass(SpecialPagesActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}	
	};
	/**
	 * Back closes the screen with the right-slide animation, then the key still goes to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs downLoad off the UI thread for the first load. The String result is always null and
	 * unused.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String path = (String)params[0];
			downLoad(path);
			return null;
		}
	}
}

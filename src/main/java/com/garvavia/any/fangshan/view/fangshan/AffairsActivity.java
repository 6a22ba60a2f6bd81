/*
 * Shows a scrollable list of content entries for the first ListTitleBean passed under "INEED",
 * with "statu" choosing the heading. onCreate first fills contentBeansList from a cached XML file,
 * if one exists, so something shows at once, then fetches a fresh copy with GetDataAsyncTasksk.
 * Pull-to-refresh downloads the first address again, and load-more downloads the next address in
 * the bean's list. Background threads replace or extend the shared contentBeansList and report to
 * the UI thread through handler, whose arg1 code decides whether the adapter is refreshed or a
 * toast is shown.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.data.util.ContentParser;
import com.garvavia.any.fangshan.data.util.DownloadXmlTOLocal;
import com.garvavia.any.fangshan.view.adapter.AffairAdapter;
import com.garvavia.any.fangshan.view.widget.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AffairsActivity extends Activity {

	private ImageButton back,search;
	private TextView title;
	private XListView contentListView;
	private int pageIndex=0;
	private String path,statu;
	private AffairAdapter adapter;
	private List<ContentBean> contentBeansList;
	private List<ListTitleBean> titleBeansList;
	
	private ContentParser contentParser;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affairs);		
		titleBeansList =new ArrayList<ListTitleBean>();
		contentBeansList=new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		statu=getIntent().getStringExtra("statu");
		
		titleBeansList=(List<ListTitleBean>)getIntent().getSerializableExtra("INEED");
		// path is set only when the first entry has at least one address; every later step builds
		// the cache file name from path.hashCode(), so without one the list stays empty.
		if(titleBeansList.get(0).getAddress().size()!=0)
		{
			path = "http://m.newsportal.example"+titleBeansList.get(0).getAddress().get(0).trim();
		}else {
			findView();
			contentListView.setPullRefreshEnable(false);
			return;
		}
		
		// The cache file lives under fangshan/XML1 on external storage and is named after the
		// URL's hashCode; the same naming is repeated wherever a download is read back. A parse
		// failure here is only logged, and the list starts empty.
		String pathdir = Environment.getExternalStorageDirectory()+"/fangshan/XML1/"+ String.valueOf((path.hashCode()))+".xml";
		File file = new File(pathdir);
		if(file.exists())
		{
			try {
				contentBeansList = contentParser.parserXml(pathdir);
			} catch (Exception e) {
				e.printStackTrace();
			};
		}

        // findView must run after the cache parse, because the adapter is built over whatever
        // contentBeansList holds at that moment; on the early-return path above it gets the empty
        // list.
        findView();	
        new GetDataAsyncTasksk().execute(path);
		
	}

	/**
	 * Looks up the header and list views and wires their listeners. A "statu" other than "affairs"
	 * or "movie" leaves the title text from the layout unchanged.
	 */
	private void findView() {
		back = (ImageButton)findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title = (TextView)findViewById(R.id.top_title);
		if("affairs".equals(statu))
		{
			title.setText("政务");
		}else if ("movie".equals(statu)) {
			title.setText("电影");
		}
		
		search = (ImageButton)findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);		
		
		contentListView = (XListView)findViewById(R.id.content_listview);
		adapter = new AffairAdapter(this,contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}
	
	/**
	 * Takes the URL as its first parameter. A download code of 1 leads to parsing the cached file
	 * and posting arg1 1; any other code, or a parse exception, posts arg1 2 with a failure text.
	 * It returns null and has no onPostExecute, so every UI change goes through handler.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String>{

		@Override
		protected String doInBackground(Object... params) {
			
			String path = (String) params[0];
			
			int s = DownloadXmlTOLocal.downloadXml(path);
			
			if(1 == s){
				String pathdirs = Environment.getExternalStorageDirectory()+"/fangshan/XML1/"+ String.valueOf((path.hashCode()))+".xml";
				try {
					// Reassigning the field from this worker thread does not reach the screen by
					// itself; the adapter only sees the new list when message 1 calls setList.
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
				
			}else {
				Message msg = new Message();
	    		msg.arg1 = 2;
	    		msg.obj = "刷新失败";
	    		handler.sendMessage(msg);
			}
			return null;
		}
		
	}
	/**
	 * Message protocol: arg1 1 pushes contentBeansList into the adapter, arg1 3 first appends the
	 * page in msg.obj to it, and arg1 2 shows msg.obj as a toast, so obj must be set for 2 and 3.
	 * Other values are ignored.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.arg1) {
			case 3:// 加载更多的一页，接着按 1 显示
				contentBeansList.addAll((List<ContentBean>) msg.obj);
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				Toast.makeText(AffairsActivity.this, "更新成功", Toast.LENGTH_LONG).show();
				break;
			case 4:// 加载更多的这一页失败，下次重试这一页，接着按 2 提示
				pageIndex--;
			case 2:
				Toast.makeText(AffairsActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	private View.OnClickListener backClickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AffairsActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AffairsActivity.this, SearchActivity.class);
			AffairsActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getApplicationContext(),
					ShowDetialActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(
					"SHOWBEAN", contentBeansList.get(position-1));
			intent.putExtras(bundle);
			AffairsActivity.this.startActivity(intent);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// Repeats the first-page download on a plain thread, with the same message codes as
			// GetDataAsyncTasksk.
			new Thread(){
				public void run() {
					int s = DownloadXmlTOLocal.downloadXml(path);
					if(1 == s){
						String pathdirs = Environment.getExternalStorageDirectory()+"/fangshan/XML1/"+ String.valueOf((path.hashCode()))+".xml";
						try {
							contentBeansList = contentParser.parserXml(pathdirs);
							// The list is page 0 again, so load-more starts over at page 1.
							pageIndex = 0;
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
				
					}else {
						Message msg = new Message();
			    		msg.arg1 = 2;
			    		msg.obj = "刷新失败";
			    		handler.sendMessage(msg);
					}
				}
			}.start();
			// Runs as soon as the thread is started, so the pull indicator stops before the
			// download finishes.
			onLoad();
		}
		
		@Override
		public void onLoadMore() {
			// The counter is raised before it is checked, so the first load-more requests address
			// index 1. With three addresses, calls fetch index 1, then index 2, and the third call
			// only shows the "no more" toast.
			pageIndex++;
			if(pageIndex >= titleBeansList.get(0).getAddress().size()){
				Message msg = new Message();
	    		msg.arg1 = 2;
	    		msg.obj = "没有更多的信息可以加载了";
	    		handler.sendMessage(msg);
			}else {
				final String path2 = "http://m.newsportal.example"+ titleBeansList.get(0).getAddress().get(pageIndex);
				new Thread(){
					public void run() {
						// Prepares a Looper on this worker thread. The following Looper.loop()
						// runs only after a successful parse, and returns at once because the
						// looper is quit first: nothing is posted to it.
						Looper.prepare();
						
						int s = DownloadXmlTOLocal.downloadXml(path2);
						if (1 == s) {								
							// Creates the fangshan folder on external storage only when the
							// storage state is MEDIA_MOUNTED; the later parse reads from its XML1
							// subfolder.
							if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
									.getExternalStorageState())) {
								File file = new File(Environment.getExternalStorageDirectory(), "fangshan");
								if (!file.exists()) {
									file.mkdirs();
								}
								
							}
							try {   
								// A new ContentParser is made on this thread instead of sharing
								// the activity's contentParser.
								String localpath = Environment.getExternalStorageDirectory()+"/fangshan/XML1/"+ String.valueOf((path2.hashCode()))+".xml";
								ContentParser parser = new ContentParser();
					       		List<ContentBean> page = parser.parserXml(localpath);
					       		
					       		// The handler appends the new page to the shared list on the UI
					       		// thread, then hands the whole list to the adapter again.
								Message msg = new Message();
					    		msg.arg1 = 3;
					    		msg.obj = page;
					    		handler.sendMessage(msg);
								Looper.myLooper().quit();
								Looper.loop();
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 4;
								msg.obj = "很抱歉,没加载到最新信息!";
								handler.sendMessage(msg);
							}
						}
						//如果网络连接失败
						else if(4 == s){
							Message msg = new Message();
							msg.arg1 = 4;
							msg.obj = "网络连接失败,请检查您网络是否可用!";
							handler.sendMessage(msg);
						}
						else if(2 == s){
							Message msg = new Message();
							msg.arg1 = 4;
							msg.obj = "很抱歉,没加载到最新信息!";
							handler.sendMessage(msg);
						}
					
						super.run();
					}
				}.start();
			}			
			onLoad();
		}
	};
	
	/**
	 * Shared by refresh and load-more: stops both the refresh and load-more indicators and stamps
	 * the list header with the current time as the last refresh time.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String	str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		
		contentListView.setRefreshTime(str);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key finishes the activity with the same slide-out animation as the back button.
		case KeyEvent.KEYCODE_BACK:
			AffairsActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

/*
 * Shows a paged news list whose pages are the addresses of the first title entry in the intent:
 * address 0 is page one, later addresses are load-more pages. onCreate reads a cached page one,
 * builds the pull-to-refresh list and starts a background download. Pull-to-refresh reruns that
 * download on a plain thread and resets paging, while load-more advances pageIndex and fetches the
 * next address on its own thread. Every worker reports through the main-thread handler by arg1
 * code. The handler then updates the adapter, appends a page, steps pageIndex back or shows a
 * toast.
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

public class TwiceActivity extends Activity {
	private ImageButton back;
	private ImageButton search;
	private TextView title;
	
	private XListView contentListView;
	private AffairAdapter adapter;
	
	private String path;
	private List<ListTitleBean> titleBeansList;
	private List<ContentBean> contentBeansList;
	private ContentParser contentParser;
	/**
	 * Index into the first entry's address list of the last page requested; 0 means only page one
	 * is shown.
	 */
	private int pageIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twice);
		
		titleBeansList = new ArrayList<ListTitleBean>();
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		
		// Needs a non-empty list under "INEED"; when the first entry has no address, the list stays
		// empty and nothing is downloaded.
		titleBeansList = (List<ListTitleBean>) this.getIntent().getSerializableExtra("INEED");

		if(titleBeansList.get(0).getAddress().size() != 0){
			// Page one's full URL; its hashCode names the parsed file, and every pull-to-refresh
			// downloads it again.
			path = "http://m.newsportal.example"+titleBeansList.get(0).getAddress().get(0).trim();
		}else{
			findView();
			// With no address there is nothing to refresh, so the pull gesture that findView just
			// enabled is turned off.
			contentListView.setPullRefreshEnable(false);
			return;
		}
		//如果文件存在，解析
		final String pathdir = Environment.getExternalStorageDirectory()+"/fangshan/XML1/"+
				String.valueOf(path.hashCode())+".xml";
		File file = new File(pathdir);
		// A missing or unparsable cache leaves the list empty until the download below succeeds.
		if(file.exists()){
			try {
					contentBeansList = contentParser.parserXml(pathdir);
			} catch (Exception e) {
					e.printStackTrace();
			}
		}
		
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
					// The file name repeats onCreate's hash formula, so this reads the same file;
					// case 1 then hands the new list to the adapter.
					contentBeansList = contentParser.parserXml(pathdirs);
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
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
	 * Built on the main thread during construction, so messages from all worker threads are
	 * handled there; codes 1 and 2 are a full reload and a toast, 3 and 4 belong to load-more.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 3:// 加载更多的一页，接着按 1 显示
				contentBeansList.addAll((List<ContentBean>) msg.obj);
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				Toast.makeText(TwiceActivity.this, "更新成功", Toast.LENGTH_LONG).show();
				break;
			case 4:// 加载更多的这一页失败，下次重试这一页，接着按 2 提示
				pageIndex--;
			case 2:
				Toast.makeText(TwiceActivity.this, msg.obj.toString(), Toast.LENGTH_LONG)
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
		title.setText("商讯");
		// 搜索点击事件
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		contentListView = (XListView)findViewById(R.id.content_listview);
		adapter = new AffairAdapter(this, contentBeansList);
		contentListView.setAdapter(adapter);
		// Both pull gestures start enabled; onCreate turns refresh off again when there is no
		// address.
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(getApplicationContext(),ShowDetialActivity.class);
			Bundle b = new Bundle();
			// List positions run one ahead of list indexes here: tapping position 1 opens
			// contentBeansList item 0.
			b.putSerializable("SHOWBEAN", contentBeansList.get(position-1));
			intent.putExtras(b);
			TwiceActivity.this.startActivity(intent);
			TwiceActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TwiceActivity.this.finish();
			TwiceActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			intent.setClass(TwiceActivity.this,SearchActivity.class);
			TwiceActivity.this.startActivity(intent);
			TwiceActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh(){
				// This download runs on its own thread, a different path from the AsyncTask used
				// at startup.
				new Thread(){
					public void run(){
						// Uses the path field, so a refresh always fetches page one however many
						// pages are loaded.
						int s = DownloadXmlTOLocal.downloadXml(path);
						if(s == 1){
								//解析本地文件
								String pathdirs = Environment.getExternalStorageDirectory()+"/fangshan/XML1/"+
										String.valueOf(path.hashCode())+".xml";
								try {
									// A refresh replaces the list with page one only, so the next
									// load-more starts over at the second page.
									contentBeansList = contentParser.parserXml(pathdirs);
									pageIndex = 0;
									Message msg = new Message();
									msg.arg1 = 1;
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}

						}
						else {
							Message msg = new Message();
							msg.arg1 = 2;
							msg.obj = "刷新失败";
							handler.sendMessage(msg);

						}
					}
				}.start();
				// Runs as soon as the thread starts, so the pull indicator stops before the
				// download ends; the result arrives later through the handler.
				onLoad();
		}
		
		@Override
		public void onLoadMore(){
			// Increments before the bounds check, so every call past the end still raises pageIndex.
			pageIndex ++;
			// With 3 addresses, pageIndex values 1 and 2 load a page and pageIndex of 3 or more only shows the
			// no-more toast.
			if(pageIndex>=titleBeansList.get(0).getAddress().size()){
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = "没有更多的信息可以加载了";			
				TwiceActivity.this.handler.sendMessage(msg);
			}else{
				// With pageIndex 2 this fetches the third address, appended untrimmed to the same
				// site prefix.
				final String path2 = "http://m.newsportal.example"+titleBeansList.get(0).getAddress().get(pageIndex);
				new Thread(){
					public void run(){
						// Looper.prepare gives this worker thread its own looper; Looper.loop is
						// reached only after a successful parse and returns at once, as nothing is
						// posted to the looper and it is quit first.
						Looper.prepare();
						int s = DownloadXmlTOLocal.downloadXml(path2);
						// A return of 3 posts nothing; 4 and 2 both post case 4 with their own
						// text, so pageIndex steps back and the same page is tried next time.
						if(s==3){
						}else if(s==4){
							Message msg = new Message();
							msg.arg1 = 4;
							msg.obj = "网络连接失败,请检查您网络是否可用!";
							TwiceActivity.this.handler.sendMessage(msg);
				     		
						}else if(s==2){
							Message msg = new Message();
							msg.arg1 = 4;
							msg.obj = "很抱歉,没加载到最新信息!";
							TwiceActivity.this.handler.sendMessage(msg);
						}else if(1==s){//解析XML	
							// Creates the fangshan folder when external storage is mounted; the
							// parse below reads from its XML1 subfolder.
							if ( Environment.MEDIA_MOUNTED.equals( 
									Environment.getExternalStorageState() )) { 
								File file = new File( Environment.getExternalStorageDirectory(), "fangshan"); 
								if( !file.exists()) {
									file.mkdirs(); 
								} 
							}
							try {
								String localpath = Environment.getExternalStorageDirectory()+"/fangshan/XML1/"+
										String.valueOf(path2.hashCode())+".xml";							
								ContentParser parser = new ContentParser();
								// A fresh parser reads this page's own hash-named file, and the
								// result goes to the handler rather than touching the shared list
								// from this thread.
								List<ContentBean> page = parser.parserXml(localpath);
								// Case 3 appends the page to the shared list on the UI thread, then
								// the adapter sees the new items as in case 1.
								Message m = new Message();
								m.arg1 = 3;
								m.obj = page;
								handler.sendMessage(m);//解析成功

								Looper.myLooper().quit();
								Looper.loop();
							} catch (Exception e) {
								// A parse failure also posts case 4, so pageIndex steps back as
								// for a failed download.
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 4;
								msg.obj = "很抱歉,没加载到最新信息!";
								TwiceActivity.this.handler.sendMessage(msg);
							}
						}
						super.run();
					}
				}.start();
			}
				// Also runs right after the request is started, whether or not a page is fetched.
				onLoad();
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with the right-slide animation, and the event is still passed on to
			// the superclass.
			this.finish();
			TwiceActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 /**
	  * Stops both list indicators and stamps the current local time as the last refresh time.
	  */
	 protected void onLoad() { 
		 SimpleDateFormat formatter =new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss"); 
	     Date curDate =new Date(System.currentTimeMillis());//获取当前时间 
	     String   str  = formatter.format(curDate); 
	     contentListView.stopRefresh(); 
	     contentListView.stopLoadMore(); 
	     contentListView.setRefreshTime(str); 
	 }
}

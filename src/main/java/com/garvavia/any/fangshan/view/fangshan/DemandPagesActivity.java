/*
 * Shows a pull-to-refresh list of content items for the ListTitleBean passed in the INEED extra,
 * whose address list holds one page URL per entry. On creation it shows any cached XML for the
 * first page and then downloads that page in a background task. Each download is read back from an
 * external-storage file named by the URL's hashCode and parsed into ContentBean items. Worker
 * threads never touch the list: they post results to the handler by arg1 code, and the handler
 * replaces or appends items on the main thread. A timer thread asks for a refresh every 58 minutes
 * until onDestroy interrupts it, and count tracks the last page loaded for load-more.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DemandPagesActivity extends Activity implements Runnable{
	private TextView title;
	private ImageButton back,search;
	private XListView contentListView;
	private List<ContentBean> contentBeansList;
	private AffairAdapter adapter;
	private Context context;
	private String path;
	private ListTitleBean titleBean;
	private ContentParser contentParser;
	/**
	 * Index into the title bean's address list of the last page appended; 0 means only the first
	 * page is shown. It is reset to 0 whenever the first page reloads.
	 */
	private int count=0;
	private Thread timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand_page);
		context=getApplicationContext();
		contentBeansList=new ArrayList<ContentBean>();
		contentParser=new ContentParser();
		titleBean=(ListTitleBean) getIntent().getSerializableExtra("INEED");
		// With no addresses there is nothing to fetch: the list stays empty, pull-to-refresh is
		// off, and neither path nor the timer is set up.
		if(titleBean.getAddress().size()==0){//没有地址时列表为空
			findView();
			contentListView.setPullRefreshEnable(false);
			return;
		}
		path="http://m.media-portal.example"+titleBean.getAddress().get(0).trim();
		//判断本地是否有这个列表对应的缓存文件，有则先显示缓存内容
		String pathdir=Environment.getExternalStorageDirectory() +"/fangshan/XML1/" +String.valueOf(path.hashCode())+".xml";
	    // This path formula must match the ones in downLoad and loadMore, since the cache file is
	    // found only by the URL's hashCode.
	    File file=new File(pathdir);
	    if(file.exists()){
	    	try {
				// A parse failure leaves the empty list in place, and the fresh download below
				// still runs.
				contentBeansList=contentParser.parserXml(pathdir);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
		// findView must run after the cache is read, so the adapter is built on the list that
		// holds the cached items.
		findView();
		new GetDataAsyncTasksk().execute(path);
		timer=new Thread(this);
		timer.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer!=null){//定时刷新随界面结束
			timer.interrupt();
		}
	}
	private void findView(){
		back=(ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title=(TextView) findViewById(R.id.top_title);
		title.setText("电视点播");
		search=(ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		contentListView=(XListView) findViewById(R.id.demand_page_listview);
		adapter=new AffairAdapter(this,contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setVerticalScrollBarEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent =new Intent(getApplicationContext(),ShowDetialActivity.class);
			Bundle bundle=new Bundle();
			// The click position is one higher than the list index, so position 1 opens item 0.
			bundle.putSerializable("SHOWBEAN",(Serializable) (contentBeansList.get(position-1)));
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	private XListView.IXListViewListener listViewListener=new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			refresh();
			// onLoad runs as soon as the worker thread starts, so the indicators stop before the
			// data arrives; results land later through the handler.
			onLoad();
		}
		@Override
		public void onLoadMore() {
			loadMore();
			onLoad();
		}
	};
	
	protected void onLoad() {
		// Stamps the refresh header with the local time at which the indicators were stopped.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");       
		Date  curDate   =   new Date(System.currentTimeMillis());//获取当前时间       
		String   str   =   formatter.format(curDate);    
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}
	
	private View.OnClickListener backClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	private View.OnClickListener searchClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent =new Intent();
			intent.setClass(DemandPagesActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation, and the event still goes on to the default
		// handling.
		if(keyCode==event.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void run() {
		while(true){
			try {
				// When onDestroy interrupts the sleep, it throws InterruptedException, which ends
				// the loop. A message with arg1 0 makes the handler start a refresh.
				Thread.sleep(58*60*1000);//58分钟去更新一次
				Message msg=new Message();
				msg.arg1=0;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	/**
	 * Created on the main thread, so every case here runs on the UI thread and may touch the
	 * adapter and list; arg1 picks the action.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0://定时刷新
				refresh();
				break;
			case 1://首页加载完毕
				contentBeansList.clear();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				count=0;//重新从第二页加载更多
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(0);
				break;
			case 2:
				// The old size is where the new items begin, so the list scrolls to the first
				// appended item; with 20 items shown, index 20 is selected.
				int index=contentBeansList.size();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(index);
				break;
			case 3:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "没有更多的信息可以加载了", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// The page at count was not added, so count steps back and the next load-more asks
				// for the same address again.
				count--;
				Toast.makeText(context, "很抱歉,没加载到最新信息!", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				count--;
				Toast.makeText(context, "网络连接失败,请检查您网络是否可用!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	/**
	 * Runs downLoad off the main thread. Its String result is always null, because results reach
	 * the UI only through the handler.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String>{
		@Override
		protected String doInBackground(Object... params) {
			String path=(String) params[0];
			downLoad(path);
			return null;
		}
	}
	/** 刷新 */
	private void refresh(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				downLoad(path);
			}
		}).start();
	}
	/**下载 */
	private void downLoad(String url){
		// Only status 1 leads to parsing the downloaded file; any other status shows the
		// update-failed toast through arg1 3.
		int s=DownloadXmlTOLocal.downloadXml(url);
		if(s==1){
			String pathdirs=Environment.getExternalStorageDirectory() +"/fangshan/XML1/" +String.valueOf(url.hashCode())+".xml";
			try {
				Message msg=new Message();
				// Parsing happens on this worker thread. The parsed list goes in msg.obj, and arg1
				// 1 makes the handler replace the whole list.
				msg.obj=contentParser.parserXml(pathdirs);
				msg.arg1=1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.arg1=3;
				handler.sendMessage(msg);
			}
		}else{
			Message msg=new Message();
			msg.arg1=3;
			handler.sendMessage(msg);
		}
	}
	/**加载更多 */
	private void loadMore(){
		// count is raised before the bound check, so the first load-more asks for address 1. With
		// 3 addresses, two calls fetch indexes 1 and 2, and the third posts arg1 4.
		count++;
		if(count>=titleBean.getAddress().size()){
			Message msg=new Message();
			msg.arg1=4;
			handler.sendMessage(msg);
		}else{
			final String path2="http://m.media-portal.example"+titleBean.getAddress().get(count);
			if(path2!=null && !"".equals(path2)){
				new Thread(){
					public void run() {
						int s=DownloadXmlTOLocal.downloadXml(path2);
						if(s==1){
							//检测是否有SD卡
							if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
								File file=new File(Environment.getExternalStorageDirectory(),"fangshan");
								if(!file.exists()){
									file.mkdirs();
								}
							}
							try {
								String localpath=Environment.getExternalStorageDirectory() +"/fangshan/XML1/" +String.valueOf(path2.hashCode())+".xml";
								Message msg=new Message();
								msg.obj=contentParser.parserXml(localpath);
								msg.arg1=2;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								Message msg=new Message();
								msg.arg1=5;
								handler.sendMessage(msg);
							}
						}else if(s==2){
							Message msg=new Message();
							msg.arg1=5;
							handler.sendMessage(msg);
						}else if(s==4){
							Message msg=new Message();
							msg.arg1=6;
							handler.sendMessage(msg);
						}
					};
				}.start();
					
			}
		}
	}
}

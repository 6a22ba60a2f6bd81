/*
 * Shows a pull-to-refresh list of content items parsed from XML feeds whose addresses come from
 * the ListTitleBean in the launching Intent. A copy cached on external storage, named by the URL's
 * hashCode, is shown first. An AsyncTask then downloads the first address, and a timer thread asks
 * for the same refresh again on a fixed period. Worker threads only download and parse; they post
 * a Message whose arg1 code (0 to 6) tells the main-thread handler to refresh, replace the list,
 * append a page or show an error toast. count tracks which address load-more fetches next.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.annotation.SuppressLint;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 广播点播activity
 */
public class AirDemandPagesActivity extends Activity implements Runnable {

	private TextView title;// 头标题文本控件
	private ImageButton back;// 返回按钮
	private ImageButton search;// 搜索按钮
	private Context context;
	private AffairAdapter adapter;// 栏目适配器
	private ContentParser contentParser;// xml解析器
	private List<ContentBean> contentBeansList;// 存放内容集合,在listview上加载
	private ListTitleBean titleBean;// 存放接收传过来集合
	private XListView contentListView;// 栏目列表控件
	/**
	 * Full URL of the first address; refresh and the timer download this one again and again.
	 */
	private String path;
	/**
	 * loadMore increments before use, so the first load-more fetches index 1; case 1 resets it to
	 * 0, and cases 5 and 6 undo a failed step.
	 */
	private int count = 0;// 地址数组下标
	/**
	 * Stays null when there are no addresses, which is why onDestroy checks it.
	 */
	private Thread timer;// 定时更新的线程

	/**
	 * 创建方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand_page);
		context = getApplicationContext();
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();

		// With no extra under INEED this is null and the next line throws.
		titleBean = (ListTitleBean) getIntent().getSerializableExtra(
				"INEED");
		// In this case no download or timer starts and pull-to-refresh is turned off, but
		// load-more stays enabled.
		if (titleBean.getAddress().size() == 0) {// 没有地址时列表为空
			findView();
			contentListView.setPullRefreshEnable(false);
			return;
		}
		path = "http://m.media-host.example" + titleBean.getAddress().get(0).trim();
		// downLoad and loadMore read back the same path scheme, so a file left by an earlier run
		// is shown before the network answers.
		String pathdir = Environment.getExternalStorageDirectory() + "/fangshan/XML1/"
				+ path.hashCode() + ".xml";
		File file = new File(pathdir);
		if (file.exists()) {
			try {
				// On a parse error the empty list from above stays in place.
				contentBeansList = contentParser.parserXml(pathdir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Must run after the cache load, because the adapter is handed this exact list object and
		// the handler later mutates it in place.
		findView();
		// 下载并解析xml文件
		new GetDataAsyncTasksk().execute(path);
		// 更新
		timer = new Thread(this);
		timer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {// 界面结束时停止定时更新
			timer.interrupt();
		}
	}

	/**
	 * 得到控件
	 */
	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("广播点播");
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		contentListView = (XListView) findViewById(R.id.demand_page_listview);

		adapter = new AffairAdapter(this, contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setVerticalScrollBarEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}

	// 停止刷新和加载并记录刷新时间时间的方法
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(refreshTime);
	}

	/**
	 * 返回按钮点击事件
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	/**
	 * 搜索按钮点击事件
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AirDemandPagesActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	// 列表项点击事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getApplicationContext(),
					ShowDetialActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("SHOWBEAN",
					contentBeansList.get(position - 1));
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	};

	// 加载更多和下拉刷新事件
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// refresh and loadMore only start background work, so onLoad stops the indicators at
			// once; the data arrives later through the handler.
			refresh();
			onLoad();
		}

		@Override
		public void onLoadMore() {
			loadMore();
			onLoad();
		}
	};

	/**
	 * 虚拟键盘后退事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void run() {
		// Started from onCreate, this loop fires every 57 minutes until onDestroy interrupts it.
		while (true) {
			try {
				// 57 × 60 × 1000 = 3,420,000 ms.
				Thread.sleep(57 * 60 * 1000);// 57分钟
				Message msg = new Message();
				msg.arg1 = 0;
				// arg1 0 makes the handler call refresh on the main thread, which starts another
				// worker.
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}

		}
	}

	// 刷新的方法
	private void refresh() {
		// Each call starts a new thread; nothing stops several refreshes from running at once.
		new Thread(new Runnable() {
			// 下载xml文件
			@Override
			public void run() {
				downLoad(path);
			}
		}).start();
	}

	/**
	 * Returns nothing and has no completion callback; its only output is the Message sent by
	 * downLoad.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String path = (String) params[0];
			downLoad(path);
			return null;
		}

	}

	/**
	 * Runs on a worker thread; the parsed list goes in the message, and the handler copies it into
	 * the visible list on the main thread.
	 */
	private void downLoad(String path) {
		int result = DownloadXmlTOLocal.downloadXml(path);// 下载给定地址的xml文件存在本地
		// Any result other than 1 is reported as arg1 3, the refresh-failed toast.
		if (result == 1) {
			String pathdirs = Environment.getExternalStorageDirectory()
					+ "/fangshan/XML1/" + path.hashCode() + ".xml";
			try {
				Message msg = new Message();
				msg.obj = contentParser.parserXml(pathdirs);
				msg.arg1 = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// A parse failure sends no message, so the list and count stay as they were.
				e.printStackTrace();
			}
		} else {
			Message msg = new Message();
			msg.arg1 = 3;
			handler.sendMessage(msg);
		}
	}

	// 加载更多
	private void loadMore() {
		count++;
		// Example with 3 addresses: count goes to 1 and then 2, fetching those indexes; at 3 it
		// reaches the size and arg1 4 is sent. count is not rolled back here, so every later pull
		// also reports 4.
		if(count >= titleBean.getAddress().size()){
			Message msg = new Message();
			msg.arg1 = 4;
			handler.sendMessage(msg);
		}else{
			final String path2 = "http://m.media-host.example" + titleBean.getAddress().get(count);// 得到下一个消息集合地址
			if (path2 != null && !"".equals(path2)) {
				new Thread() {
					@SuppressWarnings("static-access")
					public void run() {
						int result = DownloadXmlTOLocal.downloadXml(path2);// 下载给定地址的xml文件存在本地
						if (result == 1) {
							// Ensures the fangshan folder exists on mounted storage before the
							// parsed file is read.
							if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
								File file1 = new File(Environment.getExternalStorageDirectory(),"fangshan");
								if(!file1.exists()){
									file1.mkdirs();
								}
							}
							String pathdirs = null;
							try {
								pathdirs = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + path2.hashCode() + ".xml";
								Message msg = new Message();
								msg.obj = contentParser.parserXml(pathdirs);
								msg.arg1 = 2;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								// A parse failure is reported like result 2, so the handler rolls
								// count back and the same address is retried on the next pull.
								Message msg = new Message();
								msg.arg1 = 5;
								handler.sendMessage(msg);
							}
						}else if(result == 2){
							Message msg = new Message();
							msg.arg1 = 5;
							handler.sendMessage(msg);
						}else if(result == 4){
							Message msg = new Message();
							msg.arg1 = 6;
							handler.sendMessage(msg);
						}

					};
				}.start();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:// 更新内容
				refresh();
				break;
			case 1:// 刷新内容
				// Clear and addAll keep the list object the adapter and item clicks already hold.
				contentBeansList.clear();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				count = 0;// 重新从第二个地址加载更多
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(0);
				break;
			case 2:// 加载更多
				// Size before appending, so the view jumps to the first new row; e.g. 20 items
				// plus 10 new selects row 20.
				int len = contentBeansList.size();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(len);
				break;
			case 3:// 刷新失败
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:// 没有更多消息可以加载
				Toast.makeText(context, "没有更多的信息可以加载了",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:// 没有最新消息
				count--;
				Toast.makeText(context, "很抱歉,没加载到最新信息!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 6:// 没有网络连接
				count--;
				Toast.makeText(context, "网络连接失败,请检查您网络是否可用!", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}

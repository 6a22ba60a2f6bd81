/*
 * Shows a list of phone entries for the first ListTitleBean passed in the INEED extra, and dials
 * the entry the user taps. The first address of that bean becomes the page URL. A copy cached on
 * external storage under the URL's hash is parsed and shown at once, and then an AsyncTask
 * downloads a fresh copy. Background work never touches views directly: it posts Message objects
 * whose arg1 code the handler turns into list updates or toasts. The field count indexes the
 * bean's address list, so pull-to-refresh reloads address 0 and each load-more moves on to the
 * next address.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.garvavia.any.fangshan.view.adapter.PhoneAdapter;
import com.garvavia.any.fangshan.view.widget.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhoneActivity extends Activity {
	private TextView title;//文字标题
	private List<ListTitleBean> titleBeansList;//标题集合
	private List<ContentBean> contentBeansList;//内容集合
	private ContentParser contentParser;
	private PhoneAdapter adapter;//便民电话
	/**
	 * URL of address 0, reused by refresh; it stays null when the bean has no addresses.
	 */
	private String path;
	/**
	 * Index into the first bean's address list of the last page appended; 0 is the page loaded at
	 * start and on refresh. loadMore increments it before use, and handler codes 5 and 6 step it
	 * back so the same page is tried again.
	 */
	private int count = 0;
	private XListView contentListView;// 列表

private ImageButton search;
private ImageButton back;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone);
		titleBeansList = new ArrayList<ListTitleBean>();
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		// Replaces the empty list made above with the one sent by the caller; only element 0 is
		// ever read, so the extra must hold at least one bean.
		titleBeansList = (List<ListTitleBean>) this.getIntent()
				.getSerializableExtra("INEED");
		
		
		// Only the first address decides the initial page; the further addresses are fetched one
		// at a time by loadMore.
		if(titleBeansList.get(0).getAddress().size() !=0){
			String addr = titleBeansList.get(0).getAddress().get(0);
			path="http://m.news-portal.example"+addr.trim();
		} else {// 没有地址：显示空列表，不读缓存、不下载
			findView();
			// findView turns pull-to-refresh on, so it is switched off after that call; with no
			// path there is nothing to refresh.
			contentListView.setPullRefreshEnable(false);
			return;
		}
		// The cache file name is the decimal hash of the full URL, so a hash of -12345 gives
		// .../fangshan/XML1/-12345.xml. downLoad and loadMore build the same name to find the file
		// they just downloaded.
		String pathdir = Environment.getExternalStorageDirectory() + "/"
		+ "fangshan" + "/" + "XML1" + "/" +String.valueOf(path.hashCode())+".xml";

		File file = new File(pathdir);
		// A previous download, if present, is shown immediately; a parse failure only leaves the
		// list empty until the network result arrives.
		if (file.exists()) {
			
			try {
				contentBeansList = contentParser.parserXml(pathdir);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		


		
		// Must follow the cache parse: the adapter is built around the contentBeansList object
		// current at this point, and later updates change that same list in place.
		findView();

	
		// The network fetch runs off the main thread, and its outcome comes back through handler
		// messages, not through the task's return value.
		new GetDataAsyncTasksk().execute(path);

	}

	/**
	 * Passes its first parameter to downLoad and returns null; onPostExecute is not overridden, so
	 * nothing else happens when the task ends.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {

			String path = (String) params[0];
			downLoad(path);
			return null;

		}
	}

	// 各视图绑定数据和事件
	private void findView() {
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		title = (TextView) findViewById(R.id.top_title);
		title.setText("便民电话");
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
  
		contentListView = (XListView) findViewById(R.id.content_listview);
		// The adapter keeps this list, and handler updates also hand it back through setList
		// before notifying.
		adapter = new PhoneAdapter(this, contentBeansList);

		contentListView.setAdapter(adapter);
		// Pull-to-load is disabled and pull-to-refresh is enabled here; onCreate turns refresh off
		// again when there are no addresses.
		contentListView.setPullLoadEnable(false);
		 contentListView.setPullRefreshEnable(true);
		contentListView.setVerticalScrollBarEnabled(false);
		contentListView.setFooterDividersEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}

	/* 处理后台线程发来的消息 */
	private Handler handler = new Handler() {
		// Created while the activity is constructed, so messages are handled on the main thread
		// and may update views; the code travels in arg1, and what is not used.
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			// 1刷新数据，2加载更多，3更新失败，4没有更多数据可以加载了，5没加载到最新信息，6网络连接失败

			case 1:
				// Clears and refills the existing list instead of assigning a new one, so the
				// adapter and the click listener keep reading the same object.
				contentBeansList.clear();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				count = 0;// 列表回到第一页
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(0);

				Toast.makeText(PhoneActivity.this, "刷新成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				// Remembers the old size to scroll to the first appended row: 10 rows plus 5 new
				// ones selects position 10.
				int size=contentBeansList.size();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(size);
				break;
			case 3:
				Toast.makeText(PhoneActivity.this, "更新失败", Toast.LENGTH_SHORT)
						.show();
				break;
			// count is not decreased here, so it stays at or past the end and every later
			// load-more also ends in this case.
			case 4:
				Toast.makeText(PhoneActivity.this, "没有更多的信息可以加载了",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Steps count back so the next load-more requests the same address again.
				count--;
				Toast.makeText(PhoneActivity.this, "很抱歉,没加载到最新信息!",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				count--;
				Toast.makeText(PhoneActivity.this, "网络连接失败,请检查您网络是否可用!",
						Toast.LENGTH_SHORT).show();
				break;

			}

			super.handleMessage(msg);
		}

	};

	private void downLoad(String path) {

		// downloadXml returns a status; only 1 counts as success here, and every other value
		// becomes code 3.
		int s = DownloadXmlTOLocal.downloadXml(path);

		if (s == 1) {

			String pathdirs = Environment.getExternalStorageDirectory() + "/"
					+ "fangshan" + "/" + "XML1" + "/" +String.valueOf(
							path.hashCode())
					+ ".xml";

			try {
				// Parses the file downloaded for this URL from the same hashed path that onCreate
				// reads, and sends the whole list as a replacement.
				List<ContentBean> templist = contentParser.parserXml(pathdirs);
				Message msg = new Message();
				msg.arg1 = 1;// 刷新数据
				msg.obj = templist;
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 3;// 更新失败
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.arg1 = 3;// 更新失败
			handler.sendMessage(msg);

		}
	}

	// 加载更多的方法
	private void loadMore() {
		// Advances before the bounds check. With 3 addresses, successive calls request addresses 1
		// and 2, and the third call gets code 4.
		count++;
		if (count >= titleBeansList.get(0).getAddress().size()) {
			Message msg = new Message();
			msg.arg1 = 4;// 没有更多的数据可以加载
			handler.sendMessage(msg);
		} else {
			final String path2 = "http://m.news-portal.example"+titleBeansList.get(0).getAddress().get(count);
			if (path2 != null && !"".equals(path2)) {
				// The download and parse run on a plain thread, and results return only through
				// handler messages.
				new Thread() {
					public void run() {
						int s = DownloadXmlTOLocal.downloadXml(path2);

						// Status 1 parses and appends, while 2 and 4 are reported through codes 5
						// and 6; any other status sends no message.
						if (s == 1) {
							if (Environment.MEDIA_MOUNTED
									.equals(Environment.getExternalStorageState())) {
								// 创建一个文件夹对象，赋值为外部存储器的目录
								File sdcardDir = Environment
										.getExternalStorageDirectory();
								// 得到一个路径，内容是sdcard的文件夹路径和名字
								File file = new File(sdcardDir, "fangshan");
								if (!file.exists()) {
									file.mkdirs();// 创建文件夹
								}
							}
							try {
								String localpath = Environment
										.getExternalStorageDirectory()
										+ "/"
										+ "fangshan"
										+ "/"
										+ "XML1"
										+ "/"
										+ String.valueOf(
												path2.hashCode())
										+ ".xml";
								// Reads the downloaded page back from the hashed-URL cache path; a
								// parse failure sends code 5, which also steps count back.
								List<ContentBean> templist = contentParser.parserXml(localpath);
								Message msg = new Message();
								msg.arg1 = 2;// 加载数据
								msg.obj = templist;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 5;// 没加载到最新信息
								handler.sendMessage(msg);
							}
						} else if (s == 2) {
							Message msg = new Message();
							msg.arg1 = 5;// 链接有但没有数据
							handler.sendMessage(msg);
						} else if (s == 4) {
							Message msg = new Message();
							msg.arg1 = 6;// 网络连接失败
							handler.sendMessage(msg);
						}

					};
				}.start();
			}
		}
	}

	/**
	 * Called right after refresh or loadMore has only started its thread, so the list's indicators
	 * stop and the timestamp is set without waiting for the download.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dateString = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(dateString);
	}

	// 点击事件监听
	// 返回
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// Closes the screen with a rightward slide, the same exit that onKeyDown uses for the
			// back key.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		}
	};
	
	//搜索
	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(PhoneActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

		}
	};

	// Item点击
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			System.out.println("contentBeansList" + arg2);
			// 获取所点击行对应的电话条目
			ContentBean contentBean = (ContentBean) contentBeansList
					.get(arg2 - 1);

			// The row position is reduced by one before indexing contentBeansList, and that
			// entry's pre-title is used as the number. ACTION_DIAL opens the dialer with the
			// number filled in, without placing the call.
			Uri uri = Uri.parse("tel:" + contentBean.getPreTitle());
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		}
	};

	// 刷新
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			refresh();
			onLoad();
		}

		@Override
		public void onLoadMore() {
			loadMore();
			onLoad();
		}
	};

	private void refresh() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reloads address 0 through the same path as the first download; on success the
				// list is replaced and count is reset.
				downLoad(path);

			}
		}).start();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finishing, the event is still passed on to the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}

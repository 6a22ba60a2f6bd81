/*
 * Shows a pull-to-refresh list of content items parsed from XML feeds, whose relative addresses
 * come from the first ListTitleBean passed in the fragment arguments. onCreateView builds the
 * first feed URL, shows any cached copy at once and starts a background download. Refresh
 * re-downloads that first address, and load-more fetches the address at pageIndex. Every
 * background path reports back through handler messages (arg1 1 to 4), and handleMessage either
 * rebinds the adapter to contentBeansList or shows a toast. contentBeansList is shared by these
 * threads: refreshes replace it and load-more appends to it.
 */
package com.garvavia.any.fangshan.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.data.util.ContentParser;
import com.garvavia.any.fangshan.data.util.DownloadXmlTOLocal;
import com.garvavia.any.fangshan.view.adapter.AffairAdapter;
import com.garvavia.any.fangshan.view.fangshan.ShowDetialActivity;
import com.garvavia.any.fangshan.view.widget.XListView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class News_LiterFragment extends Fragment {

	private List<ListTitleBean> titleBeansList = new ArrayList<ListTitleBean>();
	private Context context;
	private XListView contentListView;
	/**
	 * Full URL of the first feed address; it stays null when there is no address, which also
	 * disables pull-to-refresh and the initial download.
	 */
	private String path;
	private List<ContentBean> contentBeansList = new ArrayList<ContentBean>();
	private ContentParser contentParser = new ContentParser();
	private AffairAdapter adapter;
	// 不断加载的线程中 ,自加1
	private int pageIndex;

	public News_LiterFragment() {
		super();
	}

	/**
	 * Stores the list in the arguments under "INEED", because onCreateView reads it from there and
	 * not from the field. The cast throws ClassCastException when the list is not Serializable.
	 */
	public News_LiterFragment(List<ListTitleBean> list) {
		super();
		titleBeansList = list;
		Bundle args = new Bundle();
		args.putSerializable("INEED", (Serializable) list);
		setArguments(args);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Precondition: the arguments must hold the list under "INEED", so the no-argument
		// constructor needs arguments set by the caller.
		titleBeansList = (List<ListTitleBean>) getArguments().getSerializable("INEED");
		context = inflater.getContext();
		View view = inflater.inflate(R.layout.news_item, null);
		if(titleBeansList.size() > 0){
			// address 集合不为空时, 取第一个地址作为请求路径
			if(titleBeansList.get(0).getAddress().size() != 0){
				path = "http://m.newsportal.example" + titleBeansList.get(0).getAddress().get(0).trim();
			}
			if (path != null) {
				//缓存文件地址
				String pathdir = android.os.Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";
				// The cache file name is the URL's hashCode, the same naming every download path
				// below parses after a successful download.
				File file = new File(pathdir);
				// 缓存文件存在时先解析显示
				if (file.exists()) {
					try {
						// If parsing fails, the list stays the empty ArrayList from the field
						// initializer, so the view starts blank until the download reports.
						contentBeansList = contentParser.parserXml(pathdir);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		contentListView = (XListView) view.findViewById(R.id.content_listview);
		adapter = new AffairAdapter(inflater.getContext(), contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);// 可进行加载更多
		// Load-more stays enabled even without an address; onLoadMore then finds no pages and
		// shows a toast.
		contentListView.setPullRefreshEnable(path != null);// 有地址时可进行刷新
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
		// 从服务器获取数据并刷新页面线程
		if (path != null) {
			new GetDataAsyncTasksk().execute(path);
		}
		return view;
	}

	/**
	 * 异步任务类
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String path = (String) params[0];
			// Only result 1 is treated as success here.
			int s = DownloadXmlTOLocal.downloadXml(path);
			// Only a result of 1 that parses replaces the list. Every other result leads to the
			// "刷新失败" toast.
			if (s == 1) {
				// 下载成功, 解析本地缓存文件
				String pathdirs = android.os.Environment
						.getExternalStorageDirectory()
						+ "/fangshan/XML1/"
						+ String.valueOf(path.hashCode()) + ".xml";
				try {
					// 最新数据解析并放到 集合当中
					contentBeansList = contentParser.parserXml(pathdirs);
					// Resets paging so the next load-more fetches address index 1, the page after
					// the one just shown.
					pageIndex = 0;
					// The Handler is bound to the looper of the thread that built the fragment, so
					// the adapter update runs there and not on this worker thread.
					Message msg = new Message();
					msg.arg1 = 1; // 该信号 为 可以显示数据的信号
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 2; // 该msg 为提示信号
					msg.obj = "刷新失败";
					handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.arg1 = 2; // 该msg 为提示信号
				msg.obj = "刷新失败";
				handler.sendMessage(msg);
			}
			return null;
		}
	}
	/**
	 * handler逻辑
	 */
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// arg1 selects the action: 3 appends the load-more page in msg.obj and falls through
			// to 1, which rebinds the adapter to contentBeansList, and 2 shows msg.obj as a toast.
			switch (msg.arg1) {
			case 3:
				// Appends in place; for example, 10 shown items plus a 5-item page leave 15 items,
				// which case 1 then rebinds.
				contentBeansList.addAll((List<ContentBean>) msg.obj);
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				break;
			case 4:// 加载更多的这一页失败，下次重试这一页，接着按 2 提示
				// For example, a failed page 2 drops pageIndex to 1, so the next onLoadMore
				// increments it back to 2 and requests the same address again.
				pageIndex--;
			case 2:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(context, ShowDetialActivity.class);
			// 将对象序列化传到下个界面
			Bundle bundle = new Bundle();
			// The clicked row's position is one ahead of its index in contentBeansList, so
			// position 1 passes item 0.
			bundle.putSerializable("SHOWBEAN",
					contentBeansList.get(position - 1));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// This download runs on its own thread, and onLoad runs as soon as it has started.
			new Thread() {
				public void run() {
					// Re-downloads the first address; on success the list is replaced and
					// pageIndex reset, just as in GetDataAsyncTasksk.
					int s = DownloadXmlTOLocal.downloadXml(path);
					if (s == 1) {
						// 下载成功, 解析本地缓存文件
						String pathdir = android.os.Environment
								.getExternalStorageDirectory()
								+ "/fangshan/XML1/"
								+ String.valueOf(path.hashCode()) + ".xml";
						try {
							// 最新数据解析并放到 集合当中
							contentBeansList = contentParser.parserXml(pathdir);
							pageIndex = 0;
							Message msg = new Message();
							msg.arg1 = 1; // 该信号 为 可以显示数据的信号
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.arg1 = 2; // 该msg 为提示信号
							msg.obj = "刷新失败";
							handler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.arg1 = 2; // 该msg 为提示信号
						msg.obj = "刷新失败";
						handler.sendMessage(msg);
					}
				}
			}.start();
			onLoad();

		}



		@Override
		public void onLoadMore() {
			//进入加载更多的方法 ---
			++pageIndex;
			//判断如果大于该集合的大小就直接退出 ,如果超过,则造成下标越界
			if(titleBeansList.size() == 0 || pageIndex >=titleBeansList.get(0).getAddress().size()){
				// pageIndex stays incremented; for example, with 3 addresses each further pull
				// gives 3, 4, ... and lands here until a refresh resets it to 0.
				Message msg = new Message();
				msg.arg1 = 2; // 该msg 为提示信号
				msg.obj = "没有更多的信息可以加载了";
				handler.sendMessage(msg);		
			}else{
				// The address is used without trimming; for example, pageIndex 1 requests the
				// second address of the first title bean.
				final String path2 = "http://m.newsportal.example" + titleBeansList.get(0).getAddress().get(pageIndex);
				new Thread() {
					@Override
					public void run() {
						// Each load-more thread is new, so prepare is called once per thread.
						Looper.prepare();
						// 1.下载xml
						int s = DownloadXmlTOLocal.downloadXml(path2);
						// 2.根据下载结果处理
						if (s == 3) {
							// 返回3时不做处理
							return;
						} else if (s == 4) {
							// 如果不能连接服务器
							Message msg = new Message();
							// Code 4 makes handleMessage roll pageIndex back before it shows the
							// toast, so the same page is retried on the next pull.
							msg.arg1 = 4;
							msg.obj = "网络连接失败,请检查您网络是否可用!";
							handler.sendMessage(msg);
						} else if (s == 2) {
							// 没有加载到新信息
							Message msg = new Message();
							msg.arg1 = 4;
							msg.obj = "很抱歉,没加载到最新信息!";
							handler.sendMessage(msg);
						} else if (1 == s) {
							// 说明加载了新信息
							// 1.判断卡不否安装
							if (Environment.MEDIA_MOUNTED.equals(Environment
									.getExternalStorageState())) {
								// 1.创建file对象
								File file = new File(
										Environment
												.getExternalStorageDirectory(),
										"fangshan");
								// The directory is created only when external storage is mounted;
								// parsing is attempted either way, and a failure reaches the catch
								// below.
								if (!file.exists()) {
									file.mkdirs();
								}
							}
							try {
								String localpath = Environment.getExternalStorageDirectory()+"/fangshan/XML1/" +String.valueOf(path2.hashCode()) + ".xml";
								// Uses its own ContentParser rather than the contentParser field
								// that the other download paths use.
								ContentParser parser = new ContentParser();
								List<ContentBean> page = parser.parserXml(localpath);
								// The page is appended on the UI thread (message 3), so load-more
								// pages accumulate behind those already shown, while a refresh
								// replaces the whole list.
								Message msg = new Message();
								msg.arg1 = 3;
								msg.obj = page;
								handler.sendMessage(msg);
								// Nothing is posted to this looper: quit first so loop() returns
								// and the thread ends.
								Looper.myLooper().quit();
								Looper.loop();// 手动Looper
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 4;
								msg.obj = "很抱歉,没加载到最新信息!";
								handler.sendMessage(msg);
							}
						}
					};
				}.start();
			}
			//刷新完毕loading变回原来的默认值
			onLoad();
		}
	};

	/**
	 * 手机刷新加载完毕后恢复默认值
	 */
	protected void onLoad() {
		// The pattern gives the date in Chinese year, month and day form followed by a 24-hour
		// time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");     
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String str = formatter.format(curDate); 
		// Both the header and footer indicators are stopped, whichever gesture called this.
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}
}

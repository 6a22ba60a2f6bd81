/*
 * Shows a paged, pull-to-refresh list of content items whose page addresses come from the
 * ListTitleBean kept in the fragment arguments. onCreateView reads the cached first page, binds
 * AffairAdapter to an XListView, then downloads page 0 through GetDataAsyncTasksk and starts this
 * fragment's run loop, which asks for a refresh every 59 minutes until onDestroyView interrupts
 * it. Downloads and parsing happen on worker threads, which report only through handler messages.
 * handler applies each result to contentBeansList, count and the scroll position on its own
 * thread. count tracks which address was last requested: a refresh resets it to 0, loadMore raises
 * it, and a failed load lowers it again.
 */
package com.garvavia.any.fangshan.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewaddFragment extends Fragment implements Runnable {

	/**
	 * Its address list gives page 0 first; loadMore requests the later entries by index.
	 */
	private ListTitleBean titleBean;
	private XListView contentListView;
	private Context context;
	private AffairAdapter adapter;
	/**
	 * Index into titleBean's address list of the page last requested; 0 is the first page.
	 */
	private int count = 0;
	/**
	 * Absolute address of page 0; it stays null when there are no addresses, which turns off pull
	 * refresh, the first download and the timer.
	 */
	private String path;
	/**
	 * Kept between onCreateView calls so one inflated view is reused.
	 */
	private View view;
	private Thread timer;// 定时刷新的线程
	/**
	 * Bound to the Looper of the constructing thread; worker threads reach the list only through
	 * this Handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 starts a refresh, 1 replaces the list with page 0 in obj, 2 appends the later page
			// in obj, 3 to 6 show toasts; 5 and 6 also step count back to the page not loaded.
			switch (msg.arg1) {
			case 0:
				refresh();
				break;
			case 1:
				contentBeansList.clear();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				// After a refresh the list holds page 0 alone, so paging starts again from there.
				count = 0;
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(0);
				break;
			case 2:
				// The size before appending is the index of the first new row; with 20 rows and 10
				// added, setSelection(20) scrolls to the first new item.
				int size = contentBeansList.size();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(size);
				break;

			case 3:
				Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "没有更多的信息可以加载了", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Undoes loadMore's increment so the next pull asks for the same page again.
				count--;
				Toast.makeText(context, "很抱歉,没加载到最新信息!", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				count--;
				Toast.makeText(context, "网络连接失败,请检查您网络是否可用!", Toast.LENGTH_SHORT).show();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Used when the system re-creates the fragment; titleBean is then read back from the saved
	 * arguments.
	 */
	public NewaddFragment() {
		super();
	}

	public NewaddFragment(ListTitleBean titleBean) {
		super();
		this.titleBean = titleBean;
		Bundle args = new Bundle();
		// Stored under "INEED", the key onCreateView reads, so the bean outlives re-creation.
		args.putSerializable("INEED", titleBean);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null, so the fragment needs arguments such as those set by
		// the one-argument constructor.
		titleBean = (ListTitleBean) getArguments().getSerializable("INEED");
		context = inflater.getContext();
		if (view == null) {
			view = inflater.inflate(R.layout.newsshipin_item, null);
		}
		// A reused view may still be attached to its previous container, and it must be removed
		// before it is returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		/* 有地址时先读取本地缓存的第一页数据 */
		if (titleBean.getAddress().size() > 0) {
			path = "http://m.newsportal.example" + titleBean.getAddress().get(0).trim();
			String pathdir = Environment.getExternalStorageDirectory()
					+ "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";
			File file = new File(pathdir);
			if (file.exists()) {
				try {
					// Replaces the empty list with the cached page; if parsing throws, the empty
					// list stays.
					contentBeansList = contentParser.parserXml(pathdir);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/* 找到ListView,设置适配器和监听 */
		contentListView = (XListView) view.findViewById(R.id.content_listview);
		adapter = new AffairAdapter(inflater.getContext(), contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		// Pull refresh downloads path, so it is enabled only when a first address exists.
		contentListView.setPullRefreshEnable(path != null);
		contentListView.setVerticalScrollBarEnabled(false);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);

		if (path != null) {
			/* 从网络加载最新数据 */
			new GetDataAsyncTasksk().execute(path);
			/* 开启定时任务,做自动加载,每59分钟一次 */
			timer = new Thread(this);
			timer.start();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The interrupt makes sleep throw in run(), which ends the timer thread.
		if (timer != null) {
			timer.interrupt();
		}
	}
	
	/* 这里是监听listView上下拉事件,接口回调 */
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {

			refresh();
			// onLoad runs as soon as the background work starts, so the header resets before any
			// data arrives.
			onLoad();
		}

		@Override
		public void onLoadMore() {
			loadMore();
			onLoad();
		}
	};

	/* 当上下拉事件结束后,调用的方法,让它恢复最初状态 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);

	}

	/* 列表数据 */
	private List<ContentBean>contentBeansList = new ArrayList<ContentBean>();
	/**
	 * One parser is shared by the cache read, refresh and load-more threads.
	 */
	private ContentParser contentParser = new ContentParser();

	/* 添加ListView监听器 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(context, ShowDetialActivity.class);
			Bundle bundle = new Bundle();
			// position is reduced by one before indexing, so row 1 maps to element 0 of
			// contentBeansList.
			bundle.putSerializable("SHOWBEAN", contentBeansList.get(position - 1));
			intent.putExtras(bundle);
			startActivity(intent);

		}
	};

	@Override
	public void run() {
		while (true) {
			try {
				// 1000 × 60 × 59 = 3,540,000 ms, which is 59 minutes; the message then triggers
				// refresh() on the handler's thread.
				Thread.sleep(1000 * 60 * 59);
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * 下拉刷新数据
	 */
	private void refresh() {
		// handler case 0 calls this on its own thread, so the download is moved to a new thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				downLoad(path);
			}
		}).start();
	}

	/**
	 * 下载并解析xml,通知界面刷新
	 * 
	 * @param url
	 */
	private void downLoad(String url) {
		// Called by both refresh and GetDataAsyncTasksk, and each reports through the same handler
		// cases.
		int result = DownloadXmlTOLocal.downloadXml(url);
		// 1 means the XML was saved under url.hashCode(); any other code, or a file that does not
		// parse, is shown as "no data".
		if (result == 1) {
			String pathdirs = Environment.getExternalStorageDirectory()
					+ "/fangshan/XML1/" + String.valueOf(url.hashCode()) + ".xml";
			try {
				// The parsed page travels in the message, apart from any load-more page.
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
		// count is raised before the bounds check; with three addresses, pulls load indices 1 and
		// 2, and the third pull reaches 3 and posts 4.
		count++;
		if (count >= titleBean.getAddress().size()) {
			Message msg = new Message();
			msg.arg1 = 4;
			handler.sendMessage(msg);
		} else {
			final String path2 = "http://m.newsportal.example" + titleBean.getAddress().get(count);
			if (path2 != null && !"".equals(path2)) {
				new Thread() {
					@Override
					public void run() {
						int result = DownloadXmlTOLocal.downloadXml(path2);
						if (result == 1) {
							// When external storage is mounted, the fangshan directory is created
							// if it is missing before the saved file is read.
							if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
								// 能读取sd卡执行

								File file = new File(Environment.getExternalStorageDirectory(), "fangshan");

								if (!file.exists()) {
									file.mkdirs();
								}

							}
							try {
								String localpath = Environment.getExternalStorageDirectory()
										+ "/fangshan/XML1/" + String.valueOf(path2.hashCode()) + ".xml";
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
						} else if (result == 2) {
							Message msg = new Message();
							msg.arg1 = 5;
							handler.sendMessage(msg);
						} else if (result == 4) {
							Message msg = new Message();
							msg.arg1 = 6;
							handler.sendMessage(msg);
						}
					}
				}.start();

			}
		}
	}

	/**
	 * 异步加载网络数据
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... arg0) {

			// Receives path from onCreateView, which starts it only when titleBean has an
			// address.
			String path = (String) arg0[0];
			/* 下载对应数据的Xml文件并存到本地 */
			downLoad(path);

			return null;
		}
	}

}

/*
 * Shows a pull-to-refresh list of content items built from XML pages whose addresses come from the
 * first title entry passed in, each prefixed with a fixed host. onCreateView first shows any copy
 * already stored on external storage. It then downloads page 0 through an AsyncTask and starts a
 * thread that triggers a refresh every 61 minutes. Downloads and parsing run on worker threads,
 * which report back only by posting messages to handler, where the list and adapter are updated.
 * count tracks the last address page appended: load-more advances it, a successful refresh resets
 * it to 0, and some failures step it back.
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
import com.garvavia.any.fangshan.view.adapter.UWenmAdapter;
import com.garvavia.any.fangshan.view.fangshan.ShowDetialActivity;
import com.garvavia.any.fangshan.view.widget.XListView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类型 ： 公告
 *
 */
public class News_BulletinFragment extends Fragment implements Runnable {
	/**
	 * Set from the inflater in onCreateView and used by the toasts and by the detail Intent.
	 */
	private Context context;
	private XListView contentListView;
	/**
	 * Inflated once and kept, so a later onCreateView returns the same view and list instead of
	 * inflating again.
	 */
	private View view;
	/**
	 * Stays null when there is no title entry or the first one has no addresses; null turns off
	 * pull-to-refresh, the first download and the timer.
	 */
	private String path;// 传递过来的URl
	/**
	 * Index into the first title's address list of the last page appended, where 0 is the page at
	 * path. Example: with 3 addresses, load-more fetches indexes 1 and 2, then count reaches 3 and
	 * only the no-more toast follows.
	 */
	private int count = 0;
	private UWenmAdapter adapter;
	/**
	 * Runs run(); onDestroyView interrupts it so its sleep throws and the loop returns.
	 */
	private Thread timer;// 定时刷新的线程
	/**
	 * Handler
	 */
	private Handler handler = new Handler() {
		// Worker threads never touch the list or adapter directly; every result arrives here as a
		// message and is applied on the handler's thread.
		public void handleMessage(android.os.Message msg) {
			// Worker threads signal through arg1 and not what. 0x000 is a timed refresh, 0x001
			// replaces the list with the page in obj, 0x002 appends the page in obj, and 0x003 to
			// 0x006 show toasts; 0x005 and 0x006 also step count back to the page not loaded.
			switch (msg.arg1) {
			case 0x000:
				refresh();
				break;
			case 0x001:
				contentBeansList.clear();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				count = 0;// 回到第一页
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(0);
				break;
			case 0x002:
				// sel is the old size and so the index of the first appended item; e.g. 20 items
				// plus a page of 10 scrolls to row 20, where the new page begins.
				int sel = contentBeansList.size();
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				contentListView.setSelection(sel);
				break;
			case 0x003:
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
				break;
			case 0x004:
				Toast.makeText(context, "没有更多的信息可以加载了", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0x005:
				count--;
				Toast.makeText(context, "很抱歉,没加载到最新信息!",
						Toast.LENGTH_SHORT).show();
				break;
			case 0x006:
				count--;
				Toast.makeText(context, "网络连接失败,请检查您网络是否可用!",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * ListView 条目点击侦听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			Intent intent = new Intent(context, ShowDetialActivity.class);
			Bundle bundle = new Bundle();
			// One is subtracted from the list position to index contentBeansList, so position 1
			// opens the first bean, passed to the detail activity under SHOWBEAN.
			bundle.putSerializable("SHOWBEAN", contentBeansList.get(position - 1));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	/**
	 * ListView刷新监听
	 */
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// refresh only starts a background download, so onLoad stops the indicator at once and
			// the new data arrives later through handler.
			refresh();
			onLoad();
		}

		@Override
		public void onLoadMore() {
			// loadMore returns once its download thread is started, so here too the indicator ends
			// before the page arrives.
			loadMore();
			onLoad();
		}
	};

	// 传递过来的标题解析出来会有url
	private List<ListTitleBean> titleBeansList = new ArrayList<ListTitleBean>();// 接收传过来的LIST对象
	// 存储内容的Bean Lisy
	private List<ContentBean> contentBeansList = new ArrayList<ContentBean>();
	/**
	 * 解析工具类
	 */
	private ContentParser contentParser = new ContentParser();

	public News_BulletinFragment() {
	}

	/**
	 * The list goes into the arguments under INEED because onCreateView reads it back from there,
	 * and arguments are what the framework restores when it recreates the fragment with the empty
	 * constructor.
	 */
	public News_BulletinFragment(List<ListTitleBean> list) {
		this.titleBeansList = list;
		Bundle args = new Bundle();
		args.putSerializable("INEED", (Serializable) list);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires arguments with INEED; with the empty constructor and no setArguments,
		// getArguments() returns null.
		titleBeansList = (List<ListTitleBean>) getArguments().getSerializable("INEED");
		context = inflater.getContext();
		if (view == null) {
			view = inflater.inflate(R.layout.news_item, null);
		}
		// 得到parent view
		ViewGroup parent = (ViewGroup) view.getParent();
		// A View can have only one parent, so the kept view must leave its old container before it
		// is returned again.
		if (parent != null) {
			parent.removeView(view);// 因为既然view不为null，那么它就已经已经被add过了，所以再次add前，// 需要remove
		}

		if (titleBeansList.size() > 0) {
			if (titleBeansList.get(0).getAddress().size()!=0) {
				path = "http://m.newsportal.example" + titleBeansList.get(0).getAddress().get(0).trim();
			}

			if (path != null) {
				// The stored copy is named by the URL's hashCode; downLoad and loadMore build the
				// same name, so the naming must stay identical in all three places.
				String pathdir = android.os.Environment
						.getExternalStorageDirectory()
						+ "/fangshan/XML1/"
						+ String.valueOf(path.hashCode()) + ".xml";
				File file = new File(pathdir);
				if (file.exists()) {
					try {
						// A readable stored copy replaces the empty list before the adapter is
						// built, so it shows before any download; a parse failure leaves the list
						// empty.
						contentBeansList = contentParser.parserXml(pathdir);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 当sd卡中存在内容 那么就更新显示
				}
			}
		}

		// 2,子控件的实例化
		contentListView = (XListView) view.findViewById(R.id.content_listview);

		adapter = new UWenmAdapter(inflater.getContext(), contentBeansList);
		contentListView.setAdapter(adapter);

		contentListView.setPullLoadEnable(true);
		// Load-more stays on even without path; loadMore then finds no further address and shows
		// the no-more toast.
		contentListView.setPullRefreshEnable(path != null);
		contentListView.setVerticalScrollBarEnabled(false);
		// 3,子控件的事件设置
		contentListView.setOnItemClickListener(itemClickListener);
		// 4,设置XListView刷新监听
		contentListView.setXListViewListener(listViewListener);

		// Without an address there is nothing to download or refresh.
		if (path != null) {
			new GetDataAsyncTasksk().execute(path);// 刚开始自动加载一次
			// 定时刷新
			timer = new Thread(News_BulletinFragment.this);
			timer.start();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the timer stops here; download threads already running still post to handler.
		if (timer != null) {
			timer.interrupt();
		}
	}

	/**
	 * 停止刷新和加载，并更新刷新时间
	 */
	protected void onLoad() {
		// The time shown is when the gesture was handled, not when its data arrived.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}

	@Override
	public void run() {
		while (true) {
			try {
				// 定时约一个小时刷新一次
				Thread.sleep(3660000);
				Message msg = new Message();
				msg.arg1 = 0x000;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Always downloads path, the first page, on a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				downLoad(path);
			}
		}).start();
	}

	/**
	 * 下载
	 */
	private void downLoad(String url) {
		// Any state other than 1, or a file that does not parse, shows the generic failure toast.
		int state = DownloadXmlTOLocal.downloadXml(url);
		if (state == 1) {
			String pathdirs = android.os.Environment
					.getExternalStorageDirectory() + "/fangshan/XML1/"
					+ String.valueOf(url.hashCode()) + ".xml";
			try {
				Message msg = new Message();
				msg.obj = contentParser.parserXml(pathdirs);
				msg.arg1 = 0x001;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 0x003;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.arg1 = 0x003;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// Incremented before the check and stepped back only by 0x005 or 0x006, so after a no-more
		// result it stays past the end until a refresh resets it.
		count++;
		// The size test comes first, so get(0) is never reached on an empty list.
		if (titleBeansList.size() == 0 || count >= titleBeansList.get(0).getAddress().size()) {
			Message msg = new Message();
			msg.arg1 = 0x004;
			handler.sendMessage(msg);
		} else {
			final String path2 = "http://m.newsportal.example"
					+ titleBeansList.get(0).getAddress().get(count);
			if (path2 == null || "".equals(path2)) {

			} else {
				new Thread() {
					public void run() {
						// State 1 parses and appends (0x002), 2 sends 0x005 and 4 sends 0x006; any
						// other state posts nothing, so count keeps its advance.
						int state = DownloadXmlTOLocal.downloadXml(path2);
						if (state == 1) {
							/**
							 * 确保本地目录存在
							 */
							if (android.os.Environment.MEDIA_MOUNTED
									.equals(android.os.Environment
											.getExternalStorageState())) {
								File destDir = new File(
										android.os.Environment
												.getExternalStorageDirectory(),
										"fangshan");
								if (!destDir.exists()) {
									destDir.mkdirs();
								}
							}
							try {
								String localpath = android.os.Environment
										.getExternalStorageDirectory()
										+ "/fangshan/XML1/"
										+ String.valueOf(path2.hashCode())
										+ ".xml";

								Message msg = new Message();
								// A parse failure posts 0x005, which steps count back so the next
								// load-more retries this address.
								msg.obj = contentParser.parserXml(localpath);// 对XML解析
								msg.arg1 = 0x002;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 0x005;
								handler.sendMessage(msg);
							}

						} else if (state == 2) {
							Message msg = new Message();
							msg.arg1 = 0x005;
							handler.sendMessage(msg);
						} else if (state == 4) {
							Message msg = new Message();
							msg.arg1 = 0x006;
							handler.sendMessage(msg);
						}
					}
				}.start();
			}

		}

	}

	/**
	 * 后台下载并解析传入地址的数据
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			// The URL is the first parameter and null is returned; results reach the list only
			// through the messages downLoad posts.
			String path = (String) params[0];
			downLoad(path);
			return null;
		}
	}

}

/*
 * Shows a paged list of content items for the first title bean passed in under the "INEED" extra.
 * onCreate builds a URL from that bean's first address, shows any cached XML already parsed from
 * external storage, and then starts GetDataAsyncTasksk to download and parse the page again.
 * Pull-down refresh repeats that download on a plain thread and resets pageIndex, while pull-up
 * load moves pageIndex to the next address and appends that page. Worker threads never touch the
 * views; they post Messages whose arg1 code (1 to 4) tells the handler, created on the main
 * thread, how to update the adapter or which toast to show.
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
import android.widget.Button;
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
 * App最新爆料Activity，显示所有爆料信息
 */
public class LatestRevelationsActivity extends Activity {

	private TextView title;
	private ImageButton back;
	private Button search;
	private XListView contentListView;

	/**
	 * Shared parser for the first page, used by onCreate, onRefresh and the task; onLoadMore
	 * builds its own parser for each extra page.
	 */
	private ContentParser contentParser;

	private AffairAdapter adapter;

	// 放置从xml中解析出来的爆料标题集合
	private List<ListTitleBean> titleBeansList;
	// 爆料内容集合
	private List<ContentBean> contentBeansList;

	// XML下载路径
	private String path;

	/**
	 * Index into the address list of the first title bean; 0 is the page loaded in onCreate, and
	 * each pull-up load advances it by one. A pull-down refresh sets it back to 0.
	 */
	private int pageIndex = 0;

	// handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 1 rebinds the adapter to the current contentBeansList, 2 shows msg.obj as a Toast, so a
			// message with arg1 2 must carry a non-null obj; 3 appends the loaded page in msg.obj.
			switch (msg.arg1) {
			case 3:
				contentBeansList.addAll((List<ContentBean>) msg.obj);
				// falls through into case 1 to rebind the adapter
			case 1:
				adapter.setList(contentBeansList);
				adapter.notifyDataSetChanged();
				Toast.makeText(LatestRevelationsActivity.this, "更新成功",
						Toast.LENGTH_LONG).show();
				break;
			case 4:// 加载更多的这一页失败，下次重试这一页，接着按 2 提示
				pageIndex--;
			case 2:
				Toast.makeText(LatestRevelationsActivity.this,
						msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

			// The switch has already acted on the message; the base Handler method runs for every
			// code, including unknown ones that fall to default.
			super.handleMessage(msg);
		}

	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// 点击搜索按钮，进入搜索页面
			Intent intent = new Intent();
			intent.setClass(LatestRevelationsActivity.this, DroksActivity.class); // 跳转到搜索页面
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	};

	// ListView的item点击监听
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(getApplicationContext(),
					ShowDetialActivity.class);
			Bundle bundle = new Bundle();
			// Subtracts one from the clicked position to index contentBeansList, so clicking
			// position 1 opens the first bean.
			bundle.putSerializable("SHOWBEAN",
					contentBeansList.get(position - 1));
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	};

	/*
	 * 下拉刷新上拉加载事件
	 */
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

		public void onRefresh() {
			// Downloads on a worker thread, and reads the cached file only after the download
			// reports 1.
			new Thread() {
				public void run() {
					int result = DownloadXmlTOLocal.downloadXml(path);
					if (result == 1) {// 下载成功
						// The cache file name comes from the same formula used in onCreate and
						// onLoadMore: the external storage root, then /fangshan/XML1/, then the
						// URL's hashCode, then .xml.
						String pathdirs = Environment.getExternalStorageDirectory()
								+ "/fangshan/XML1/" + String.valueOf(path.hashCode())
								+ ".xml";
						try {

							// Replaces the whole list with the first page only, and the reset
							// below makes the next pull-up fetch address 1 again.
							contentBeansList = contentParser.parserXml(pathdirs);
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
					} else {
						// 下载失败，给出Toast提示
						Message msg = new Message();
						msg.arg1 = 2;
						msg.obj = "刷新失败";
						handler.sendMessage(msg);
					}
				}
			}.start();
			// Called right after the thread starts, so the header stops spinning whether the
			// refresh succeeds or fails.
			onLoad();
		}

		public void onLoadMore() {
			// Example with three addresses: pull-ups load indices 1 and 2, and the third makes
			// pageIndex 3, which fails the check and only shows the toast. This branch does not
			// step pageIndex back, so it keeps rising with each further pull-up until a refresh
			// sets it to 0.
			pageIndex++;
			if (pageIndex >= titleBeansList.get(0).getAddress().size()) {
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = "没有更多的信息可以加载了";
				handler.sendMessage(msg);
			} else {
				final String path2 = "http://m.newsportal.example"
						+ titleBeansList.get(0).getAddress().get(pageIndex);
				new Thread() {
					public void run() {
						// Looper.prepare lets this worker thread run code that needs a Looper;
						// the looper is quit before Looper.loop below, so the thread ends.
						Looper.prepare();
						int result = DownloadXmlTOLocal.downloadXml(path2);

						// Result 3 posts nothing, so pageIndex stays advanced and no toast
						// appears. Results 2 and 4 post code 4, which makes the handler step
						// pageIndex back so the same page is tried on the next pull-up.
						if (result == 3) {
							// 不做处理
						} else if (result == 4) {
							// 网络连接失败
							Message msg = new Message();
							msg.arg1 = 4;
							msg.obj = "网络连接失败,请检查您网络是否可用!";
							handler.sendMessage(msg);
						} else if (result == 2) {
							Message msg = new Message();
							msg.arg1 = 4;
							msg.obj = "很抱歉,没加载到最新信息!";
							handler.sendMessage(msg);
						} else if (1 == result) {
							// 下载成功
							String state = android.os.Environment
									.getExternalStorageState();
							// The fangshan directory is only created when storage is mounted, but
							// the parse below runs either way.
							if (Environment.MEDIA_MOUNTED.equals(state)) {
								File sd = new File(
										android.os.Environment
												.getExternalStorageDirectory(),
										"fangshan");
								if (!sd.exists()) {
									sd.mkdirs();
								}
							}
							try {
								String localpath = Environment
										.getExternalStorageDirectory()
										+ "/fangshan/XML1/"
										+ String.valueOf(path2.hashCode())
										+ ".xml";
								ContentParser parser = new ContentParser();
								List<ContentBean> page = parser
										.parserXml(localpath);
								// The handler appends the page on the main thread.
								Message msg = new Message();
								msg.arg1 = 3;
								msg.obj = page;
								handler.sendMessage(msg);

								// Nothing is posted to this looper, so loop() returns at once and the thread ends.
								Looper.myLooper().quit();
								// If the page was delivered, the thread ends here instead of
								// blocking in loop.
								Looper.loop();
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 4;
								msg.obj = "很抱歉,没加载到最新信息!";
								handler.sendMessage(msg);
							}
						}
						// The Thread was created without a Runnable, so the inherited run does no
						// further work.
						super.run();
					}
				}.start();
			}
			// Runs right after the thread starts, and also in the no-more-pages branch, so the
			// footer always stops spinning.
			onLoad();
		}
	};

	// 停止刷新和加载，并更新显示的刷新时间
	protected void onLoad() {
		// Produces year, month and day with Chinese unit characters, then three spaces and a
		// 24-hour time, which the list view shows as its refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}

	/**
	 * Performs the same download and parse as onRefresh but leaves pageIndex alone. It returns
	 * null and has no onPostExecute, so every outcome reaches the screen only through the handler.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			String path = (String) params[0];

			int result = DownloadXmlTOLocal.downloadXml(path);

			if (result == 1) {// 下载成功
				String pathdirs = Environment.getExternalStorageDirectory()
						+ "/fangshan/XML1/" + String.valueOf(path.hashCode())
						+ ".xml";
				try {

					// Replaces contentBeansList from the background thread; code 1 then makes the
					// handler rebind the adapter to the new list.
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
				// 下载失败，给出Toast提示
				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = "刷新失败";
				handler.sendMessage(msg);
			}
			return null;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.latestrevelation);
		titleBeansList = new ArrayList<ListTitleBean>();
		contentBeansList = new ArrayList<ContentBean>();
		contentParser = new ContentParser();

		// Replaces the empty list made above; get(0) below needs at least one title bean in the
		// extra.
		titleBeansList = (List<ListTitleBean>) this.getIntent()
				.getSerializableExtra("INEED");

		// If the address list is empty, the screen shows an empty list and downloads nothing.
		if (titleBeansList.get(0).getAddress().size() != 0) {
			path = "http://m.newsportal.example"
					+ titleBeansList.get(0).getAddress().get(0).trim();
		} else {
			findView();
			// Only refresh is turned off. findView left pull-load on, so a pull-up makes pageIndex
			// 1, which is not below a size of 0, and shows the no-more toast.
			contentListView.setPullRefreshEnable(false);
			return;
		}

		String pathdir = Environment.getExternalStorageDirectory()
				+ "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";

		File file = new File(pathdir);

		// Shows cached content at once; if parsing fails, the list stays empty until the task's
		// message arrives.
		if (file.exists()) {
			try {
				contentBeansList = contentParser.parserXml(pathdir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 控件初始化
		 */
		findView();
		// findView runs first so the adapter exists before the task can post code 1, which calls
		// adapter.setList.
		new GetDataAsyncTasksk().execute(path);
	}

	private void findView() {
		// 返回
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		// Title
		title = (TextView) findViewById(R.id.top_title);
		title.setText("最新爆料");
		// 搜索
		search = (Button) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);

		contentListView = (XListView) findViewById(R.id.content_listview);
		// The adapter gets the list object that exists now; later replacements reach it only
		// through setList in the handler.
		adapter = new AffairAdapter(LatestRevelationsActivity.this,
				contentBeansList);
		contentListView.setAdapter(adapter);
		contentListView.setPullLoadEnable(true);
		contentListView.setPullRefreshEnable(true);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
	}

	// 实现返回键的监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// The activity is already finishing, but the key still goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}

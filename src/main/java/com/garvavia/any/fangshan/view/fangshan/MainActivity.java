/*
 * Builds the home screen: a sliding left menu and a list whose header holds a picture gallery, a
 * menu grid and a rotating bulletin placard. On create, GetDataAsyncTasksk downloads a channel
 * index XML and sorts its entries by their numeric attribute into per-channel lists. It then loads
 * gallery and bulletin pages through parser, which posts codes to handler. Handler code 20 hands
 * the channel lists to the application object and LeftFragment, then calls getTuiJain_111 to build
 * the list from the cached bulletin page. Downloads run on worker threads, and all XML is read
 * from external storage under fangshan/XML1, named by the URL's hashCode.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.fangshan.AllSatecation;
import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.data.util.ContentParser;
import com.garvavia.any.fangshan.data.util.DownloadXmlTOLocal;
import com.garvavia.any.fangshan.data.util.FirstXmlParser;
import com.garvavia.any.fangshan.view.adapter.AffairAdapter;
import com.garvavia.any.fangshan.view.adapter.HomeGalleryAdapter;
import com.garvavia.any.fangshan.view.base.BaseSlidingFragmentActivity;
import com.garvavia.any.fangshan.view.base.SlidingMenu;
import com.garvavia.any.fangshan.view.widget.MyGallery;
import com.garvavia.any.fangshan.view.widget.XListView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Runnable so that refreshThread can run this activity's own run() loop.
 */
public class MainActivity extends BaseSlidingFragmentActivity implements Runnable {
	private AffairAdapter adapter_list;
	private HomeGalleryAdapter adapter;
	// 左侧滑动菜单
	protected SlidingMenu mSlidingMenu;
	private ImageButton search, main_cehua;
	/**
	 * Channel index fetched first; its hashCode also names the cached copy that doInBackground
	 * parses.
	 */
	private String baseUrl = "http://m.media.example/nodeXml/16.xml";
	private FirstXmlParser mFirstXmlParser;
	/**
	 * Every entry of the index; the typed lists below hold the same beans, split by getAttr().
	 */
	private List<ListTitleBean> mTitleBeans;
	/**
	 * Each typed list holds the index entries whose attribute equals the number in its name; e.g.
	 * an entry with attribute 140 goes to affairs_140.
	 */
	private List<ListTitleBean> gallery_101;
	private List<ListTitleBean> bulletin_102;
	private List<ListTitleBean> affairs_140;
	private List<ListTitleBean> news_111;
	private List<ListTitleBean> demand_131;
	private List<ListTitleBean> demand_141;
	private List<ListTitleBean> live_121;
	private List<ListTitleBean> broke_180;
	private List<ListTitleBean> travel_150;
	private List<ListTitleBean> special_171;
	private List<ListTitleBean> special_item_172;
	private List<ListTitleBean> twice_160;
	private List<ListTitleBean> movie_196;
	private List<ListTitleBean> phone_194;
	private List<ListTitleBean> dianbo_132;
	/**
	 * The LeftFragment committed by initSlidingMenu; handler code 20 casts it back to pass it the
	 * channel lists.
	 */
	private Fragment mFrag;
	/**
	 * Rows of the main list: replaced in getTuiJain_111 by the parsed cache, then extended or
	 * replaced by handler codes 3 and 4, and read by position in itemClickListener.
	 */
	private List<ContentBean> contentBeansList = new ArrayList<ContentBean>();
	private List<ContentBean> templist = new ArrayList<ContentBean>();
	private XListView contentListView;
	private MyGallery gallery;
	private TextView ll_focus_title, title;
	private ContentParser contentParser;
	/**
	 * Gallery pictures filled by parser with mark 1; the indicator dots, the modulo in
	 * galleryListener and galleryClickListener are all sized against it.
	 */
	private List<ContentBean> mContentBeans;
	/**
	 * Placard items from the bulletin channel, picked by bulletinIndex.
	 */
	private List<ContentBean> bulletinContentBeans;
	private LinearLayout ll_focus_indicator_container;
	/**
	 * Index into the first bulletin entry's address list for the last page load-more asked for; 0
	 * is the page that getTuiJain_111 and refresh show.
	 */
	private int count = 0;
	/**
	 * First-page bulletin URL; it stays null until getTuiJain_111 runs, and while it is null
	 * refresh posts nothing.
	 */
	private String path;
	/**
	 * View id of the highlighted indicator dot, which equals the gallery item index it marks.
	 */
	private int preSelImgIndex = 0;
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * bulletinCounter is the next placard index the timer will use; bulletinIndex is the one the
	 * placard click opens.
	 */
	private int bulletinCounter = 0;
	private int bulletinIndex;
	private Thread refreshThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Commits LeftFragment here, before any data loads, so that mFrag is set by the time
		// handler code 20 casts it.
		initSlidingMenu();
		setContentView(R.layout.main);
		// The typed lists must exist before the task started below adds to them on its worker
		// thread.
		gallery_101 = new ArrayList<ListTitleBean>();
		bulletin_102 = new ArrayList<ListTitleBean>();
		affairs_140 = new ArrayList<ListTitleBean>();
		news_111 = new ArrayList<ListTitleBean>();
		demand_131 = new ArrayList<ListTitleBean>();
		demand_141 = new ArrayList<ListTitleBean>();
		live_121 = new ArrayList<ListTitleBean>();
		broke_180 = new ArrayList<ListTitleBean>();
		travel_150 = new ArrayList<ListTitleBean>();
		special_171 = new ArrayList<ListTitleBean>();
		special_item_172 = new ArrayList<ListTitleBean>();
		twice_160 = new ArrayList<ListTitleBean>();
		movie_196 = new ArrayList<ListTitleBean>();
		phone_194 = new ArrayList<ListTitleBean>();
		dianbo_132 = new ArrayList<ListTitleBean>();
		mContentBeans = new ArrayList<ContentBean>();
		bulletinContentBeans = new ArrayList<ContentBean>();
		contentParser = new ContentParser();
		findView();
		// Starts the load chain that ends in handler code 20; the list view is only wired up then.
		new GetDataAsyncTasksk().execute();
		refreshThread = new Thread(this);
		// Starts the hourly loop in run().
		refreshThread.start();
	}

	/**
	 * Binds the title bar: the search button opens SearchActivity, and the menu button slides the
	 * left menu open.
	 */
	private void findView() {
		main_cehua = (ImageButton) findViewById(R.id.cehua);
		title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.app_name);
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		main_cehua.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSlidingMenu.showMenu(true);
			}
		});
	}

	/**
	 * Runs from handler code 20, after the task has filled the channel lists. It inflates the list
	 * header (gallery, indicator dots, grid, placard), takes the first address of the first
	 * bulletin entry as path, and reads that page's cached file into contentBeansList if the file
	 * exists. The parallel download it starts does not wait for that read, so this method shows
	 * whatever copy is already on disk.
	 */
	public void getTuiJain_111() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width in pixels, passed to the gallery adapter.
		int screenWidthDip = dm.widthPixels;
		View view_gallery = LayoutInflater.from(this).inflate(R.layout.home_index, null);
		gallery = (MyGallery) view_gallery.findViewById(R.id.banner_gallery);
		ll_focus_indicator_container = (LinearLayout) view_gallery.findViewById(R.id.ll_focus_indicator_container);
		ll_focus_title = (TextView) view_gallery.findViewById(R.id.ll_focus_title);
		GridView grid = (GridView) view_gallery.findViewById(R.id.home_grid);
		// Grid labels come from the home_grid string array; gridClickListener maps each position
		// to a screen.
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.home_grid_item, getResources().getStringArray(R.array.home_grid)));
		grid.setOnItemClickListener(gridClickListener);
		view_gallery.findViewById(R.id.placard).setOnClickListener(placardClickListener);
		adapter = new HomeGalleryAdapter(this, mContentBeans, screenWidthDip);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(galleryClickListener);
		// Both size checks guard the get(0) calls; with no bulletin entry or no address, path
		// stays null.
		if (bulletin_102.size() > 0 && bulletin_102.get(0).getAddress().size() > 0)
			path = "http://m.media.example" + bulletin_102.get(0).getAddress().get(0).trim();
		if (path != null && !"".equals(path)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					DownloadXmlTOLocal.downloadXml(path);
				}
			}).start();
			// The same cache naming that parser, downLoad and loadMore use, so the same URL always
			// maps to the same file.
			String pathdir = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";
			File file = new File(pathdir);
			if (file.exists()) {
				try {
					// On a parse failure, contentBeansList keeps its earlier empty list.
					contentBeansList = contentParser.parserXml(pathdir);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("contentBeansList==" + contentBeansList.size());
		// The list, its listeners and the gallery header are set up even when the cached bulletin
		// list is empty, so that a later refresh or load-more has a list to fill.
		contentListView = (XListView) findViewById(R.id.main_content_listview);
		contentListView.setPullLoadEnable(true);
		// Pull-to-refresh reloads path, so it is turned on only when a bulletin URL was found.
		contentListView.setPullRefreshEnable(path != null);
		contentListView.addHeaderView(view_gallery);
		contentListView.setOnItemClickListener(itemClickListener);
		contentListView.setXListViewListener(listViewListener);
		adapter_list = new AffairAdapter(this, contentBeansList);
		contentListView.setAdapter(adapter_list);
		// Adds one dot per gallery item, with view ids 0 to n-1, which galleryListener later looks
		// up.
		InitFocusIndicatorContainer();
		adapter.setList(mContentBeans);
		adapter.notifyDataSetChanged();
		gallery.setOnItemSelectedListener(galleryListener);
		// An empty cache leaves the list blank; the toast asks the user to reopen later.
		if (contentBeansList.size() == 0) {
			Toast.makeText(MainActivity.this, "亲，暂无内容加载，请过会重新打开。", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Ends the pull animation and stamps the current time on the list. The listener calls it right
	 * after starting the worker thread, so the spinner stops before the new page arrives; the rows
	 * change later through the handler.
	 */
	protected void onLoad() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		String str = formatter.format(curDate);
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime(str);
	}

	/**
	 * Creates one 24 by 24 pixel dot per gallery item, with its id equal to its index; e.g. 5
	 * pictures give ids 0 to 4. It runs once, so it reflects mContentBeans as it stands at code
	 * 20.
	 */
	private void InitFocusIndicatorContainer() {

		int size = mContentBeans.size();
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setId(i);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
			imageView.setPadding(5, 5, 5, 5);
			imageView.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(imageView);
		}

	}

	/**
	 * After 1 second, and then every 6 seconds, moves bulletinIndex one step around
	 * bulletinContentBeans. With 3 items bulletinIndex goes 0, 1, 2, 0, because a counter past
	 * size-1 wraps to 0 before use. Each handler code 2 creates a new Timer and overwrites the
	 * stored one.
	 */
	private void startTimer() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				int size = bulletinContentBeans.size();
				if (size > 0) {
					if (bulletinCounter > size - 1) {
						bulletinCounter = 0;
					}
					bulletinIndex = bulletinCounter;
					bulletinCounter++;
				}
			}
		};
		timer.schedule(task, 1000, 6000);
	}

	/**
	 * List positions count two leading rows ahead of the content rows, so position 2 opens
	 * contentBeansList index 0.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			Intent intent = new Intent(MainActivity.this, ShowDetialActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("SHOWBEAN", contentBeansList.get(i - 2));
			intent.putExtras(b);
			startActivity(intent);
		}
	};
	/**
	 * A pull-down reloads the first page (code 4), and a pull-up loads the next bulletin address
	 * (code 3).
	 */
	private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			refresh();
			onLoad();//加载完数据后  停止刷新
		}

		@Override
		public void onLoadMore() {
			loadMore();
			onLoad();//加载完数据后  停止加载
		}
	};

	/**
	 * Gallery positions can run past the picture count; e.g. with 5 pictures, position 12 gives
	 * item 2, which highlights dot id 2 and un-highlights the previous dot.
	 */
	private AdapterView.OnItemSelectedListener galleryListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long arg3) {

			// With no pictures there are no dots, and the modulo below would divide by zero, so
			// nothing happens.
			if (mContentBeans.size() > 0) {
				// 对图片数量取模，得到实际位置
				int i = selIndex % mContentBeans.size();
				// 更改指示器
				ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
				preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
				ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
				curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
				// 更改“动态说明”
				ll_focus_title.setText(mContentBeans.get(i).getName());
				// 记录“current”位置
				preSelImgIndex = i;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Maps a gallery position to a picture with the same modulo as galleryListener, then opens it
	 * in ShowDetialActivity with the slide-left animation.
	 */
	private AdapterView.OnItemClickListener galleryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getApplicationContext(), ShowDetialActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("SHOWBEAN", mContentBeans.get(position % mContentBeans.size()));
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	private View.OnClickListener placardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bulletinContentBeans.size() == 0)
				return;
			Intent intent = new Intent(getApplicationContext(), ShowDetialActivity.class);
			Bundle b = new Bundle();
			// bulletinIndex starts at 0 and is only advanced by the timer. Before any bulletin has
			// loaded there is nothing to open, so a click does nothing.
			b.putSerializable("SHOWBEAN", bulletinContentBeans.get(bulletinIndex));
			intent.putExtras(b);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, SearchActivity.class);
			MainActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	/**
	 * Positions follow the order of the home_grid array. Channel screens get their typed list as
	 * the Serializable extra INEED, web pages go to WebForumActivity with a flag and a url extra,
	 * and positions 14 and 16 to 19 open ExpectActivity with no extras.
	 */
	private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			switch (position) {
				case 0:
					// 滨水事务

					intent.setClass(MainActivity.this, AffairsActivity.class);
					// Case 10 opens the same activity with movie_196 and statu set to movie, so
					// statu is the only extra that tells the two entries apart.
					intent.putExtra("INEED", (Serializable) affairs_140);
					intent.putExtra("statu", "affairs");
					break;
				case 1:
					// 房山新闻    固定   
					intent.setClass(MainActivity.this, NewsActivity.class);
					intent.putExtra("INEED", (Serializable) news_111);
					break;
				case 2:
					// 随点播    固定   
					intent.setClass(MainActivity.this, DemandActivity.class);
					intent.putExtra("INEED", (Serializable) demand_131);
					break;
				case 3:
					// 房山直播   5活动    固定
					intent.setClass(MainActivity.this, LiveActivity.class);
					intent.putExtra("INEED", (Serializable) live_121);
					break;
				case 4:
					//在线问政  投诉爆料 固定
					intent.setClass(MainActivity.this, WebForumActivity.class);
					intent.putExtra("flag", "train");
					intent.putExtra("url", "http://ask.news.example/");
					break;
				case 5:
					// 房山论坛 固定
					intent.setClass(MainActivity.this, WebForumActivity.class);
					intent.putExtra("flag", "forum");
					intent.putExtra("url", "http://forum.news.example");
					break;
				case 6:
					// 最新爆料  固定
					intent.setClass(MainActivity.this, LatestRevelationsActivity.class);
					intent.putExtra("INEED", (Serializable) broke_180);
					break;
				case 7:
					// 专题   固定
					intent.setClass(MainActivity.this, SpecialTopicActivity.class);
					// The topic screen is the only one that gets two lists: the topics and their
					// item entries.
					intent.putExtra("INEED", (Serializable) special_171);
					intent.putExtra("INEED_ITEM", (Serializable) special_item_172);
					break;
				case 8:
					//房山行
					intent.setClass(MainActivity.this, TravelActivity.class);
					intent.putExtra("INEED", (Serializable) travel_150);
					break;
				case 9:
					//温泉 手动
					intent.setClass(MainActivity.this, TwiceActivity.class);
					intent.putExtra("INEED", (Serializable) twice_160);
					break;
				case 10:
					//活动   手动
					intent.setClass(MainActivity.this, AffairsActivity.class);
					intent.putExtra("INEED", (Serializable) movie_196);
					intent.putExtra("statu", "movie");
					break;
				case 11:
					//设置  手动
					intent.setClass(MainActivity.this, SetupActivity.class);
					intent.putExtra("INEED", (Serializable) phone_194);
					break;
				case 12:
					// 火车班次   
					intent.setClass(MainActivity.this, WebForumActivity.class);
					intent.putExtra("flag", "traininfo");
					intent.putExtra("url", "http://m.news.example/train.shtml");

					break;
				case 13:
					// 飞机 
					intent.setClass(MainActivity.this, WebForumActivity.class);
					intent.putExtra("flag", "flight");
					intent.putExtra("url", "http://m.media.example/flight.shtml");

					break;
				case 14:
					//			固定
					intent.setClass(MainActivity.this, ExpectActivity.class);

					break;
				case 15:
					// 公交
					intent.setClass(MainActivity.this, BusActivity.class);
					break;
				case 16:
					//			固定
					intent.setClass(MainActivity.this, ExpectActivity.class);

					break;
				case 17:
					//			固定
					intent.setClass(MainActivity.this, ExpectActivity.class);

					break;
				case 18:
					intent.setClass(MainActivity.this, ExpectActivity.class);
					break;
				case 19:
					//			固定
					intent.setClass(MainActivity.this, ExpectActivity.class);

					break;
				default:
					break;
			}
			MainActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	/**
	 * Loads one channel page from its cached file and posts arg1 = mark to the handler. It is
	 * called from doInBackground, so it runs on the task's worker thread. Mark 1 fills the gallery
	 * pictures and mark 2 replaces the bulletin items. If the cache file is missing, it downloads
	 * upath first and goes on only when the download returns 1.
	 */
	@SuppressWarnings("unchecked")
	private void parser(String upath, int mark) {
		String pathdir = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(upath.hashCode()) + ".xml";
		File file2 = new File(pathdir);
		if (file2.exists()) {
			try {
				List<ContentBean> conlist = contentParser.parserXml(pathdir);
				// Cached branch: more than 5 items appends the first 5 to mContentBeans; 1 to 5
				// items replace the list; 0 items leave it. E.g. 8 items give 5 pictures, and 3
				// items give 3.
				if (mark == 1) {
					// 图片新闻实际是图文的前五个
					int size = conlist.size();
					if (size > 5) {
						for (int j = 0; j < 5; j++) {
							mContentBeans.add(conlist.get(j));
						}

					} else {
						if (size > 0) {
							mContentBeans = conlist;
						}
					}
				} else if (mark == 2) {
					// 张贴固定
					// 告示牌固定
					bulletinContentBeans = conlist;
				}
				// Sent for either mark, even when conlist is empty; code 1 runs refresh() and code
				// 2 runs startTimer().
				Message msg = new Message();
				msg.arg1 = mark;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Download branch: the same rules with a cap of 6, e.g. 8 items give 6 pictures. A
			// mark-1 message is sent only when items arrived, and any mark other than 1 is treated
			// as the bulletin.
			if (DownloadXmlTOLocal.downloadXml(upath) == 1) {
				try {
					List<ContentBean> conlist = contentParser.parserXml(pathdir);
					if (mark == 1) {
						// 图片新闻实际是图文的前六个
						int size = conlist.size();
						if (size > 6) {
							for (int j = 0; j < 6; j++) {
								mContentBeans.add(conlist.get(j));
							}
							Message msg = new Message();
							msg.arg1 = 1;
							handler.sendMessage(msg);
							return;
						} else {
							if (size > 0) {
								mContentBeans = conlist;
								Message msg = new Message();
								msg.arg1 = 1;
								handler.sendMessage(msg);
							}
						}
					} else {
						// 张贴固定
						// 告示牌固定
						bulletinContentBeans = conlist;
						Message msg = new Message();
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops the gallery, the placard timer and the hourly loop; the interrupt makes the sleep in
	 * run() throw, so that loop returns.
	 */
	@Override
	protected void onDestroy() {
		if (gallery != null)
			gallery.destroy();
		if (timer != null)
			timer.cancel();
		if (task != null)
			task.cancel();
		if (refreshThread != null)
			refreshThread.interrupt();
		super.onDestroy();
	}

	/**
	 * Created with the activity on the main thread, so messages posted from worker and Timer
	 * threads are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The arg1 codes are: 1 refreshes the list, 2 starts the bulletin timer, 3 and 4 apply
			// the page in msg.obj for load-more and refresh, 5 appends templist, 12 to 15 show error
			// toasts, and 20 signals that the initial load is finished.
			switch (msg.arg1) {
				case 1:
					// 刷新列表数据
					refresh();
					break;
				case 2:
					// 刷新张贴的新闻
					startTimer();
					break;
				case 3:
					// ---------加载更多
					int size = contentBeansList.size();
					contentBeansList.addAll((List<ContentBean>) msg.obj);
					adapter_list.setList(contentBeansList);
					adapter_list.notifyDataSetChanged();
					contentListView.setSelection(size);
					break;
				case 4:
					// --------刷新更多
					contentBeansList.clear();
					contentBeansList.addAll((List<ContentBean>) msg.obj);
					// back on the first page, so the next load-more loads the second address again
					count = 0;
					adapter_list.setList(contentBeansList);
					adapter_list.notifyDataSetChanged();
					contentListView.setSelection(0);
					Toast.makeText(MainActivity.this, "更新完成！", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					contentBeansList.addAll(templist);
					break;
				case 12:
					Toast.makeText(MainActivity.this, "更新失败！", Toast.LENGTH_SHORT).show();
					break;
				case 13:
					Toast.makeText(MainActivity.this, "没有更多的信息可以加载了", Toast.LENGTH_SHORT).show();
					break;
				case 14:
					// A failed load-more steps count back, so the next pull-up asks for the same
					// address again; e.g. count 2 fails, drops to 1, and the next loadMore tries 2
					// again.
					count--;
					Toast.makeText(MainActivity.this, "很抱歉,没加载到最新信息!", Toast.LENGTH_SHORT).show();
					break;
				case 15:
					count--;
					Toast.makeText(MainActivity.this, "网络连接失败,请检查您网络是否可用!", Toast.LENGTH_SHORT).show();
					break;
				case 20:
					// Shares the channel lists with the application object and the left menu, then
					// builds the list; this code is only sent from onPostExecute.
					AllSatecation application = (AllSatecation) getApplication();
					application.setDemand141(demand_141);
					application.setDemand131(demand_131);
					application.setLive_121(live_121);
					application.setNews_111(news_111);
					application.setSpecial_172_item(special_item_172);
					application.setNewData_132(dianbo_132);
					((LeftFragment) mFrag).setData(news_111, demand_131, demand_141, live_121, special_item_172, phone_194, dianbo_132);
					getTuiJain_111();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Background load of the channel index. If the download returns 1, it parses the cached index
	 * and sorts each entry by getAttr() into the typed lists, dropping entries with any other
	 * number. It then loads the gallery and bulletin pages through parser on this same thread
	 * before returning.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			mFirstXmlParser = new FirstXmlParser();
			int s = DownloadXmlTOLocal.downloadXml(baseUrl);
			if (s == 1) {
				String path = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(baseUrl.hashCode()) + ".xml";
				try {
					mTitleBeans = mFirstXmlParser.parserXml(path);
					for (int i = 0; i < mTitleBeans.size(); i++) {
						ListTitleBean temp = mTitleBeans.get(i);
						// A non-numeric attribute throws here; the catch ends the sorting for the
						// rest of the index, and the lists keep what was added so far.
						int type_value = Integer.valueOf(temp.getAttr());
						if (type_value == 101) {
							gallery_101.add(mTitleBeans.get(i));
						} else if (type_value == 102) {
							bulletin_102.add(mTitleBeans.get(i));
						} else if (type_value == 140) {
							affairs_140.add(mTitleBeans.get(i));
						} else if (type_value == 111) {
							news_111.add(mTitleBeans.get(i));
						} else if (type_value == 131) {
							demand_131.add(mTitleBeans.get(i));
						} else if (type_value == 141) {
							demand_141.add(mTitleBeans.get(i));
						} else if (type_value == 121) {
							live_121.add(mTitleBeans.get(i));
						} else if (type_value == 180) {
							broke_180.add(mTitleBeans.get(i));
						} else if (type_value == 150) {
							travel_150.add(mTitleBeans.get(i));
						} else if (type_value == 171) {
							special_171.add(mTitleBeans.get(i));
						} else if (type_value == 172) {
							special_item_172.add(mTitleBeans.get(i));
						} else if (type_value == 160) {
							twice_160.add(mTitleBeans.get(i));
						} else if (type_value == 196) {
							movie_196.add(mTitleBeans.get(i));
						} else if (type_value == 194) {
							phone_194.add(mTitleBeans.get(i));
						} else if (type_value == 132) {
							dianbo_132.add(mTitleBeans.get(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The thread started below downloads the gallery URL, while parser on this thread
			// reads the cached file if it already exists or otherwise downloads it itself.
			if (gallery_101.size() > 0 && gallery_101.get(0).getAddress().size() > 0) {
				final String galleryUrl = "http://m.media.example" + gallery_101.get(0).getAddress().get(0).trim();
				System.out.println("gallery_101===" + galleryUrl);
				new Thread(new Runnable() {
					@Override
						public void run() {
							DownloadXmlTOLocal.downloadXml(galleryUrl);
						}
				}).start();
				if (galleryUrl != null) {
					parser(galleryUrl, 1);
				}
			}
			// Same pattern for the bulletin page; parser with mark 2 leads to handler code 2,
			// which starts the placard timer.
			if (bulletin_102.size() > 0 && bulletin_102.get(0).getAddress().size() > 0) {
				final String bullpath = "http://m.media.example" + bulletin_102.get(0).getAddress().get(0).trim();
				new Thread(new Runnable() {
					@Override
						public void run() {
							DownloadXmlTOLocal.downloadXml(bullpath);
						}
				}).start();
				if (bullpath != null) {
					parser(bullpath, 2);
				}
			}
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// doInBackground returns ok at its end, so code 20 follows every completed run.
			if (result.equals("ok")) {
				Message message = new Message();
				message.arg1 = 20;
				handler.sendMessage(message);
			}

		}
	}

	@Override
	protected void onResume() {
		// Resets the counter, so exiting needs two fresh presses after returning to this screen.
		super.onResume();
		keyBackClickCount = 0;
	}

	private int keyBackClickCount = 0;

	/**
	 * Back needs two presses within 3 seconds to finish. The first press shows a toast and
	 * schedules a reset to 0 after 3 seconds; the second, with the counter at 1, calls finish.
	 * Back is consumed either way, and other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (keyBackClickCount++) {
				case 0:
					Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							keyBackClickCount = 0;

						}
					}, 3000);
					break;
				case 1:
					finish();
					break;
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void initSlidingMenu() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// E.g. a 1080 pixel wide screen gives a 27 pixel shadow and a 270 pixel behind offset
		// below.
		int mScreenWidth = dm.widthPixels;
		setBehindContentView(R.layout.main_left_layout);
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mFrag = new LeftFragment();
		mFragmentTransaction.replace(R.id.main_left_fragment, mFrag);
		mFragmentTransaction.commit();
		// 实例化滑动菜单对象
		mSlidingMenu = getSlidingMenu();
		// 设置滑动菜单的模式
		mSlidingMenu.setMode(0);
		// 设置滑动阴影的宽度
		mSlidingMenu.setShadowWidth(mScreenWidth / 40);
		// 设置滑动菜单视图的宽度
		mSlidingMenu.setBehindOffset(mScreenWidth / 4);
		// 设置渐入渐出效果的值
		mSlidingMenu.setFadeDegree(0.35f);
		// 设置触摸模式
		mSlidingMenu.setTouchModeAbove(0);
		//为侧滑菜单设置阴影的图像资源
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		//为滑动的内容设置阴影展开的图像资源  
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
		// 为侧滑菜单设置渐变
		mSlidingMenu.setFadeEnabled(true);
		// 为内容设置缩放比例
		mSlidingMenu.setBehindScrollScale(0.333f);
	}

	@Override
	public void run() {
		// Every hour this sends code 1 to reload the bulletin list, until onDestroy interrupts it.
		while (true) {
			try {
				// The interrupt from onDestroy throws here, and the catch below turns it into a
				// return.
				Thread.sleep(60 * 60 * 1000);
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including the interrupt, ends the loop, so there are no more
				// hourly refreshes after it.
				return;
			}
		}
	}

	// 刷新列表数据
	private void refresh() {
		// Reloads page 0 from path; the result arrives as code 4, which also resets count.
		downLoad(path, 4);
	}

	/**
	 * Downloads url on a new thread, parses its cache file, and posts the page with the given
	 * code. A download result other than 1 posts 12. A null or empty url, or a parse failure,
	 * posts nothing.
	 */
	private void downLoad(final String url, final int code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (url != null && !"".equals(url)) {
					int status = DownloadXmlTOLocal.downloadXml(url);
					if (status == 1) {
						String hash = String.valueOf(url.hashCode());
						String pathdirs = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + hash + ".xml";
						try {
							// The parsed page goes to the handler in the message itself, so an
							// overlapping load-more cannot replace it.
							List<ContentBean> page = contentParser.parserXml(pathdirs);
							Message msg = new Message();
							msg.arg1 = code;
							msg.obj = page;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Message msg = new Message();
						msg.arg1 = 12;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	private void loadMore() {
		count++;
		// Each load-more moves count to the next address of the first bulletin entry. Index 0 was
		// already shown, so with 3 addresses only indexes 1 and 2 load, and after that code 13 is
		// sent. A refresh sets count back to 0.
		if (bulletin_102.size() == 0 || count >= bulletin_102.get(0).getAddress().size()) {
			Message msg = new Message();
			msg.arg1 = 13;
			handler.sendMessage(msg);
		} else {
			// count has already been checked against the address list size above, so this get
			// cannot go out of range.
			final String path2 = "http://m.media.example" + bulletin_102.get(0).getAddress().get(count);
			if (path2 != null && !"".equals(path2)) {
				new Thread() {
					@Override
					public void run() {
						// Status 1 parses and posts code 3. Statuses 2 and 4 post 14 and 15, both
						// of which step count back. Any other status sends nothing and leaves
						// count advanced.
						int s = DownloadXmlTOLocal.downloadXml(path2);
						// 网络连接成功  
						if (s == 1) {
							// 判断sd卡是否正常使用  
							if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
								// 如果不存在就创建fangshan文件夹  
								File file = new File(Environment.getExternalStorageDirectory(), "fangshan");
								if (!file.exists()) {
									file.mkdirs();
								}
							}
							try {
								String hash = String.valueOf(path2.hashCode());
								String localpath = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + hash + ".xml";
								// A parse failure also posts 14, so count steps back for a retry.
								List<ContentBean> page = contentParser.parserXml(localpath);
								Message msg = new Message();
								msg.arg1 = 3;
								msg.obj = page;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = 14;
								handler.sendMessage(msg);
							}
						} else if (s == 2) {
							Message msg = new Message();
							msg.arg1 = 14;
							handler.sendMessage(msg);
						} else if (s == 4) {
							Message msg = new Message();
							msg.arg1 = 15;
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		}
	}
}

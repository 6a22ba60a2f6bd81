/*
 * Lists live channels read from one fixed XML address. onCreate first parses any cached copy from
 * external storage into mPlayBeans and binds TvInfoAdapter to it. It then starts
 * GetDataAsyncTasksk to download and parse the file, and the handler swaps the result into both
 * the field and the adapter on the main thread. Tapping a row passes the channel's wifi play
 * address and name to a broadcast player when the name contains "广播", and to the video player
 * otherwise.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.DirectoryPlayBean;
import com.garvavia.any.fangshan.data.util.DirectoryParser;
import com.garvavia.any.fangshan.data.util.DownloadXmlTOLocal;
import com.garvavia.any.fangshan.view.adapter.TvInfoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播activity，显示所有直播频道
 */
public class LiveActivity extends Activity {

	private TextView title;
	private ImageButton back;
	private ImageButton search;
	private ListView listView;
	private TvInfoAdapter adapter;
	private List<DirectoryPlayBean> mPlayBeans;
	/**
	 * Also names the local cache file, since the cache path is built from this string's hashCode.
	 */
	private String path="http://m.newsportal.example/manualXml/liveChannel/live.xml";
	private DirectoryParser mparser;

	// handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// The task's new list replaces mPlayBeans here, on the UI thread, together with the
				// adapter's copy, so a click always reads the rows it sees.
				mPlayBeans = (List<DirectoryPlayBean>) msg.obj;
				adapter.setList(mPlayBeans);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(LiveActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * item监听事件
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
			// Uses position directly because this is a plain ListView with rows matching
			// mPlayBeans one to one.
			String wifi = mPlayBeans.get(position).getAndroid_play_wifi();
			String title=mPlayBeans.get(position).getName();
			System.out.println("guangbo"+title);
			System.out.println("guangbo"+title);
			System.out.println("guangbo"+title);
			System.out.println("guangbo"+title);
			Intent intent=new Intent();
			// A substring check on the channel name alone picks the player; both branches pass the
			// same two extras.
			if (title.contains("广播")) {
				intent.putExtra("path", wifi);
				intent.putExtra("title", title);
				intent.setClass(LiveActivity.this, VideoPlayerBroastCast.class);
				startActivity(intent);
			}else {
				intent.putExtra("path", wifi);
				intent.putExtra("title", title);
				intent.setClass(LiveActivity.this, VideoPlayerActivity.class);
				startActivity(intent);
			}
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
			intent.setClass(LiveActivity.this, SearchActivity.class); // 跳转到搜索页面
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	};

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

					// Runs on the background thread. The list and the adapter keep the old rows
					// until the handler takes the new list from the message.
					Message msg = new Message();
					msg.obj = mparser.parserXml(pathdirs);
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// A parse failure only prints the stack trace; no message is sent, so the old
					// rows and adapter stay unchanged.
					e.printStackTrace();
				}
			} else {
				// 下载失败，给出Toast提示
				Message msg = new Message();
				// Any download result other than 1 shows the failure toast and keeps the cached
				// rows.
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
		setContentView(R.layout.live);
		mPlayBeans=new ArrayList<DirectoryPlayBean>();
		mparser=new DirectoryParser();
		/**
		 * 控件初始化
		 */
		findView();
		// 解析本地缓存的xml
		String pathdir = Environment.getExternalStorageDirectory()
				+ "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";
		File file = new File(pathdir);

		if (file.exists()) {
			try {
				// If the cached file fails to parse, mPlayBeans stays the empty list created
				// above.
				mPlayBeans = mparser.parserXml(pathdir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The adapter is created after the cache parse so it starts with the cached rows, and
		// before the task starts so it exists when code 1 calls setList.
		listView = (ListView) findViewById(R.id.lv_directory_list);
		adapter=new TvInfoAdapter(this,mPlayBeans);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		new GetDataAsyncTasksk().execute(path);
	}

	private void findView() {
		// 返回
		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		// Title
		title = (TextView) findViewById(R.id.top_title);
		title.setText("直播");
		// 搜索
		search = (ImageButton) findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
	}

	// 实现返回键的监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}

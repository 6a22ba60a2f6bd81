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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.util.ContentParser;
import com.garvavia.any.fangshan.data.util.DownloadXmlTOLocal;
import com.garvavia.any.fangshan.view.adapter.AffairAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面：按关键字在服务器上搜索，结果行打开详情
 */
public class SearchActivity extends Activity {

	private EditText edit;
	private Button button;
	private ListView listView;
	private AffairAdapter adapter;
	private List<ContentBean> list = new ArrayList<ContentBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		findView();
	}

	private void findView() {
		initTopBar(this, "搜索");
		findViewById(R.id.top_search).setVisibility(View.GONE);
		edit = (EditText) findViewById(R.id.search_edit);
		button = (Button) findViewById(R.id.search_button);
		button.setOnClickListener(searchClickListener);
		listView = (ListView) findViewById(R.id.search_listview);
		adapter = new AffairAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 顶栏：标题，返回按钮右滑退出，搜索按钮打开搜索页面。各详情类页面共用
	 */
	static void initTopBar(final Activity activity, String text) {
		((TextView) activity.findViewById(R.id.top_title)).setText(text);
		activity.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave(activity);
			}
		});
		activity.findViewById(R.id.top_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, SearchActivity.class));
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * 关闭页面并右滑退出；返回true供onKeyDown直接返回
	 */
	static boolean leave(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		return true;
	}

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String keyword = edit.getText().toString().trim();
			if ("".equals(keyword)) {
				Toast.makeText(SearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			} else {
				new GetDataAsyncTasksk().execute(keyword);
			}
		}
	};

	/**
	 * 下载搜索结果并解析。arg1 1 有结果（obj为列表），2 没有结果，3 网络失败
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			Message msg = new Message();
			msg.arg1 = 3;
			try {
				String url = "http://m.newsportal.example/search?keyword=" + URLEncoder.encode((String) params[0], "UTF-8");
				int s = DownloadXmlTOLocal.downloadXml(url);
				if (s == 1) {
					msg.arg1 = 2;
					String pathdirs = Environment.getExternalStorageDirectory() + "/fangshan/XML1/" + String.valueOf(url.hashCode()) + ".xml";
					List<ContentBean> found = new ContentParser().parserXml(pathdirs);
					if (found.size() > 0) {
						msg.obj = found;
						msg.arg1 = 1;
					}
				} else if (s == 2) {
					msg.arg1 = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
			return null;
		}
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				list = (List<ContentBean>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				Toast.makeText(SearchActivity.this, "共找到" + list.size() + "条", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(SearchActivity.this, "没有搜索到相关内容", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(SearchActivity.this, "网络连接失败,请检查您网络是否可用!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 普通ListView没有表头，position即列表下标
			Intent intent = new Intent(SearchActivity.this, ShowDetialActivity.class);
			intent.putExtra("SHOWBEAN", list.get(position));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键与返回按钮相同
		return keyCode == KeyEvent.KEYCODE_BACK ? leave(this) : super.onKeyDown(keyCode, event);
	}
}

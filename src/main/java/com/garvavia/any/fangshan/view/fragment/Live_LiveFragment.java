/*
 * Shows a list of live channels read from an XML file, first from the copy cached on external
 * storage and then from a fresh download. onCreateView parses the cached file into mPlayBeans,
 * binds TvInfoAdapter and starts GetDataAsyncTasksk. That task downloads and reparses on a worker
 * thread and posts the outcome to handler. handler replaces the adapter's list or shows a toast on
 * the thread that owns it. A tapped row starts VideoPlayerActivity with that channel's wifi play
 * address and name.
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
import android.widget.ListView;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.data.bean.DirectoryPlayBean;
import com.garvavia.any.fangshan.data.util.DirectoryParser;
import com.garvavia.any.fangshan.data.util.DownloadXmlTOLocal;
import com.garvavia.any.fangshan.view.adapter.TvInfoAdapter;
import com.garvavia.any.fangshan.view.fangshan.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Live_LiveFragment extends Fragment {
	
	private Context context;
	private List<DirectoryPlayBean> mPlayBeans;// 存放文件数据
	private DirectoryParser mparser;// 解析
	private String path ="http://m.newsportal.example/manualXml/liveChannel/live.xml";
	
	private TvInfoAdapter adapter;
	private ListView listView;
	
	/**
	 * Bound to the Looper of the thread that creates the fragment; arg1 chooses the action, and
	 * unknown values do nothing.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// The task reassigns mPlayBeans rather than filling the old list, so the new
				// object must be passed to the adapter again.
				adapter.setList(mPlayBeans);
				adapter.notifyDataSetChanged();
				
				break;
			case 2:
				// The toast text comes from obj, which the task sets on failure.
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Later used for the adapter, toasts and the player Intent.
		context=inflater.getContext();
		// An empty list keeps the adapter usable when the cache is missing or unreadable.
		mPlayBeans = new ArrayList<DirectoryPlayBean>();
		mparser = new DirectoryParser();
		View view =inflater.inflate(R.layout.live_lfragment, null);
		//获取本地数据
		String pathdir = Environment.getExternalStorageDirectory()
				+ "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";
		File file = new File(pathdir);
		// The file name is path.hashCode() as decimal text, for example -12345.xml, matching the
		// name the task computes after downloading.
		if (file.exists()) {
			try {
				mPlayBeans=mparser.parserXml(pathdir);// 解析xml文件
			} catch (Exception e) {

				// The list stays empty here, since a throwing parse never reaches the assignment.
				e.printStackTrace();
			}

		}
		listView=(ListView) view.findViewById(R.id.lv_directory_list);
		adapter =new TvInfoAdapter(context,mPlayBeans);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		/* 下载数据 */
		new GetDataAsyncTasksk().execute(path);
		return view;
	}
	/**
	 * No onPostExecute is defined and null is returned; the UI learns the result only from handler
	 * messages.
	 */
	public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {

			// The path given to execute; it shadows the field with the same value.
			String path = (String) params[0];
			/* 下载对应数据的Xml文件并存到本地 */
			int result = DownloadXmlTOLocal.downloadXml(path);
			// Any code other than 1, or a file that does not parse, is handled as a failed refresh.
			if (result == 1) {
				/* 本地xml文件路径 */
				String pathdirs = Environment.getExternalStorageDirectory()
						+ "/fangshan/XML1/" + String.valueOf(path.hashCode()) + ".xml";

				try {
					/*解析xml文件*/
					mPlayBeans = mparser.parserXml(pathdirs);
					// Sent after the reassignment so that handler case 1 sees the parsed list.
					Message msg = new Message();
					msg.arg1=1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = "刷新失败";
					handler.sendMessage(msg);
				}
			} else {

				Message msg = new Message();
				msg.arg1 = 2;
				msg.obj = "刷新失败";
				handler.sendMessage(msg);
			}
			return null;
		}

	}
	/* 列表子项点击事件 */
    private AdapterView.OnItemClickListener listener =new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
			// position is used unchanged as an index into mPlayBeans.
			String wifi= mPlayBeans.get(position).getAndroid_play_wifi();
			String title=mPlayBeans.get(position).getName();
			
			Intent intent =new Intent();
			intent.putExtra("path",wifi);
			intent.putExtra("title", title);
			intent.setClass(context,VideoPlayerActivity.class);
			startActivity(intent);

		}
	};
}

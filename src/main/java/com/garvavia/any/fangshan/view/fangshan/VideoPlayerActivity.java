package com.garvavia.any.fangshan.view.fangshan;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvavia.any.fangshan.R;
import com.garvavia.any.fangshan.view.fragment.Live_BroadcastFragment;
import com.garvavia.any.fangshan.view.fragment.Live_LiveFragment;

/**
 * 电视直播播放，下方两个标签切换电视/广播频道列表
 */
public class VideoPlayerActivity extends FragmentActivity {

	private VideoView videoView;
	private TextView liveTab, broadcastTab;// 电视直播、广播直播标签
	private Fragment liveFragment = new Live_LiveFragment();
	private Fragment broadcastFragment = new Live_BroadcastFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		findView();
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
		videoView.start();
		selectTab(liveFragment, liveTab, broadcastTab);
	}

	private void findView() {
		SearchActivity.initTopBar(this, getIntent().getStringExtra("title"));
		videoView = (VideoView) findViewById(R.id.video_view);
		liveTab = (TextView) findViewById(R.id.tab_live);
		broadcastTab = (TextView) findViewById(R.id.tab_broadcast);
		liveTab.setOnClickListener(tabClickListener);
		broadcastTab.setOnClickListener(tabClickListener);
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tab_live) {
				selectTab(liveFragment, liveTab, broadcastTab);
			} else {
				selectTab(broadcastFragment, broadcastTab, liveTab);
			}
		}
	};

	// 高亮选中的标签，并在下方显示对应的频道列表
	private void selectTab(Fragment fragment, TextView selected, TextView other) {
		selected.setBackgroundResource(R.color.top_bar);
		selected.setTextColor(getResources().getColor(R.color.text_title));
		other.setBackgroundResource(R.color.row_background);
		other.setTextColor(getResources().getColor(R.color.text_main));
		getSupportFragmentManager().beginTransaction().replace(R.id.video_fragment, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? SearchActivity.leave(this) : super.onKeyDown(keyCode, event);
	}
}

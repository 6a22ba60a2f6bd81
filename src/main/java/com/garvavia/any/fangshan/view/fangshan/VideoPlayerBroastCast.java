package com.garvavia.any.fangshan.view.fangshan;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.fangshan.R;

/**
 * 广播直播播放
 */
public class VideoPlayerBroastCast extends Activity {

	private MediaPlayer player;
	private TextView state;// 播放状态
	private Button play;// 播放/暂停

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast);
		findView();
		player = new MediaPlayer();
		try {
			player.setDataSource(getIntent().getStringExtra("path"));
			player.setOnPreparedListener(preparedListener);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void findView() {
		SearchActivity.initTopBar(this, getIntent().getStringExtra("title"));
		state = (TextView) findViewById(R.id.broadcast_state);
		play = (Button) findViewById(R.id.broadcast_play);
		play.setOnClickListener(playClickListener);
	}

	// 缓冲完成开始播放
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
			state.setText("正在播放");
			play.setText("暂停");
			play.setEnabled(true);
		}
	};

	// 暂停/继续
	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (player.isPlaying()) {
				player.pause();
				state.setText("已暂停");
				play.setText("播放");
			} else {
				player.start();
				state.setText("正在播放");
				play.setText("暂停");
			}
		}
	};

	@Override
	protected void onDestroy() {
		player.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? SearchActivity.leave(this) : super.onKeyDown(keyCode, event);
	}
}

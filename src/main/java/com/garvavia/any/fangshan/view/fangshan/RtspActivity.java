/*
 * Plays a stream URL from the playUrl extra full-screen in a VideoView, showing an image until the
 * player is prepared or fails. onCreate sets the window flags, strips line breaks from the URL,
 * binds the views and listeners, and then starts playback. The end of playback closes the screen,
 * and the back key asks for confirmation first.
 */
package com.garvavia.any.fangshan.view.fangshan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garvavia.any.fangshan.R;

public class RtspActivity extends Activity{
	private VideoView videoView;
	private ImageView imageview;
	private String rtspUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, so the window is configured
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.play_move);
		// Carriage returns and newlines are removed so that a URL carrying them still parses.
		rtspUrl = getIntent().getStringExtra("playUrl").replaceAll("\r", "").replaceAll("\n", "");
		findView();
		initView();
		play(rtspUrl);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// videoView is null once the exit dialog has been confirmed.
		if(videoView!=null){
			videoView.resume();
		}
	}
	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}
	private void findView(){
		videoView = (VideoView) findViewById(R.id.rtsp_player);
		imageview = (ImageView) findViewById(R.id.videoimageview);
		
	}
	private void initView(){
		videoView.setMediaController(new MediaController(this) {
  
        });
  
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	// Clearing the background and hiding the cover image reveals the video surface
            	// once it is prepared.
            	videoView.setBackgroundDrawable(null);
        		imageview.setVisibility(View.GONE);
            }
        });
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				return false;
			}
		});
		
  
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 播放出错时同样隐藏封面图
            	videoView.setBackgroundDrawable(null);
        		imageview.setVisibility(View.GONE);
            	return false;
            }
        });
  
        // The end of the stream closes the activity.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();             	
            }
        });
	}
	private void play(String rtspUrl){
		videoView.setVideoURI(Uri.parse(rtspUrl));
		videoView.requestFocus();
		videoView.start();
		// The URL is printed only if the player already reports playing right after start.
		if(videoView.isPlaying()){
			System.out.println(rtspUrl);
		}
	}
	@Override 
	public boolean onKeyDown(int keyCode,KeyEvent event){ 
		// This override never calls super.onKeyDown and returns false for every key, so a first
		// back press opens the dialog instead of the default back handling; repeats from a held
		// key are ignored.
		if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){ 
			AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
			dialog2.setTitle("是否退出播放");
			dialog2.setIcon(android.R.drawable.ic_dialog_info);
			dialog2.setNeutralButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					videoView = null;
					finish();
				}
			});
			dialog2.setNegativeButton("取消", null);
			dialog2.show();
		} 
		return false; 
	}
}

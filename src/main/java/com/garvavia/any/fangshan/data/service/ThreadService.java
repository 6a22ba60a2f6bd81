/*
 * Sends the login request and provides the sender that login and registration share. send posts
 * name/value pairs on a new thread through SendRequestManager.post, then posts refresh(1, code) to
 * the main looper so the screen updates on the UI thread. The static credentials and serverAddress
 * must be set before startThread is called.
 */
package com.garvavia.any.fangshan.data.service;

import android.os.Handler;
import android.os.Looper;

import com.garvavia.any.fangshan.data.IWeiboActivity;
import com.garvavia.any.fangshan.data.util.SendRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录：在后台线程提交用户名和密码，应答码交给等待的界面（1 成功，3 连不上服务器）
 */
public class ThreadService {

	public static List<IWeiboActivity> allActivity = new ArrayList<IWeiboActivity>();
	public static String username;
	public static String password;
	public static String serverAddress;

	public static void startThread() {
		// Takes the last waiting screen off the list, so every call needs a screen added first.
		send("http://" + serverAddress + "/login", allActivity.remove(allActivity.size() - 1),
				"username", username, "password", password);
	}

	/** 新线程里 POST 名值对，再在界面线程调用 activity.refresh(1, 应答码) */
	static void send(final String url, final IWeiboActivity activity, final String... namesAndValues) {
		new Thread() {
			@Override
			public void run() {
				String answer = SendRequestManager.post(url, namesAndValues);
				// post returns null both for connection errors and for non-200 replies, and both
				// become "3", the connection-failure code.
				final String code = answer == null ? "3" : answer;
				// A Handler on the main looper is needed because views may only be touched on the
				// UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						activity.refresh(1, code);
					}
				});
			}
		}.start();
	}
}

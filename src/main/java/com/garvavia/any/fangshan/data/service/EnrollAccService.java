/*
 * Registration request. startThread sends the username, password and email as a form POST to the
 * register path through ThreadService.send, which reports the reply code on the UI thread.
 */
package com.garvavia.any.fangshan.data.service;

import com.garvavia.any.fangshan.data.IWeiboActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册：提交用户名、密码和邮箱（1 成功，10 用户名已存在，11 邮箱已使用，3 连不上服务器）
 */
public class EnrollAccService {

	public static List<IWeiboActivity> allActivity = new ArrayList<IWeiboActivity>();
	public static String username;
	public static String password;
	public static String emailStr;
	public static String serverAddress;

	public static void startThread() {
		// Removes the most recently added waiting screen, so the caller must add one first; if the
		// list is empty, remove throws IndexOutOfBoundsException.
		ThreadService.send("http://" + serverAddress + "/register", allActivity.remove(allActivity.size() - 1),
				"username", username, "password", password, "email", emailStr);
	}
}

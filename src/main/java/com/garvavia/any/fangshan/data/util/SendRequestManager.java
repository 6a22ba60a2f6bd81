/*
 * Network requests. sendProgramRequest reuses DownloadXmlTOLocal.save to cache the programme list
 * at a fixed path and returns true only for code 1. post builds a URL-encoded form body, sends it,
 * and returns the reply text.
 */
package com.garvavia.any.fangshan.data.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * 向服务器提交请求
 */
public class SendRequestManager {

	/** 下载节目单到 <外部存储>/fangshan/program/programList.xml */
	public static boolean sendProgramRequest(String server) {
		return DownloadXmlTOLocal.save(server + "/program/programList.xml",
				new File(Environment.getExternalStorageDirectory(), "fangshan/program/programList.xml")) == 1;
	}

	/** 以表单 POST 名值对，返回服务器的应答；连不上或出错时返回 null */
	public static String post(String url, String... namesAndValues) {
		try {
			StringBuilder body = new StringBuilder();
			// Reads the arguments as pairs; a trailing name with no value is dropped. For example,
			// ("a","1","b","x y") becomes a=1&b=x+y.
			for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
				if (i > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = DownloadXmlTOLocal.open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A non-200 status returns null, the same as a connection failure, so callers cannot
			// tell the two apart.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			// Trimming removes surrounding whitespace such as a trailing newline, so a reply of 1
			// compares equal to "1".
			return new String(DownloadXmlTOLocal.readAll(conn.getInputStream()), "UTF-8").trim();
		} catch (IOException e) {
			return null;
		}
	}
}

/*
 * Downloads a URL into memory and stores it on external storage, returning an int outcome code
 * that callers compare against; for example, sendProgramRequest treats only 1 as success. The open
 * and readAll helpers are also used by SendRequestManager.post.
 */
package com.garvavia.any.fangshan.data.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 XML 到本地缓存。返回：1 已保存，2 服务器没有内容，3 无法保存，4 网络失败
 */
public class DownloadXmlTOLocal {

	/** 缓存为 <外部存储>/fangshan/XML1/<url.hashCode()>.xml */
	public static int downloadXml(String url) {
		// The file name is the hash of the whole URL, so the same URL always maps to the same
		// file; the number can be negative, as in -123.xml.
		return save(url, new File(Environment.getExternalStorageDirectory(), "fangshan/XML1/" + url.hashCode() + ".xml"));
	}

	public static int save(String url, File target) {
		// Checks storage before touching the network, so no download happens when storage is not
		// mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 3;
		}
		byte[] body;
		try {
			HttpURLConnection conn = open(url);
			// A non-200 status leaves body null, which gives code 2, the same result as an empty
			// body.
			body = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? readAll(conn.getInputStream()) : null;
			conn.disconnect();
		} catch (IOException e) {
			return 4;
		}
		if (body == null || body.length == 0) {
			return 2;
		}
		// 先写同目录的临时文件再改名，读取方不会看到写了一半的文件
		try {
			File dir = target.getParentFile();
			// The mkdirs result is not checked; if the directory is missing, createTempFile throws
			// IOException, which yields 3.
			dir.mkdirs();
			File temp = File.createTempFile("down", ".tmp", dir);
			FileOutputStream out = new FileOutputStream(temp);
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// If the rename fails, the temp file is deleted so no partial files pile up.
			if (!temp.renameTo(target)) {
				temp.delete();
				return 3;
			}
		} catch (IOException e) {
			return 3;
		}
		return 1;
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// With 10-second timeouts, a stalled server ends in an IOException: code 4 here, or null
		// from post.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			// Reads 8 KB chunks until read returns -1; the finally block closes the stream on
			// errors too.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}

/*
 * Turns each channel element into a DirectoryPlayBean. Only the name and android_play_wifi
 * children are kept, and a repeated child replaces the earlier value.
 */
package com.garvavia.any.fangshan.data.util;

import com.garvavia.any.fangshan.data.bean.DirectoryPlayBean;

import org.xmlpull.v1.XmlPullParser;

/**
 * 直播频道列表：channel 的 name、android_play_wifi
 */
public class DirectoryParser extends BaseXmlParser<DirectoryPlayBean> {

	public DirectoryParser() {
		super("channel");
	}

	@Override
	protected DirectoryPlayBean newRecord(XmlPullParser parser) {
		return new DirectoryPlayBean();
	}

	@Override
	protected void setField(DirectoryPlayBean bean, String tag, String text) {
		if ("name".equals(tag)) {
			bean.setName(text);
		} else if ("android_play_wifi".equals(tag)) {
			bean.setAndroid_play_wifi(text);
		}
	}
}

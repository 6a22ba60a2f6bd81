/*
 * Turns each item element into a ContentBean. Six child tags map to setters, other tags are
 * ignored, and a repeated tag overwrites the earlier value.
 */
package com.garvavia.any.fangshan.data.util;

import com.garvavia.any.fangshan.data.bean.ContentBean;

import org.xmlpull.v1.XmlPullParser;

/**
 * 内容列表：item 的 name、pretitle、time、image、text、media
 */
public class ContentParser extends BaseXmlParser<ContentBean> {

	public ContentParser() {
		super("item");
	}

	@Override
	protected ContentBean newRecord(XmlPullParser parser) {
		return new ContentBean();
	}

	@Override
	protected void setField(ContentBean bean, String tag, String text) {
		// Tag matching is exact and case-sensitive; note that lower-case pretitle fills preTitle.
		if ("name".equals(tag)) {
			bean.setName(text);
		} else if ("pretitle".equals(tag)) {
			bean.setPreTitle(text);
		} else if ("time".equals(tag)) {
			bean.setTime(text);
		} else if ("image".equals(tag)) {
			bean.setImage(text);
		} else if ("text".equals(tag)) {
			bean.setText(text);
		} else if ("media".equals(tag)) {
			bean.setMedia(text);
		}
	}
}

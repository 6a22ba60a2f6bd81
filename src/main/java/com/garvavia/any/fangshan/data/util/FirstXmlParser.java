/*
 * Reads column index nodes into ListTitleBean. Attributes are read in newRecord, because setField
 * only receives child text. Each address or imageurl child is appended, so a node with three
 * address children yields a three-element list.
 */
package com.garvavia.any.fangshan.data.util;

import com.garvavia.any.fangshan.data.bean.ListTitleBean;

import org.xmlpull.v1.XmlPullParser;

/**
 * 栏目索引：node 的 attr、name 属性，address、imageurl 子元素（可有多个）
 */
public class FirstXmlParser extends BaseXmlParser<ListTitleBean> {

	public FirstXmlParser() {
		super("node");
	}

	@Override
	protected ListTitleBean newRecord(XmlPullParser parser) {
		ListTitleBean bean = new ListTitleBean();
		// If the attribute is absent, getAttributeValue returns null, so attr or name stays null.
		bean.setAttr(parser.getAttributeValue(null, "attr"));
		bean.setName(parser.getAttributeValue(null, "name"));
		return bean;
	}

	@Override
	protected void setField(ListTitleBean bean, String tag, String text) {
		if ("address".equals(tag)) {
			bean.getAddress().add(text);
		} else if ("imageurl".equals(tag)) {
			bean.getImageurl().add(text);
		}
	}
}

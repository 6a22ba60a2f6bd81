/*
 * Template for reading cached XML files into lists. parserXml streams the file through a pull
 * parser and starts a new record, via newRecord, at each element whose name is recordTag. It sends
 * the trimmed text of every other element to setField for the latest record. Subclasses supply the
 * tag and the two hooks.
 */
package com.garvavia.any.fangshan.data.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析缓存的 XML 文件：每个记录标签生成一条记录，其子元素的文字交给 setField
 */
public abstract class BaseXmlParser<T> {

	private final String recordTag;

	protected BaseXmlParser(String recordTag) {
		this.recordTag = recordTag;
	}

	/** 新建一条记录，可读取记录标签的属性 */
	protected abstract T newRecord(XmlPullParser parser);

	/** 记录的一个子元素 */
	protected abstract void setField(T record, String tag, String text);

	/** 文件损坏（不完整或不是 XML）时抛出异常 */
	public List<T> parserXml(String file) throws Exception {
		List<T> list = new ArrayList<T>();
		InputStream in = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			parser.nextTag();// 根元素，空文件或非 XML 在此抛出
			T record = null;
			// Elements that come before the first record tag are skipped, because record is still
			// null.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if (recordTag.equals(parser.getName())) {
					// The record is added to the list before its fields are set, so later setField
					// calls fill the object that is already in the list.
					record = newRecord(parser);
					list.add(record);
				} else if (record != null) {
					// nextText reads a text-only element and moves to its end tag; an element with
					// nested child elements makes it throw XmlPullParserException.
					setField(record, parser.getName(), parser.nextText().trim());
				}
			}
			if (parser.getDepth() > 0) {// 文件在根元素结束前截断
				throw new XmlPullParserException("unexpected end of document");
			}
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
		return list;
	}
}

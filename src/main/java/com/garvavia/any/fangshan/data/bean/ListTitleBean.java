/*
 * Serializable column entry. FirstXmlParser sets attr and name from node attributes and appends
 * one address or imageurl for each matching child element.
 */
package com.garvavia.any.fangshan.data.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 栏目：类型、名称、各页地址、图片地址
 */
public class ListTitleBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String attr;
	private String name;
	private List<String> address = new ArrayList<String>();
	private List<String> imageurl = new ArrayList<String>();

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, not a copy; parsers fill it by adding to it, since no list setters
	 * exist.
	 */
	public List<String> getAddress() {
		return address;
	}

	public List<String> getImageurl() {
		return imageurl;
	}
}

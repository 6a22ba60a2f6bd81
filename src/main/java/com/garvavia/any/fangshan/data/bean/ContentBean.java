/*
 * Serializable holder for one content item's six text fields, filled by ContentParser and shown by
 * the list, grid and gallery adapters. Every field starts as null, and each getter returns the
 * value last set.
 */
package com.garvavia.any.fangshan.data.bean;

import java.io.Serializable;

/**
 * 内容条目：标题、副标题、时间、图片、正文、媒体地址
 */
public class ContentBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * PhoneAdapter shows this field as the phone number, so it does not always hold a subtitle.
	 */
	private String preTitle;
	private String time;
	private String image;
	private String text;
	private String media;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPreTitle() {
		return preTitle;
	}

	public void setPreTitle(String preTitle) {
		this.preTitle = preTitle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}
}

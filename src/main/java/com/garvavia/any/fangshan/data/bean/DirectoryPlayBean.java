/*
 * Serializable pair of a live channel's name and playback address, filled by DirectoryParser and
 * shown by TvInfoAdapter.
 */
package com.garvavia.any.fangshan.data.bean;

import java.io.Serializable;

/**
 * 直播频道：名称和播放地址
 */
public class DirectoryPlayBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * The field name matches the android_play_wifi child tag that DirectoryParser reads.
	 */
	private String android_play_wifi;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAndroid_play_wifi() {
		return android_play_wifi;
	}

	public void setAndroid_play_wifi(String android_play_wifi) {
		this.android_play_wifi = android_play_wifi;
	}
}

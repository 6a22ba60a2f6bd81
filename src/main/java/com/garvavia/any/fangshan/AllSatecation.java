/*
 * Keeps six lists of ListTitleBean as app-wide state in the Application object. Each setter stores
 * the caller's list reference without copying, so later changes made through that same list are
 * visible here too.
 */
package com.garvavia.any.fangshan;

import android.app.Application;

import com.garvavia.any.fangshan.data.bean.ListTitleBean;

import java.util.List;

/**
 * 应用对象，保存MainActivity解析出的栏目列表
 */
public class AllSatecation extends Application {

	/**
	 * Each field stays null until its setter is called.
	 */
	private List<ListTitleBean> demand141, demand131, live_121, news_111, special_172_item, newData_132;

	public void setDemand141(List<ListTitleBean> demand141) {
		this.demand141 = demand141;
	}

	public void setDemand131(List<ListTitleBean> demand131) {
		this.demand131 = demand131;
	}

	public void setLive_121(List<ListTitleBean> live_121) {
		this.live_121 = live_121;
	}

	public void setNews_111(List<ListTitleBean> news_111) {
		this.news_111 = news_111;
	}

	public void setSpecial_172_item(List<ListTitleBean> special_172_item) {
		this.special_172_item = special_172_item;
	}

	public void setNewData_132(List<ListTitleBean> newData_132) {
		this.newData_132 = newData_132;
	}
}

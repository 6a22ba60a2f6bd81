/*
 * Only presets two inherited fields; all behavior comes from AirDemandActivity.
 */
package com.garvavia.any.fangshan.view.fangshan;

/**
 * 电视点播：与广播点播同一网格，标题和打开的列表不同
 */
public class DemandActivity extends AirDemandActivity {

	public DemandActivity() {
		titleText = "电视点播";
		pagesClass = DemandPagesActivity.class;
	}
}

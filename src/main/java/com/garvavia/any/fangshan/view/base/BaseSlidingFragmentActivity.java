/*
 * FragmentActivity whose root view is a SlidingMenu. onCreate installs the menu, then the
 * overridden setContentView and setBehindContentView inflate layouts into its content and menu
 * frames. Subclasses must call super.onCreate before using either, since slidingMenu is null until
 * then.
 */
package com.garvavia.any.fangshan.view.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * 带左侧滑动菜单的 FragmentActivity，setContentView 放到内容一侧
 */
public class BaseSlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		// Calls the superclass method directly, because the override below would inflate into the
		// menu instead of installing it.
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, slidingMenu.above);
	}

	public void setBehindContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, slidingMenu.behind);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	// 菜单打开时返回键先关菜单
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				slidingMenu.showContent(true);
			// Consumes both the down and up events of back, so the press only closes the menu and
			// does not reach the activity.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}

/*
 * Robolectric tests of single-purpose screens: the content detail page and its media player,
 * keyword search, the in-app web pages and the coming-soon page. Test items are taken from channel
 * feeds through ListScreensTest.page and channels, so most expectations follow the feed data
 * instead of fixed strings. Screens receive their data through intent extras, and the intent read
 * back with started(...) is passed to the next open(...) to follow the user's path.
 */
package com.garvavia.any.fangshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.view.fangshan.BusActivity;
import com.garvavia.any.fangshan.view.fangshan.ExpectActivity;
import com.garvavia.any.fangshan.view.fangshan.RtspActivity;
import com.garvavia.any.fangshan.view.fangshan.SearchActivity;
import com.garvavia.any.fangshan.view.fangshan.ShowDetialActivity;
import com.garvavia.any.fangshan.view.fangshan.WebForumActivity;

import org.junit.Test;

public class PagesTest extends AppTestBase {

	/**
	 * The whole ContentBean travels as the SHOWBEAN extra, so the bean has to be Serializable or
	 * Parcelable for putExtra to accept it.
	 */
	private static Intent show(ContentBean bean) {
		return new Intent().putExtra("SHOWBEAN", bean);
	}

	@Test
	public void detailShowsTheItemAndPlaysItsMedia() throws Exception {
		// The test depends on the first item of channel 131's page 0 having media, and on the
		// first item of channel 140's page 0 below having none.
		ContentBean item = ListScreensTest.page(channels("131").get(0), 0).get(0);
		ShowDetialActivity detail = open(ShowDetialActivity.class, show(item));
		assertEquals(item.getName(), SettingsTest.text(detail, R.id.detail_title));
		assertEquals(item.getText(), SettingsTest.text(detail, R.id.detail_text));
		detail.findViewById(R.id.detail_play).performClick();
		Intent play = started(detail);
		// The play button passes the item's media URL under playUrl, and RtspActivity must give
		// that same string to its VideoView.
		assertEquals(item.getMedia(), play.getStringExtra("playUrl"));
		RtspActivity player = open(RtspActivity.class, play);
		assertEquals(item.getMedia(), shadowOf((VideoView) player.findViewById(R.id.rtsp_player)).getVideoURIString());

		ContentBean plain = ListScreensTest.page(channels("140").get(0), 0).get(0);
		ShowDetialActivity noMedia = open(ShowDetialActivity.class, show(plain));
		// isShown is false when the button or any ancestor is not VISIBLE, so this check passes
		// whether the button is GONE or INVISIBLE.
		assertFalse(noMedia.findViewById(R.id.detail_play).isShown());
	}

	@Test
	public void searchListsWhatTheServerFindsAndRefusesAnEmptyKeyword() throws Exception {
		// The keyword is the name of the first item on page 1 of channel 140, so a search for it
		// is known to have a match.
		ContentBean item = ListScreensTest.page(channels("140").get(0), 1).get(0);
		SearchActivity search = open(SearchActivity.class, null);
		// With an empty box the search is refused at once with the toast 请输入搜索关键字, so toast() is
		// read without waiting.
		search.findViewById(R.id.search_button).performClick();
		assertEquals("请输入搜索关键字", toast());
		((EditText) search.findViewById(R.id.search_edit)).setText(item.getName());
		search.findViewById(R.id.search_button).performClick();
		final ListView results = (ListView) search.findViewById(R.id.search_listview);
		// Results come back later, so the test waits for a non-empty list before it reads row 0,
		// which must be the searched item.
		waitUntil(() -> results.getCount() > 0);
		assertEquals(item.getName(), ((ContentBean) results.getItemAtPosition(0)).getName());
		results.performItemClick(null, 0, 0);
		assertEquals(ShowDetialActivity.class.getName(), started(search).getComponent().getClassName());
		((EditText) search.findViewById(R.id.search_edit)).setText("没有这样的内容");
		search.findViewById(R.id.search_button).performClick();
		// A keyword with no match must end with the toast 没有搜索到相关内容; waitForToast allows for the
		// server round trip.
		waitForToast("没有搜索到相关内容");
	}

	@Test
	public void webPagesShowTheirAddressAndGoBackInThePageFirst() throws Exception {
		// The flag extra decides the title (forum gives 论坛), and url is loaded exactly as it is
		// passed.
		WebForumActivity forum = open(WebForumActivity.class,
				new Intent().putExtra("flag", "forum").putExtra("url", "http://forum.news.example"));
		assertEquals("论坛", SettingsTest.text(forum, R.id.top_title));
		WebView web = (WebView) forum.findViewById(R.id.webforum_webview);
		assertEquals("http://forum.news.example", shadowOf(web).getLastLoadedUrl());
		// While the WebView has history, the back key must go back inside the page: with canGoBack
		// forced true, one key press must call goBack once and leave the activity open.
		shadowOf(web).setCanGoBack(true);
		forum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(forum.isFinishing());
		// With no history left, the top back button must finish the activity.
		shadowOf(web).setCanGoBack(false);
		forum.findViewById(R.id.top_back).performClick();
		assertTrue(forum.isFinishing());

		// BusActivity needs no extras; it uses the same WebView id and loads a fixed bus page
		// address.
		BusActivity bus = open(BusActivity.class, null);
		assertEquals("公交", SettingsTest.text(bus, R.id.top_title));
		assertEquals("http://m.news.example/bus.shtml", shadowOf((WebView) bus.findViewById(R.id.webforum_webview)).getLastLoadedUrl());
	}

	@Test
	public void comingSoonPageShowsAndGoesBack() {
		ExpectActivity expect = open(ExpectActivity.class, null);
		assertEquals("敬请期待", SettingsTest.text(expect, R.id.top_title));
		View back = expect.findViewById(R.id.top_back);
		// Tapping the top back button must finish the page; isFinishing turns true once finish()
		// has been called.
		back.performClick();
		assertTrue(expect.isFinishing());
	}
}

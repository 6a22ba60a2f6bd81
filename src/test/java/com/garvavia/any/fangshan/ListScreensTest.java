/*
 * Opens each list screen that the home grid leads to, giving it channels taken from the stubs
 * server's channel index under the "INEED" extra. Each test compares what the screen shows with
 * the same stub feed parsed through page(). The shared helpers chain in a fixed order: open a
 * screen, wait for the first page, load more, scroll to the top, pull to refresh, then load more
 * again. Tests also check that the screens' worker threads end, which threadsIn measures against a
 * baseline taken first. The last tests feed channels that have no addresses and expect empty
 * lists. DataTest and AppTestBase reuse the static helpers here.
 */
package com.garvavia.any.fangshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.data.util.ContentParser;
import com.garvavia.any.fangshan.view.fangshan.AffairsActivity;
import com.garvavia.any.fangshan.view.fangshan.AirDemandActivity;
import com.garvavia.any.fangshan.view.fangshan.AirDemandPagesActivity;
import com.garvavia.any.fangshan.view.fangshan.DemandActivity;
import com.garvavia.any.fangshan.view.fangshan.DemandPagesActivity;
import com.garvavia.any.fangshan.view.fangshan.NewsActivity;
import com.garvavia.any.fangshan.view.fangshan.ShowDetialActivity;
import com.garvavia.any.fangshan.view.fangshan.SpecialPagesActivity;
import com.garvavia.any.fangshan.view.fangshan.SpecialTopicActivity;
import com.garvavia.any.fangshan.view.fangshan.TravelActivity;
import com.garvavia.any.fangshan.view.fangshan.TwiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListScreensTest extends AppTestBase {

	/**
	 * Screens read their channel list or single channel from the "INEED" extra.
	 */
	static Intent ineed(Serializable value) {
		return new Intent().putExtra("INEED", value);
	}

	static List<ContentBean> page(ListTitleBean channel, int index) throws Exception {
		// index 0 is the first page. The address is trimmed before it is appended to stubs/data,
		// so surrounding whitespace in the feed does not break the path.
		return new ContentParser().parserXml("stubs/data" + channel.getAddress().get(index).trim());
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.top_title)).getText().toString();
	}

	static String name(ListView list, int position) {
		// Positions count header rows, so with one header the first data row is at position 1.
		return ((ContentBean) list.getItemAtPosition(position)).getName();
	}

	/** Opens the screen the grid cell leads to, with the extras the cell sends. */
	static <T extends Activity> T openCell(Activity grid, int position, Class<T> type) {
		((GridView) grid.findViewById(R.id.demand_gridview)).performItemClick(null, position, position);
		// The activity is then built with the very intent the cell sent, so it gets the same
		// extras.
		Intent intent = started(grid);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Load more, refresh, load more again: the refresh keeps page 0 and load-more starts over at page 1. */
	static void refreshStartsThePagesOver(final ListView list, ListTitleBean channel) throws Exception {
		// first is the row count of one page, and rows() must return to it after a refresh.
		final int first = page(channel, 0).size();
		loadMore(list);
		waitUntil(() -> rows(list) > first);
		list.setSelection(0);
		idle();
		pullDown(list);
		waitUntil(() -> rows(list) == first);
		loadMore(list);
		waitUntil(() -> rows(list) > first);
		// The first row after the header rows and page 0 must be the first item of page 1, which
		// shows that load more starts over at page 1.
		assertEquals(page(channel, 1).get(0).getName(), name(list, list.getHeaderViewsCount() + first));
	}

	/** The screen's own threads end when it is destroyed. */
	static void destroyEndsItsThreads(final Class<? extends Activity> type, Intent intent) throws Exception {
		// A second instance is built and destroyed, and the count must fall back to the baseline
		// within waitUntil's 20 s.
		final int before = threadsIn(type);
		Robolectric.buildActivity(type, intent).setup().destroy();
		waitUntil(() -> threadsIn(type) <= before);
	}

	@Test
	public void affairsListRefreshesPagesOnAndStopsAfterTheLast() throws Exception {
		ListTitleBean channel = channels("140").get(0);
		// This baseline lets the test wait later for its load-more thread to finish.
		final int threads = threadsIn(AffairsActivity.class);
		// The "statu" extra chooses the screen's title, as the movie test shows with the same
		// activity.
		AffairsActivity activity = open(AffairsActivity.class, ineed(channels("140")).putExtra("statu", "affairs"));
		assertEquals("政务", title(activity));
		final ListView list = (ListView) activity.findViewById(R.id.content_listview);
		waitForToast("更新成功");
		assertEquals(page(channel, 0).get(0).getName(), name(list, 1));
		// Clears the first success toast, so the wait after the next pull needs a new one.
		ShadowToast.reset();
		// The pull must not block the main thread while its download waits. The download then ends
		// with a 404 and a failure toast.
		assertTrue(returnsAtOnceWhileTheServerHangs(() -> pullDown(list)));
		pullDown(list);
		waitForToast("更新成功");
		final int first = rows(list);
		loadMore(list);
		waitUntil(() -> rows(list) > first);
		// This screen has one header row, so first + 1 is the first row of page 1.
		assertEquals(page(channel, 1).get(0).getName(), name(list, first + 1));
		// The load-more thread must end before the next load more, or that request could overlap
		// it.
		waitUntil(() -> threadsIn(AffairsActivity.class) <= threads);
		loadMore(list);
		waitForToast("没有更多的信息可以加载了");
		refreshStartsThePagesOver(list, channel);
		list.performItemClick(null, 1, 0);
		Intent detail = started(activity);
		assertEquals(ShowDetialActivity.class.getName(), detail.getComponent().getClassName());
		// Clicking position 1 passes the first item of page 0 to the detail screen.
		assertEquals(page(channel, 0).get(0).getName(), ((ContentBean) detail.getSerializableExtra("SHOWBEAN")).getName());
	}

	@Test
	public void moviesUseTheAffairsScreenWithTheirTitle() throws Exception {
		AffairsActivity activity = open(AffairsActivity.class, ineed(channels("196")).putExtra("statu", "movie"));
		assertEquals("电影", title(activity));
		final ListView list = (ListView) activity.findViewById(R.id.content_listview);
		waitUntil(() -> rows(list) > 0);
		assertEquals(page(channels("196").get(0), 0).get(0).getName(), name(list, 1));
	}

	@Test
	public void newsHasATabPerChannelEachWithItsList() throws Exception {
		List<ListTitleBean> news = channels("111");
		final NewsActivity activity = open(NewsActivity.class, ineed((Serializable) news));
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.news_tabs);
		assertEquals(news.size(), tabs.getChildCount());
		for (int i = 0; i < news.size(); i++) {
			tabs.getChildAt(i).performClick();
			final String expected = page(news.get(i), 0).get(0).getName();
			waitUntil(() -> {
				// The list is looked up on every poll because each tab puts a new view into
				// news_content, which may not exist yet.
				ListView list = (ListView) activity.findViewById(R.id.news_content).findViewById(R.id.content_listview);
				return list != null && rows(list) > 0 && expected.equals(name(list, 1));
			});
		}
	}

	/** The list of each news tab, in tab order. */
	static final Class<?>[] NEWS_TABS = { com.garvavia.any.fangshan.view.fragment.News_HotspotFragment.class,
			com.garvavia.any.fangshan.view.fragment.News_CountiesFragment.class,
			com.garvavia.any.fangshan.view.fragment.News_CommentFragment.class,
			com.garvavia.any.fangshan.view.fragment.News_LiterFragment.class,
			com.garvavia.any.fangshan.view.fragment.News_BulletinFragment.class,
			com.garvavia.any.fangshan.view.fragment.NewaddFragment.class };

	static ListView newsList(NewsActivity activity) {
		return (ListView) activity.findViewById(R.id.news_content).findViewById(R.id.content_listview);
	}

	static int[] newsThreads() {
		// Counts are kept per tab class, in NEWS_TABS order.
		int[] threads = new int[NEWS_TABS.length];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = threadsIn(NEWS_TABS[i]);
		}
		return threads;
	}

	/** Threads of earlier tests may end meanwhile, so no list may have more threads than before. */
	static boolean noMoreThreadsThan(int[] before) {
		// Tabs are compared one by one, so one tab's extra thread is not hidden by another tab's
		// finished one.
		int[] now = newsThreads();
		for (int i = 0; i < now.length; i++) {
			if (now[i] > before[i]) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void newsTabsLoadMoreAfterARefreshAndEndTheirThreads() throws Exception {
		List<ListTitleBean> news = channels("111");
		final int[] before = newsThreads();
		NewsActivity activity = open(NewsActivity.class, ineed((Serializable) news));
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.news_tabs);
		for (int i = 0; i < news.size(); i++) {
			tabs.getChildAt(i).performClick();
			idle();
			final ListView list = newsList(activity);
			// Each tab's first load must fill exactly one page.
			final int first = page(news.get(i), 0).size();
			waitUntil(() -> rows(list) == first);
			// The tab index is copied to a final variable for the lambda, with the thread baseline
			// of this tab alone.
			final int tab = i, threads = threadsIn(NEWS_TABS[i]);
			loadMore(list);
			// The load-more thread must end before the refresh starts.
			waitUntil(() -> rows(list) > first && threadsIn(NEWS_TABS[tab]) <= threads);
			list.setSelection(0);
			idle();
			pullDown(list);
			waitUntil(() -> rows(list) == first);
			loadMore(list);
			waitUntil(() -> rows(list) > first);
			assertEquals(page(news.get(i), 1).get(0).getName(), name(list, first + 1));
			list.setSelection(0);
			idle();
			// Each tab's pull must also return at once while the server hangs.
			assertTrue(returnsAtOnceWhileTheServerHangs(() -> pullDown(list)));
		}
		tabs.getChildAt(0).performClick();
		// After the loop, returning to the first tab must leave no tab class with more threads
		// than before the test.
		waitUntil(() -> noMoreThreadsThan(before));
	}

	@Test
	public void newsTabsSurviveRecreateAndChannelsWithoutAddresses() throws Exception {
		// Two separate lists come from the same call. empty is filled below, while none is handed
		// to the fragments unchanged.
		List<ListTitleBean> none = channels("none");
		List<ListTitleBean> empty = channels("none");
		for (int i = 0; i < NEWS_TABS.length; i++) {
			// Each tab gets a named channel with no address.
			empty.add(new ListTitleBean());
			empty.get(i).setName("空" + i);
		}
		int[] before = newsThreads();
		NewsActivity activity = open(NewsActivity.class, ineed((Serializable) empty));
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.news_tabs);
		for (int i = 0; i < NEWS_TABS.length; i++) {
			tabs.getChildAt(i).performClick();
			idle();
			assertEquals(0, rows(newsList(activity)));
			// A channel without an address must not start a thread.
			assertTrue(threadsIn(NEWS_TABS[i]) <= before[i]);
		}
		// Covers the first five tab classes, each built through its List constructor with the
		// channels in none.
		for (int i = 0; i < 5; i++) {
			Object fragment = NEWS_TABS[i].getConstructor(List.class).newInstance(none);
			activity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.news_content, (android.support.v4.app.Fragment) fragment).commit();
			idle();
			// A reset is needed so every pass has to see its own no-more toast.
			ShadowToast.reset();
			loadMore(newsList(activity));
			waitForToast("没有更多的信息可以加载了");
		}
		// Recreating after each tab click must not throw. That is the only check made on this
		// activity.
		var controller = org.robolectric.Robolectric.buildActivity(NewsActivity.class, ineed(channels("111"))).setup();
		for (int i = 0; i < NEWS_TABS.length; i++) {
			((LinearLayout) controller.get().findViewById(R.id.news_tabs)).getChildAt(i).performClick();
			idle();
			controller.recreate();
		}
	}

	@Test
	public void tvOnDemandGridOpensTheChannelList() throws Exception {
		DemandActivity grid = open(DemandActivity.class, ineed(channels("131")));
		assertEquals("电视点播", title(grid));
		// Cell 1 opens the second "131" channel, which is why the expected page comes from get(1).
		DemandPagesActivity pages = openCell(grid, 1, DemandPagesActivity.class);
		final ListView list = (ListView) pages.findViewById(R.id.demand_page_listview);
		waitUntil(() -> rows(list) > 0);
		assertEquals(page(channels("131").get(1), 0).get(0).getName(), name(list, 1));
		refreshStartsThePagesOver(list, channels("131").get(1));
		destroyEndsItsThreads(DemandPagesActivity.class, pages.getIntent());
	}

	@Test
	public void radioOnDemandGridOpensTheChannelList() throws Exception {
		AirDemandActivity grid = open(AirDemandActivity.class, ineed(channels("141")));
		assertEquals("广播点播", title(grid));
		AirDemandPagesActivity pages = openCell(grid, 0, AirDemandPagesActivity.class);
		final ListView list = (ListView) pages.findViewById(R.id.demand_page_listview);
		waitUntil(() -> rows(list) > 0);
		assertEquals(page(channels("141").get(0), 0).get(0).getName(), name(list, 1));
		destroyEndsItsThreads(AirDemandPagesActivity.class, pages.getIntent());
	}

	@Test
	public void specialTopicGridOpensTheTopicListUnderItsImage() throws Exception {
		SpecialTopicActivity grid = open(SpecialTopicActivity.class, ineed(channels("171")));
		SpecialPagesActivity pages = openCell(grid, 0, SpecialPagesActivity.class);
		final ListView list = (ListView) pages.findViewById(R.id.demand_page_listview);
		waitUntil(() -> rows(list) > 0);
		List<ContentBean> first = page(channels("171").get(0), 0);
		// The topic list has two header rows here, so its first item is at position 2.
		assertEquals(first.get(0).getName(), name(list, 2));
		list.performItemClick(null, 2, 0);
		assertEquals(first.get(0).getName(), ((ContentBean) started(pages).getSerializableExtra("SHOWBEAN")).getName());
		refreshStartsThePagesOver(list, channels("171").get(0));
	}

	@Test
	public void travelGridShowsItsItems() throws Exception {
		TravelActivity activity = open(TravelActivity.class, ineed(channels("150")));
		final GridView grid = (GridView) activity.findViewById(R.id.travel_gridview);
		waitForToast("更新成功");
		List<ContentBean> items = page(channels("150").get(0), 0);
		// The grid has no header rows, so its adapter count equals the page's item count.
		assertEquals(items.size(), grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		assertEquals(items.get(1).getName(), ((ContentBean) started(activity).getSerializableExtra("SHOWBEAN")).getName());
	}

	@Test
	public void businessNewsListShowsItsFirstPage() throws Exception {
		TwiceActivity activity = open(TwiceActivity.class, ineed(channels("160")));
		assertEquals("商讯", title(activity));
		final ListView list = (ListView) activity.findViewById(R.id.content_listview);
		waitUntil(() -> rows(list) > 0);
		assertEquals(page(channels("160").get(0), 0).get(0).getName(), name(list, 1));
		// The baseline is taken after the first load, so only the load-more thread has to end.
		final int threads = threadsIn(TwiceActivity.class);
		assertTrue(returnsAtOnceWhileTheServerHangs(() -> pullDown(list)));
		loadMore(list);
		// Any extra row proves load more added page 1 while the pull's download was still left
		// unanswered.
		waitUntil(() -> rows(list) > page(channels("160").get(0), 0).size());
		waitUntil(() -> threadsIn(TwiceActivity.class) <= threads);
		refreshStartsThePagesOver(list, channels("160").get(0));
	}

	@Test
	public void aChannelWithoutAddressesShowsAnEmptyList() throws Exception {
		ListTitleBean empty = new ListTitleBean();
		// The channel has an image but no addresses.
		empty.getImageurl().add("/images/pic1.png");
		ArrayList<ListTitleBean> channels = new ArrayList<ListTitleBean>(Collections.singletonList(empty));
		for (Activity screen : new Activity[] { open(AffairsActivity.class, ineed(channels)), open(TwiceActivity.class, ineed(channels)),
				open(DemandPagesActivity.class, ineed(empty)), open(AirDemandPagesActivity.class, ineed(empty)),
				open(SpecialPagesActivity.class, ineed(empty)) }) {
			// AffairsActivity and TwiceActivity use content_listview. The three pages screens use
			// demand_page_listview.
			ListView list = (ListView) screen.findViewById(screen instanceof AffairsActivity || screen instanceof TwiceActivity
					? R.id.content_listview : R.id.demand_page_listview);
			assertEquals(0, rows(list));
			loadMore(list);
		}
		// One wait covers all five load-more calls, since it only needs the toast to have appeared
		// once.
		waitForToast("没有更多的信息可以加载了");
		TravelActivity travel = open(TravelActivity.class, ineed(channels));
		// The travel grid also stays empty for a channel with no addresses.
		assertEquals(0, ((GridView) travel.findViewById(R.id.travel_gridview)).getAdapter().getCount());
	}
}

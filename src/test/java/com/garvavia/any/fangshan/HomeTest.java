/*
 * Drives MainActivity through AppTestBase's proxy to the stubs server and checks the home screen.
 * It covers the bulletin list with its gallery header, pull-to-refresh and paging, navigation from
 * the placard, search, grid and left menu, and the back-key sequence. Some tests swap in their own
 * server through serve(), which rewrites feeds on the fly to produce an empty bulletin page or
 * channels without addresses. Before each test, AppTestBase.mountStorage points the proxy back at
 * the stubs server. Each test that starts its own server stops it in a finally block.
 */
package com.garvavia.any.fangshan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.util.ContentParser;
import com.garvavia.any.fangshan.view.fangshan.AffairsActivity;
import com.garvavia.any.fangshan.view.fangshan.AirDemandActivity;
import com.garvavia.any.fangshan.view.fangshan.BusActivity;
import com.garvavia.any.fangshan.view.fangshan.DemandActivity;
import com.garvavia.any.fangshan.view.fangshan.ExpectActivity;
import com.garvavia.any.fangshan.view.fangshan.LatestRevelationsActivity;
import com.garvavia.any.fangshan.view.fangshan.LiveActivity;
import com.garvavia.any.fangshan.view.fangshan.MainActivity;
import com.garvavia.any.fangshan.view.fangshan.NewsActivity;
import com.garvavia.any.fangshan.view.fangshan.SearchActivity;
import com.garvavia.any.fangshan.view.fangshan.SetupActivity;
import com.garvavia.any.fangshan.view.fangshan.ShowDetialActivity;
import com.garvavia.any.fangshan.view.fangshan.SpecialTopicActivity;
import com.garvavia.any.fangshan.view.fangshan.TravelActivity;
import com.garvavia.any.fangshan.view.fangshan.TwiceActivity;
import com.garvavia.any.fangshan.view.fangshan.WebForumActivity;
import com.garvavia.any.fangshan.view.widget.MyGallery;
import com.garvavia.any.fangshan.view.widget.XListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BiFunction;

public class HomeTest extends AppTestBase {

	/**
	 * rows() leaves out header and footer rows, so this waits for the first real bulletin to
	 * arrive.
	 */
	private MainActivity home() throws Exception {
		final MainActivity activity = open(MainActivity.class, null);
		waitUntil(() -> rows(list(activity)) > 0);
		return activity;
	}

	private static XListView list(MainActivity activity) {
		return (XListView) activity.findViewById(R.id.main_content_listview);
	}

	/**
	 * Screens pass the item to open under the "SHOWBEAN" extra.
	 */
	private static ContentBean shown(Intent intent) {
		return (ContentBean) intent.getSerializableExtra("SHOWBEAN");
	}

	/** Points the app at a server that serves stubs/data with each feed passed through change(path, xml). */
	private static HttpServer serve(BiFunction<String, String, String> change) throws Exception {
		// Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system
		// default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = Files.readAllBytes(new File("stubs/data", path).toPath());
			// Only XML feeds pass through change; images and other files are served unchanged.
			if (path.endsWith(".xml")) {
				body = change.apply(path, new String(body, UTF_8)).getBytes(UTF_8);
			}
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// The app now reaches this server instead of the stubs server until the test stops it.
		useProxyPort(server.getAddress().getPort());
		return server;
	}

	@Test
	public void homeShowsGalleryAndBulletinsAndOpensThem() throws Exception {
		final MainActivity activity = home();
		XListView list = list(activity);
		List<ContentBean> bulletins = new ContentParser().parserXml("stubs/data/xml/bulletin_1.xml");
		// The list holds exactly the items of the first bulletin page.
		assertEquals(bulletins.size(), rows(list));
		// row 0 is the list's own header, row 1 the gallery
		list.performItemClick(null, 2, 0);
		assertEquals(bulletins.get(0).getName(), shown(started(activity)).getName());

		final MyGallery gallery = (MyGallery) activity.findViewById(R.id.banner_gallery);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.ll_focus_indicator_container);
		final TextView caption = (TextView) activity.findViewById(R.id.ll_focus_title);
		waitUntil(() -> caption.getText().length() > 0);
		int size = dots.getChildCount();
		// One indicator dot per gallery picture, so size is the picture count.
		assertTrue(size >= 5);
		assertEquals(((ContentBean) gallery.getSelectedItem()).getName(), caption.getText().toString());
		// the gallery moves to the next picture by itself every 5 seconds, and the caption follows
		String before = caption.getText().toString();
		// Advancing the looper clock by 5 s is enough to trigger one automatic step of the
		// gallery.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertFalse(before.equals(caption.getText().toString()));
		assertEquals(((ContentBean) gallery.getSelectedItem()).getName(), caption.getText().toString());
		// The gallery repeats its pictures. With 5 pictures, position 6 opens the same picture as
		// position 1, which the next assertions check.
		gallery.performItemClick(null, size + 1, 0);
		Intent detail = started(activity);
		assertEquals(ShowDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((ContentBean) gallery.getItemAtPosition(1)).getName(), shown(detail).getName());

		// The placard opens the first bulletin of the first page.
		activity.findViewById(R.id.placard).performClick();
		assertEquals(bulletins.get(0).getName(), shown(started(activity)).getName());
		activity.findViewById(R.id.top_search).performClick();
		assertEquals(SearchActivity.class.getName(), started(activity).getComponent().getClassName());
	}

	@Test
	public void homeListRefreshesAndLoadsTheNextPage() throws Exception {
		final MainActivity activity = home();
		final XListView list = list(activity);
		pullDown(list);
		// The refresh toast must appear before the row count is taken as the one-page baseline.
		waitForToast("更新完成！");
		final int first = rows(list);
		loadMore(list);
		waitUntil(() -> rows(list) > first);
		// The header and gallery take positions 0 and 1, so first + 2 is the first row of the
		// second page.
		assertEquals(new ContentParser().parserXml("stubs/data/xml/bulletin_2.xml").get(0).getName(),
				((ContentBean) list.getItemAtPosition(first + 2)).getName());
		loadMore(list);
		// With no bulletin page left, load more only shows this toast.
		waitForToast("没有更多的信息可以加载了");
		// back at the top, a refresh goes to the first page, and load more then brings the second again
		list.setSelection(0);
		idle();
		pullDown(list);
		// The refresh drops the list back to one page of rows.
		waitUntil(() -> rows(list) == first);
		loadMore(list);
		waitUntil(() -> rows(list) > first);
		assertEquals(new ContentParser().parserXml("stubs/data/xml/bulletin_2.xml").get(0).getName(),
				((ContentBean) list.getItemAtPosition(first + 2)).getName());
	}

	@Test
	public void homeListEmptyAtStartIsFilledByTheHourlyRefresh() throws Exception {
		// A one-element array lets the server lambda see the flag change once the test flips it.
		final boolean[] empty = { true };
		HttpServer server = serve((path, xml) -> empty[0] && path.equals("/xml/bulletin_1.xml") ? "<items></items>" : xml);
		try {
			MainActivity activity = open(MainActivity.class, null);
			// This toast appears when the first bulletin page comes back empty.
			waitForToast("亲，暂无内容加载，请过会重新打开。");
			empty[0] = false;
			// the message the hourly thread sends
			Field field = MainActivity.class.getDeclaredField("handler");
			field.setAccessible(true);
			Message hourly = new Message();
			hourly.arg1 = 1;
			((Handler) field.get(activity)).sendMessage(hourly);
			waitForToast("更新完成！");
			assertEquals(3, rows(list(activity)));
			// no bulletin was loaded for the placard: a click opens nothing
			activity.findViewById(R.id.placard).performClick();
			assertNull(started(activity));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void homeStartsWhenTheBulletinChannelHasNoAddress() throws Exception {
		// The regular expression deletes the bulletin addresses from the channel index, so the
		// bulletin channel has none.
		HttpServer server = serve((path, xml) -> xml.replaceAll("<address>/xml/bulletin_\\d.xml</address>", ""));
		try {
			XListView list = list(open(MainActivity.class, null));
			waitForToast("亲，暂无内容加载，请过会重新打开。");
			// Startup must still finish with an empty list, and load more must end with the
			// no-more toast instead of failing.
			assertEquals(0, rows(list));
			loadMore(list);
			waitForToast("没有更多的信息可以加载了");
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void closingHomeEndsItsHourlyRefreshThread() throws Exception {
		// Threads left over from earlier tests are counted first, so only this activity's thread
		// has to end.
		final int before = threadsIn(MainActivity.class);
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> rows(list(controller.get())) > 0);
		controller.destroy();
		// If the thread outlives destroy, waitUntil fails after its 20 s limit.
		waitUntil(() -> threadsIn(MainActivity.class) <= before);
	}

	@Test
	public void menuButtonOpensTheMenuAndBackClosesItThenBackTwiceExits() throws Exception {
		MainActivity activity = home();
		activity.findViewById(R.id.cehua).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		// The same event is sent three times. The first closes the menu, the second only shows the
		// exit toast, and the third finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		activity.dispatchKeyEvent(back);
		assertEquals("再按一次退出", toast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyGridCellOpensItsScreen() throws Exception {
		MainActivity activity = home();
		GridView grid = (GridView) activity.findViewById(R.id.home_grid);
		// The expected screen for each cell, in grid position order. Several cells share a screen.
		Class<?>[] screens = { AffairsActivity.class, NewsActivity.class, DemandActivity.class, LiveActivity.class,
				WebForumActivity.class, WebForumActivity.class, LatestRevelationsActivity.class, SpecialTopicActivity.class,
				TravelActivity.class, TwiceActivity.class, AffairsActivity.class, SetupActivity.class,
				WebForumActivity.class, WebForumActivity.class, ExpectActivity.class, BusActivity.class,
				ExpectActivity.class, ExpectActivity.class, ExpectActivity.class, ExpectActivity.class };
		assertEquals(20, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// started() consumes the next started intent, so each assertion sees only this click's
			// intent.
			grid.performItemClick(null, i, i);
			assertEquals("cell " + i, screens[i].getName(), started(activity).getComponent().getClassName());
		}
	}

	@Test
	public void leftMenuGroupsOpenTheirScreens() throws Exception {
		MainActivity activity = home();
		ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.expand_tree_view);
		Class<?>[] screens = { NewsActivity.class, DemandActivity.class, AirDemandActivity.class, LiveActivity.class,
				SpecialTopicActivity.class, SetupActivity.class };
		assertEquals(6, menu.getExpandableListAdapter().getGroupCount());
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(null, i, i);
			Intent intent = started(activity);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Each menu entry passes a non-empty channel list under "INEED".
			assertFalse(((List<?>) intent.getSerializableExtra("INEED")).isEmpty());
		}
	}
}

/*
 * Robolectric tests of the settings area and the tip-off (爆料) screens: the phone list, the tip-off
 * settings page, the latest tip-offs list with refresh and paging, sign-in from settings, and
 * sending a tip-off. SetupActivity and the list screens are opened with the channel list from
 * channels(...) wrapped by ListScreensTest.ineed. The intents these screens start are passed to
 * the next open(...) call to follow the user's path. Tests that sign in first register a user
 * under a name from AccountTest.newName.
 */
package com.garvavia.any.fangshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.view.fangshan.BrokeSetupActivity;
import com.garvavia.any.fangshan.view.fangshan.DroksActivity;
import com.garvavia.any.fangshan.view.fangshan.EditorBrokeActivity;
import com.garvavia.any.fangshan.view.fangshan.LatestRevelationsActivity;
import com.garvavia.any.fangshan.view.fangshan.PhoneActivity;
import com.garvavia.any.fangshan.view.fangshan.RingUpActivity;
import com.garvavia.any.fangshan.view.fangshan.SetupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class SettingsTest extends AppTestBase {

	/**
	 * Package-private because PagesTest reads screen labels through it as well. It needs the view
	 * with this id to be a TextView or a subclass; any other view gives a ClassCastException, and
	 * a missing view gives a NullPointerException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads radio-button state; used to check the kept choices after the settings page is
	 * reopened.
	 */
	private static boolean checked(Activity activity, int id) {
		return ((RadioButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void phoneListRowsDialTheirNumbers() throws Exception {
		SetupActivity setup = open(SetupActivity.class, ListScreensTest.ineed(channels("194")));
		setup.findViewById(R.id.setup_phone).performClick();
		// The phone list is reached as a user would reach it, through the intent that the setup
		// row click starts.
		final PhoneActivity phones = open(PhoneActivity.class, started(setup));
		final ListView list = (ListView) phones.findViewById(R.id.content_listview);
		// The wait makes sure data has arrived before the row at position 1 is clicked.
		waitUntil(() -> rows(list) > 0);
		list.performItemClick(null, 1, 0);
		Intent dial = started(phones);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The expected number is read from the item at the clicked position, so the dial data must
		// be tel: plus that row's pretitle; for example, a pretitle of 12345 gives tel:12345.
		// ACTION_DIAL only fills in the dialer and does not place the call.
		assertEquals("tel:" + ((ContentBean) list.getItemAtPosition(1)).getPreTitle(), dial.getData().toString());
	}

	@Test
	public void tipOffSettingsAreKeptAndTheProgramListUpdates() throws Exception {
		SetupActivity setup = open(SetupActivity.class, ListScreensTest.ineed(channels("194")));
		setup.findViewById(R.id.setup_broke).performClick();
		Intent intent = started(setup);
		BrokeSetupActivity activity = open(BrokeSetupActivity.class, intent);
		// Picks one option in each group; the second open further down checks that all three are
		// kept and that radio_rate_1 is shown as 标清.
		activity.findViewById(R.id.radio0).performClick();
		activity.findViewById(R.id.radio_rate_1).performClick();
		activity.findViewById(R.id.radio_pic_0).performClick();
		// The first update click runs through returnsAtOnceWhileTheServerHangs and must give true.
		// ShadowToast.reset then clears any toast it left, so waitForToast below can only match
		// the second click.
		assertTrue(returnsAtOnceWhileTheServerHangs(() -> activity.findViewById(R.id.updateTime).performClick()));
		ShadowToast.reset();
		activity.findViewById(R.id.updateTime).performClick();
		waitForToast("栏目更新成功");
		String time = text(activity, R.id.timeText);
		// The update time is shown inside 【 and starts with the digits 20.
		assertTrue(time.startsWith("【20"));
		// The activity is finished before it is reopened with the same intent, which shows that
		// the choices and the time are kept outside the activity instance.
		activity.finish();

		BrokeSetupActivity again = open(BrokeSetupActivity.class, intent);
		assertTrue(checked(again, R.id.radio0));
		assertFalse(checked(again, R.id.radio1));
		assertTrue(checked(again, R.id.radio_rate_1));
		assertTrue(checked(again, R.id.radio_pic_0));
		assertEquals("标清", text(again, R.id.ratioText));
		assertEquals(time, text(again, R.id.timeText));
	}

	@Test
	public void aChannelWithNoAddressShowsAnEmptyList() throws Exception {
		ArrayList<ListTitleBean> none = channels("180");
		// Emptying the address list leaves the channel nothing to load: the list must stay empty,
		// and asking for more must give 没有更多的信息可以加载了. The same emptied list then goes to
		// PhoneActivity, which must also show no rows.
		none.get(0).getAddress().clear();
		ListView list = (ListView) open(LatestRevelationsActivity.class, ListScreensTest.ineed(none)).findViewById(R.id.content_listview);
		assertEquals(0, rows(list));
		loadMore(list);
		waitForToast("没有更多的信息可以加载了");
		assertEquals(0, rows((ListView) open(PhoneActivity.class, ListScreensTest.ineed(none)).findViewById(R.id.content_listview)));
	}

	@Test
	public void latestTipOffsRefreshInTheBackgroundAndPageOnFromTheFirstPage() throws Exception {
		ListTitleBean channel = channels("180").get(0);
		LatestRevelationsActivity latest = open(LatestRevelationsActivity.class, ListScreensTest.ineed(channels("180")));
		final ListView list = (ListView) latest.findViewById(R.id.content_listview);
		// The first load ends with 更新成功; the row count at that point is the size of the first
		// page.
		waitForToast("更新成功");
		final int first = rows(list);
		final int before = threadsIn(LatestRevelationsActivity.class);
		loadMore(list);
		// Besides more rows, the thread count for LatestRevelationsActivity must not end above its
		// value from before the load.
		waitUntil(() -> rows(list) > first && threadsIn(LatestRevelationsActivity.class) <= before);
		ShadowToast.reset();
		// Same pattern as the settings test: the call made while the server hangs must return
		// true, and the toasts are cleared so the next wait only sees the second pull-down's 更新成功.
		assertTrue(returnsAtOnceWhileTheServerHangs(() -> pullDown(list)));
		ShadowToast.reset();
		pullDown(list);
		waitForToast("更新成功");
		// A pull-down refresh starts again from the first page, so the count drops back to the
		// first page's size after the earlier load-more.
		assertEquals(first, rows(list));
		loadMore(list);
		waitUntil(() -> rows(list) > first);
		// After a refresh, loading more must fetch page 1 again. Its first item must appear at
		// position first + 1; positions are offset by one here, as in the check on position 1 for
		// the newest tip-off at the end of this file.
		assertEquals(ListScreensTest.page(channel, 1).get(0).getName(), ListScreensTest.name(list, first + 1));
	}

	@Test
	public void loginFromSettingsReturnsAndShowsTheUser() throws Exception {
		String name = AccountTest.newName();
		AccountTest.register(name, "secret", name + "@mail.example.com");
		SetupActivity setup = open(SetupActivity.class, ListScreensTest.ineed(channels("194")));
		assertEquals("当前用户：未登录", text(setup, R.id.setup_user));
		setup.findViewById(R.id.setup_login).performClick();
		// Sign-in is started for a result, with SETTING set to JWZT. Robolectric does not deliver
		// one activity's result to another, so the test hands the login's result to setup with
		// receiveResult.
		Intent intent = shadowOf(setup).getNextStartedActivityForResult().intent;
		assertEquals("JWZT", intent.getStringExtra("SETTING"));
		final RingUpActivity login = AccountTest.login(intent, name, "secret");
		waitUntil(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf(setup).receiveResult(intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		// After the result arrives, the label must switch from 未登录 to the newly registered name.
		assertEquals("当前用户：" + name, text(setup, R.id.setup_user));
	}

	@Test
	public void aTipOffIsSentAndListedFirst() throws Exception {
		LatestRevelationsActivity latest = open(LatestRevelationsActivity.class, ListScreensTest.ineed(channels("180")));
		assertEquals("最新爆料", text(latest, R.id.top_title));
		final ListView list = (ListView) latest.findViewById(R.id.content_listview);
		waitUntil(() -> rows(list) > 0);
		latest.findViewById(R.id.top_search).performClick();
		DroksActivity droks = open(DroksActivity.class, started(latest));
		// Before any sign-in in this test, the tip-off entry opens the sign-in screen
		// RingUpActivity.
		assertEquals(RingUpActivity.class.getName(), started(droks).getComponent().getClassName());

		String name = AccountTest.newName();
		AccountTest.register(name, "secret", name + "@mail.example.com");
		// The login is opened with a null intent, unlike the settings test. After it finishes, the
		// intent it started must open EditorBrokeActivity.
		final RingUpActivity login = AccountTest.login(null, name, "secret");
		waitUntil(() -> login.isFinishing());
		EditorBrokeActivity editor = open(EditorBrokeActivity.class, started(login));
		editor.findViewById(R.id.broke_send).performClick();
		// Sending with empty fields is refused at once with 爆料内容不能为空, so toast() is read without
		// waiting.
		assertEquals("爆料内容不能为空", toast());
		((EditText) editor.findViewById(R.id.broke_title)).setText("路灯不亮");
		((EditText) editor.findViewById(R.id.broke_text)).setText("某某路的路灯坏了三天");
		editor.findViewById(R.id.broke_send).performClick();
		waitForToast("爆料成功");
		// A successful send must finish the editor.
		assertTrue(editor.isFinishing());

		droks = open(DroksActivity.class, null);
		// Once signed in, the tip-off entry goes straight to the editor, so the sign-in state
		// outlives the login activity.
		assertEquals(EditorBrokeActivity.class.getName(), started(droks).getComponent().getClassName());
		final LatestRevelationsActivity reopened = open(LatestRevelationsActivity.class, ListScreensTest.ineed(channels("180")));
		final ListView fresh = (ListView) reopened.findViewById(R.id.content_listview);
		// The new tip-off must be the row at position 1, which puts it ahead of the feed's older
		// items.
		waitUntil(() -> rows(fresh) > 0 && "路灯不亮".equals(ListScreensTest.name(fresh, 1)));
	}
}

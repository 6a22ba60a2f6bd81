package com.garvavia.any.fangshan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.data.util.FirstXmlParser;
import com.garvavia.any.fangshan.stubs.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs each test in Robolectric against the stubs server, started in-process on a free loopback
 * port; the app's fixed hosts reach it through the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Shared by every test class in this JVM; 0 means the stubs server has not been started yet.
	 */
	private static int port;

	@BeforeClass
	public static void startStubServer() throws Exception {
		// Only the first class to run starts the server; later classes reuse it and its port.
		if (port == 0) {
			// Port 0 lets the OS choose a free port, which is then read back from the bound
			// address.
			port = StubServer.start(0).getAddress().getPort();
		}
		useProxyPort(port);
	}

	/** Points every HTTP request of the app at the given loopback port. */
	protected static void useProxyPort(int proxyPort) {
		// These are JVM-wide system properties, so they redirect every plain HTTP connection on
		// all threads, including the app's download threads, until reset.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
	}

	protected static int stubPort() {
		return port;
	}

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Points back at the stubs server in case an earlier test left the proxy elsewhere, such
		// as port 1.
		useProxyPort(port);
	}

	/** Lets the main looper run, with the clock moving, until the condition holds (20 s at most). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Deadline in wall-clock time; fail() throws, so the loop never outlives it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			// The sleep gives background threads real time to progress, and idleFor moves the
			// simulated clock by the same 20 ms so delayed messages they post get run.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The channels of one type, read from the stubs server's channel index as MainActivity sorts them. */
	protected static ArrayList<ListTitleBean> channels(String attr) throws Exception {
		ArrayList<ListTitleBean> list = new ArrayList<ListTitleBean>();
		// Reads the local stubs file directly, so this never goes through the network.
		for (ListTitleBean bean : new FirstXmlParser().parserXml("stubs/data/nodeXml/16.xml")) {
			// Compared this way round, a bean without an attr is skipped rather than throwing; an
			// attr no channel has, like "none", gives an empty list.
			if (attr.equals(bean.getAttr())) {
				list.add(bean);
			}
		}
		return list;
	}

	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until a toast with this text has been shown. */
	protected static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Drags the list down from its top, as a user pulls to refresh. */
	protected static void pullDown(ListView list) {
		// All events share one down time; the finger moves from y 10 to y 300, a 290 px drag over
		// 150 ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** Taps the list's "load more" footer. */
	protected static void loadMore(ListView list) {
		View footer = list.findViewById(R.id.xlistview_footer);
		footer.performClick();
	}

	/** Data rows of a list whose adapter may carry header and footer rows. */
	protected static int rows(ListView list) {
		// The adapter count includes header and footer rows: a count of 12 with 1 header and 1
		// footer gives 10. No adapter counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Runs the action while every request goes to a server that does not answer yet; true if the
	 * action returned at once instead of waiting for its download, which is then answered "404"
	 * and shown as a failure toast before this returns.
	 */
	protected static boolean returnsAtOnceWhileTheServerHangs(Runnable action) throws Exception {
		// Only toasts shown after this point count as the failure toast.
		final int toasts = ShadowToast.shownToastCount();
		// The socket is bound and listening, so the app's connection is accepted by the OS, but
		// nothing answers until accept below.
		ServerSocket silent = new ServerSocket(0);
		try {
			useProxyPort(silent.getLocalPort());
			long start = System.currentTimeMillis();
			action.run();
			// An action that blocks for 3 s or more counts as waiting for its download; the socket
			// is then closed without an answer.
			if (System.currentTimeMillis() - start >= 3000) {
				return false;
			}
			// Waits at most 10 s for the app's request, otherwise accept throws.
			silent.setSoTimeout(10000);
			try (Socket request = silent.accept()) {
				InputStream in = request.getInputStream();
				// Keeps the last four bytes in an int and stops at the blank line (CR LF CR LF)
				// ending the request head, or at end of stream.
				for (int last = 0, c; (c = in.read()) != -1 && (last = last << 8 | c) != 0x0d0a0d0a;) {
				}
				// An empty 404 lets the app end its download as a failure.
				request.getOutputStream().write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
			}
			// Returning only after the failure toast means the download has ended before the proxy
			// is reset.
			waitUntil(() -> ShadowToast.shownToastCount() > toasts);
			return true;
		} finally {
			// Runs even when the action or a wait fails, so later tests reach the stubs server
			// again.
			useProxyPort(port);
			silent.close();
		}
	}

	/** Live threads now running a run() of this class or of one of its inner classes. */
	protected static int threadsIn(Class<?> type) {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// The prefix match counts inner and anonymous classes such as Type$1; the break
				// counts each thread once.
				if (frame.getClassName().startsWith(type.getName()) && "run".equals(frame.getMethodName())) {
					n++;
					break;
				}
			}
		}
		return n;
	}
}

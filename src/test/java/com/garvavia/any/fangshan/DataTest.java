/*
 * Checks the download, program-request and parser helpers on their own, with no screen open. The
 * two download helpers report failure through a return code or a boolean, so each test switches
 * the proxy between the stubs server and port 1 to provoke each outcome. The parser checks read
 * the stub files straight from disk, including one file that is cut off mid-element.
 */
package com.garvavia.any.fangshan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.garvavia.any.fangshan.data.bean.ContentBean;
import com.garvavia.any.fangshan.data.bean.DirectoryPlayBean;
import com.garvavia.any.fangshan.data.bean.ListTitleBean;
import com.garvavia.any.fangshan.data.util.ContentParser;
import com.garvavia.any.fangshan.data.util.DirectoryParser;
import com.garvavia.any.fangshan.data.util.DownloadXmlTOLocal;
import com.garvavia.any.fangshan.data.util.FirstXmlParser;
import com.garvavia.any.fangshan.data.util.SendRequestManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class DataTest extends AppTestBase {

	private static final String FEED = "http://m.newsportal.example/xml/affairs_1.xml";

	/**
	 * Expected cache path: external storage, then fangshan/XML1/, then String.hashCode of the full
	 * URL. The hash can be negative, so the file name may begin with "-".
	 */
	private static File cached(String url) {
		return new File(Environment.getExternalStorageDirectory(), "fangshan/XML1/" + url.hashCode() + ".xml");
	}

	@Test
	public void downloadSavesTheFeedUnderTheHashOfItsUrl() throws Exception {
		// A return code of 1 means the download succeeded, and the cached copy must match the stub
		// file byte for byte.
		assertEquals(1, DownloadXmlTOLocal.downloadXml(FEED));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/xml/affairs_1.xml").toPath()), Files.readAllBytes(cached(FEED).toPath()));
	}

	@Test
	public void downloadTellsMissingContentNetworkFailureAndNoStorageApart() throws Exception {
		// Each failure has its own code. A URL the server has no file for gives 2, an unreachable
		// proxy gives 4, and unmounted storage gives 3.
		assertEquals(2, DownloadXmlTOLocal.downloadXml("http://m.newsportal.example/xml/missing.xml"));
		// Nothing listens on loopback port 1, so the connection is refused.
		useProxyPort(1);
		assertEquals(4, DownloadXmlTOLocal.downloadXml(FEED));
		// The proxy is restored first, so the storage state is the only thing that differs in the
		// last case.
		useProxyPort(stubPort());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(3, DownloadXmlTOLocal.downloadXml(FEED));
		assertFalse(cached(FEED).exists());
	}

	@Test
	public void programListLandsInItsFileOnlyWhenTheServerAnswers() throws Exception {
		File program = new File(Environment.getExternalStorageDirectory(), "fangshan/program/programList.xml");
		useProxyPort(1);
		// When the connection fails, the request returns false and creates no file.
		assertFalse(SendRequestManager.sendProgramRequest("http://m.media-host.example:8282"));
		assertFalse(program.exists());
		useProxyPort(stubPort());
		assertTrue(SendRequestManager.sendProgramRequest("http://m.media-host.example:8282"));
		assertTrue(program.length() > 0);
	}

	@Test
	public void parsersReadTheChannelIndexFeedsAndLiveChannels() throws Exception {
		List<ListTitleBean> index = new FirstXmlParser().parserXml("stubs/data/nodeXml/16.xml");
		// The "140" channel has two relative addresses, which page() appends to stubs/data.
		ListTitleBean affairs = channels("140").get(0);
		assertTrue(index.size() > 15);
		assertEquals(2, affairs.getAddress().size());
		assertTrue(affairs.getAddress().get(0).startsWith("/"));
		assertEquals(1, channels("171").get(0).getImageurl().size());

		// Parses the first page of the first "131" channel.
		ContentBean item = ListScreensTest.page(channels("131").get(0), 0).get(0);
		assertTrue(item.getName().length() > 0);
		assertTrue(item.getTime().length() > 0);
		assertTrue(item.getMedia().startsWith("http://"));
		assertTrue(item.getImage().startsWith("http://"));

		DirectoryPlayBean channel = new DirectoryParser().parserXml("stubs/data/manualXml/liveChannel/live.xml").get(0);
		assertTrue(channel.getAndroid_play_wifi().startsWith("http://"));
	}

	@Test
	public void parsersThrowOnABrokenFile() throws Exception {
		File broken = File.createTempFile("broken", ".xml");
		// The document stops inside an element, so every parser must throw.
		Files.write(broken.toPath(), "<items><item><name>半截".getBytes(StandardCharsets.UTF_8));
		String path = broken.getPath();
		try {
			new ContentParser().parserXml(path);
			// fail throws an AssertionError, which the catch of Exception does not catch, so a
			// parser that returns normally still fails the test.
			fail("content");
		} catch (Exception expected) {
		}
		try {
			new FirstXmlParser().parserXml(path);
			fail("index");
		} catch (Exception expected) {
		}
		try {
			new DirectoryParser().parserXml(path);
			fail("channels");
		} catch (Exception expected) {
		}
	}
}

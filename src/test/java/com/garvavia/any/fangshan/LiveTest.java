/*
 * Robolectric tests of the live-broadcast screens: the channel list in LiveActivity, the video
 * player with its TV and radio tabs, and the radio player's play and pause button. Expected
 * channels come from parsing the same live.xml and livefm.xml feeds with DirectoryParser, so each
 * assertion compares what is on screen with the feed the list was built from. Lists are polled
 * with waitUntil before they are used, because they are not full as soon as the activity opens.
 */
package com.garvavia.any.fangshan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvavia.any.fangshan.data.bean.DirectoryPlayBean;
import com.garvavia.any.fangshan.data.util.DirectoryParser;
import com.garvavia.any.fangshan.view.fangshan.LiveActivity;
import com.garvavia.any.fangshan.view.fangshan.VideoPlayerActivity;
import com.garvavia.any.fangshan.view.fangshan.VideoPlayerBroastCast;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

public class LiveTest extends AppTestBase {

	/**
	 * Looks the view up again on every call instead of keeping it, so each wait sees the view that
	 * holds this id at that moment; in the player test it can be null at first, which the callers
	 * check.
	 */
	private static ListView channelList(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.lv_directory_list);
	}

	@Test
	public void liveChannelsOpenTheVideoOrTheRadioPlayer() throws Exception {
		final LiveActivity activity = open(LiveActivity.class, null);
		List<DirectoryPlayBean> channels = new DirectoryParser().parserXml("stubs/data/manualXml/liveChannel/live.xml");
		// Waiting for equal counts ensures that every row exists before row i is clicked.
		waitUntil(() -> channelList(activity).getCount() == channels.size());
		for (int i = 0; i < channels.size(); i++) {
			channelList(activity).performItemClick(null, i, i);
			Intent intent = started(activity);
			// The player depends only on the channel name: a name containing 广播 must start
			// VideoPlayerBroastCast, and any other name must start VideoPlayerActivity.
			Class<?> player = channels.get(i).getName().contains("广播") ? VideoPlayerBroastCast.class : VideoPlayerActivity.class;
			assertEquals(player.getName(), intent.getComponent().getClassName());
			// The player receives the feed's wifi play URL under the extra key path.
			assertEquals(channels.get(i).getAndroid_play_wifi(), intent.getStringExtra("path"));
		}
	}

	@Test
	public void videoPlayerPlaysTheStreamAndSwitchesChannelLists() throws Exception {
		List<DirectoryPlayBean> tv = new DirectoryParser().parserXml("stubs/data/manualXml/liveChannel/live.xml");
		final List<DirectoryPlayBean> radio = new DirectoryParser().parserXml("stubs/data/manualXml/liveChannel/livefm.xml");
		// Builds the path extra that LiveActivity sends, plus a title, so the player opens on the
		// first TV channel without going through the list.
		Intent intent = new Intent().putExtra("path", tv.get(0).getAndroid_play_wifi()).putExtra("title", tv.get(0).getName());
		final VideoPlayerActivity player = open(VideoPlayerActivity.class, intent);
		assertEquals(tv.get(0).getName(), ((TextView) player.findViewById(R.id.top_title)).getText().toString());
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		assertEquals(tv.get(0).getAndroid_play_wifi(), shadowOf(video).getVideoURIString());
		// START is the state the shadow records once start() has been called on the VideoView
		// during creation.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		waitUntil(() -> channelList(player) != null && channelList(player).getCount() == tv.size());
		player.findViewById(R.id.tab_broadcast).performClick();
		// Matching counts alone would pass if both feeds had the same size, so the first row's
		// name must also match the radio feed.
		waitUntil(() -> channelList(player) != null && channelList(player).getCount() == radio.size()
				&& radio.get(0).getName().equals(((DirectoryPlayBean) channelList(player).getItemAtPosition(0)).getName()));
		channelList(player).performItemClick(null, 0, 0);
		assertEquals(radio.get(0).getAndroid_play_wifi(), started(player).getStringExtra("path"));
	}

	@Test
	public void radioPlayerPlaysAndPauses() throws Exception {
		String path = "http://m.media.example/live/fm1.mp3";
		// Registers a duration of 60000 ms and a preparation delay of 0 for this URL, so the
		// shadow MediaPlayer has media info when the activity sets this data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoPlayerBroastCast activity = open(VideoPlayerBroastCast.class, new Intent().putExtra("path", path).putExtra("title", "房山广播"));
		final TextView state = (TextView) activity.findViewById(R.id.broadcast_state);
		waitUntil(() -> "正在播放".equals(state.getText().toString()));
		Button play = (Button) activity.findViewById(R.id.broadcast_play);
		// The button shows the action it would take next: 暂停 while playing, and after one click
		// 播放, with the state label reading 已暂停.
		assertEquals("暂停", play.getText().toString());
		play.performClick();
		assertEquals("播放", play.getText().toString());
		assertEquals("已暂停", state.getText().toString());
	}
}

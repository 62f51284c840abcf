package com.talnenor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import com.talnenor.quran.stubs.TrackServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Audio74741 as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74741Test {

	private final ScreenHost host = new ScreenHost();

	@Test
	public void listsPlaysAndShowsStreamInfo() throws Exception {
		TrackServer.start();
		Audio74741 screen = host.start(Audio74741.class);
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		host.settle();
		AudioService service = (AudioService) host.service(AudioService.class);
		assertTrue(service.isPlaying());
		assertEquals("Recitation 74741", service.getNowPlayingText());
		RoboMenuItem info = new RoboMenuItem(2);
		info.setGroupId(6);
		screen.onContextItemSelected(info);
		for (int i = 0; i < 50 && !screen.showingTrackInfo; i++) {
			Thread.sleep(100);
			host.settle();
		}
		assertTrue(screen.trackInfoShoutcast, screen.trackInfoShoutcast.contains("Bitrate: 64 kbps"));
	}
}

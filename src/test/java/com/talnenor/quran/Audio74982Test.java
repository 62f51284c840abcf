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

/** Audio74982 as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74982Test {

	private final ScreenHost host = new ScreenHost();

	@Test
	public void listsDownloadsAndPlaysFromTheCacheAndShowsRemoteTrackInfo() throws Exception {
		TrackServer.start();
		Audio74982 screen = host.start(Audio74982.class);
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());
		RoboMenuItem download = new RoboMenuItem(1);
		download.setGroupId(11);
		screen.onContextItemSelected(download);
		AudioService service = (AudioService) host.service(AudioService.class);
		for (int i = 0; i < 50 && !service.isPlaying(); i++) {
			Thread.sleep(100);
			host.settle();
		}
		assertTrue(service.isPlaying());
		assertEquals(1, service.getPlaylist().getCurrentIndex());
		RoboMenuItem info = new RoboMenuItem(1);
		info.setGroupId(6);
		screen.onContextItemSelected(info);
		for (int i = 0; i < 50 && !screen.showingTrackInfo; i++) {
			Thread.sleep(100);
			host.settle();
		}
		assertTrue(screen.showingTrackInfo);
		assertEquals("A recitation to download.", screen.trackInfoDescription);
	}
}

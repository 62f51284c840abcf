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

/** Audio74970 as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74970Test {

	private final ScreenHost host = new ScreenHost();

	@Test
	public void listsPlaysAndShowsTrackInfoOfItsAsset() throws Exception {
		TrackServer.start();
		Audio74970 screen = host.start(Audio74970.class);
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		host.settle();
		assertTrue(((AudioService) host.service(AudioService.class)).isPlaying());
		RoboMenuItem info = new RoboMenuItem(0);
		info.setGroupId(6);
		screen.onContextItemSelected(info);
		for (int i = 0; i < 50 && !screen.showingTrackInfo; i++) {
			Thread.sleep(100);
			host.settle();
		}
		assertTrue(screen.showingTrackInfo);
		assertEquals("Recitation 74970", screen.infoTitle);
	}
}

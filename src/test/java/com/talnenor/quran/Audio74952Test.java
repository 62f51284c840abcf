package com.talnenor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import com.talnenor.quran.stubs.TrackServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Audio74952 as the start runs it. */
@RunWith(RobolectricTestRunner.class)
public class Audio74952Test {

	private final ScreenHost host = new ScreenHost();

	private void contextItem(Audio74952 screen, int group, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		host.settle();
	}

	@Test
	public void opensExpandsAndListsItsTracks() {
		Audio74952 screen = host.start(Audio74952.class);
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Surah 74952", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
		assertTrue(screen.getFileStreamPath("Audio74952_playlist.json").exists());
	}

	@Test
	public void aRowPlaysAndTheControlsFollowTheService() {
		Audio74952 screen = host.start(Audio74952.class);
		shadowOf(screen.getListView()).performItemClick(0);
		host.settle();
		AudioService service = (AudioService) host.service(AudioService.class);
		assertTrue(service.isPlaying());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		screen.findViewById(R.id.pause).performClick();
		host.settle();
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		screen.findViewById(R.id.next).performClick();
		host.settle();
		assertEquals(1, service.getPlaylist().getCurrentIndex());
	}

	@Test
	public void downloadAndPlayCachesTheTrackThenPlaysItFromTheCache() throws Exception {
		TrackServer.start();
		Audio74952 screen = host.start(Audio74952.class);
		contextItem(screen, 11, 1);
		for (int i = 0; i < 50 && !((AudioService) host.service(AudioService.class)).isPlaying(); i++) {
			Thread.sleep(100);
			host.settle();
		}
		AudioCacheService cache = (AudioCacheService) host.service(AudioCacheService.class);
		String uri = "http://localhost:8765/tracks/surah_74952.wav";
		assertTrue(cache.isCached(uri));
		assertTrue(new File(cache.getItemPath(uri)).length() > 0);
		AudioService service = (AudioService) host.service(AudioService.class);
		assertTrue(service.isPlaying());
		assertFalse(service.isStreaming());
		contextItem(screen, 19, 1);
		for (int i = 0; i < 50 && cache.isCached(uri); i++) {
			Thread.sleep(100);
			host.settle();
		}
		assertFalse(new File(cache.getItemPath(uri)).exists());
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsServersListeners() throws Exception {
		TrackServer.start();
		Audio74952 screen = host.start(Audio74952.class);
		contextItem(screen, 6, 2);
		for (int i = 0; i < 50 && !screen.showingTrackInfo; i++) {
			Thread.sleep(100);
			host.settle();
		}
		assertTrue(screen.showingTrackInfo);
		assertTrue(screen.trackInfoShoutcast, screen.trackInfoShoutcast.contains("Maximum listeners: 32"));
		assertTrue(screen.trackInfoShoutcast.startsWith("Online"));
	}

	@Test
	public void setsANotificationSoundAndRefusesALiveStream() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Audio74952 screen = host.start(Audio74952.class);
		contextItem(screen, 2, 0);
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION);
		try (Cursor c = screen.getContentResolver().query(sound, new String[] { MediaStore.MediaColumns.DISPLAY_NAME }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("recitation_74952.wav", c.getString(0));
		}
		contextItem(screen, 3, 2);
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
	}
}

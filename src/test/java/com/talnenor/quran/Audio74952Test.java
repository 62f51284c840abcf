/*
 * Runs the ScreenJobs tests on Audio74952 and adds tests driven through its context-menu items.
 * The first drives a download-play-reset-delete cycle against the local track server. Others cover
 * track info for a live stream, setting each default sound type and its refusals, and a player
 * error.
 */
package com.talnenor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.talnenor.quran.stubs.TrackServer;
import java.io.File;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Audio74952 as the start runs it: its screen jobs, and through it the cache, track-info, ringtone and player-error jobs. */
@RunWith(RobolectricTestRunner.class)
public class Audio74952Test extends ScreenJobs {

	/**
	 * The remote track that the cache and player tests act on.
	 */
	private static final String TRACK = "http://localhost:8765/tracks/surah_74952.wav";

	@Override
	Class<? extends Activity> screenClass() {
		return Audio74952.class;
	}

	@Test
	public void downloadPlayFromCacheResetProgressAndDelete() throws Exception {
		TrackServer.start();
		start();
		// This context action is expected to leave the track both cached with a non-empty file and
		// playing from that file rather than streaming.
		contextItem(11, 1);
		waitFor(() -> service().isPlaying());
		AudioCacheService cache = (AudioCacheService) host.service(AudioCacheService.class);
		assertTrue(cache.isCached(TRACK));
		assertTrue(new File(cache.getItemPath(TRACK)).length() > 0);
		assertTrue(service().isPlaying());
		assertFalse(service().isStreaming());
		// A saved position of 42000 ms is set, so the next action can be seen resetting it to 0.
		cache.setItemProgress(TRACK, 42000);
		contextItem(18, 1);
		assertEquals(0, cache.getItem(TRACK).progress);
		// Deletion is observed by waiting until the cache no longer lists the track and then
		// checking that its file is gone.
		contextItem(19, 1);
		waitFor(() -> !cache.isCached(TRACK));
		assertFalse(new File(cache.getItemPath(TRACK)).exists());
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsServersListeners() throws Exception {
		TrackServer.start();
		start();
		Audio74952 screen = (Audio74952) this.screen;
		contextItem(6, 2);
		waitFor(() -> screen.showingTrackInfo);
		// The message argument prints the whole text when the check fails.
		assertTrue(screen.trackInfoShoutcast, screen.trackInfoShoutcast.contains("Maximum listeners: 32"));
		assertTrue(screen.trackInfoShoutcast.startsWith("Online"));
		// A 7.html that could not be had is not fetched again; the dialog opens without stream data.
		screen.showingTrackInfo = false;
		screen.lastBad7Html = "http://localhost:8765/live";
		contextItem(6, 2);
		waitFor(() -> screen.showingTrackInfo);
		assertEquals("", screen.trackInfoShoutcast);
	}

	@Test
	public void setsRingtoneNotificationAndAlarmAndRefusesWhatItCannotSet() {
		// External storage is mounted and the phone type set to GSM before any sound is set, so
		// none of the refusals below fire in the loop.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		shadowOf((TelephonyManager) screen.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		// Each pair is a context-menu group and the RingtoneManager type it should set; groups 1,
		// 2 and 3 are checked in turn.
		for (int[] groupAndType : new int[][] { { 1, RingtoneManager.TYPE_RINGTONE }, { 2, RingtoneManager.TYPE_NOTIFICATION }, { 3, RingtoneManager.TYPE_ALARM } }) {
			contextItem(groupAndType[0], 0);
			Uri sound = RingtoneManager.getActualDefaultRingtoneUri(screen, groupAndType[1]);
			// The default URI must point at a MediaStore row whose display name is the track's
			// last path segment, as SetRingtoneService derives it.
			try (Cursor c = screen.getContentResolver().query(sound, new String[] { MediaStore.MediaColumns.DISPLAY_NAME }, null, null, null)) {
				assertTrue(c.moveToFirst());
				assertEquals("recitation_74952.wav", c.getString(0));
			}
		}
		// The refusal checks run in order, each changing one condition: a live stream as alarm,
		// then no phone, then removed storage.
		contextItem(3, 2);
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
		shadowOf((TelephonyManager) screen.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		contextItem(1, 0);
		assertEquals("This device has no phone: unable to set a ringtone.", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextItem(2, 0);
		assertEquals("No external storage: unable to set the notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlayerErrorReachesTheScreenAsABroadcast() {
		// The media player is made to fail on the track's data source before the screen starts.
		ShadowMediaPlayer.addException(DataSource.toDataSource(TRACK), new IOException("unreachable"));
		start();
		contextItem(14, 1);
		// The failure must stop the player and show the exception's message in the track title.
		assertEquals(PlayerState.Stopped, service().getState());
		assertTrue(((TextView) screen.findViewById(R.id.track_title)).getText().toString().contains("unreachable"));
	}
}

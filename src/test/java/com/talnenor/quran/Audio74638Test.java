/*
 * Runs the ScreenJobs tests on Audio74638 and checks that a queued download starts once the cache
 * is told its list has loaded while Wi-Fi is connected.
 */
package com.talnenor.quran;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.talnenor.quran.stubs.TrackServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Audio74638 as the start runs it, and its cache sync. */
@RunWith(RobolectricTestRunner.class)
public class Audio74638Test extends ScreenJobs {
	@Override
	Class<? extends Activity> screenClass() {
		return Audio74638.class;
	}

	@Test
	public void aQueuedDownloadStartsOnWifi() throws Exception {
		// The server is started before the screen so the local track URL can be fetched.
		TrackServer.start();
		// The connected Wi-Fi network is installed before start(), so the screen and the cache see
		// it from the beginning.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		start();
		String track = "http://localhost:8765/tracks/surah_74638.wav";
		AudioCacheService cache = (AudioCacheService) host.service(AudioCacheService.class);
		// Marking the track QUEUED and then sending the LOADED broadcast is what should trigger
		// the download.
		cache.setItemStatus(track, CacheState.QUEUED);
		screen.sendBroadcast(new Intent("com.talnenor.quran.AudioCache.broadcast.LOADED").addCategory(Intent.CATEGORY_DEFAULT));
		// Polls until the cache reports the track; the assertion after it is what reports a
		// failure.
		waitFor(() -> cache.isCached(track));
		assertTrue(cache.isCached(track));
	}
}

/*
 * Robolectric tests that build AudioService, AudioCacheService and FileDownloader, drive them by
 * intents or by direct calls, and then check their state and the broadcasts they sent. Broadcasts
 * pile up for the whole test, so lastAction reads only the newest one with a given prefix. The
 * tests that download need TrackServer listening on 8765. The last test checks the parsing of the
 * listener page and the time formatting, without any service.
 */
package com.talnenor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import com.talnenor.quran.stubs.TrackServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules AudioService and AudioCacheService rest on, driven by their intents. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private final ScreenHost host = new ScreenHost();
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Scans newest first, so an older broadcast with the same prefix is ignored. It returns null
	 * when nothing with the prefix has been sent.
	 */
	private String lastAction(String prefix) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--)
			if (sent.get(i).getAction().startsWith(prefix))
				return sent.get(i).getAction();
		return null;
	}

	@Test
	public void playerStateRules() {
		AudioService service = (AudioService) host.service(AudioService.class);
		service.setPlaylist(new PlaylistBuilder("Audio74100/playlist_501874_503402_74100", "").setTracks(app, R.array.Audio74100_track_files,
				R.array.Audio74100_track_titles, R.array.Audio74100_track_descriptions, R.array.Audio74100_track_types).build());
		// A pause before anything has played leaves the state at Stopped rather than Paused.
		app.startService(new Intent(service.getPauseAction(), null, app, AudioService.class));
		host.settle();
		assertEquals(PlayerState.Stopped, service.getState());

		app.startService(new Intent(service.getPlayAction(), null, app, AudioService.class).putExtra("com.talnenor.quran.extra.TRACK_INDEX", 0));
		host.settle();
		assertTrue(service.isPlaying());
		assertEquals("Recitation 74100", service.getNowPlayingText());
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		// Completion is triggered by hand with the service's own player. With ONE_TRACK set, the
		// index stays 0 and the same track plays again.
		service.onCompletion(shadowPlayer(service));
		host.settle();
		assertEquals(0, service.getPlaylist().getCurrentIndex());
		service.setRepeatMode(RepeatMode.OFF);
		// With repeat off, finishing at index 2 ends playback, and the now-playing text becomes
		// empty.
		service.getPlaylist().setCurrentIndex(2);
		service.onCompletion(shadowPlayer(service));
		host.settle();
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("", service.getNowPlayingText());
	}

	/**
	 * Reads the private field player; a missing field surfaces as an AssertionError.
	 */
	private static android.media.MediaPlayer shadowPlayer(AudioService service) {
		try {
			java.lang.reflect.Field f = AudioService.class.getDeclaredField("player");
			f.setAccessible(true);
			return (android.media.MediaPlayer) f.get(service);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void cacheRefusesHtmlAndDownloadsWithoutConnection() throws Exception {
		TrackServer.start();
		AudioCacheService cache = (AudioCacheService) host.service(AudioCacheService.class);
		String page = "http://localhost:8765/page.html";
		// Accepting the request returns true even though the page is HTML; the refusal only shows
		// afterwards as an ERROR broadcast and the ERROR item state.
		assertTrue(cache.startDownload(page, false, false));
		host.settle();
		assertEquals("com.talnenor.quran.AudioCache.broadcast.ERROR", lastAction("com.talnenor.quran.AudioCache.broadcast."));
		assertEquals(CacheState.ERROR, cache.getItemStatus(page));
		assertFalse(cache.isCached(page));

		String track = "http://localhost:8765/tracks/surah_74100.wav";
		assertTrue(cache.startDownload(track, false, false));
		host.settle();
		assertTrue(cache.isCached(track));
		// Asking again for a cached URL, with the third argument true, is still accepted and
		// answered with ALREADY_IN_CACHE.
		assertTrue(cache.startDownload(track, false, true));
		assertEquals("com.talnenor.quran.AudioCache.broadcast.ALREADY_IN_CACHE", lastAction("com.talnenor.quran.AudioCache.broadcast."));

		// With no active network, startDownload returns false at once.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(cache.startDownload("http://localhost:8765/tracks/surah_74082.wav", false, false));
	}

	@Test
	public void aCancelStopsARunningDownloadAndLeavesNoFile() throws Exception {
		TrackServer.start();
		// FileDownloader downloads off the test thread, so this test waits with real sleeps rather
		// than settle(); the start ids 1 and 2 are passed by hand.
		FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
		java.io.File target = new java.io.File(app.getCacheDir(), "live.wav");
		String live = "http://localhost:8765/live";
		downloader.onStartCommand(new Intent(app, FileDownloader.class).putExtra("com.talnenor.quran.extra.FROM_URI", live)
				.putExtra("com.talnenor.quran.extra.TO_PATH", target.getPath()).putExtra("com.talnenor.quran.extra.ACCEPT_HEADER", "audio/*"), 0, 1);
		for (int i = 0; i < 50 && lastAction("com.talnenor.quran.FileDownloader.broadcast.") == null; i++)
			Thread.sleep(100);
		assertEquals("com.talnenor.quran.FileDownloader.broadcast.DOWNLOADING", lastAction("com.talnenor.quran.FileDownloader.broadcast."));
		downloader.onStartCommand(new Intent("com.talnenor.quran.FileDownloader.action.CANCEL", null, app, FileDownloader.class)
				.putExtra("com.talnenor.quran.extra.FROM_URI", live), 0, 2);
		// /live streams for up to a minute, so a CANCELLED broadcast within about five seconds
		// shows that the cancel cut the transfer short.
		for (int i = 0; i < 50 && lastAction("com.talnenor.quran.FileDownloader.broadcast.").endsWith("DOWNLOADING"); i++)
			Thread.sleep(100);
		assertEquals("com.talnenor.quran.FileDownloader.broadcast.CANCELLED", lastAction("com.talnenor.quran.FileDownloader.broadcast."));
		assertFalse(target.exists());
	}

	@Test
	public void switchingCacheFilesSavesTheOldAndLoadsTheNew() {
		AudioCacheService cache = (AudioCacheService) host.service(AudioCacheService.class);
		cache.switchCache("Audio74100_cache.dat");
		host.settle();
		// Progress 42 is stored for "a" under Audio74100_cache.dat. The other file knows no "a"
		// and gives 0, and switching back restores 42. This shows that switchCache saves the old
		// file before loading the new one.
		cache.setItemProgress("a", 42);
		cache.switchCache("Audio74952_cache.dat");
		host.settle();
		assertEquals(0, cache.getItem("a").progress);
		cache.switchCache("Audio74100_cache.dat");
		host.settle();
		assertEquals(42, cache.getItem("a").progress);
	}

	@Test
	public void sevenHtmlParses() {
		// The fields are current 3, status 1, peak 9, maximum 32, unique 2 and bitrate 64.
		// Everything after the sixth comma is the title, so "Surah, with comma" keeps its comma.
		StreamMetadata m = StreamMetadata.parse7Html("<html><body>3,1,9,32,2,64,Surah, with comma</body></html>");
		assertEquals(3, m.getCurrentListeners());
		assertEquals(9, m.getPeakListeners());
		assertEquals(64, m.getBitrate());
		assertEquals("Surah, with comma", m.getSongTitle());
		// The first input has too few fields, and the second has a non-numeric bitrate; both must
		// raise IllegalArgumentException.
		for (String bad : new String[] { "<html><body>Not found</body></html>", "1,2,3,4,5,x,t" }) {
			try {
				StreamMetadata.parse7Html(bad);
				throw new AssertionError(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		// A negative time gives 0:00 and 65000 ms gives 1:05. The hour part appears only from an
		// hour up, so 3661000 ms gives 1:01:01.
		assertEquals("0:00", TimeFormatter.format(-1));
		assertEquals("1:05", TimeFormatter.format(65000));
		assertEquals("1:01:01", TimeFormatter.format(3661000));
	}
}

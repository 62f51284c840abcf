/*
 * Drives each AudioNNNNN_PlaylistManager IntentService directly with EXPAND, SAVE, LOAD and CANCEL
 * intents. The tests check outcomes through the STATUS value in the manager's preferences and
 * through the last broadcast sent. It also walks a Playlist through next, previous, repeat and
 * shuffle.
 */
package com.talnenor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The playlist managers, each driven by its intents as the screens send them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {

	/**
	 * Prefix shared by every extra key the managers read and write.
	 */
	private static final String EXTRA = "com.talnenor.quran.PlaylistManager.extra.";
	/**
	 * Screen numbers whose managers all follow the same class and action naming.
	 */
	private static final String[] MANAGERS = { "74100", "74535", "74633", "74638", "74741", "74767", "74952", "74970", "74982" };

	private final Application app = RuntimeEnvironment.getApplication();

	private Class<? extends IntentService> manager(String n) throws Exception {
		// The manager is found by name, so a screen number without a matching class fails with
		// ClassNotFoundException.
		return Class.forName("com.talnenor.quran.Audio" + n + "_PlaylistManager").asSubclass(IntentService.class);
	}

	private Intent intent(String n, String action) {
		return new Intent("com.talnenor.quran.Audio" + n + ".PlaylistManager.action." + action);
	}

	private void handle(String n, Intent intent) throws Exception {
		// Runs onHandleIntent synchronously on the test thread for one intent.
		Robolectric.buildIntentService(manager(n), intent).create().handleIntent();
	}

	private Playlist shell(String n) {
		// An empty playlist that only carries settings, whose owner must survive expansion.
		return new PlaylistBuilder(app).setId("Audio" + n + "/playlist_501874_503402_" + n).setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setOwner("owner").build();
	}

	private void setCurrent(String n, Playlist p) throws Exception {
		// The current playlist is static state on the manager class, reached by reflection with a
		// null receiver, so each test sets or clears it before use.
		manager(n).getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, p);
	}

	private Playlist current(String n) throws Exception {
		return (Playlist) manager(n).getDeclaredMethod("getCurrentPlaylist").invoke(null);
	}

	private Intent expand(String n, String filename) {
		// Every manager is given Audio74100's arrays, so each expansion yields the same three
		// tracks, the third being a live stream.
		return intent(n, "EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audio74100_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio74100_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio74100_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio74100_track_types)
				.putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws when nothing has been broadcast yet, since the index would be -1.
		return sent.get(sent.size() - 1);
	}

	private String status(String n) {
		// Each manager keeps its own preferences file, named after its screen, holding the last
		// STATUS.
		return app.getSharedPreferences("com.talnenor.quran.Audio" + n + ".PlaylistManager", 0).getString("STATUS", null);
	}

	@Test
	public void everyManagerExpandsSavesAndLoadsItsPlaylist() throws Exception {
		for (String n : MANAGERS) {
			setCurrent(n, shell(n));
			handle(n, expand(n, "Audio" + n + "_playlist.json"));
			assertEquals(n, "SAVED", status(n));
			assertTrue(n, app.getFileStreamPath("Audio" + n + "_playlist.json").exists());
			Playlist expanded = current(n);
			assertEquals(n, 3, expanded.size());
			assertEquals(n, "owner", expanded.getOwner());
			assertTrue(expanded.getItem(2).getTrackType().isLiveStream());

			// Clearing the current playlist before LOAD proves that the equal playlist came back
			// from the saved file.
			setCurrent(n, null);
			handle(n, intent(n, "LOAD").putExtra(EXTRA + "FILENAME", "Audio" + n + "_playlist.json"));
			assertEquals(n, "com.talnenor.quran.Audio" + n + ".PlaylistManager.broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
			assertEquals(n, expanded, current(n));
			// A load within the default age reads FRESH, while the save above reads SAVED.
			assertEquals(n, "FRESH", status(n));
		}
	}

	@Test
	public void loadReportsStaleMissingAndCancelled() throws Exception {
		setCurrent("74100", shell("74100"));
		handle("74100", expand("74100", "p.json"));
		// Sleeping 5 ms makes the file older than the 1 ms MAX_AGE_MILLISECS, so the load reports
		// STALE.
		Thread.sleep(5);
		handle("74100", intent("74100", "LOAD").putExtra(EXTRA + "FILENAME", "p.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
		assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

		handle("74100", intent("74100", "LOAD").putExtra(EXTRA + "FILENAME", "none.json"));
		assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

		// A lone "{" cannot be parsed, so the load ends as ERROR_LOADING rather than NOT_FOUND.
		app.openFileOutput("bad.json", 0).write("{".getBytes());
		handle("74100", intent("74100", "LOAD").putExtra(EXTRA + "FILENAME", "bad.json"));
		assertEquals("ERROR_LOADING", status("74100"));

		// 74982 never saved p.json, yet the status reads CANCELLED_LOADING, so the cancel decides
		// the outcome before the file is looked for.
		handleAfterCancel("74982", intent("74982", "LOAD").putExtra(EXTRA + "FILENAME", "p.json"));
		assertEquals("CANCELLED_LOADING", status("74982"));
	}

	/** Hands the intent to a manager that was sent CANCEL before it, as the intent waits in its queue. */
	private void handleAfterCancel(String n, Intent intent) throws Exception {
		// Built with no intent and not run, so CANCEL reaches onStartCommand without anything
		// being handled yet.
		IntentService service = Robolectric.buildIntentService(manager(n), null).create().get();
		service.onStartCommand(intent(n, "CANCEL"), 0, 1);
		// onHandleIntent is protected, so reflection hands the queued intent over directly after
		// the cancel.
		java.lang.reflect.Method onHandle = manager(n).getDeclaredMethod("onHandleIntent", Intent.class);
		onHandle.setAccessible(true);
		onHandle.invoke(service, intent);
	}

	@Test
	public void anExpandQueuedBehindACancelIsReportedCancelledOnce() throws Exception {
		for (String n : MANAGERS) {
			setCurrent(n, shell(n));
			// Counts broadcasts before the call, so the check after it shows exactly one was sent.
			int sent = shadowOf(app).getBroadcastIntents().size();
			handleAfterCancel(n, expand(n, "c.json"));
			assertEquals(n, "CANCELLED_EXPANDING", status(n));
			assertEquals(n, sent + 1, shadowOf(app).getBroadcastIntents().size());
		}
	}

	@Test
	public void expandWithoutPlaylistAndSaveWithoutFileNameFail() throws Exception {
		// With no current playlist, EXPAND fails and broadcasts the ERROR action.
		setCurrent("74741", null);
		handle("74741", expand("74741", "x.json"));
		assertEquals("ERROR_EXPANDING", status("74741"));
		assertEquals("com.talnenor.quran.Audio74741.PlaylistManager.broadcast.ERROR", lastBroadcast().getAction());

		setCurrent("74952", shell("74952"));
		handle("74952", intent("74952", "SAVE"));
		assertEquals("ERROR_SAVING", status("74952"));
		// A SAVE sent without FILENAME reports ERROR_SAVING and its broadcast carries no file
		// name.
		assertNull(lastBroadcast().getStringExtra(EXTRA + "FILENAME"));
	}

	@Test
	public void nextAndPreviousFollowRepeatAndShuffle() {
		Playlist p = new PlaylistBuilder("id", "t").setTracks(new String[] { "a", "b", "c" }, new String[] { "", "", "" },
				new String[] { "", "", "" }, new String[] { "ASSET", "FILE", "STREAM" }).build();
		assertNotNull(p);
		// The first manual advance lands on index 0.
		assertTrue(p.advance(AdvanceReason.MANUAL));
		assertEquals(0, p.getCurrentIndex());
		p.setCurrentIndex(2);
		// A manual advance at the last index stays at 2 and still returns true.
		assertTrue(p.advance(AdvanceReason.MANUAL));
		assertEquals(2, p.getCurrentIndex());
		// A completed track at the end with repeat off returns false and resets the index to -1.
		assertTrue(!p.advance(AdvanceReason.COMPLETED));
		assertEquals(-1, p.getCurrentIndex());
		p.setCurrentIndex(1);
		p.setRepeatMode(RepeatMode.ONE_TRACK);
		p.advance(AdvanceReason.COMPLETED);
		assertEquals(1, p.getCurrentIndex());
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		p.setCurrentIndex(2);
		// With ALL_TRACKS, completing index 2 wraps to 0, and previous from 0 wraps back to 2.
		p.advance(AdvanceReason.COMPLETED);
		assertEquals(0, p.getCurrentIndex());
		p.previous();
		assertEquals(2, p.getCurrentIndex());

		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		p.shuffle();
		p.setCurrentIndex(-1);
		boolean[] seen = new boolean[3];
		// From -1, three manual advances in shuffle mode must visit each index once.
		for (int i = 0; i < 3; i++) {
			p.advance(AdvanceReason.MANUAL);
			seen[p.getCurrentIndex()] = true;
		}
		assertTrue(seen[0] && seen[1] && seen[2]);
	}
}

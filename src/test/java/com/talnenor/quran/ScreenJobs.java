/*
 * An abstract JUnit base for playlist activities: a subclass supplies screenClass() and inherits
 * every test, each of which starts that activity through ScreenHost and acts on it. It acts
 * through views, menu ids or context items and reads the services and broadcasts afterwards. Every
 * action helper calls host.settle() before returning, so that work the screen and services posted
 * has run before the assertions read state. The helpers share the host and the screen field. The
 * screen field is only valid after start(), and it must be re-read from host.controller after a
 * recreation.
 */
package com.talnenor.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.ActionProviderWrapper;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.android.internal.view.menu.MenuBuilder;
import com.talnenor.quran.stubs.TrackServer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs every playlist screen does, each from the screen started as the README's start runs it. */
abstract class ScreenJobs {

	/**
	 * One host per test instance; it holds the controller that the tests pause, destroy and
	 * recreate, and the services they query.
	 */
	final ScreenHost host = new ScreenHost();
	Activity screen;

	abstract Class<? extends Activity> screenClass();

	/**
	 * Drops the first five characters of the class's simple name; for example, Audio74952 gives
	 * "74952". It throws if the name is shorter than five characters, and it does not check that
	 * the prefix really is "Audio".
	 */
	String number() {
		return screenClass().getSimpleName().substring("Audio".length());
	}

	AudioService service() {
		return (AudioService) host.service(AudioService.class);
	}

	void start() {
		screen = host.start(screenClass());
	}

	void click(int id) {
		screen.findViewById(id).performClick();
		host.settle();
	}

	void option(int id) {
		shadowOf(screen).clickMenuItem(id);
		host.settle();
	}

	/**
	 * The item's id carries the row position and its group id carries the action. Calling
	 * onContextItemSelected directly skips showing any menu, so contextItem(4, 1) runs group 4 on
	 * row 1.
	 */
	void contextItem(int group, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		host.settle();
	}

	/**
	 * Polls up to 50 times with 100 ms sleeps, about five seconds, settling the looper each time.
	 * On timeout it returns quietly, so the caller's next assertion is what fails.
	 */
	void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			host.settle();
		}
	}

	/**
	 * Counts every broadcast sent since the test began, not only those from the latest action.
	 * Counts therefore add up across restarts inside one test.
	 */
	int broadcasts(String suffix) {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (i.getAction().endsWith(suffix))
				n++;
		return n;
	}

	@Test
	public void opensListsAndLoadsItsSavedPlaylistOnTheNextStart() {
		start();
		assertEquals(3, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		assertTrue(screen.getFileStreamPath("Audio" + number() + "_playlist.json").exists());
		// The first start builds the playlist and saves it, so no load is broadcast yet. After the
		// destroy, the second start reads the saved file and sends the first load broadcast.
		assertEquals(0, broadcasts(".PlaylistManager.broadcast.PLAYLIST_LOADED"));
		host.controller.pause().stop().destroy();
		start();
		assertEquals(1, broadcasts(".PlaylistManager.broadcast.PLAYLIST_LOADED"));
		assertEquals(3, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void aRowPlaysAndTheControlsFollowTheService() {
		start();
		shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(0);
		host.settle();
		assertTrue(service().isPlaying());
		assertEquals("Recitation " + number(), ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		assertEquals("1:00", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
		click(R.id.pause);
		assertEquals(PlayerState.Paused, service().getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		// While the service is paused, the elapsed time blinks. After 600 ms of idle main-looper
		// time, its visibility must differ from the value read here.
		int shown = screen.findViewById(R.id.time_current).getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(shown != screen.findViewById(R.id.time_current).getVisibility());
		click(R.id.next);
		assertEquals(1, service().getPlaylist().getCurrentIndex());
		click(R.id.prev);
		assertEquals(0, service().getPlaylist().getCurrentIndex());
		option(R.id.stop);
		assertEquals(PlayerState.Stopped, service().getState());
	}

	@Test
	public void shuffleAndRepeatAreKeptAndTheServiceFollows() {
		start();
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = screen.getSharedPreferences("com.talnenor.quran.AudioActivity", 0);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		option(R.id.repeat_mode_all);
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(0);
		host.settle();
		assertEquals(RepeatMode.ALL_TRACKS, service().getRepeatMode());
		assertEquals(PlaylistMode.SHUFFLE, service().getPlaylistMode());
	}

	@Test
	public void optionsMenuRefreshesSharesAndGoesHome() {
		start();
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(((ActionProviderWrapper) menu.findItem(R.id.share).getActionProvider()).unwrap() instanceof ShareActionProvider);
		assertNotNull(menu.findItem(R.id.about));
		option(R.id.refresh);
		// The count covers the whole test, including anything start() sent, not only the refresh.
		assertEquals(2, broadcasts(".PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
		option(R.id.about);
		assertEquals(screen.getString(R.string.about_text), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		option(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		option(android.R.id.home);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void contextMenuSharesAndShowsTrackInfoAcrossARotation() throws Exception {
		TrackServer.start();
		start();
		contextItem(4, 1);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Surah " + number()));
		contextItem(6, 0);
		// The info dialog appears asynchronously, so the test polls until it is showing and holds
		// its title view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Recitation " + number(), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		// Robolectric keeps no managed dialogs across a recreation, so the screen's own saved state is checked.
		host.controller.recreate();
		screen = host.controller.get();
		host.settle();
		// Walks up from the concrete class until a class declares showingTrackInfo. If no class
		// declares it, getSuperclass reaches null and the loop throws.
		Class<?> type = screenClass();
		while (!Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals("showingTrackInfo")))
			type = type.getSuperclass();
		Field showing = type.getDeclaredField("showingTrackInfo");
		showing.setAccessible(true);
		assertTrue(showing.getBoolean(screen));
	}
}

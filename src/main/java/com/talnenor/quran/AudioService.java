/*
 * Drives one MediaPlayer from start commands and from methods that bound screens call, keeping
 * state, currentItem and the prepared flag in step with it. play resets the player and prepares it
 * asynchronously. onPrepared starts playback, onCompletion moves on, and onError stops through
 * fail. setState copies every state to the playlist and broadcasts it.
 */
package com.talnenor.quran;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import java.io.File;
import java.io.IOException;

/**
 * Plays the playlist a screen hands it through MediaPlayer: asset tracks from the app's assets,
 * remote files from their cached copy once there is one and from their URL otherwise, live
 * streams from their URL. It moves through the playlist on completion, next and previous as the
 * playlist's modes say, and broadcasts every change of state, position, track and now-playing text.
 */
public class AudioService extends Service
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String ACTION = "com.talnenor.quran.audio.action.";
	private static final String BROADCAST = "com.talnenor.quran.broadcast.";
	private static final String EXTRA = "com.talnenor.quran.extra.";

	private MediaPlayer player;
	private volatile Playlist playlist;
	private volatile AudioItem currentItem;
	private volatile PlayerState state = PlayerState.Stopped;
	/**
	 * prepared is true only between onPrepared and the next reset, and it guards every call that
	 * needs a prepared player.
	 */
	private volatile boolean prepared;
	private volatile boolean streaming;
	private volatile RepeatMode repeatMode = RepeatMode.OFF;
	/** Whether the service goes on by itself; every user command clears it. */
	private volatile boolean autoPlay;
	private boolean debug;

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent has a null action, which matches nothing, so the call does nothing.
		String action = intent == null ? null : intent.getAction();
		// The track index defaults to 0 when the extra is missing.
		if (getPlayAction().equals(action)) {
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", 0));
		} else if (getPauseAction().equals(action)) {
			// Pause applies only while playing, and in any other state it is ignored.
			if (state == PlayerState.Playing) {
				player.pause();
				setState(PlayerState.Paused);
			}
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (playlist != null && getPreviousAction().equals(action)) {
			playlist.previous();
			play(playlist.getCurrentIndex());
		} else if (playlist != null && getNextAction().equals(action)) {
			playlist.advance(AdvanceReason.MANUAL);
			play(playlist.getCurrentIndex());
		}
		// START_NOT_STICKY means the system does not recreate the service with a null intent after
		// killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null)
			player.release();
		player = null;
		super.onDestroy();
	}

	String getPlayAction() { return ACTION + "PLAY"; }
	String getPauseAction() { return ACTION + "PAUSE"; }
	String getStopAction() { return ACTION + "STOP"; }
	String getPreviousAction() { return ACTION + "PREVIOUS"; }
	String getNextAction() { return ACTION + "NEXT"; }

	Playlist getPlaylist() { return playlist; }
	void setPlaylist(Playlist playlist) { this.playlist = playlist; }

	/** Takes on the playlist just set: its modes follow the service, its cursor the track that plays. */
	void updatePlaylist() {
		Playlist p = playlist;
		if (p == null)
			return;
		p.setRepeatMode(repeatMode);
		// indexOf gives -1 when the playing item is not in this list, and the playlist then keeps
		// its own cursor.
		int i = p.indexOf(currentItem);
		if (i != -1)
			p.setCurrentIndex(i);
		p.setPlayerState(state);
	}

	void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
	boolean shouldAutoplay() { return autoPlay; }
	/** The service has no setting to start playing whenever a screen shows. */
	boolean shouldAutoplayAlways() { return false; }
	void setDebug(boolean debug) { this.debug = debug; }

	RepeatMode getRepeatMode() { return repeatMode; }

	void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		if (playlist != null)
			playlist.setRepeatMode(mode);
	}

	PlaylistMode getPlaylistMode() { return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL; }

	PlayerState getState() { return state; }
	AudioItem getCurrentItem() { return currentItem; }
	boolean hasTrack() { return prepared && state != PlayerState.Stopped; }
	boolean isPlaying() { return state == PlayerState.Playing; }
	boolean isPaused() { return state == PlayerState.Paused; }
	boolean isStopped() { return state == PlayerState.Stopped; }
	boolean isStarting() { return state == PlayerState.Preparing; }
	/** Whether the current track comes from the network rather than from a local or cached file. */
	boolean isStreaming() { return streaming && state != PlayerState.Stopped; }

	/**
	 * Both return -1 until the player is prepared, so callers must treat -1 as unknown.
	 */
	int getPosition() { return prepared ? player.getCurrentPosition() : -1; }
	int getDuration() { return prepared ? player.getDuration() : -1; }

	String getNowPlayingText() {
		AudioItem item = currentItem;
		if (item == null || state == PlayerState.Stopped)
			return "";
		// Example: an item with an empty title and the URI "track.mp3" shows "track.mp3".
		return item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
	}

	void seekTo(int ms) {
		if (!prepared)
			return;
		player.seekTo(ms);
		// The broadcast carries the requested ms, not the position the player actually reaches.
		broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", ms));
	}

	/** Plays track index of the playlist, or resumes it when it is the paused current track. */
	private void play(int index) {
		Playlist p = playlist;
		if (p == null || !p.isValidIndex(index))
			return;
		// Resume is chosen only when paused on the same index holding the same item. Any other
		// call, even for the same index while playing, restarts the track from the beginning.
		if (state == PlayerState.Paused && index == p.getCurrentIndex() && p.getItem(index).isSameAs(currentItem)) {
			player.start();
			setState(PlayerState.Playing);
			return;
		}
		p.setCurrentIndex(index);
		currentItem = p.getItem(index);
		// The player and its three listeners are created once, on the first play, and are reused
		// through reset.
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		}
		player.reset();
		prepared = false;
		// Preparing is broadcast before the track change and the text, so screens see the new
		// state first.
		setState(PlayerState.Preparing);
		broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
		try {
			String uri = currentItem.getUri();
			// The cached path depends only on the URI, so a new empty map is enough to compute it.
			File cached = new File(new AudioCacheMap().getItemTempPath(uri));
			// Example: an asset gives false. A FILE track whose cached file exists gives false and
			// plays that file. A FILE track without one, or any STREAM track, gives true and plays
			// the URI.
			streaming = !currentItem.isAsset() && !(currentItem.isDownloadable() && cached.exists());
			if (currentItem.isAsset()) {
				String folder = p.getFolder();
				// An empty or null folder means the URI is itself the asset path. Otherwise the
				// path is folder/uri.
				AssetFileDescriptor afd = getAssets().openFd(folder == null || folder.length() == 0 ? uri : folder + "/" + uri);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				player.setDataSource(streaming ? uri : cached.getPath());
			}
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepareAsync returns at once. Playback starts in onPrepared, and failures come back
			// through onError.
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// Synchronous failures, such as a missing asset, take the same path as playback
			// errors.
			fail(e.toString());
		}
	}

	private void stop() {
		if (player != null)
			player.reset();
		// Stop keeps the MediaPlayer object for reuse, and only onDestroy releases it.
		prepared = false;
		setState(PlayerState.Stopped);
		broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", ""));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		setState(PlayerState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Playlist p = playlist;
		// When advance reports no next track, playback stops.
		if (p != null && p.advance(AdvanceReason.COMPLETED)) {
			// When advance lands on the same track, the track restarts in place without a new
			// prepare, and no state change is broadcast.
			if (p.getItem(p.getCurrentIndex()).isSameAs(currentItem)) {
				mp.seekTo(0);
				mp.start();
			} else {
				play(p.getCurrentIndex());
			}
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("Playback error " + what + "/" + extra);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void fail(String message) {
		if (player != null)
			player.reset();
		prepared = false;
		setState(PlayerState.Stopped);
		broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null)
			playlist.setPlayerState(newState);
		broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name()).putExtra(EXTRA + "PLAYER_TYPE", 0));
	}

	private void broadcast(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}

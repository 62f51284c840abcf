/*
 * Collects fields through chained setters, or copies them from an existing playlist with with, and
 * then build creates the Playlist. A volatile state moves from PENDING to RUNNING, then to
 * SUCCEEDED or FAILED. cancel, callable from any thread, sets CANCELLED: that stops setTracks
 * between entries and makes build return null. build checks the state under the same lock that
 * cancel takes, so a cancel that arrives first always wins.
 */
package com.talnenor.quran;

import android.content.Context;
import android.content.res.Resources;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. Screens build one on the UI thread, either a shell (id, modes and owner, no
 * tracks) for their manager to expand or, for playlists that need no expanding, with the tracks
 * of the four arrays. Managers expand a shell on their worker thread; there the builder is a
 * task that a cancel from the main thread stops, and a cancel wins over any result.
 */
final class PlaylistBuilder {

	/**
	 * Read without a lock by the isX queries and by setTracks' loop, so it is volatile.
	 */
	private volatile TaskState state = TaskState.PENDING;
	private String id;
	private String title = "";
	private String owner;
	private ExpandMode expandMode = ExpandMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private long creationTime;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/** Set when the four arrays disagree, so that build() gives null. */
	private boolean invalid;

	/**
	 * Leaves the id null, so build returns null until setId is called.
	 */
	PlaylistBuilder(Context context) {
	}

	PlaylistBuilder(String id, String title) {
		this.id = id;
		// A null title becomes an empty one.
		this.title = title == null ? "" : title;
	}

	PlaylistBuilder setId(String id) { this.id = id; return this; }
	PlaylistBuilder setOwner(String owner) { this.owner = owner; return this; }
	PlaylistBuilder setExpandMode(ExpandMode mode) { expandMode = mode; return this; }
	PlaylistBuilder setPlaylistMode(PlaylistMode mode) { playlistMode = mode; return this; }
	PlaylistBuilder setRepeatMode(RepeatMode mode) { repeatMode = mode; return this; }

	/** Copies the template's owner, modes, tracks and creation time. */
	PlaylistBuilder with(Playlist template) {
		// Tracks are appended after any already added; the id and title stay this builder's own.
		owner = template.getOwner();
		expandMode = template.getExpandMode();
		playlistMode = template.getPlaylistMode();
		repeatMode = template.getRepeatMode();
		creationTime = template.getCreationTime();
		tracks.addAll(template.getTracks());
		return this;
	}

	PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
		Resources resources = context.getResources();
		return setTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
				resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
	}

	/** Appends one track per entry of the four parallel arrays. */
	PlaylistBuilder setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// Example: three files but two titles mark the builder invalid, and no track is added.
		if (files.length != titles.length || files.length != descriptions.length || files.length != types.length) {
			invalid = true;
			return this;
		}
		// A cancel between entries stops the loop, keeping the tracks added so far.
		for (int i = 0; i < files.length && state != TaskState.CANCELLED; i++) {
			try {
				tracks.add(new AudioItem(files[i], titles[i], descriptions[i], StreamType.valueOf(types[i])));
			} catch (IllegalArgumentException e) {
				// A bad entry marks the builder invalid, yet the loop continues; build then
				// returns null anyway.
				invalid = true;
			}
		}
		return this;
	}

	/** @return the playlist, or null when the input was invalid or the build was cancelled */
	Playlist build() {
		// A cancel that came before the build starts skips making the playlist.
		if (state == TaskState.CANCELLED)
			return null;
		state = TaskState.RUNNING;
		Playlist playlist = null;
		// A null id fails like invalid input. A creation time still at 0, as when no template came
		// through with, becomes the current time.
		if (!invalid && id != null)
			playlist = new Playlist(id, title, owner, expandMode, playlistMode, repeatMode,
					creationTime != 0L ? creationTime : System.currentTimeMillis(), tracks);
		// The final check and the state change happen under the lock that cancel also takes. A
		// cancel that arrived during construction therefore wins, and the playlist is dropped.
		synchronized (this) {
			if (state == TaskState.CANCELLED)
				return null;
			state = playlist == null ? TaskState.FAILED : TaskState.SUCCEEDED;
		}
		return playlist;
	}

	/**
	 * Synchronized so that it is ordered against build's final check.
	 */
	synchronized void cancel() { state = TaskState.CANCELLED; }
	boolean isCancelled() { return state == TaskState.CANCELLED; }
	boolean isPending() { return state == TaskState.PENDING; }
	boolean isRunning() { return state == TaskState.RUNNING; }
}

/*
 * Holds a fixed copy of the tracks along with mutable state: the current index, the modes, the
 * player state and a play-order array. The order array starts as the identity and changes only in
 * shuffle. indexAt reads it only outside SEQUENTIAL, so switching to SHUFFLE without calling
 * shuffle still plays in list order. advance and previous find the current track's position in the
 * play order, step it, and map it back to a list index. Equality goes by id and track URIs; the
 * hash goes by id alone.
 */
package com.talnenor.quran;

import android.content.Context;
import android.content.res.Resources;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index (-1 for none), its play and repeat modes and
 * the player state. Indexes are always in list order; shuffle only changes the play order that
 * advance and previous follow.
 */
final class Playlist {

	private final String id;
	private final String title;
	private final String owner;
	private final ExpandMode expandMode;
	private final long creationTime;
	private final List<AudioItem> items;
	private volatile PlaylistMode playlistMode;
	private volatile RepeatMode repeatMode;
	private volatile PlayerState playerState = PlayerState.Stopped;
	/**
	 * -1 means no current track; setCurrentIndex stores -1 for any index out of range.
	 */
	private volatile int currentIndex = -1;
	/** Play order: the list indexes in the order they are played. */
	private int[] order;

	Playlist(String id, String title, String owner, ExpandMode expandMode, PlaylistMode playlistMode,
			RepeatMode repeatMode, long creationTime, List<AudioItem> items) {
		this.id = id;
		this.title = title;
		this.owner = owner;
		this.expandMode = expandMode;
		this.playlistMode = playlistMode;
		this.repeatMode = repeatMode;
		this.creationTime = creationTime;
		// Copied, so later changes to the caller's list do not reach this playlist, and order's
		// length stays equal to the track count.
		this.items = new ArrayList<AudioItem>(items);
		order = new int[this.items.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
	}

	/**
	 * A playlist is expanded by its manager when any of its tracks lies outside the app (a remote
	 * file or a stream); a playlist of assets only is built directly from the arrays.
	 */
	static boolean isExpandable(Context context, int typesId, int filesId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesId);
		// Arrays of different lengths make the playlist not expandable at all.
		if (types.length != resources.getStringArray(filesId).length)
			return false;
		// Example: types {ASSET, STREAM} return true at the second entry. An unknown type name
		// makes valueOf throw IllegalArgumentException.
		for (String type : types)
			if (StreamType.valueOf(type) != StreamType.ASSET)
				return true;
		return false;
	}

	String getId() { return id; }
	String getTitle() { return title; }
	String getOwner() { return owner; }
	ExpandMode getExpandMode() { return expandMode; }
	long getCreationTime() { return creationTime; }
	/** Asset tracks live under the folder named by the playlist id. */
	String getFolder() { return id; }
	List<AudioItem> getTracks() { return Collections.unmodifiableList(items); }

	int size() { return items.size(); }
	boolean isValidIndex(int i) { return i >= 0 && i < items.size(); }
	AudioItem getItem(int i) { return isValidIndex(i) ? items.get(i) : null; }
	String getItemUri(int i) { return isValidIndex(i) ? items.get(i).getUri() : null; }
	int getCurrentIndex() { return currentIndex; }
	void setCurrentIndex(int i) { currentIndex = isValidIndex(i) ? i : -1; }
	/**
	 * The -1 guard keeps an index of -1 from counting as current when no track is.
	 */
	boolean isCurrentIndex(int i) { return i != -1 && i == currentIndex; }
	AudioItem getCurrentItem() { return getItem(currentIndex); }

	/**
	 * Matches with AudioItem.isSameAs, whereas indexOfUri compares URIs with equals; both return
	 * the first match, or -1 for none.
	 */
	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).isSameAs(item))
				return i;
		return -1;
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getUri().equals(uri))
				return i;
		return -1;
	}

	PlaylistMode getPlaylistMode() { return playlistMode; }
	void setPlaylistMode(PlaylistMode mode) { playlistMode = mode; }
	RepeatMode getRepeatMode() { return repeatMode; }
	void setRepeatMode(RepeatMode mode) { repeatMode = mode; }
	PlayerState getPlayerState() { return playerState; }
	/**
	 * Null becomes Stopped, so getPlayerState never returns null.
	 */
	void setPlayerState(PlayerState state) { playerState = state == null ? PlayerState.Stopped : state; }

	/** Makes a new random play order, even when one was made before. */
	synchronized void shuffle() {
		List<Integer> shuffled = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++)
			shuffled.add(i);
		// Collections.shuffle draws from a default random source, so each call gives a fresh
		// order.
		Collections.shuffle(shuffled);
		for (int i = 0; i < order.length; i++)
			order[i] = shuffled.get(i);
	}

	/** The list index at play position p: list order while SEQUENTIAL, the shuffled order otherwise. */
	private int indexAt(int p) { return playlistMode == PlaylistMode.SEQUENTIAL ? p : order[p]; }

	/**
	 * A linear search of play positions, giving -1 when there is no current track.
	 */
	private int positionOfCurrent() {
		for (int p = 0; p < items.size(); p++)
			if (indexAt(p) == currentIndex)
				return p;
		return -1;
	}

	/**
	 * Moves to the next track of the play order. At the end of a track ONE_TRACK stays on it; past
	 * the last track ALL_TRACKS wraps to the first, while OFF stays on the last for a user's next
	 * and ends (index -1) at the end of a track.
	 * @return whether a track is current afterwards
	 */
	synchronized boolean advance(AdvanceReason reason) {
		if (items.isEmpty()) {
			currentIndex = -1;
			return false;
		}
		// Except on a MANUAL skip, ONE_TRACK keeps the same valid index, so the track plays again.
		if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
			return true;
		// With no current track positionOfCurrent gives -1, so p is 0 and play starts at the first
		// track of the play order.
		int p = positionOfCurrent() + 1;
		// Example with three tracks and the last one current: p is 3. ALL_TRACKS goes to position
		// 0, MANUAL stays at position 2, and any other reason ends the playlist.
		if (p >= items.size()) {
			if (repeatMode == RepeatMode.ALL_TRACKS) {
				p = 0;
			} else if (reason == AdvanceReason.MANUAL) {
				p = items.size() - 1;
			} else {
				currentIndex = -1;
				return false;
			}
		}
		currentIndex = indexAt(p);
		return true;
	}

	/** Moves to the previous track of the play order; before the first, ALL_TRACKS wraps to the last. */
	synchronized void previous() {
		if (items.isEmpty())
			return;
		// With no current track p is -2, which the clamp below also handles.
		int p = positionOfCurrent() - 1;
		// Before the start, ALL_TRACKS goes to the last position; the other modes stay on the
		// first.
		if (p < 0)
			p = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
		currentIndex = indexAt(p);
	}

	/** The same playlist, by id. */
	boolean isSamePlaylist(Playlist other) { return other != null && id.equals(other.id); }

	/** The same playlist with the same play order, so it needs no new shuffle. */
	synchronized boolean hasSameOrder(Playlist other) {
		// The same object always matches; otherwise the ids must match and both orders must be
		// equal element by element.
		return this == other || (isSamePlaylist(other) && Arrays.equals(order, other.order));
	}

	/** Equal playlists have the same id and the same track URIs. */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Playlists of different sizes differ before any URI is compared.
		if (!(o instanceof Playlist) || !isSamePlaylist((Playlist) o) || size() != ((Playlist) o).size())
			return false;
		for (int i = 0; i < items.size(); i++)
			if (!items.get(i).getUri().equals(((Playlist) o).items.get(i).getUri()))
				return false;
		return true;
	}

	/**
	 * Hashing by id alone stays consistent with equals, which requires the same id.
	 */
	@Override
	public int hashCode() { return id.hashCode(); }
}

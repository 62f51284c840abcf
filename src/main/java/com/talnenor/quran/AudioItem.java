/*
 * Immutable track record compared by URI. The shared EMPTY item marks that there is no current
 * track and never matches anything, not even itself. The track kind decides how it is played and
 * cached: as an asset, a downloadable file or a stream. It is written to and read from a Parcel as
 * four strings.
 */
package com.talnenor.quran;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (an asset path relative to the playlist folder, or a URL,
 * also the cache key), its title, description and kind.
 */
final class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", "", "", StreamType.STREAM);

	private final String uri;
	private final String title;
	private final String description;
	private final StreamType trackType;

	AudioItem(String uri, String title, String description, StreamType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
	}

	/** The "no current item" stand-in, which equals no real item. */
	static AudioItem empty() { return EMPTY; }

	String getUri() { return uri; }
	String getTitle() { return title; }
	String getDescription() { return description; }
	StreamType getTrackType() { return trackType; }

	/** Tags are not part of the track arrays, so these stay empty; track info reads the file's. */
	String getArtist() { return ""; }
	String getAlbum() { return ""; }
	String getYear() { return ""; }
	String getLabel() { return ""; }
	String getGenre() { return ""; }

	boolean isAsset() { return trackType == StreamType.ASSET; }
	boolean isDownloadable() { return trackType == StreamType.FILE; }
	/** A URL is worth sharing; an asset path is not. */
	boolean isUriShareable() { return uri.startsWith("http://") || uri.startsWith("https://"); }

	boolean isSameAs(AudioItem other) {
		// EMPTY is checked by reference, so a real item with an empty URI is not taken for it, and
		// two items with the same URI but different titles still match.
		return other != null && this != EMPTY && other != EMPTY && uri.equals(other.uri);
	}

	/**
	 * A null first item gives false instead of throwing.
	 */
	static boolean isSame(AudioItem a, AudioItem b) { return a != null && a.isSameAs(b); }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The reader takes the four strings in this order and rebuilds the kind with valueOf, so
		// the order and the constant names must match on both sides.
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(trackType.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), StreamType.valueOf(in.readString()));
		}
		public AudioItem[] newArray(int size) { return new AudioItem[size]; }
	};
}

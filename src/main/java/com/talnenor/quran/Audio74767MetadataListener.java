/*
 * Turns the result of a metadata lookup for one item into Audio74767's track-info dialog. It
 * closes dialog 3, copies the item's and the metadata's fields onto the activity, then shows
 * dialog 2.
 */
package com.talnenor.quran;

/** Shows a track's tags in Audio74767's track-info dialog. */
final class Audio74767MetadataListener implements MetadataListener {
	Audio74767MetadataListener(Audio74767 audio, AudioItem item) {
		player = audio;
		this.item = item;
	}

	final Audio74767 player;
	final AudioItem item;

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		// Dialog 3 is removed before dialog 2 opens, so the two are never shown together.
		player.removeDialog(3);
		player.pendingItem = null;
		player.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year as empty strings, never null.
		player.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
		player.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
		player.trackInfoYear = metadata != null ? metadata.getYear() : "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		// The scroll offset resets to 0, so the new text opens at its top.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		// Once this is null, a later cancel of dialog 3 finds no task and does nothing.
		player.trackInfoTask = null;
		player.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}

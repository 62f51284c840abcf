/*
 * Metadata callback for one item that builds the track info dialog. It closes dialog 3, clears the
 * pending item, fills the activity's trackInfo fields from the item and the metadata and binds
 * them. Then it shows dialog 2 and logs an analytics event.
 */
package com.talnenor.quran;

final class Audio74982TrackInfoCallback implements MetadataListener {

	Audio74982TrackInfoCallback(Audio74982 audio, AudioItem item) {
		player = audio;
		this.item = item;
	}

	final Audio74982 player;

	final AudioItem item;

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		player.removeDialog(3);
		Audio74982.clearPendingItem(player);
		player.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year as empty strings, never null.
		if (metadata != null) {
			player.trackInfoArtist = metadata.getArtist();
			player.trackInfoAlbum = metadata.getAlbum();
			player.trackInfoYear = metadata.getYear();
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		// On this path trackInfoShoutcast is always blank.
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		// Every trackInfo field is assigned before this bind, so the views get this
		// item's values.
		Audio74982.prepareTrackInfoDialog(player);
		player.showingTrackInfo = true;
		Audio74982.clearInfoTask(player);
		player.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}

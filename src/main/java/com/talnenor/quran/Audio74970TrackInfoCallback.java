/*
 * Turns a finished metadata lookup for one item into Audio74970's track-info dialog. It closes
 * dialog 3 and clears the pending item, copies the title, description and tags onto the activity,
 * prepares and shows dialog 2, and logs the event.
 */
package com.talnenor.quran;

final class Audio74970TrackInfoCallback implements MetadataListener {

	Audio74970TrackInfoCallback(Audio74970 audio, AudioItem item) {
		player = audio;
		this.item = item;
	}

	final Audio74970 player;

	final AudioItem item;

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		player.removeDialog(3);
		Audio74970.clearPendingItem(player);
		player.infoTitle = item.getTitle();
		// Null metadata leaves artist, album and year as empty strings, never null.
		if (metadata != null) {
			player.infoArtist = metadata.getArtist();
			player.infoAlbum = metadata.getAlbum();
			player.infoYear = metadata.getYear();
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		// Shoutcast info is always blank on the metadata path.
		player.infoShoutcast = "";
		player.infoDescription = item.getDescription();
		// Every info field is assigned before this bind, so the views get this item's values.
		Audio74970.prepareTrackInfoDialog(player);
		player.showingTrackInfo = true;
		// The task is cleared only after the dialog is prepared, just before it is shown.
		Audio74970.clearInfoTask(player);
		player.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}

/*
 * Runnable that opens the track info dialog with only the item's title and description. It removes
 * dialog 3 and clears the pending item and info task before it fills the fields, then shows dialog
 * 2.
 */
package com.talnenor.quran;

/**
 * Used when metadata cannot be read. It shows the title and label only, with the other fields
 * blank.
 */
final class Audio74982TrackInfoErrorTask implements Runnable {

	Audio74982TrackInfoErrorTask(Audio74982 audio, AudioItem item) {
		player = audio;
		this.item = item;
	}

	final Audio74982 player;

	final AudioItem item;

	@Override
	public final void run() {
		player.removeDialog(3);
		Audio74982.clearPendingItem(player);
		Audio74982.clearInfoTask(player);
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		// The fields are set before binding so that the views pick them up.
		Audio74982.prepareTrackInfoDialog(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
		// The analytics label tells this fallback apart from the metadata path.
		Analytics.logEvent("Audio", "Show Track Info",
				"Error (AssetFileDescriptor)");
	}
}

/*
 * Shows a fallback track-info dialog when the item's details could not be read. It closes the
 * progress dialog, clears the pending request, and fills the fields from the item itself.
 */
package com.talnenor.quran;

final class TrackInfoErrorTask implements Runnable {

	TrackInfoErrorTask(Audio74970 audio, AudioItem item) {
		player = audio;
		this.item = item;
	}

	final Audio74970 player;

	final AudioItem item;

	@Override
	public final void run() {
		player.removeDialog(3);
		// Clearing the pending item and info task first lets a new info request start after this
		// one.
		Audio74970.clearPendingItem(player);
		Audio74970.clearInfoTask(player);
		player.infoTitle = item.getTitle();
		// These fields are blanked so that nothing from an earlier track shows in the dialog.
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoShoutcast = "";
		player.infoDescription = item.getDescription();
		Audio74970.prepareTrackInfoDialog(player);
		// The flag is set before showDialog so the dialog is marked as showing once it is up.
		player.showingTrackInfo = true;
		player.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info",
				"Error (AssetFileDescriptor)");
	}
}

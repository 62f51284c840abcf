/*
 * Runs when a track's tags cannot be read. It closes progress dialog 3 and drops the pending item
 * and the lookup. It fills the track-info fields from the item's title and description, leaving
 * the tags empty, then opens dialog 2 and logs the event.
 */
package com.talnenor.quran;

/** Shows the title and description only, when Audio74767 cannot read a track's tags. */
final class ErrorPostRunnable implements Runnable {
	ErrorPostRunnable(Audio74767 audio, AudioItem item) {
		player = audio;
		this.item = item;
	}

	final Audio74767 player;
	final AudioItem item;

	@Override
	public final void run() {
		player.removeDialog(3);
		player.pendingItem = null;
		player.trackInfoTask = null;
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		// Reset to the top, since ScrollRunnable restores this saved offset.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

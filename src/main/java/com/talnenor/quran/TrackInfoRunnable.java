/*
 * Runs on the player's thread to fill Audio74767's track info from a stream reading, show dialog 2
 * and log whether the item's 7.html counted as valid.
 */
package com.talnenor.quran;

/** Shows a live stream's 7.html data in Audio74767's track-info dialog. */
final class TrackInfoRunnable implements Runnable {
	TrackInfoRunnable(Audio74767 audio, AudioItem item, StreamMetadata track) {
		player = audio;
		this.item = item;
		this.track = track;
	}

	final Audio74767 player;
	final AudioItem item;
	final StreamMetadata track;

	@Override
	public final void run() {
		player.removeDialog(3);
		Audio74767.setTrackInfo(player, item, track);
		// The info view always opens scrolled to the top.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
		// The event label depends on isNewHtml for this item's URI.
		if (Audio74767.isNewHtml(player, item.getUri()))
			Analytics.logEvent("Audio", "Show Track Info", "Valid 7.html");
		else
			Analytics.logEvent("Audio", "Show Track Info", "Invalid 7.html");
	}
}

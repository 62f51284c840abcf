/*
 * Shows the track-info dialog after the metadata was read. It closes the progress dialog, stores
 * the metadata, opens the info dialog, and logs whether the item's URI passed the player's
 * bad-HTML check.
 */
package com.talnenor.quran;

final class TrackInfoValidTask implements Runnable {

	TrackInfoValidTask(Audio74982 audio, AudioItem item, StreamMetadata track) {
		player = audio;
		this.item = item;
		this.track = track;
	}

	final Audio74982 player;
	final AudioItem item;
	final StreamMetadata track;

	@Override
	public final void run() {
		player.removeDialog(3);
		// The info has to be stored before prepareTrackInfoDialog runs, since that call works from
		// what the player holds.
		player.setTrackInfo(item, track);
		Audio74982.prepareTrackInfoDialog(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
		// The analytics label records whether isNotLastBadHtml accepted this URI.
		if (player.isNotLastBadHtml(item.getUri()))
			Analytics.logEvent("Audio", "Show Track Info", "Valid 7.html");
		else
			Analytics.logEvent("Audio", "Show Track Info", "Invalid 7.html");
	}
}

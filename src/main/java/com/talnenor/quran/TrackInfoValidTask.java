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
		// The fields are filled and bound before dialog 2 is shown.
		Audio74982.fillTrackInfo(player, item, track);
		Audio74982.bindTrackInfoViews(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
		// Only the analytics label depends on isValidTrackHtml. The dialog shows either way.
		if (Audio74982.isValidTrackHtml(player, item.getKey()))
			Analytics.trackEvent("Audio", "Show Track Info", "Valid 7.html");
		else
			Analytics.trackEvent("Audio", "Show Track Info", "Invalid 7.html");
	}
}

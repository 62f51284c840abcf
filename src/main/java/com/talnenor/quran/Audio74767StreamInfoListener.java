/*
 * Forwards a stream-info lookup's result to Audio74767.deliverTrackInfo together with the item
 * fixed at construction, and records some failing URLs on the activity.
 */
package com.talnenor.quran;

/** Receives a live stream's 7.html data for Audio74767. */
final class Audio74767StreamInfoListener implements StreamInfoListener {
	Audio74767StreamInfoListener(Audio74767 audio, AudioItem item) {
		player = audio;
		this.item = item;
	}

	final Audio74767 player;
	final AudioItem item;

	@Override
	public final void onTrackReady(StreamMetadata track) {
		// Because the item is passed along, the result is matched to the item the lookup started
		// for. Other error codes leave lastBadHtml unchanged.
		Audio74767.deliverTrackInfo(player, item, track);
	}

	@Override
	public final void onError(String url, int error) {
		// Only codes -3 and -1 record the URL in lastBadHtml, so it is not fetched again.
		if (error == -3 || error == -1)
			player.lastBadHtml = url;
	}
}

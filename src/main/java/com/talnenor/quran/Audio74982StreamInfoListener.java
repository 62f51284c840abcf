/*
 * Stream info callbacks for one item. A ready track goes to the activity's postTrackInfo together
 * with that item, and an error may record the failing URL.
 */
package com.talnenor.quran;

final class Audio74982StreamInfoListener implements StreamInfoListener {

	Audio74982StreamInfoListener(Audio74982 audio, AudioItem item) {
		player = audio;
		this.item = item;
	}

	@Override
	public final void onTrackReady(StreamMetadata track) {
		player.postTrackInfo(item, track);
	}

	final Audio74982 player;

	final AudioItem item;

	@Override
	public final void onError(String url, int error) {
		String msg = (new StringBuilder("onError: ")).append(error)
				.append(" for: ").append(url).toString();
		// Only codes -3 and -1 record the URL in lastBadHtml. Every other code is ignored.
		switch (error) {
		case -3:
		case -1:
			player.lastBadHtml = url;
			break;
		}
	}
}

/*
 * Scrolls the given view vertically to the player's saved trackInfoScrollY, keeping its horizontal
 * position at 0.
 */
package com.talnenor.quran;

import android.widget.ScrollView;

/** Puts Audio74767's track-info dialog back at its saved scroll position. */
final class ScrollRunnable implements Runnable {
	ScrollRunnable(Audio74767 audio, ScrollView view) {
		player = audio;
		this.view = view;
	}

	final Audio74767 player;
	final ScrollView view;

	@Override
	public final void run() {
		view.scrollTo(0, player.trackInfoScrollY);
	}
}

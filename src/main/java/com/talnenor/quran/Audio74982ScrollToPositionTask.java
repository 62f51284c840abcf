/*
 * Runnable that scrolls a ScrollView to the activity's trackInfoScrollY, reading the offset when
 * it runs rather than when it is created.
 */
package com.talnenor.quran;

import android.widget.ScrollView;

final class Audio74982ScrollToPositionTask implements Runnable {

	Audio74982ScrollToPositionTask(Audio74982 audio, ScrollView scrollview) {
		player = audio;
		scrollView = scrollview;
	}

	final Audio74982 player;

	final ScrollView scrollView;

	@Override
	public final void run() {
		// Restores only the saved vertical offset. The horizontal offset always goes to 0.
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}

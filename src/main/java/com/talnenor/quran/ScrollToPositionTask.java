/*
 * Restores a scroll view to the player's saved vertical offset, always at horizontal position 0.
 */
package com.talnenor.quran;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

	ScrollToPositionTask(Audio74970 audio, ScrollView scrollview) {
		player = audio;
		scrollView = scrollview;
	}

	final Audio74970 player;

	final ScrollView scrollView;

	@Override
	public final void run() {
		// scrollY is read when the task runs, not when it is created.
		scrollView.scrollTo(0, player.scrollY);
	}
}

/*
 * Blinks Audio74767's current-time view by alternating its visibility on each run. The timeHidden
 * flag is shared with the activity and records which phase comes next.
 */
package com.talnenor.quran;

import android.view.View;

/** Audio74767's blink toggle: each run shows or hides the current time. */
final class Audio74767BlinkRunnable implements Runnable {
	Audio74767BlinkRunnable(Audio74767 audio) {
		player = audio;
	}

	final Audio74767 player;

	@Override
	public final void run() {
		if (player.currentTimeView != null) {
			player.currentTimeView.setVisibility(player.timeHidden ? View.VISIBLE : View.INVISIBLE);
			// A null view skips both the visibility change and the flag flip, so the phase is
			// kept.
			player.timeHidden = !player.timeHidden;
		}
	}
}

/*
 * Blinks the current-time label: each run flips its visibility and records the new state in the
 * player's timeHidden flag.
 */
package com.talnenor.quran;

import android.view.View;

final class BlinkTask implements Runnable {

	BlinkTask(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void run() {
		// Without a time view there is nothing to blink, so the flag is left unchanged too.
		if (player.currentTimeView != null) {
			if (player.timeHidden)
				player.currentTimeView.setVisibility(View.VISIBLE);
			else
				player.currentTimeView.setVisibility(View.INVISIBLE);
			player.timeHidden = !player.timeHidden;
		}
	}
}

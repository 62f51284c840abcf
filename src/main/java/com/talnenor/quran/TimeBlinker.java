/*
 * Toggles the current-time view through the screen's Runnable every 500 ms on the main thread
 * until stopBlinking is called. The blink Runnable reposts itself after each toggle.
 */
package com.talnenor.quran;

import android.os.Handler;
import android.os.Looper;

/** Blinks the current-time view while paused: runs the screen's toggle every half second. */
final class TimeBlinker {
	private static final long PERIOD_MS = 500L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable toggle;
	private final Runnable blink = new Runnable() {
		public void run() {
			toggle.run();
			handler.postDelayed(this, PERIOD_MS);
		}
	};

	TimeBlinker(Runnable toggle) {
		this.toggle = toggle;
	}

	void startBlinking() {
		// Clears any pending blink first, so calling start twice never doubles the rate; the first
		// toggle comes one period later.
		handler.removeCallbacks(blink);
		handler.postDelayed(blink, PERIOD_MS);
	}

	void stopBlinking() {
		handler.removeCallbacks(blink);
	}
}

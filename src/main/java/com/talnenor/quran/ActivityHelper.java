/*
 * Gives each screen one static set-up call; the method body is empty, so calling it has no effect.
 */
package com.talnenor.quran;

import android.app.Activity;

/** Per-screen set-up after the lifecycle hooks; the screens need none beyond their own. */
final class ActivityHelper {
	private ActivityHelper() {
	}

	static void initialize(Activity activity) {
	}
}

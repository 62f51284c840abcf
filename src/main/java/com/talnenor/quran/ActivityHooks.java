/*
 * Gives each screen static lifecycle hooks to call from its own callbacks. Only onCreate does
 * anything: it shows a banner in the given content layout. Every other hook has an empty body, so
 * calling it changes nothing.
 */
package com.talnenor.quran;

import android.app.Activity;
import android.widget.LinearLayout;

/** Lifecycle hooks every screen calls; the screen's content layout hosts the (no-op) ad banner. */
final class ActivityHooks {
	private ActivityHooks() {
	}

	static void onCreate(Activity activity, LinearLayout contentLayout) {
		// A new banner and a new AdConfig are built on every call, so nothing carries over from
		// one screen to the next.
		new NoOpAdBanner().show(activity, contentLayout, new AdConfig());
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}

	static void onRestart() {
	}
}

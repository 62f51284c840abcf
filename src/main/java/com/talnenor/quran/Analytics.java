/*
 * Keeps every session and event as one category/action/label string in a static list and writes
 * the same string to the debug log. Every public call goes through record.
 */
package com.talnenor.quran;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's analytics service, which is not part of this project: it records the
 * sessions and events it is given (category, action, label) in memory and in the log, and sends
 * nothing anywhere.
 */
final class Analytics {
	private static final List<String> events = new ArrayList<String>();

	private Analytics() {
	}

	static void initialize(Context context) {
		record("initialize", context.getPackageName(), null);
	}

	static void startSession(Context context, String name) {
		record("session", "start", name);
	}

	static void endSession(Context context) {
		record("session", "end", null);
	}

	static void logEvent(String category, String action, String label) {
		record(category, action, label);
	}

	/**
	 * Synchronized because every caller shares the one static list. A null label is joined as the
	 * text null, so endSession records session/end/null.
	 */
	private static synchronized void record(String category, String action, String label) {
		String event = category + "/" + action + "/" + label;
		events.add(event);
		Log.d("Analytics", event);
	}
}

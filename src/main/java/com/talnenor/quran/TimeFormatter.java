/*
 * Turns a millisecond position into display text for the player.
 */
package com.talnenor.quran;

/** Formats a time in ms as m:ss, or h:mm:ss from an hour on; a negative time reads 0:00. */
final class TimeFormatter {
	private TimeFormatter() {
	}

	static String format(int ms) {
		// Seconds are truncated. For example, 3725000 ms gives 3725 s, which reads 1:02:05, and
		// 59999 ms gives 0:59.
		int s = Math.max(ms, 0) / 1000;
		if (s >= 3600)
			return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		return String.format("%d:%02d", s / 60, s % 60);
	}
}

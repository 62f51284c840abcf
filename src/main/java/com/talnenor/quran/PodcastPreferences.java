/*
 * Reads STREAM_TYPE from the default shared preferences. A stored name that is not a StreamType
 * makes valueOf throw IllegalArgumentException.
 */
package com.talnenor.quran;

import android.content.Context;
import android.preference.PreferenceManager;

/** The user's stream-type preference, STREAM unless set. */
final class PodcastPreferences {
	private PodcastPreferences() {
	}

	static StreamType getStreamType(Context context) {
		return StreamType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("STREAM_TYPE", StreamType.STREAM.name()));
	}
}

package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the audio cache service. */
public class Audio74767$AudioCacheServiceReceiver extends BroadcastReceiver {

	/** The owning activity */
	Audio74767 activity;

	/**
	 * Plays a track downloaded for playing, and brings the rows' cache states up to date.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio74767 activity = this.activity;
		if (activity.playlist == null) {
			return;
		}
		// DOWNLOADED and ALREADY_IN_CACHE carry the AUTOPLAY of the download request.
		final int index = activity.playlist.indexOfUri(intent.getStringExtra("com.talnenor.quran.extra.FROM_URI"));
		if (intent.getBooleanExtra("com.talnenor.quran.extra.AUTOPLAY", false) && index != -1) {
			activity.playTrack(index);
		}
		if (activity.loadTask != null) {
			activity.loadTask.cancel(true);
		}
		activity.loadTask = new CacheStateSyncTask();
		activity.loadTask.audio = activity;
		activity.loadTask.execute();
	}
}

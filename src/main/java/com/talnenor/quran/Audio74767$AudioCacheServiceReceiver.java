package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the audio cache service. */
public class Audio74767$AudioCacheServiceReceiver extends BroadcastReceiver {

	/** The owning activity */
	Audio74767 activity;

	/**
	 * Audio cache broadcasts need no handling here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

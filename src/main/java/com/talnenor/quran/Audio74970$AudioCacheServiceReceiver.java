package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcast receiver whose onReceive ignores every intent.
 */
public class Audio74970$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio74970 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here
	}
}

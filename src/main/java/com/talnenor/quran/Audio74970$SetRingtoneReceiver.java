/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the player screen; it
 * tells the two actions apart but changes nothing for either.
 */
package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74970$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio74970 activity;

	public Audio74970$SetRingtoneReceiver(Audio74970 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.talnenor.quran.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.talnenor.quran.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}

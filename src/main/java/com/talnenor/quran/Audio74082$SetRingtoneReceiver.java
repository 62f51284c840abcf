package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService; it is registered in
 * onStart and unregistered in onStop.
 */
public class Audio74082$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio74082 activity;

    public Audio74082$SetRingtoneReceiver(Audio74082 audio74082)
    {
        super();
        activity = audio74082;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if (!"com.talnenor.quran.SetRingtoneService.RINGTONE_SET".equals(s))
        {
            "com.talnenor.quran.SetRingtoneService.ERROR".equals(s);
        }
    }
}

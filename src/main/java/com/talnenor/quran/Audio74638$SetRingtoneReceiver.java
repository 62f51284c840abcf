package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts while the activity is started.
 */
public class Audio74638$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio74638 activity;

    public Audio74638$SetRingtoneReceiver(Audio74638 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (!"com.talnenor.quran.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.talnenor.quran.SetRingtoneService.ERROR".equals(action);
        }
    }
}

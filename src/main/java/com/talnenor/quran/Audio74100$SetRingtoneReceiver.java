/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts that Audio74100.onStart
 * registers it for; onReceive only reads and compares the action, so neither broadcast changes the
 * activity's state or screen.
 */
package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74100$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio74100 activity;

    public Audio74100$SetRingtoneReceiver(Audio74100 audio74100)
    {
        super();
        activity = audio74100;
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

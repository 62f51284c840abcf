/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio74982 screen,
 * which registers it in onStart and unregisters it in onStop.
 */
package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio74982 audio;
    
    public SetRingtoneReceiver(final Audio74982 audio) {
        this.audio = audio;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.talnenor.quran.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.talnenor.quran.SetRingtoneService.ERROR".equals(action);
        }
    }
}

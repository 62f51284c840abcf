package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcasts reach the activity only through the refreshesCacheState flag.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio74982 audio;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Audio74982 audio = this.audio;
        Audio74982.refreshesCacheState();
    }
}

package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding the Audio74100 activity it belongs to.
 */
public class Audio74100$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio74100 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio74100 audio74100 = activity;
    }
}

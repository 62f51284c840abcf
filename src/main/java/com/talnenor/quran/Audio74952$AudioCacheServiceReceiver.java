package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to one Audio74952 through the activity field.
 */
public class Audio74952$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Audio74952 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Audio74952 activity = this.activity;
    }
}

package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the cache service for Audio74100: plays a track downloaded for playing, and resyncs the rows.
 */
public class Audio74100$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio74100 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Audio74100 activity = this.activity;
        if (activity.playlist == null)
        {
            return;
        }
        // DOWNLOADED and ALREADY_IN_CACHE carry the AUTOPLAY of the download request.
        final int index = activity.playlist.indexOfUri(intent.getStringExtra("com.talnenor.quran.extra.FROM_URI"));
        if (intent.getBooleanExtra("com.talnenor.quran.extra.AUTOPLAY", false) && index != -1)
        {
            activity.playTrack(index);
        }
        // Every cache change brings the rows' cache states up to date.
        if (activity.cacheSyncTask != null)
        {
            activity.cacheSyncTask.cancel(true);
        }
        activity.cacheSyncTask = activity.newCacheSyncTask();
        activity.cacheSyncTask.execute();
    }
}

package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the cache service for one Audio74638: plays a track downloaded for playing, and resyncs the rows.
 */
public class Audio74638$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Audio74638 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Audio74638 activity = this.activity;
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
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
        }
        activity.trackInfoTask = new CacheRefreshTask();
        activity.trackInfoTask.player = activity;
        activity.trackInfoTask.execute();
    }
}

package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the cache service for Audio74982: plays a track downloaded for playing, and resyncs the rows.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio74982 audio;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Audio74982 audio = this.audio;
        Audio74982.refreshesCacheState();
        if (audio.playlist == null) {
            return;
        }
        // DOWNLOADED and ALREADY_IN_CACHE carry the AUTOPLAY of the download request.
        final int index = audio.playlist.indexOfUri(intent.getStringExtra("com.talnenor.quran.extra.FROM_URI"));
        if (intent.getBooleanExtra("com.talnenor.quran.extra.AUTOPLAY", false) && index != -1) {
            audio.playTrack(index);
        }
        // Every cache change brings the rows' cache states up to date.
        if (audio.cacheSyncTask != null) {
            audio.cacheSyncTask.cancel(true);
        }
        audio.cacheSyncTask = new Audio74982CacheSyncTask();
        audio.cacheSyncTask.player = audio;
        audio.cacheSyncTask.execute();
    }
}

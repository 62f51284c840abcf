/*
 * Keeps Audio74952's connection to the in-process cache service in two activity fields, the
 * service reference and isCacheBound. Both are set together on connect and cleared together on
 * disconnect.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio74952CacheServiceConnection implements ServiceConnection
{
    /**
     * Set once at construction; every callback writes into this activity.
     */
    final Audio74952 audio;
    
    Audio74952CacheServiceConnection(final Audio74952 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // Same-process cast; the bound flag is set before switchCache points the service at this
        // screen's cache file.
        this.audio.audioCacheService = (AudioCacheService)((LocalBinder)binder).getService();
        this.audio.isCacheBound = true;
        // This runs on each connect, so a restarted service is switched back to this screen's file
        // as well.
        this.audio.audioCacheService.switchCache("Audio74952_cache.dat");
    }
    
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.isCacheBound = false;
        // On a lost connection both the flag and the cache state held by the activity are cleared.
        this.audio.audioCacheService = null;
    }
}

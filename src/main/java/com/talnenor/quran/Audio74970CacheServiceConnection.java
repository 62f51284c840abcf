/*
 * Tracks Audio74970's connection to the in-process cache service through two activity fields,
 * cacheService and cacheServiceBound. Both are set together on connect and cleared together on
 * disconnect.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio74970CacheServiceConnection implements ServiceConnection
{
    final Audio74970 audio;
    
    Audio74970CacheServiceConnection(final Audio74970 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // Same-process cast; the ready flag is set before switchCache points the service at this
        // screen's cache file.
        this.audio.cacheService = (AudioCacheService)((LocalBinder)binder).getService();
        this.audio.cacheServiceBound = true;
        // This runs on every connect, so a restarted service is switched back to this screen's
        // cache file.
        this.audio.cacheService.switchCache("Audio74970_cache.dat");
    }
    
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.cacheServiceBound = false;
        // On a lost connection both the flag and the cache state held by the activity are cleared.
        this.audio.cacheService = null;
    }
}

/*
 * Holds the cache service connection for the player. On connect it stores the service, marks it
 * bound and switches it to the player's cache file. On disconnect it clears both, so code that
 * null-checks audioCacheService skips cache work.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio74638 player;

    CacheServiceConnection(Audio74638 audio) {
        this.player = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        this.player.isCacheBound = true;
        // Runs after the reference is stored, so the cache file is chosen before any caller can
        // use the service.
        this.player.audioCacheService.switchCache("Audio74638_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.player.isCacheBound = false;
        this.player.audioCacheService = null;
    }
}

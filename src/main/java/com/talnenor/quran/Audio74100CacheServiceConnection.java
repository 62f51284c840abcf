/*
 * Binding callback that stores the cache service on Audio74100 and switches it to that screen's
 * own cache file. On disconnect it drops the reference.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio74100CacheServiceConnection implements ServiceConnection {

  final Audio74100 audio;

  Audio74100CacheServiceConnection(Audio74100 audio) {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a LocalBinder; any other binder type throws ClassCastException here.
    audio.cacheService = (AudioCacheService)((LocalBinder)service).getService();
    audio.cacheServiceBound = true;
    // Runs only after the field and flag are set, on every connection.
    audio.cacheService.switchCache("Audio74100_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name) {
    audio.cacheServiceBound = false;
    // Clears the bound flag first, then drops the cache service.
    audio.cacheService = null;
  }

}

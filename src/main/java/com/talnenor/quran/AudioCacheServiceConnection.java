/*
 * Binding callback that stores the cache service on Audio74082 and switches it to that screen's
 * own cache file. Disconnecting drops the reference.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

  final Audio74082 audio;

  AudioCacheServiceConnection(Audio74082 audio) {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    // Casts through LocalBinder; a binder of any other type throws ClassCastException.
    audio.cacheService = (AudioCacheService)((LocalBinder)service).getService();
    audio.cacheServiceBound = true;
    // Called only once the field and flag are set, on each connection.
    audio.cacheService.switchCache("Audio74082_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name) {
    audio.cacheServiceBound = false;
    // Clears the bound flag first, then drops the cache service.
    audio.cacheService = null;
  }

}

/*
 * Binds Audio74982 to its AudioCacheService. On connect it unwraps the LocalBinder, stores the
 * service on the activity and selects the activity's cache file. On disconnect it drops both the
 * flag and the reference. The binder cast means the service must run in this process.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio74982CacheServiceConnection implements ServiceConnection {

	Audio74982CacheServiceConnection(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		player.audioCacheService = (AudioCacheService) ((LocalBinder) service)
				.getService();
		// cacheServiceBound tracks the binding and is cleared again on disconnect.
		player.cacheServiceBound = true;
		// Points the cache service at this screen's cache file as soon as it binds.
		player.audioCacheService.switchCache("Audio74982_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		player.cacheServiceBound = false;
		player.audioCacheService = null;
	}
}

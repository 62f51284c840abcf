/*
 * Holds Audio74767's link to the in-process cache service. On connect it stores the service on the
 * activity and selects this screen's cache file; on disconnect it clears the stored reference.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Audio74767's connection to AudioCacheService, which switches to this screen's cache file. */
final class Audio74767CacheServiceConnection implements ServiceConnection {
	Audio74767CacheServiceConnection(Audio74767 audio) {
		player = audio;
	}

	final Audio74767 player;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		player.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
		// This runs on every connect, so a restarted service is pointed back at this screen's
		// file.
		player.audioCacheService.switchCache("Audio74767_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// From here until the next connect, audioCacheService is null.
		player.audioCacheService = null;
	}
}

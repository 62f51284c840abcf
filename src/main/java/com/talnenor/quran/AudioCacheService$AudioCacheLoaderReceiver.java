package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results only when the filename matches loadingFile, so results for any
 * other file are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	    
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
	    super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if("com.talnenor.quran.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
			if(filename != null && filename.equals(this.service.loadingFile)) {
				this.service.loadedFile = filename;
				// The loaded map replaces the current one, and loadedFile changes only here, once
				// the load has finished.
				this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.talnenor.quran.extra.AUDIO_CACHE");
				if(filename.equals(this.service.pendingFile)) {
					this.service.pendingFile = "";
				}
				// reconnect listener
				this.service.cache.setListener(new LoaderCacheListener(this));
				this.service.notifyLoaded(filename);
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		} else if("com.talnenor.quran.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
			if(filename != null && filename.equals(this.service.loadingFile)) {
				this.service.notifyCancelled(filename);
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		} else if("com.talnenor.quran.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
			if(filename != null && filename.equals(this.service.loadingFile)) {
				this.service.notifyError();
				// loadingFile is cleared on every outcome so a later loadCache of the same file is
				// accepted.
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
	}
}

package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto item states. Uris the cache does not hold are ignored. Uses
 * cache without a null check; onDestroy unregisters this receiver before it sets cache to null.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	    
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
	    super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if("com.talnenor.quran.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			final String fromUri = intent.getStringExtra("com.talnenor.quran.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
				final String toPath = intent.getStringExtra("com.talnenor.quran.extra.TO_PATH");
				this.service.cache.setItemStatus(fromUri, CacheState.DOWNLOADING);
				this.service.notifyDownloading(fromUri, toPath);
			}
		} 
		if("com.talnenor.quran.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.talnenor.quran.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
				final String toPath = intent.getStringExtra("com.talnenor.quran.extra.TO_PATH");
				// The item is marked cached along with DOWNLOADED, because startDownload and
				// deleteItem decide by isCached.
				this.service.cache.setItemCached(fromUri, true);
				this.service.cache.setItemStatus(fromUri, CacheState.DOWNLOADED);
				final boolean autoplay = intent.getBooleanExtra("com.talnenor.quran.extra.AUTOPLAY", false);
				this.service.notifyDownloaded(fromUri, toPath, autoplay);
			}
		} else if("com.talnenor.quran.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.talnenor.quran.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
				// A cancelled download only changes the item state; no broadcast is sent.
				this.service.cache.setItemStatus(fromUri, CacheState.CANCELLED);
			}
		} else if("com.talnenor.quran.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fromUri = intent.getStringExtra("com.talnenor.quran.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
				// The item stays in the cache with state ERROR, and a broadcast follows.
				this.service.cache.setItemStatus(fromUri, CacheState.ERROR);
				final String errorMessage = intent.getStringExtra("com.talnenor.quran.extra.ERROR_MESSAGE");
				if(errorMessage != null && errorMessage.length() > 0) {
					this.service.notifyErrorFile(errorMessage);
				} else {
					this.service.notifyError();
				}
			}
		}
	}
}

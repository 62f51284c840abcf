package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any save outcome for savingFile (saved, cancelled or error) ends the save and goes on to load
 * the pending file. A failed save still completes a switch.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	    
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
	    super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if("com.talnenor.quran.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
			if(filename != null && filename.equals(this.service.savingFile)) {
				this.service.notifySaved(filename);
				this.service.saving = false;
				this.service.savingFile = "";
				if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
					// pendingFile is cleared after the call even if loadCache ignored the request,
					// for example because that file is already loading.
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		} else if("com.talnenor.quran.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
			if(filename != null && filename.equals(this.service.savingFile)) {
				this.service.notifyCancelled(filename);
				this.service.saving = false;
				this.service.savingFile = "";
				if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		} else if("com.talnenor.quran.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
			if(filename != null && filename.equals(this.service.savingFile)) {
				this.service.notifyError();
				this.service.saving = false;
				this.service.savingFile = "";
				if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}
	}
}

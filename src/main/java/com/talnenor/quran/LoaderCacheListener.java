/*
 * Passes each status change of a cache loaded through AudioCacheLoaderReceiver to that receiver's
 * service, which broadcasts it just as ServiceCacheListener's changes are broadcast.
 */
package com.talnenor.quran;

/** Broadcasts the state changes of a cache that was loaded from a file. */
final class LoaderCacheListener implements CacheListener {
	private final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status) {
		receiver.service.notifyStatusChange(fromUri, status);
	}
}

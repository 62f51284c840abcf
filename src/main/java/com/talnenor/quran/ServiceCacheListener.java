/*
 * Forwards each cache status change, with its track URI, to AudioCacheService.notifyStatusChange.
 * Unlike LoaderCacheListener, it holds the service directly.
 */
package com.talnenor.quran;

/** Broadcasts the cache's state changes through AudioCacheService. */
final class ServiceCacheListener implements CacheListener {
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status) {
		service.notifyStatusChange(fromUri, status);
	}
}

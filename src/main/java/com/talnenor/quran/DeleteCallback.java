/*
 * Receives FileDeleteTask's result on the main thread. A failed delete reports an error naming the
 * path. A successful one marks the URI uncached and READY and then announces the deletion, unless
 * the service has no cache.
 */
package com.talnenor.quran;

/** Marks a track as no longer cached once its file is deleted, and reports it. */
final class DeleteCallback {
	private final AudioCacheService service;
	private final String fromUri;
	private final String path;

	DeleteCallback(AudioCacheService service, String fromUri, String path) {
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	void onDeleted(boolean deleted) {
		if (!deleted) {
			service.notifyErrorMessage(path, "Could not delete " + path);
		} else if (service.cache != null) {
			service.cache.setItemCached(fromUri, false);
			service.cache.setItemStatus(fromUri, CacheState.READY);
			service.notifyDeleted(fromUri, path);
		}
	}
}

/*
 * Single-method callback that AudioCacheMap calls from setItemStatus.
 */
package com.talnenor.quran;

/** Told by the cache whenever an item's state changes. */
interface CacheListener {
	void onStatusChanged(String fromUri, CacheState status);
}

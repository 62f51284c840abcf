/*
 * Mutable record that the cache map fills in. A new one starts as NONE, with an empty path, not
 * cached and at progress 0.
 */
package com.talnenor.quran;

/** One cached track: its state, file path, cached flag and saved playback position (ms). */
final class CacheItem {
	private static final CacheItem EMPTY = new CacheItem();

	CacheState state = CacheState.NONE;
	String path = "";
	boolean cached;
	int progress;

	static CacheItem empty() { return EMPTY; }

	boolean isCached() { return cached; }
	CacheState getState() { return state; }
}

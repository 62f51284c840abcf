/*
 * Operations on the track cache keyed by URI. AudioCacheMap implements them: its setters create a
 * record on first use and its getters fall back to an empty one.
 */
package com.talnenor.quran;

/**
 * The track cache, keyed by a track's URI: each item's state, its file path, whether it is
 * cached, and its saved playback position (the item's progress, in ms).
 */
interface AudioCacheStore {
	CacheItem getItem(String fromUri);
	void setListener(CacheListener listener);
	void setItemProgress(String fromUri, int value);
	/**
	 * Sets the progress and the status of one item together.
	 */
	void setItemState(String fromUri, int value, CacheState status);
	void setItemStatus(String fromUri, CacheState status);
	void setItemPath(String fromUri, String path);
	void setItemCached(String fromUri, boolean value);
	String getCacheDirPath();
	boolean isCached(String fromUri);
	CacheState getItemStatus(String fromUri);
	boolean hasItem(String fromUri);
	String getItemPath(String fromUri);
	String getItemFileName(String fromUri);
	String getItemTempPath(String fromUri);
}

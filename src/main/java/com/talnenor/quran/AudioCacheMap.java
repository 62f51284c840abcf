/*
 * Keeps CacheItem records in a HashMap by URI and implements the cache store on them, telling the
 * listener about status changes. Setters create a record on first use through item(). Getters
 * return the shared empty item for unknown URIs and add nothing. The map is written to and rebuilt
 * from a Parcel in a fixed field order.
 */
package com.talnenor.quran;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache's items by URI. It travels whole to AudioCacheSaver and back from AudioCacheLoader;
 * its listener stays behind. Cached files live in a folder of the app's temporary directory,
 * which Android points at the app's cache.
 */
final class AudioCacheMap implements AudioCacheStore, Parcelable {

	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * This get-or-create runs under the lock, so two callers asking for a new URI share one
	 * record.
	 */
	private synchronized CacheItem item(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// Unknown URIs yield the shared empty item instead of null, so callers can read state
		// without a null check.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public void setListener(CacheListener listener) { this.listener = listener; }

	@Override
	public void setItemProgress(String fromUri, int value) { item(fromUri).progress = value; }

	@Override
	public void setItemState(String fromUri, int value, CacheState status) {
		// Progress is set before status, so the listener, told inside setItemStatus, sees the new
		// progress.
		setItemProgress(fromUri, value);
		setItemStatus(fromUri, status);
	}

	@Override
	public void setItemStatus(String fromUri, CacheState status) {
		item(fromUri).state = status;
		if (listener != null)
			listener.onStatusChanged(fromUri, status);
	}

	@Override
	public void setItemPath(String fromUri, String path) { item(fromUri).path = path; }

	@Override
	public void setItemCached(String fromUri, boolean value) { item(fromUri).cached = value; }

	@Override
	public String getCacheDirPath() { return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getPath(); }

	@Override
	public boolean isCached(String fromUri) { return getItem(fromUri).isCached(); }

	@Override
	public CacheState getItemStatus(String fromUri) { return getItem(fromUri).getState(); }

	@Override
	public synchronized boolean hasItem(String fromUri) { return items.containsKey(fromUri); }

	@Override
	public String getItemPath(String fromUri) { return getItem(fromUri).path; }

	/** A file name unique to the URI that keeps its last segment. */
	@Override
	public String getItemFileName(String fromUri) {
		// With no slash, lastIndexOf gives -1 and the whole URI is used. Example: "dir/a b.mp3"
		// keeps "a b.mp3", which becomes "a_b.mp3", and the result is the hex hash of the URI, an
		// underscore and "a_b.mp3". toHexString prints a negative hash as unsigned, so no minus
		// sign appears.
		String last = fromUri.substring(fromUri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return Integer.toHexString(fromUri.hashCode()) + "_" + last;
	}

	@Override
	public String getItemTempPath(String fromUri) { return new File(getCacheDirPath(), getItemFileName(fromUri)).getPath(); }

	@Override
	public int describeContents() { return 0; }

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		// The count comes first, so the reader knows how many records follow. Each record is key,
		// state name, path, cached as 0 or 1, then progress, and this order must match
		// createFromParcel.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			out.writeString(e.getKey());
			out.writeString(e.getValue().state.name());
			out.writeString(e.getValue().path);
			out.writeInt(e.getValue().cached ? 1 : 0);
			out.writeInt(e.getValue().progress);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			// Fields are read in the order they were written, and an unknown state name makes
			// valueOf throw.
			for (int n = in.readInt(); n > 0; n--) {
				CacheItem item = map.item(in.readString());
				item.state = CacheState.valueOf(in.readString());
				item.path = in.readString();
				item.cached = in.readInt() != 0;
				item.progress = in.readInt();
			}
			return map;
		}
		public AudioCacheMap[] newArray(int size) { return new AudioCacheMap[size]; }
	};
}

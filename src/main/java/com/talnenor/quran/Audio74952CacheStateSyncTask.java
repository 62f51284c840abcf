/*
 * Reconciles each playlist item's cache entry with the current network, cache and player state on
 * a background thread, then redraws the list on the main thread if anything changed.
 * doInBackground reads the activity's playlist, audioCacheService and audioService. When a player
 * service is present, it also sets play statuses: the service's current item is marked streaming,
 * playing or paused, and stale playing marks are reset to stopped. The Boolean result tells
 * onPostExecute whether to call notifyDataSetChanged.
 */
package com.talnenor.quran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with the network and player state;
 * yields whether anything changed so the list can be redrawn.
 */
final class Audio74952CacheStateSyncTask extends AsyncTask
{
    /**
     * Must be set before execute; every step below reads the playlist and both services through
     * this reference.
     */
    Audio74952 audio;
    
    /**
     * Runs off the main thread. Without a playlist or cache service nothing is touched and false
     * is returned. Cancellation is checked before each item, so a cancelled run keeps the changes
     * it already made.
     */
    protected final Object doInBackground(final Object[] params) {
        // changed becomes true on most writes to the cache service and is the only value the task
        // returns.
        boolean changed;
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            changed = false;
        }
        else {
            // Both connection checks are read once, so every item in this run is judged against
            // the same snapshot even if the connection changes mid-loop.
            final boolean isNetworkAvailable = ConnectionState.isConnected();
            // Wi-Fi matters only for starting queued downloads; the cached-flag check uses the
            // general connection.
            final boolean isWifiConnected = ConnectionState.isWifiConnected();
            changed = false;
            if (this.audio.audioService != null) {
                // When the service plays another playlist, each item is compared with a
                // placeholder from AudioItem.empty() instead of the service's current item.
                final boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = this.audio.audioService.getCurrentItem();
                }
                else {
                    currentItem = AudioItem.empty();
                }
                // The size is read once, so an item added during the run is not visited. Null
                // items are skipped.
                for (int count = this.audio.playlist.size(), i = 0; i < count; ++i) {
                    if (this.isCancelled()) {
                        break;
                    }
                    final AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        // Example: the service plays this playlist, its current item is B, and it
                        // is playing but not streaming. A, still marked PLAYING from earlier, is
                        // reset to STOPPED below. B is set to PLAYING. C, which is QUEUED, starts
                        // downloading only if Wi-Fi is up, it is downloadable and it is not yet
                        // cached.
                        final boolean sameAs = item.isSameAs(currentItem);
                        if (this.audio.audioCacheService.hasItem(id)) {
                            // item2 is read only after hasItem has confirmed the id.
                            final CacheItem item2 = this.audio.audioCacheService.getItem(id);
                            if (item2.isCached()) {
                                boolean b = false;
                                // Without a network every cached entry is marked uncached; with
                                // one, only the entries whose cached file is missing.
                                if (isNetworkAvailable) {
                                    b = this.audio.isCachedLocally(id);
                                }
                                if (!b) {
                                    this.audio.audioCacheService.setItemCached(id, false);
                                    changed = true;
                                }
                            }
                            // This status decides between starting a download and resetting a
                            // stale play mark.
                            final CacheState status = item2.getState();
                            // Queued items start downloading only on Wi-Fi, and only while their
                            // download is incomplete.
                            if (isWifiConnected && status == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item2.isCached()) {
                                    // Starting a download does not set changed, so a download
                                    // alone does not redraw the list.
                                    this.audio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                            else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !sameAs)) {
                                // A playing or streaming mark on any item other than the service's
                                // current one is reset to stopped.
                                this.audio.audioCacheService.setItemStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the cache has an entry for the id. changed is
                        // set even when the status was already the same, so a playing or paused
                        // item redraws the list on every run; an idle player leaves the status as
                        // it is.
                        if (samePlaylist && sameAs) {
                            // Streaming is tested only inside the playing case, so a streaming
                            // item is never given PLAYING.
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setItemStatus(id, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.audio.audioCacheService.setItemStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else {
                                if (!this.audio.audioService.isPaused()) {
                                    continue;
                                }
                                this.audio.audioCacheService.setItemStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the player service only the cached flags are reconciled; item statuses
                // stay untouched.
                for (int count2 = this.audio.playlist.size(), j = 0; j < count2; ++j) {
                    if (this.isCancelled()) {
                        break;
                    }
                    final AudioItem item3 = this.audio.playlist.getItem(j);
                    if (item3 != null) {
                        final String id2 = item3.getUri();
                        // hasItem is checked first, so getItem is never reached for an id without
                        // an entry.
                        if (!this.audio.audioCacheService.hasItem(id2) || !this.audio.audioCacheService.getItem(id2).isCached()) {
                            continue;
                        }
                        boolean b2 = false;
                        if (isNetworkAvailable) {
                            b2 = this.audio.isCachedLocally(id2);
                        }
                        if (b2) {
                            continue;
                        }
                        this.audio.audioCacheService.setItemCached(id2, false);
                        changed = true;
                    }
                }
            }
        }
        // Wrapped as a Boolean because this raw AsyncTask passes results as Object; onPostExecute
        // unboxes it.
        return new Boolean(changed);
    }
    
    /**
     * Left empty: a cancelled run gets onCancelled instead of onPostExecute, so it never redraws.
     */
    protected final void onCancelled() {
    }
    
    protected final void onPostExecute(final Object o) {
        // Redraws only if the run was not cancelled and reported a change; the adapter may still
        // be unset.
        if (!this.isCancelled() && (Boolean) o) {
            // The cast expects the activity's list adapter to be a BaseAdapter.
            final BaseAdapter baseAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}

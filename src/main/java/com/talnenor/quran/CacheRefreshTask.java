/*
 * Reconciles the cache service's per-item records with the playlist and the audio service on a
 * background thread. It returns whether any record changed, so onPostExecute can refresh the list
 * adapter on the UI thread. With the audio service bound, it clears stale cached flags, starts
 * queued downloads on Wi-Fi, moves stale playing or streaming records to STOPPED, and sets the
 * current item's status. Without the service, only the cached-flag check runs. Cancellation stops
 * the loop between items and skips the refresh.
 */
package com.talnenor.quran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before the task executes, since doInBackground dereferences it without a
     * null check.
     */
    Audio74638 player;

    CacheRefreshTask() {
    }

    protected final Object doInBackground(Object... params) {
        boolean viewRefresh;
        if (this.player.playlist != null && this.player.audioCacheService != null) {
            // Read once per run, so every item in this pass is judged against the same
            // connectivity state.
            boolean wifi = ConnectionState.isWifiConnected();
            if (this.player.audioService != null) {
                boolean playlistMatch = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                // When the service plays a different playlist, an empty item stands in, so no
                // entry here counts as current.
                AudioItem currentItem = playlistMatch ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                int limit = this.player.playlist.size();
                viewRefresh = false;
                // isCancelled is checked before each item, so a cancelled task stops partway and
                // its result is then ignored.
                for (int i = 0; i < limit && !isCancelled(); i++) {
                    AudioItem item = this.player.playlist.getItem(i);
                    if (item != null) {
                        String storageKey = item.getUri();
                        boolean sameAsCurrent = item.isSameAs(currentItem);
                        if (this.player.audioCacheService.hasItem(storageKey)) {
                            CacheItem cacheItem = this.player.audioCacheService.getItem(storageKey);
                            // A cached flag survives only when Wi-Fi is up and isCachedLocally
                            // confirms the key; off Wi-Fi, every flagged item is reset to not
                            // cached.
                            if (cacheItem.isCached() && !(wifi && this.player.isCachedLocally(storageKey))) {
                                this.player.audioCacheService.setItemCached(storageKey, false);
                                viewRefresh = true;
                            }
                            CacheState state = cacheItem.getState();
                            // On Wi-Fi, queued items start downloading unless they are cached or
                            // not downloadable.
                            if (wifi && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !cacheItem.isCached()) {
                                    this.player.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistMatch || !sameAsCurrent)) {
                                // Only the service's current item may keep a playing/streaming status
                                this.player.audioCacheService.setItemStatus(storageKey, CacheState.STOPPED);
                                viewRefresh = true;
                            }
                        }
                        // This runs after the STOPPED reset and even for items without a cache
                        // record, so the current item ends as STREAMING, PLAYING or PAUSED; if the
                        // service is neither playing nor paused, its status is left unchanged.
                        if (playlistMatch && sameAsCurrent) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.audioCacheService.setItemStatus(storageKey, CacheState.STREAMING);
                                    viewRefresh = true;
                                } else {
                                    this.player.audioCacheService.setItemStatus(storageKey, CacheState.PLAYING);
                                    viewRefresh = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.audioCacheService.setItemStatus(storageKey, CacheState.PAUSED);
                                viewRefresh = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound audio service, there is no current item and no status to sync,
                // so only cached flags are checked.
                int limit = this.player.playlist.size();
                viewRefresh = false;
                for (int i2 = 0; i2 < limit && !isCancelled(); i2++) {
                    AudioItem item = this.player.playlist.getItem(i2);
                    if (item != null) {
                        String storageKey = item.getUri();
                        if (this.player.audioCacheService.hasItem(storageKey) && this.player.audioCacheService.getItem(storageKey).isCached() && !(wifi && this.player.isCachedLocally(storageKey))) {
                            this.player.audioCacheService.setItemCached(storageKey, false);
                            viewRefresh = true;
                        }
                    }
                }
            }
        } else {
            viewRefresh = false;
        }
        // The result is true if any record was changed in this pass.
        return new Boolean(viewRefresh);
    }

    protected final void onPostExecute(Object result) {
        Boolean viewRefresh = (Boolean) result;
        // A cancelled task never touches the adapter, even if records were already changed.
        if (!isCancelled() && viewRefresh.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected final void onCancelled() {
    }
}

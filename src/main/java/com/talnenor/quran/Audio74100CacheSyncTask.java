/*
 * Runs on a background thread and walks the screen's playlist. For each item it compares the cache
 * record with storage, network state and, when bound, the audio service. It clears cached flags
 * the file no longer backs, requeues queued downloads, resets stale playing marks and copies the
 * live player state onto the current item. It reads the screen's playlist, cacheService and
 * audioService fields directly. Its Boolean result tells onPostExecute on the UI thread whether to
 * redraw the list adapter.
 */
package com.talnenor.quran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that syncs each playlist item's cache state with storage and the player. The
 * list is redrawn only if something changed.
 */
final class Audio74100CacheSyncTask extends AsyncTask {

  /**
   * Must be set before execute(), because doInBackground reads it without a null check.
   */
  Audio74100 audio;

  /**
   * Without both a playlist and a cache service, returns FALSE and changes nothing.
   */
  protected final Object doInBackground(Object params[]) {
    // Set to true by any change below; only a true result makes onPostExecute redraw.
    boolean updateList = false;
    if (audio.playlist != null && audio.cacheService != null) {
      // Both states are read once per run, so a change partway through is seen only by the next
      // task.
      boolean allowDeletes = ConnectionState.isStorageReady();
      boolean allowDownloads = ConnectionState.isConnected();

      if (audio.audioService != null) {
        // Decides whether the service's current item can belong to this list at all.
        boolean servicePlaying = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
        // When the service plays another playlist, AudioItem.empty() is compared instead, so no
        // item counts as current.
        AudioItem serviceItem = servicePlaying ? audio.audioService.getCurrentItem() : AudioItem.empty();

        // The size is read once and items are fetched by index on each pass.
        int count = audio.playlist.size();
        int index = 0;
        while (index < count) {
          // Checked per item, so a cancel stops the loop early.
          if (isCancelled())
            break;

          AudioItem item = audio.playlist.getItem(index);

          if (item != null) {
            String url = item.getUri();
            boolean current = item.isSameAs(serviceItem);

            if (audio.cacheService.hasItem(url)) {
              CacheItem options = audio.cacheService.getItem(url);

              // The cached flag is cleared if storage is not ready or the file fails validation.
              if (options.isCached() && !(allowDeletes && audio.isCached(url))) {
                audio.cacheService.setItemCached(url, false);
                updateList = true;
              }

              CacheState state = options.getState();
              // Queued items are re-enqueued only while downloads are allowed and the download is
              // incomplete.
              if (allowDownloads && state == CacheState.QUEUED) {
                if (item.isDownloadable() && !options.isCached())
                  audio.cacheService.startDownload(item.getUri(), false, false);
              } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                // A PLAYING or STREAMING mark left on an item that is not current is reset to
                // STOPPED.
                if (!servicePlaying || !current) {
                  audio.cacheService.setItemStatus(url, CacheState.STOPPED);
                  updateList = true;
                }
              }
            }

            // Runs after the reset above, so the live player state wins for the current item.
            if (servicePlaying && current) {
              // If the service is neither playing nor paused, the current item keeps whatever
              // state its record already had, including a PLAYING mark.
              if (audio.audioService.isPlaying()) {
                if (audio.audioService.isStreaming()) {
                  // This block is outside the hasItem check, so a status is also written for a
                  // current item that has no cache record.
                  audio.cacheService.setItemStatus(url, CacheState.STREAMING);
                  updateList = true;
                } else {
                  audio.cacheService.setItemStatus(url, CacheState.PLAYING);
                  updateList = true;
                }
              } else if (audio.audioService.isPaused()) {
                audio.cacheService.setItemStatus(url, CacheState.PAUSED);
                updateList = true;
              }
            }
          }

          index++;
        }
      } else {
        // Without the audio service, only stale cached flags are corrected.
        int count = audio.playlist.size();
        int index = 0;
        while (index < count) {
          if (isCancelled())
            break;

          AudioItem item = audio.playlist.getItem(index);

          if (item != null) {
            String url = item.getUri();

            if (audio.cacheService.hasItem(url)) {
              CacheItem options = audio.cacheService.getItem(url);

              if (options.isCached() && !(allowDeletes && audio.isCached(url))) {
                audio.cacheService.setItemCached(url, false);
                updateList = true;
              }
            }
          }

          index++;
        }
      }
    } else {
      if (audio.playlist != null) {
        AudioCacheService cacheService = audio.cacheService;
      }
    }
    // Boxed so the untyped AsyncTask can hand the result to onPostExecute as an Object.
    return new Boolean(updateList);
  }

  protected final void onCancelled() {}

  protected final void onPostExecute(Object obj) {
    // The cast holds because every path of doInBackground returns a Boolean.
    Boolean updateList = (Boolean)obj;
    // Runs on the UI thread. Skipped when cancelled or when no item changed.
    if (!isCancelled() && updateList.booleanValue()) {
      // The adapter can be null before the list is set up; in that case nothing is redrawn.
      BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
      if (null != adapter)
        adapter.notifyDataSetChanged();
    }
  }

}

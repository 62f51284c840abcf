/*
 * Background pass that reconciles the cache records of the activity's playlist with the playback
 * service and the network, then redraws the list on the main thread if anything changed.
 * doInBackground walks the playlist once. It clears cached flags, starts downloads of queued
 * tracks, stops stale PLAYING or STREAMING marks and copies the service's state onto the current
 * track. It reads the activity's playlist, audioCacheService and audioService fields, which the
 * service connections set.
 */
package com.talnenor.quran;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * player must be set before execute, because doInBackground reads it on a worker thread without a
 * null check.
 */
final class Audio74982CacheSyncTask extends AsyncTask {

	Audio74982CacheSyncTask() {
	}

	Audio74982 player;

	// Brings the cache entries of the playlist in line with the player state;
	// returns true when the list needs to be redrawn.
	@Override
	protected final Object doInBackground(Object args[]) {
		boolean b = false;
		// With no playlist or no cache service there is nothing to reconcile, so the result is
		// false and the list is not redrawn.
		if (player.playlist == null || player.audioCacheService == null) {
			if (player.playlist != null) {
				AudioCacheService audiocacheservice = player.audioCacheService;
			}
			b = false;
		} else {
			// Connectivity is sampled once, so every item in the pass is judged against the same
			// network state even if it changes midway.
			boolean wifiAvailable = ConnectionState.isWifiConnected();
			boolean networkAvailable = ConnectionState.isConnected();
			int cursize;
			if (player.audioService != null) {
				boolean synced = player.playlist
						.isSamePlaylist(player.audioService.getPlaylist());
				// When the service plays another playlist, item1 is the EMPTY item, which isSameAs
				// never matches, so no entry counts as playing.
				AudioItem item1 = synced ? player.audioService
						.getCurrentItem() : AudioItem
						.empty();
				// The size is read once, so items added during the pass are not visited, and the
				// loop stops between items as soon as the task is cancelled.
				cursize = player.playlist.size();
				int i = 0;
				do {
					if (i >= cursize || isCancelled())
						break;
					AudioItem item = player.playlist
							.getItem(i);
					if (item != null) {
						String key = item.getUri();
						boolean playing = item.isSameAs(item1);
						// Items with no cache record skip the flag, download and stale-status
						// steps, but they can still take their status from the service below.
						if (player.audioCacheService.hasItem(key)) {
							CacheItem cacheitem = player.audioCacheService
									.getItem(key);
							if (cacheitem.isCached()) {
								// A cached entry keeps its flag only on wifi while isItemInUse
								// holds. On mobile data, every cached entry in the list is
								// unmarked.
								boolean inUse = wifiAvailable
										&& player.isCached(key);
								if (!inUse) {
									player.audioCacheService.setItemCached(key,
											false);
									b = true;
								}
							}
							// Example: the list shows track 2 as PLAYING while the service now
							// plays track 5, so track 2 is set to STOPPED and the list is redrawn.
							CacheState cachestate = cacheitem
									.getState();
							if (networkAvailable
									&& cachestate == CacheState.QUEUED) {
								// A queued entry starts downloading only when online, and only if
								// it is cacheable and not local.
								if (item.isDownloadable()
										&& !cacheitem.isCached())
									player.audioCacheService
											.startDownload(
													item.getUri(),
													false,
													false);
							} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
									&& (!synced || !playing)) {
								// Reached when an entry shows PLAYING or STREAMING but is not the
								// service's current item in a matching playlist.
								player.audioCacheService.setItemStatus(
										key,
										CacheState.STOPPED);
								b = true;
							}
						}
						// The current item takes its status from the service. If the service is
						// paused instead of playing, the item is marked PAUSED.
						if (synced && playing)
							if (player.audioService.isPlaying()) {
								// Every pass sets the current item's status again and sets b, so
								// while the service plays or pauses a matching playlist, the list
								// is redrawn after each run.
								if (player.audioService.isStreaming()) {
									player.audioCacheService.setItemStatus(
											key,
											CacheState.STREAMING);
									b = true;
								} else {
									player.audioCacheService.setItemStatus(
											key,
											CacheState.PLAYING);
									b = true;
								}
							} else if (player.audioService.isPaused()) {
								player.audioCacheService.setItemStatus(
										key,
										CacheState.PAUSED);
								b = true;
							}
					}
					i++;
				} while (true);
			} else {
				// Without a player service, only cached flags are reconciled. No status changes
				// and no downloads start.
				boolean synced = false;
				cursize = player.playlist.size();
				for (int i = 0; i < cursize && !isCancelled(); i++) {
					AudioItem audioitem = player.playlist.getItem(i);
					if (audioitem == null)
						continue;
					String key = audioitem.getUri();
					if (player.audioCacheService.hasItem(key)) {
						CacheItem cacheitem = player.audioCacheService
								.getItem(key);
						if (cacheitem.isCached()) {
							boolean flag2 = wifiAvailable
									&& player.isCached(key);
							if (!flag2) {
								player.audioCacheService.setItemCached(key, false);
								synced = true;
							}
						}
					}
				}

				// In this branch, synced only records whether any flag was cleared.
				b = synced;
			}
		}
		// The boxed result reaches onPostExecute on the main thread.
		return new Boolean(b);
	}

	@Override
	protected final void onCancelled() {

	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean b = (Boolean) obj;
		// Skips the redraw when cancelled or when nothing changed.
		if (!isCancelled() && b.booleanValue()) {
			// A missing adapter means there is nothing to redraw.
			BaseAdapter baseadapter = (BaseAdapter) player.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}
}

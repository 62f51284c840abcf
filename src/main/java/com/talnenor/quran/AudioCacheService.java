/*
 * Keeps a map of audio download entries keyed by source URI and drives their download, deletion,
 * saving and loading by starting helper services and reacting to their result broadcasts. Callers
 * reach it through startDownload, deleteItem and switchCache, or through intent actions in
 * onStartCommand. Three nested receivers turn the downloader, saver and loader broadcasts back
 * into entry state changes and re-send them as this service's own actions for screens. Switching
 * cache files is chained: the loaded file is saved first, and the pending file is loaded only once
 * the saver reports back. The saving and loading markers are shared by the service and its
 * receivers, which ignore results naming any other file.
 */
package com.talnenor.quran;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the store interface by passing each call to the current cache object, which a
 * finished load can replace and onDestroy sets to null.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
	private final Handler handler = new Handler();
	/**
	 * The delegating methods below check this for null, because onDestroy clears it and the loader
	 * receiver swaps it for the map it received.
	 */
	AudioCacheStore cache = new AudioCacheMap();
	CacheListener listener;
	/**
	 * Empty means no cache file has been loaded yet; only a matching LOADED broadcast in the
	 * loader receiver sets it.
	 */
	String loadedFile = "";
	/**
	 * Cache file waiting to be loaded once the save of loadedFile finishes; empty means no switch
	 * is queued.
	 */
	String pendingFile = "";
	
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * savingFile names the save in flight, so saveCache skips a repeat request for that same file
	 * and the saver receiver acts only on broadcasts that name it.
	 */
	boolean saving;
	String savingFile;
	
	/**
	 * Same scheme as saving/savingFile, checked by loadCache and by the loader receiver.
	 */
	boolean loading;
	String loadingFile;
	
	/**
	 * From Android 13 (TIRAMISU) a receiver registered at runtime must say whether it is exported;
	 * these are registered as not exported, so other apps cannot send to them.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}
	
	private void saveCache(String filename) {
		// Skips null or empty names, a missing cache and a second request for the file already
		// being saved; a different name while a save runs still starts a new save and replaces
		// savingFile.
		if(filename != null && filename.length() > 0 && this.cache != null && !filename.equals(this.savingFile)) {
			Intent saveIntent = new Intent(this, AudioCacheSaver.class);
			// The cast relies on the field holding an AudioCacheMap, which is what onCreate
			// creates and what the loader receiver stores; the saver service gets the map as an
			// extra.
			saveIntent.putExtra("com.talnenor.quran.extra.AUDIO_CACHE", (AudioCacheMap) this.cache);
			saveIntent.putExtra("com.talnenor.quran.extra.FILENAME", filename);
			this.saving = true;
			this.savingFile = filename;
			startService(saveIntent);
		}
	}
	
	final void loadCache(String filename) {
		// Same guard as saveCache: a repeat request for the file already loading is dropped.
		if(filename != null && filename.length() > 0 && this.cache != null && !filename.equals(this.loadingFile)) {
			Intent loadCache = new Intent(this, AudioCacheLoader.class);
			loadCache.putExtra("com.talnenor.quran.extra.FILENAME", filename);
			this.loading = true;
			this.loadingFile = filename;
			startService(loadCache);
			// do not set loadedFile = filename until loaded!
			if(filename.equals(this.pendingFile)) {
				this.pendingFile = "";
			}
		}
	}
	
	/**
	 * Three cases. With nothing loaded, the file is loaded at once. With a different file loaded,
	 * the new name is queued and the current file is saved first. With the same file, any queued
	 * switch is dropped. Example: loadedFile "a.dat", switchCache("b.dat") sets pendingFile to
	 * "b.dat" and saves "a.dat"; the SAVED broadcast for "a.dat" then loads "b.dat".
	 */
	public final void switchCache(String filename) {
		if(filename != null && filename.length() > 0) {
			if(this.loadedFile == null || this.loadedFile.length() == 0) {
				this.loadCache(filename);
			} else if(!filename.equals(this.loadedFile)) {
				this.pendingFile = filename;
				this.saveCache(this.loadedFile);
			} else {
				this.pendingFile = "";
			}
		}
	}
	
	/**
	 * The status is sent as the enum constant's name, so a receiver can turn it back with
	 * CacheState.valueOf.
	 */
	final void notifyStatusChange(String fromUri, CacheState status) {
		final Intent i = new Intent();
		i.setAction("com.talnenor.quran.AudioCache.broadcast.STATUS_CHANGE");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.talnenor.quran.extra.STATUS", status.name());
		i.putExtra("com.talnenor.quran.extra.FILE", fromUri);
		this.sendBroadcast(i);
	}
	
	final void notifyDownloading(String fromUri, String toUri) {
		final Intent i = new Intent();
		i.setAction("com.talnenor.quran.AudioCache.broadcast.DOWNLOADING");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.talnenor.quran.extra.FROM_URI", fromUri);
		i.putExtra("com.talnenor.quran.extra.TO_PATH", toUri);
		this.sendBroadcast(i);
	}
	
	final void notifyDownloaded(String fromUri, String toUri, boolean autoplay) {
		final Intent i = new Intent();
		i.setAction("com.talnenor.quran.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.talnenor.quran.extra.FROM_URI", fromUri);
		i.putExtra("com.talnenor.quran.extra.TO_PATH", toUri);
		i.putExtra("com.talnenor.quran.extra.AUTOPLAY", autoplay);
		this.sendBroadcast(i);
	}
	
	final void notifyDeleted(String fromUri, String toPath) {
		final Intent i = new Intent();
		i.setAction("com.talnenor.quran.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.talnenor.quran.extra.FROM_URI", fromUri);
		i.putExtra("com.talnenor.quran.extra.TO_PATH", toPath);
		this.sendBroadcast(i);
	}
	
	final void notifyErrorMessage(String filename, String errorMessage) {
		final Intent i = new Intent();
		i.setAction("com.talnenor.quran.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.talnenor.quran.extra.ERROR_MESSAGE", errorMessage);
		i.putExtra("com.talnenor.quran.extra.FILE", filename);
		this.sendBroadcast(i);
	}
	
	/**
	 * Same ERROR action as notifyErrorMessage but with no ERROR_MESSAGE extra.
	 */
	final void notifyErrorFile(String filename) {
		final Intent i = new Intent();
		i.setAction("com.talnenor.quran.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.talnenor.quran.extra.FILE", filename);
		this.sendBroadcast(i);
	}
	
	/**
	 * Sends ERROR with an empty FILE, for failures that carry no file name.
	 */
	final void notifyError() {
		final Intent i = new Intent();
		i.setAction("com.talnenor.quran.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.talnenor.quran.extra.FILE", "");
		this.sendBroadcast(i);
	}
	
	final void notifySaved(String filename) {
		final Intent i = new Intent();
		i.setAction("com.talnenor.quran.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.talnenor.quran.extra.FILENAME", filename);
		this.sendBroadcast(i);
	}
	
	final void notifyLoaded(String filename) {
		final Intent i = new Intent();
		i.setAction("com.talnenor.quran.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.talnenor.quran.extra.FILENAME", filename);
		this.sendBroadcast(i);
	}
	
	final void notifyCancelled(String filename) {
		final Intent i = new Intent();
		i.setAction("com.talnenor.quran.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.talnenor.quran.extra.FILENAME", filename);
		this.sendBroadcast(i);
	}
	
	/**
	 * The broadcasts a screen hears from this service: a finished or cached download (with its
	 * AUTOPLAY), a state change, a deletion and a loaded cache file.
	 */
	static IntentFilter screenFilter() {
		// ALREADY_IN_CACHE is sent directly by startDownload, not by a notify helper, and carries
		// the same FROM_URI, TO_PATH and AUTOPLAY extras as DOWNLOADED.
		IntentFilter filter = new IntentFilter("com.talnenor.quran.AudioCache.broadcast.DOWNLOADED");
		filter.addAction("com.talnenor.quran.AudioCache.broadcast.ALREADY_IN_CACHE");
		filter.addAction("com.talnenor.quran.AudioCache.broadcast.STATUS_CHANGE");
		filter.addAction("com.talnenor.quran.AudioCache.broadcast.DELETED");
		filter.addAction("com.talnenor.quran.AudioCache.broadcast.LOADED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
	}

    @Override
    public IBinder onBind(Intent intent) {
    	// Each bind returns a new LocalBinder built around this service.
    	return new LocalBinder(this);
    }

	@Override
	public final CacheItem getItem(String fromUri) {
		// With no cache, as after onDestroy, the query methods return empty values (empty item,
		// "", false, NONE) instead of failing.
		return this.cache != null ? this.cache.getItem(fromUri) : CacheItem.empty();
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setItemProgress(String fromUri, int value) {
		// Setters do nothing when there is no cache.
		if(this.cache != null)
			this.cache.setItemProgress(fromUri, value);
	}

	@Override
	public final void setItemState(String fromUri, int value, CacheState status) {
		if(this.cache != null)
			this.cache.setItemState(fromUri, value, status);
	}

	@Override
	public final void setItemStatus(String fromUri, CacheState status) {
		if(this.cache != null)
			this.cache.setItemStatus(fromUri, status);
	}

	@Override
	public final void setItemPath(String fromUri, String path) {
		if(this.cache != null)
			this.cache.setItemPath(fromUri, path);
	}

	@Override
	public final void setItemCached(String fromUri, boolean value) {
		if(this.cache != null)
			this.cache.setItemCached(fromUri, value);
	}

	@Override
	public final String getCacheDirPath() {
		return this.cache != null ? this.cache.getCacheDirPath() : "";
	}

	@Override
	public final boolean isCached(String fromUri) {
		return this.cache != null ? this.cache.isCached(fromUri) : false;
	}

	@Override
	public final CacheState getItemStatus(String fromUri) {
		return this.cache != null ? this.cache.getItemStatus(fromUri) : CacheState.NONE;
	}

	@Override
	public final boolean hasItem(String fromUri) {
		return this.cache != null ? this.cache.hasItem(fromUri) : false;
	}

	@Override
	public final String getItemPath(String fromUri) {
		return this.cache != null ? this.cache.getItemPath(fromUri) : "";
	}

	@Override
	public final String getItemFileName(String fromUri) {
		return this.cache != null ? this.cache.getItemFileName(fromUri) : "";
	}

	@Override
	public final String getItemTempPath(String fromUri) {
		return this.cache != null ? this.cache.getItemTempPath(fromUri) : "";
	}
	
    @Override
    public void onCreate() {
    	ConnectionState.init(this);
    	// A null cache or the shared EMPTY instance is replaced with a new map, so entry writes
    	// are not made on the shared empty object.
    	if(this.cache == null || this.cache == AudioCacheMap.EMPTY) {
    		this.cache = new AudioCacheMap();
    	}
    	// The listener is attached to the map that exists now; a map received from the loader gets
    	// its own listener in the loader receiver.
    	this.cache.setListener(new ServiceCacheListener(this));
        // Download states
        if(this.downloaderReceiver == null) {
        	// The null checks stop a receiver from being registered twice; onDestroy clears these
        	// fields, so a later onCreate registers fresh ones.
        	IntentFilter filter = new IntentFilter("com.talnenor.quran.FileDownloader.broadcast.DOWNLOADED");
        	filter.addAction("com.talnenor.quran.FileDownloader.broadcast.DOWNLOADING");
        	filter.addAction("com.talnenor.quran.FileDownloader.broadcast.CANCELLED");
        	filter.addAction("com.talnenor.quran.FileDownloader.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	this.downloaderReceiver = new FileDownloaderReceiver(this);
        	if(this.downloaderReceiver != null)
        		this.registerAppReceiver(this.downloaderReceiver, filter);
        }
        // Saver states
        if(this.saverReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.talnenor.quran.AudioCacheSaver.broadcast.SAVED");
        	filter.addAction("com.talnenor.quran.AudioCacheSaver.broadcast.CANCELLED");
        	filter.addAction("com.talnenor.quran.AudioCacheSaver.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	this.saverReceiver = new AudioCacheSaverReceiver(this);
        	if(this.saverReceiver != null) {
        		this.registerAppReceiver(this.saverReceiver, filter);
        		// The in-flight save markers are reset along with registration, so no stale
        		// savingFile makes saveCache skip a request.
        		this.saving = false;
        		this.savingFile = "";
        	}
        }
        // Loader states
        if(this.loaderReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.talnenor.quran.AudioCacheLoader.broadcast.LOADED");
        	filter.addAction("com.talnenor.quran.AudioCacheLoader.broadcast.CANCELLED");
        	filter.addAction("com.talnenor.quran.AudioCacheLoader.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	this.loaderReceiver = new AudioCacheLoaderReceiver(this);
        	if(this.loaderReceiver != null) {
        		this.registerAppReceiver(this.loaderReceiver, filter);
        		this.loading = false;
        		this.loadingFile = "";
        	}
        }
    }

    @Override
	public void onDestroy() {
        // Receivers are unregistered before the final save below, so that save's result broadcast
        // is not handled here and any pendingFile is not loaded.
        if(this.downloaderReceiver != null) {
        	this.unregisterReceiver(this.downloaderReceiver);
        	this.downloaderReceiver = null;
        }
        if(this.saverReceiver != null) {
        	this.unregisterReceiver(this.saverReceiver);
        	this.saverReceiver = null;
        	this.saving = false;
        	this.savingFile = "";
        }
        if(this.loaderReceiver != null) {
        	this.unregisterReceiver(this.loaderReceiver);
        	this.loaderReceiver = null;
        	this.loading = false;
        	this.loadingFile = "";
        }
        // Saves the loaded file while cache still refers to the map, since the save needs the map
        // and the field is set to null just after; with nothing loaded the name is empty and
        // saveCache does nothing.
        this.saveCache(this.loadedFile);
        if(this.cache != null) {
        	// The listener is removed so the map no longer calls back into this stopped service.
        	this.cache.setListener((CacheListener)null);
        }
        this.cache = null;
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The action is compared with equals, so every start intent must carry one; returning
        // START_NOT_STICKY means the system does not restart the service with a null intent.
        final String type = intent.getAction();
        
        // handle other actions
        if(type.equals("com.talnenor.quran.AudioCache.action.START")) {
    		// Already started
        } else if(type.equals("com.talnenor.quran.AudioCache.action.SAVE_CACHE")) {
        	// A missing or empty FILENAME falls back to the default cache file name; LOAD_CACHE
        	// below uses the same default.
        	String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
        	if(filename == null || filename.length() == 0)
        		filename = "com.talnenor.quran_cache.dat";
        	this.saveCache(filename);
        } else if(type.equals("com.talnenor.quran.AudioCache.action.LOAD_CACHE")) {
        	String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
        	if(filename == null || filename.length() == 0)
        		filename = "com.talnenor.quran_cache.dat";
        	this.loadCache(filename);
        } else if(type.equals("com.talnenor.quran.AudioCache.action.SET_ITEM")) {
        } else if(type.equals("com.talnenor.quran.AudioCache.action.DOWNLOAD")) {
        	// Missing boolean extras default to false, so a plain DOWNLOAD request neither
        	// overwrites nor autoplays.
        	final String fromUri = intent.getStringExtra("com.talnenor.quran.extra.FROM_URI");
        	final boolean overwrite = intent.getBooleanExtra("com.talnenor.quran.extra.OVERWRITE", false);
        	final boolean autoplay = intent.getBooleanExtra("com.talnenor.quran.extra.AUTOPLAY", false);
        	this.startDownload(fromUri, overwrite, autoplay);
        } else if(type.equals("com.talnenor.quran.AudioCache.action.DELETE")) {
        	final String fromUri = intent.getStringExtra("com.talnenor.quran.extra.FROM_URI");
        	this.deleteItem(fromUri);
        }
    	return Service.START_NOT_STICKY;
    }

	@Override
	public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }
	
	/**
	 * Only an entry in DOWNLOADING state gets a CANCEL request sent to FileDownloader; QUEUED and
	 * every other state are left as they are. The entry turns CANCELLED later, when the
	 * downloader's CANCELLED broadcast reaches FileDownloaderReceiver.
	 */
	public final void cancelDownload(String fromUri) {
		if(this.cache == null || fromUri == null || fromUri.length() == 0)
			return;
		CacheState status = this.cache.getItemStatus(fromUri);
		if(status == CacheState.QUEUED) {
			// queued items are left as they are
		} else if(status == CacheState.DOWNLOADING) {
	        final Intent intent = new Intent("com.talnenor.quran.FileDownloader.action.CANCEL", null,
	        		this.getApplicationContext(), FileDownloader.class);
	        intent.putExtra("com.talnenor.quran.extra.FROM_URI", fromUri);
	        this.startService(intent);
		}
	}
	
	/**
	 * Returns false for an empty URI, no cache, no connection or an entry that is not cached. It
	 * returns true once a cached entry is taken for deletion, even when the file is removed later
	 * on a background task or was already gone.
	 */
	public final boolean deleteItem(String fromUri) {
		boolean del = false;
		if(this.cache == null || fromUri == null || fromUri.length() == 0)
			return del;
		if(ConnectionState.isConnected() && this.cache.isCached(fromUri)) {
			del = true;
			final String path = this.cache.getItemPath(fromUri);
			// A cached entry with no path returns true but leaves the entry unchanged.
			if(path == null || path.length() == 0)
				return del;
			File file = new File(path);
			if(file.exists()) {
				// The file is removed off this thread; DeleteCallback gets the URI and path for
				// the follow-up.
				FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, fromUri, path));
		    	task.execute(new String[]{path});
			} else {
				// The file is already gone, so the entry is marked uncached and READY right away.
				this.cache.setItemCached(fromUri, false);
				this.cache.setItemStatus(fromUri, CacheState.READY);
			}
		}
		return del;
	}
	
    /**
     * Returns true when the file is already present (ALREADY_IN_CACHE is sent) or when a download
     * is passed to FileDownloader. It returns false for an empty URI, no cache or no connection.
     * Example: with overwrite false and a cached entry whose file exists, the entry becomes READY
     * and no connection check is made; if the file is missing, a fresh download is started.
     */
    public final boolean startDownload(String fromUri, boolean overwrite, boolean autoplay) {
        if(this.cache == null || fromUri == null || fromUri.length() == 0)
        	return false;
        if(!overwrite && this.cache.isCached(fromUri)) {
        	final String sd_location = this.cache.getItemPath(fromUri);
        	if(new File(sd_location).exists()) {
        		this.cache.setItemStatus(fromUri, CacheState.READY);
        		final Intent i = new Intent();
        		i.setAction("com.talnenor.quran.AudioCache.broadcast.ALREADY_IN_CACHE");
        		i.addCategory(Intent.CATEGORY_DEFAULT);
        		i.putExtra("com.talnenor.quran.extra.FROM_URI", fromUri);
        		i.putExtra("com.talnenor.quran.extra.TO_PATH", sd_location);
        		i.putExtra("com.talnenor.quran.extra.AUTOPLAY", autoplay);
        		this.sendBroadcast(i);
        		return true;
        	}
        }
        if(!ConnectionState.isConnected()) {
        	return false;
        }
    	// The entry is set QUEUED, the cache directory is created, then the entry's path is set to
    	// its temp path, which the downloader is told to write to.
    	this.cache.setItemStatus(fromUri, CacheState.QUEUED);
		new File(this.cache.getCacheDirPath()).mkdirs();
    	final String file_location = this.cache.getItemTempPath(fromUri);
    	this.cache.setItemPath(fromUri, file_location);
        final Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.talnenor.quran.extra.FROM_URI", fromUri);
        intent.putExtra("com.talnenor.quran.extra.TO_PATH", this.cache.getItemPath(fromUri));
        intent.putExtra("com.talnenor.quran.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.talnenor.quran.extra.AUTOPLAY", autoplay);
        // The downloader is always told OVERWRITE false here, whatever overwrite the caller passed
        // in.
        intent.putExtra("com.talnenor.quran.extra.OVERWRITE", false);
        ArrayList<String> mime_types = new ArrayList<String>();
        mime_types.add("text/html");
        intent.putStringArrayListExtra("com.talnenor.quran.extra.UNACCEPTABLE_MIME_TYPES", mime_types);
        this.startService(intent);
        return true;
    }

	/**
	 * Applies downloader broadcasts to entries: DOWNLOADING, DOWNLOADED (also marked cached),
	 * CANCELLED and ERROR. A broadcast is acted on only when its URI already has an entry in the
	 * current map; otherwise it is dropped.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
	    
		final AudioCacheService service;
	
		public FileDownloaderReceiver(AudioCacheService service) {
		    super();
			this.service = service;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if("com.talnenor.quran.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String fromUri = intent.getStringExtra("com.talnenor.quran.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
					final String toPath = intent.getStringExtra("com.talnenor.quran.extra.TO_PATH");
					this.service.cache.setItemStatus(fromUri, CacheState.DOWNLOADING);
					// Screens hear of progress and completion through the service's own actions; a
					// CANCELLED result only changes the entry state.
					this.service.notifyDownloading(fromUri, toPath);
				}
			} 
			if("com.talnenor.quran.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.talnenor.quran.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
					final String toPath = intent.getStringExtra("com.talnenor.quran.extra.TO_PATH");
					// The entry is marked cached so that a later startDownload without overwrite
					// finds the file instead of downloading again.
					this.service.cache.setItemCached(fromUri, true);
					this.service.cache.setItemStatus(fromUri, CacheState.DOWNLOADED);
					final boolean autoplay = intent.getBooleanExtra("com.talnenor.quran.extra.AUTOPLAY", false);
					this.service.notifyDownloaded(fromUri, toPath, autoplay);
				}
			} else if("com.talnenor.quran.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.talnenor.quran.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
					this.service.cache.setItemStatus(fromUri, CacheState.CANCELLED);
				}
			} else if("com.talnenor.quran.FileDownloader.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("com.talnenor.quran.extra.FROM_URI");
				if(fromUri != null && fromUri.length() > 0 && this.service.cache.hasItem(fromUri)) {
					this.service.cache.setItemStatus(fromUri, CacheState.ERROR);
					final String errorMessage = intent.getStringExtra("com.talnenor.quran.extra.ERROR_MESSAGE");
					// A non-empty message selects notifyErrorFile; otherwise a plain ERROR with an
					// empty FILE is sent.
					if(errorMessage != null && errorMessage.length() > 0) {
						this.service.notifyErrorFile(errorMessage);
					} else {
						this.service.notifyError();
					}
				}
			}
		}
	}

	/**
	 * Whatever the save outcome (saved, cancelled or error), the save markers are cleared and any
	 * pending file is then loaded, so a switch still goes ahead after a failed save.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
	    
		final AudioCacheService service;
	
		public AudioCacheSaverReceiver(AudioCacheService service) {
		    super();
			this.service = service;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if("com.talnenor.quran.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
				// A result for any file other than savingFile is ignored, for example one from a
				// save that a later saveCache call replaced.
				if(filename != null && filename.equals(this.service.savingFile)) {
					this.service.notifySaved(filename);
					this.service.saving = false;
					this.service.savingFile = "";
					if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
						// Starts the load queued by switchCache; loadCache already clears
						// pendingFile when it starts, and the next line empties it in every case.
						this.service.loadCache(this.service.pendingFile);
						this.service.pendingFile = "";
					}
				}
			} else if("com.talnenor.quran.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
				if(filename != null && filename.equals(this.service.savingFile)) {
					this.service.notifyCancelled(filename);
					this.service.saving = false;
					this.service.savingFile = "";
					if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
						this.service.loadCache(this.service.pendingFile);
						this.service.pendingFile = "";
					}
				}
			} else if("com.talnenor.quran.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
				if(filename != null && filename.equals(this.service.savingFile)) {
					this.service.notifyError();
					this.service.saving = false;
					this.service.savingFile = "";
					if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
						this.service.loadCache(this.service.pendingFile);
						this.service.pendingFile = "";
					}
				}
			}
		}
	}

	/**
	 * Only a LOADED broadcast for the file in flight replaces the service's cache and sets
	 * loadedFile. Cancelled and error results just clear the load markers and keep the previous
	 * map and loadedFile.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
	    
		final AudioCacheService service;
	
		public AudioCacheLoaderReceiver(AudioCacheService service) {
		    super();
			this.service = service;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if("com.talnenor.quran.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
				if(filename != null && filename.equals(this.service.loadingFile)) {
					this.service.loadedFile = filename;
					// The received map replaces the old one outright, with no merge, so the
					// listener attached in onCreate stays on the old map and a new one is attached
					// below.
					this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.talnenor.quran.extra.AUDIO_CACHE");
					if(filename.equals(this.service.pendingFile)) {
						this.service.pendingFile = "";
					}
					// reconnect listener
					this.service.cache.setListener(new LoaderCacheListener(this));
					this.service.notifyLoaded(filename);
					// The load markers are cleared only after notifyLoaded, so loadingFile still
					// names this file while the broadcast is sent.
					this.service.loading = false;
					this.service.loadingFile = "";
				}
			} else if("com.talnenor.quran.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
				if(filename != null && filename.equals(this.service.loadingFile)) {
					this.service.notifyCancelled(filename);
					this.service.loading = false;
					this.service.loadingFile = "";
				}
			} else if("com.talnenor.quran.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				final String filename = intent.getStringExtra("com.talnenor.quran.extra.FILENAME");
				if(filename != null && filename.equals(this.service.loadingFile)) {
					this.service.notifyError();
					// A failed load leaves loadedFile unchanged, so a later switchCache compares
					// against the file that was loaded before.
					this.service.loading = false;
					this.service.loadingFile = "";
				}
			}
		}
	}
}

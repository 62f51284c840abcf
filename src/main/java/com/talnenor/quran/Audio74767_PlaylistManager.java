package com.talnenor.quran;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists on a worker thread.<br/>
 * Started with {@link android.content.Context#startService(Intent)}. The intent carries an action
 * string and the extras that the action needs.<br/>
 * @see PlaylistFile
 * @see PlaylistBuilder
 */
public class Audio74767_PlaylistManager extends IntentService 
{
	
	// Semi-persistent status stored in a SharedPreferences file
	private static final String STATE_SP_FILE = "com.talnenor.quran.Audio74767.PlaylistManager";
	private static final String STATE_KEY_STATUS = "STATUS";
	// The currently loaded or expanded playlist, if any
	private static Playlist currentPlaylist;
	
	// Objects to load, expand or save a playlist
	private volatile PlaylistFile store;
	private volatile PlaylistBuilder expander;
	// Status of the loading/expanding/saving
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Set when a cancel request has been received
	private volatile boolean cancelled;

	/**
	 * Creates the service; the name is used for the worker thread.
	 */
	public Audio74767_PlaylistManager() {
		super("Audio74767_PlaylistManager");
	}

	/**
	 * Provides a reference to the currently loaded or expanded playlist, if any
	 * @return A reference to a loaded or expanded playlist, or null if not yet loaded
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads a playlist from file (unless its age exceeds the value provided)
	 * In case of error (e.g. the file isn't found) the status field won't be set to {@link PlaylistStatus#FRESH}
	 */
	private Playlist loadPlaylist(String uri, long maxLifeExpectancyMilliSecs) 
	{
		Playlist returnVal = null;
		// Each load replaces the previous store, so cancellation only reaches the latest one.
		store = new PlaylistFile();

		if (store != null) {
			try {
				// The time is taken before loading, so the time spent in load is not added to the
				// file's age.
				long timeNow = System.currentTimeMillis();
				store.load(this, uri);
				// Read the playlist only if the store is neither cancelled nor busy
				if (!store.isCancelled() && !store.isFailed()) {
					long elapsedTime = timeNow - store.lastModified;
					// A maximum age of zero or less disables the check. A modification time in the
					// future gives a negative age, which also counts as stale. With the one-day
					// default of 86,400,000 ms, a file modified 25 hours earlier is 90,000,000 ms
					// old and is not read.
					if ((maxLifeExpectancyMilliSecs > 0) && (elapsedTime < 0 || elapsedTime > maxLifeExpectancyMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						returnVal = store.getPlaylist(this);						
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// The result is null when the file is stale, not found or unreadable, or when the store
		// ended cancelled or busy. In the last two cases the status stays as the caller set it.
		return returnVal;
	}

	/**
	 * Read the last known status of the playlist manager
	 * @param context The context requesting the method: it must be a subclass of {@link ContextWrapper}
	 * @return 	The last known status, or {@link PlaylistStatus#UNKNOWN} if none was recorded
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus returnVal = PlaylistStatus.UNKNOWN;
		// Read the latest status from the state store maintained by the Playlist Manager
		SharedPreferences sp = context.getSharedPreferences(STATE_SP_FILE, MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains(STATE_KEY_STATUS)) {
				// The stored value is an enum constant name written by setStatus. Renaming a
				// PlaylistStatus constant makes valueOf throw IllegalArgumentException on a value
				// written earlier.
				returnVal = PlaylistStatus.valueOf(sp.getString(STATE_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));				
			}
		}
		return returnVal;
	}

	/**
	 * The field is static, so the playlist is shared by all instances and outlives the service
	 * while the process lives.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio74767_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename) 
	{
		if (playlist != null && filename != null && !"".equals(filename)) {
			// The status is set here as well because the expand path calls this method directly.
			// onDestroy leaves the store alone while the status is SAVING.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(playlist);
			if (store == null) {
				return;
			}
			try {
				store.write(this, filename);
				// The status is set before the broadcast so receivers reading it see SAVED.
				setStatus(PlaylistStatus.SAVED);
				// Broadcast an intent when the playlist has been saved
				Intent playlistSaved = new Intent();
				// Action names carry this class's prefix while extra keys use the shared
				// PlaylistManager prefix. Receivers must register for these exact actions.
				playlistSaved.setAction("com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_SAVED");
				playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
				playlistSaved.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", filename); // Playlist file name
				sendBroadcast(playlistSaved);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Nothing to save, or the playlist could not be written
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Update status, to know the last known state of the manager in case of a crash
	 * @param newStatus {@link PlaylistStatus} The new status of the manager
	 */
	private void setStatus(PlaylistStatus newStatus) 
	{
		// Set the current status, independently from the underlying persistent storage
		status = newStatus;
		// Record in the preferences store of the playlist manager
    	SharedPreferences sp = getSharedPreferences(STATE_SP_FILE, MODE_PRIVATE);
    	if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
            	editor.putString(STATE_KEY_STATUS, newStatus.name());
            	// commit writes synchronously, so the new status is stored before any broadcast
            	// that follows, and readStatus in a receiver sees it.
            	editor.commit();
            }
        }		
	}
	
	/**
	 * Broadcasts an error carrying the current status
	 * @param filename The playlist file name, or null if not known
	 * @param playlistId The playlist ID, or null if not known
	 */
	private void broadcastError(String filename, String playlistId) 
	{
		Intent errorAlert = new Intent();
		errorAlert.setAction("com.talnenor.quran.Audio74767.PlaylistManager.broadcast.ERROR");
		errorAlert.addCategory(Intent.CATEGORY_DEFAULT);
		// The status field is read here, so callers must call setStatus before broadcastError.
		PlaylistStatus error = status;
		errorAlert.putExtra("com.talnenor.quran.PlaylistManager.extra.STATUS", error.name()); // Error status
		if (filename != null) {
			errorAlert.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", filename); // Playlist file name
		}
		if (playlistId != null) {
			errorAlert.putExtra("com.talnenor.quran.PlaylistManager.extra.PLAYLIST_ID", playlistId); // Playlist ID
		}
		sendBroadcast(errorAlert);
	}

	/**
	 * Check if the playlist manager is currently expanding a playlist, according to the last recorded status
	 * @param context The context of the service: {@link ContextWrapper}
	 * @return True if the playlist manager is expanding a playlist
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus state = readStatus(context);
		// This reads the persisted value, which stays EXPANDING if the process died before a later
		// status was written.
		return (state == PlaylistStatus.EXPANDING)? true : false;
	}

	/**
	 * Check if the playlist manager is currently loading or expanding a playlist, according to the last recorded status
	 * @param context The context of the service: {@link ContextWrapper}
	 * @return True if the playlist manager is loading or expanding a playlist
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus state = readStatus(context);
		return (state == PlaylistStatus.LOADING || state == PlaylistStatus.EXPANDING)? true : false;
	}
	
	/**
	 * Check if the playlist manager is currently saving or expanding a playlist, according to the last recorded status
	 * @param context The context of the service: {@link ContextWrapper}
	 * @return True if the playlist manager is saving or expanding a playlist
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus state = readStatus(context);
		return (state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING)? true : false;
	}

	/* 
	 * Automatically invoked by Android when the Playlist Manager service is created
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/* 
	 * Automatically invoked by Android when the Playlist Manager service is destroyed
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish
		if (this.status != PlaylistStatus.SAVING && null != this.store) {
			// Avoid reading or writing the playlist after stopping the service
			if ((this.store.isPending() || this.store.isRunning()) ) {
				this.store.state = TaskState.CANCELLED;
			}
		}
		if (null != this.expander) {
			// Avoid expanding the playlist after stopping the service 
			if ((this.expander.isRunning() || this.expander.isPending())) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Triggered by other objects by the startService(Intent intent) API
	 * @param intent The intent carrying the action and its extras
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.talnenor.quran.Audio74767.PlaylistManager.action.LOAD".equals(action)) {
				// Retrieve parameters from the intent 
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME");
				// The maximum age defaults to one day
				long maxAge = intent.getLongExtra("com.talnenor.quran.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				// Validate the parameters and the file name in particular
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Load the playlist: loadPlaylist(String, long) sets the status
					Playlist playlist = loadPlaylist(filename, maxAge);
					// A cancel that arrives after the read still discards the playlist. The flag
					// is never cleared, and an expander left over from an earlier EXPAND also
					// counts. Once cancelled, every later load handled by this instance ends as
					// CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								// Publish the loaded playlist and broadcast it
								Intent playlistLoaded = new Intent();
								playlistLoaded.setAction("com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_LOADED");
								playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is published before the broadcast so receivers
								// calling getCurrentPlaylist see it.
								currentPlaylist = playlist;
								playlistLoaded.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", filename); // Playlist file name
								sendBroadcast(playlistLoaded);
							}
						} else {
							// Broadcast an intent when the loading failed
							Intent playlistNotLoaded = new Intent();
							playlistNotLoaded.setAction("com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// This carries the status left by loadPlaylist: STALE, NOT_FOUND,
							// ERROR_LOADING, FRESH when the read returned nothing, or LOADING when
							// the store was busy.
							playlistNotLoaded.putExtra("com.talnenor.quran.PlaylistManager.extra.STATUS", status.name()); // Playlist store status
							playlistNotLoaded.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", filename); // Playlist file name
							sendBroadcast(playlistNotLoaded);
						}
					}
				}
			} else if ("com.talnenor.quran.Audio74767.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the current playlist
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				// The current playlist is set by a previous load or expansion
				if (playlist != null) {
					// Keep the playlist ID for the broadcasts
					String playlistId = playlist.getId();
					// All four IDs must be supplied. 0 is not a valid resource ID, and
					// getStringArray throws Resources.NotFoundException for it, which leaves the
					// status at EXPANDING.
					int filesResId = intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descrResId = intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME");
					// A null file name passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean saveExpanded = !"".equals(filename) && intent.getBooleanExtra("com.talnenor.quran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Expand the playlist using the builder on the string arrays of the app resources
					Playlist expanded = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						// The cancel is reported once; the checks below are for a build that ran.
						return;
					} else if (playlist != null) {
						Resources appResources = getResources();
						if (appResources != null) {
							PlaylistBuilder builder = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							// The builder is assigned before the arrays are read and built, so a
							// cancel arriving during the build can reach it.
							expander = builder;
							if (builder != null) { 
								String[] resolvedUris = appResources.getStringArray(filesResId);
								String[] titles = appResources.getStringArray(titlesResId);
								String[] descriptions = appResources.getStringArray(descrResId);
								String[] mediaTypes = appResources.getStringArray(typesResId);
								expanded = builder
											.with(playlist)
											.setTracks(resolvedUris, titles, descriptions, mediaTypes)
											.build();
							}
						}
					}
					// This is checked after build, so a cancel during the build discards the
					// result even though expansion finished.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							// Publish the expanded playlist and broadcast its ID
							Intent playlistExpanded = new Intent();
							playlistExpanded.setAction("com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before the broadcast, so receivers
							// see the expanded playlist rather than the one it came from.
							currentPlaylist = expanded;
							playlistExpanded.putExtra("com.talnenor.quran.PlaylistManager.extra.PLAYLIST_ID", expanded.getId()); // Playlist ID
							sendBroadcast(playlistExpanded);
						}
						// Optionally save the expanded playlist
						if (saveExpanded) {
							// This runs after the EXPANDED broadcast. The status then moves to
							// SAVING and ends as SAVED or ERROR_SAVING.
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// EXPAND needs a current playlist from an earlier LOAD or setCurrentPlaylist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.talnenor.quran.Audio74767.PlaylistManager.action.SAVE".equals(action)) {
				// Retrieve the current playlist and save it
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME");
				// With no current playlist, this ends as ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.talnenor.quran.Audio74767.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/* 
	 * Automatically invoked by Android when other objects use the startService(Intent intent) API
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null) {
			String action = intent.getAction();
			if ("com.talnenor.quran.Audio74767.PlaylistManager.action.CANCEL".equals(action)) {
				// Runs on the main thread while onHandleIntent may be busy on the worker thread,
				// so the flag and the cancel calls take effect at once. This is why cancelled,
				// store and expander are volatile.
				cancelled = true;
				if (store != null) {
					// Stop the Playlist Store and expander objects
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stop the service
				stopSelf();
			}
		}
		// The CANCEL intent is still queued for onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}

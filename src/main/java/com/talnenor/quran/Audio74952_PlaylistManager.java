/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome as a broadcast and stores a PlaylistStatus in private SharedPreferences,
 * so other components can poll it through readStatus and the is… helpers. A loaded or expanded
 * playlist is kept in a static field: EXPAND builds from it and SAVE writes it, so a LOAD or a
 * setCurrentPlaylist call must come first. CANCEL is handled in onStartCommand on the main thread,
 * which sets volatile flags and cancels the active PlaylistFile or PlaylistBuilder; the worker
 * checks these after each step.
 */
package com.talnenor.quran;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread. 
 */
public class Audio74952_PlaylistManager 
	extends IntentService {
	
	/**
	 * Static, so it outlives any single service instance. It is the template for EXPAND and the
	 * source for SAVE, and it stays null until a load or expand succeeds or setCurrentPlaylist is
	 * called.
	 */
	private static Playlist currentPlaylist;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * In-memory copy of the last status set, used for broadcast extras and by onDestroy; volatile
	 * because the main thread and the worker thread both read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Reads the persisted status rather than the field, so callers without a service instance can
	 * query it; returns UNKNOWN when no status was ever stored. valueOf needs the stored text to
	 * be an exact PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = wrapper.getSharedPreferences("com.talnenor.quran.Audio74952.PlaylistManager", Context.MODE_PRIVATE);
		if ((preferences != null) && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Written by onStartCommand on the main thread and read on the worker thread, hence volatile;
	 * nothing resets it, so once set it stays set for this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Held in a field so that onStartCommand and onDestroy can cancel a build while it is running.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * The PlaylistFile of the latest load or save, held for the same reason as the builder.
	 */
	private volatile PlaylistFile playlistFile;
	
	public Audio74952_PlaylistManager() {
		// The name labels the worker thread that IntentService creates.
		super("Audio74952_PlaylistManager");	    
	}
	
	/**
	 * Returns a playlist only when the file loads without cancel or failure and is within the age
	 * limit, and returns null otherwise. The reason is left in status (STALE, NOT_FOUND,
	 * ERROR_LOADING); status stays LOADING when the load was cancelled or failed without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
	    	try {	    		
	    		// now is taken before the read, so time spent loading does not count toward the
	    		// file's age.
	    		long now = System.currentTimeMillis(); 
	    		playlistFile.load(this, filename);
	    		if (!playlistFile.isCancelled() && 
	    			!playlistFile.isFailed()) {
	    			// Example with the default limit of 86,400,000 ms: a file modified 90,000,000
	    			// ms before now is over the limit, so it is STALE and null is returned. A
	    			// lastModified later than now gives a negative age, which is also STALE.
	    			long age = now - playlistFile.lastModified; 
	    			// a non-positive maximum age accepts a playlist of any age
	    			if (maxAgeInMilliseconds > 0L &&
	    				(age < 0L || age > maxAgeInMilliseconds)) {
	    				setStatus(PlaylistStatus.STALE);
	    			} else {
		    			playlist = playlistFile.getPlaylist(this);
		    			setStatus(PlaylistStatus.FRESH);
	    			}
	    		}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException one because FileNotFoundException is
				// its subclass; it keeps a missing file distinct from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
    	return playlist;	
	}
	
	/**
	 * commit() writes synchronously, so the new status is visible to readStatus before any
	 * broadcast that follows.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set before persisting, so a later broadcastError sends this status even
		// when the preferences can't be obtained.
		this.status = status;
		SharedPreferences preferences = getSharedPreferences("com.talnenor.quran.Audio74952.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}		
		}
	}
	/**
	 * Sends one ERROR action for every kind of failure; receivers tell them apart by the STATUS
	 * extra. That extra comes from the status field, so setStatus must be called first. Filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.talnenor.quran.Audio74952.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.talnenor.quran.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.talnenor.quran.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);		
	}

	/**
	 * Writes the playlist to filename and broadcasts PLAYLIST_SAVED. A null playlist, a null or
	 * empty filename, or an IOException falls through to ERROR_SAVING and an ERROR broadcast that
	 * carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.talnenor.quran.Audio74952.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					// Skips the shared failure path below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		} 
		setStatus(PlaylistStatus.ERROR_SAVING);				
		broadcastError(filename, null);
		
	}
	
	/**
	 * This helper and the two after it read the persisted status, so they reflect the last status
	 * set by any instance, including one already destroyed.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		boolean isExpanding = false;		
		if (readStatus(wrapper) == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		}
		return isExpanding;
	}
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = readStatus(wrapper);
		if (status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING) {
			isLoadingOrExpanding = true;
		}
		return isLoadingOrExpanding;
	}
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus status = readStatus(wrapper);
		if (status == PlaylistStatus.SAVING ||
    		status == PlaylistStatus.EXPANDING) {	// may be saved after expanding
			isSavingOrExpanding = true;
		}
		return isSavingOrExpanding;
	}


    @Override 
    public void onCreate() {
        super.onCreate();
    } 

    @Override 
    public void onDestroy() {
    	// A save in progress is left alone so the write is not marked cancelled; a load that is
    	// still pending or running is marked CANCELLED directly through its state field.
    	if (this.status != PlaylistStatus.SAVING &&
    		this.playlistFile != null) {
    		if (this.playlistFile.isPending() ||
    			this.playlistFile.isRunning()) {
    			this.playlistFile.state = TaskState.CANCELLED;
		    }
    	}
    	// An unfinished build is cancelled so that the worker thread sees isCancelled after build
    	// returns.
    	if (this.expander != null &&
    		(this.expander.isPending() ||
    		 this.expander.isRunning())) {
   			this.expander.cancel();
		}
    	
    	super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {		
		if (intent != null) {
			final String action = intent.getAction();	// intentFilter action
			// Status becomes LOADING first, so pollers see work in progress while the file is
			// read.
			if ("com.talnenor.quran.Audio74952.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME");
				// When the extra is absent the limit defaults to 86,400,000 ms (24 hours); zero or
				// a negative value turns off the age check in loadPlaylist.
				long maxAgeInMilliseconds = intent.getLongExtra("com.talnenor.quran.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
					// A cancel that arrives during loading wins over the result: the playlist is
					// dropped and CANCELLED_LOADING is reported. A cancelled builder left in the
					// field by an earlier EXPAND in this instance also counts as a cancel here.
					if (!this.cancelled &&
						(this.playlistFile == null || 
						!this.playlistFile.isCancelled()) &&
						(this.expander == null ||
						!this.expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent anIntent = new Intent();
								anIntent.setAction("com.talnenor.quran.Audio74952.PlaylistManager.broadcast.PLAYLIST_LOADED");
								anIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is replaced before the broadcast, so a
								// receiver that calls getCurrentPlaylist sees the new one.
								Audio74952_PlaylistManager.setCurrentPlaylist(playlist);
								anIntent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(anIntent);
							}
						} else {
							Intent anIntent = new Intent();
							anIntent.setAction("com.talnenor.quran.Audio74952.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							anIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason that loadPlaylist left, such as STALE, NOT_FOUND
							// or LOADING.
							anIntent.putExtra("com.talnenor.quran.PlaylistManager.extra.STATUS", this.status.name());
							anIntent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(anIntent);
						}	
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename never reaches loadPlaylist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if ("com.talnenor.quran.Audio74952.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist templatePlaylist = Audio74952_PlaylistManager.getCurrentPlaylist();
				if (templatePlaylist != null) {
					String templatePlaylistId = templatePlaylist.getId();
					// Ids of four string-array resources, 0 when an extra is absent; the arrays
					// reach setTracks in the order paths, titles, descriptions, types.
					int templateFilesId = intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.FILES_RES_ID", 0);
					int templateTitlesId = intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.TITLES_RES_ID", 0);
					int templateDescriptionsId = intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int templateTypesId = intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME");
		    		// Saving needs the SAVE_AFTER_EXPANDING flag and a filename that is not empty;
		    		// savePlaylist still turns a null filename into ERROR_SAVING.
		    		boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.talnenor.quran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
		    		Playlist playlist = null;
		    		if (this.cancelled) { 
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError((String)null, templatePlaylist.getId());
		    			// The cancel is reported once; the checks below are for a build that ran.
		    			return;
		    		} else if (templatePlaylist != null) {
		    			Resources r = getResources();
		    			if (r != null) {
		    				this.expander = new PlaylistBuilder(templatePlaylist.getId(), templatePlaylist.getTitle());
		    				if (this.expander != null) {
		    					String[] filePaths = r.getStringArray(templateFilesId);
		    					String[] trackTitles = r.getStringArray(templateTitlesId);
		    					String[] trackDescriptions = r.getStringArray(templateDescriptionsId);
		    					String[] trackTypes = r.getStringArray(templateTypesId);
		    					playlist = this.expander
											    .with(templatePlaylist)
		    					 				.setTracks(filePaths, trackTitles, trackDescriptions, trackTypes)
												.build();
		    				}	
		    			}
		    		}
		    		// A cancel that arrives during build() shows up on the builder and is reported
		    		// as CANCELLED_EXPANDING even if build returned a playlist.
		    		if (this.expander != null &&
		    			this.expander.isCancelled()) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError((String)null, templatePlaylistId);
		    		} else if (playlist != null) {
		    			setStatus(PlaylistStatus.EXPANDED);
		    			if (playlist != null) {
		    				Intent anIntent = new Intent();
		    				anIntent.setAction("com.talnenor.quran.Audio74952.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    				anIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    				// The expanded playlist replaces the template as current, so a later
		    				// SAVE writes the expanded version.
		    				Audio74952_PlaylistManager.setCurrentPlaylist(playlist);
		    				anIntent.putExtra("com.talnenor.quran.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
		    				sendBroadcast(anIntent);
		    			}
	    				// Runs after the PLAYLIST_EXPANDED broadcast, so status moves from
	    				// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
	    				if (save) {
	    					savePlaylist(playlist, filename);
	    				}    				
			    	} else {
			    		setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		broadcastError((String)null, templatePlaylistId);
			    	}
				} else {
					// No current playlist exists, so there is no id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String)null, null);
				}
			} else if ("com.talnenor.quran.Audio74952.PlaylistManager.action.SAVE".equals(action)) {
				// Writes whatever playlist is current at this moment; savePlaylist sets SAVING
				// again itself once its inputs pass.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Audio74952_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME"));
			} else if ("com.talnenor.quran.Audio74952.PlaylistManager.action.CANCEL".equals(action)) {
				// handled in onStartCommand
			}
    	}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread before the intent is queued, so a CANCEL takes effect while
			// the worker is still busy with an earlier request.
			if ("com.talnenor.quran.Audio74952.PlaylistManager.action.CANCEL".equals(action)) {				
				this.cancelled = true;
				if (this.playlistFile != null) {
	    			this.playlistFile.state = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// Asks the service to stop, which leads to onDestroy and its own cancellation
				// pass.
				this.stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

}

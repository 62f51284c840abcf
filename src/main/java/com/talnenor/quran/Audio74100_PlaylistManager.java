/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a broadcast whose action starts with
 * com.talnenor.quran.Audio74100.PlaylistManager. onHandleIntent dispatches each request by action
 * to loadPlaylist, to the PlaylistBuilder chain or to savePlaylist. Every step records a
 * PlaylistStatus through setStatus, which updates the status field and commits the value to a
 * private preferences file, so the static query methods can read it without the service instance.
 * The static currentPlaylist is what EXPAND and SAVE work on, and a successful LOAD or EXPAND
 * replaces it. An EXPAND or SAVE therefore needs a LOAD, an EXPAND or setCurrentPlaylist first.
 * CANCEL takes effect in onStartCommand on the main thread, while a request may still be running.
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
 * A service for doing operations in a single background thread.
 * Requests are serialized and processed in first in, first out
 * (FIFO) order. Results are broadcast back to requesting Activities.
 * 
 * Supported actions are LOAD (reads a saved playlist from a file),
 * EXPAND (builds the tracks of the current playlist from string array
 * resources, optionally saving the result), SAVE (writes the current
 * playlist to a file) and CANCEL (stops the current operation).
 * 
 * The current status is persisted in shared preferences so that other
 * components can query it.
 */

public class Audio74100_PlaylistManager extends IntentService {
	
	/** Playlist currently loaded or expanded */
	private static Playlist currentPlaylist;
	/**
	 * Task of the most recent load or save; volatile because onStartCommand and onDestroy flag it
	 * from the main thread while the worker thread uses it.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Builder of the most recent EXPAND; it stays set after the request, so a later LOAD also
	 * counts its cancelled state as a cancel.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Last value passed to setStatus; the error and NOT_LOADED broadcasts send its name, and
	 * onDestroy reads it to spare a save in progress.
	 */
	private volatile PlaylistStatus status			=	PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL in onStartCommand; LOAD checks it after reading the file, EXPAND before
	 * building.
	 */
	private volatile boolean cancelled;
	
	public Audio74100_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio74100_PlaylistManager");
	}

	/**
	 * @return current playlist object
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Returns a playlist only for an uncancelled load of a file no older than staleTimeSpan;
	 * otherwise it returns null and leaves the reason in the status: STALE, NOT_FOUND,
	 * ERROR_LOADING, or LOADING unchanged when the task ends cancelled or failed without throwing.
	 */
	private Playlist loadPlaylist(String filename, long staleTimeSpan) {
		
		Playlist theNewPlaylist	= null;
		
		//	initialize playlist file
		playlistFile			=	new PlaylistFile();
	
		//	if playlist file is initialized, then read playlist object
		if ( playlistFile != null ) try {
			// The clock is read before load starts, so the age is measured from the start of the
			// request.
			long now			=	System.currentTimeMillis();
			// A FileNotFoundException becomes NOT_FOUND; its catch precedes the IOException catch
			// because it is a subclass.
			playlistFile.load(this, filename);
			if ( !playlistFile.isCancelled() && !playlistFile.isFailed() ) {
				long timeSinceSave	=	now - playlistFile.lastModified;
				// With a span of 86400000 ms, a file written 90000000 ms ago is STALE and one
				// written 3600000 ms ago is FRESH. A negative age (modification time in the
				// future) also counts as stale, and a span of zero or less skips the check.
				if ( staleTimeSpan > 0L && ( timeSinceSave < 0L || timeSinceSave > staleTimeSpan ) ) {
					setStatus(PlaylistStatus.STALE);
				} else {
					theNewPlaylist	=	playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		}
		catch(FileNotFoundException e) { setStatus(PlaylistStatus.NOT_FOUND); }
		catch(IOException e) { e.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING); }
		return theNewPlaylist;
	}
	
	/**
	 * Reads the persisted status
	 * @param context context used to access the shared preferences
	 * @return persisted status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		PlaylistStatus readStatus	=	PlaylistStatus.UNKNOWN;
		SharedPreferences prefs			=	context.getSharedPreferences(
				"com.talnenor.quran.Audio74100.PlaylistManager", Context.MODE_PRIVATE
		);
	
		if ( prefs != null && prefs.contains("STATUS") ) {
			String statusString			=	prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// setStatus always stores an enum name, so valueOf maps it back to the same constant.
			readStatus = PlaylistStatus.valueOf(statusString);
		}
		return readStatus;
	}
	
	/**
	 * Replaces the current playlist
	 * @param playlist new current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// The field is static, so this playlist is shared by every instance and outlives a
		// destroyed service within the process.
		currentPlaylist						=	playlist;
	}
	
	/**
	 * Converts an expanded playlist into a savable object and stores it in a file
	 * @param playlist Expanded playlist object to be saved
	 * @param filename name of file to write to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
	 	// A null playlist or a null or empty filename skips the write and falls through to the
	 	// ERROR_SAVING report.
	 	if ( playlist != null && filename != null && ! "".equals(filename) ) {
				setStatus(PlaylistStatus.SAVING);
				playlistFile				=	new PlaylistFile(playlist);
				if ( playlistFile == null )
					return;
				try {
					playlistFile.write(this,filename);
					setStatus(PlaylistStatus.SAVED);
					Intent i					=	new Intent();
					i.setAction("com.talnenor.quran.Audio74100.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME",filename);
					sendBroadcast(i);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
	 	}
	 	// Reached for bad arguments or an IOException from write; a null filename leaves the
	 	// FILENAME extra out of the error broadcast.
	 	setStatus(PlaylistStatus.ERROR_SAVING);
	 	broadcastError(filename,null);
	}
	
	
	/**
	 * Status changes go through here, so the field and the persisted copy match; commit writes on
	 * the calling thread before returning.
	 */
	private void setStatus(PlaylistStatus setStatus) {
		
		status			=	setStatus;

		SharedPreferences prefs			=	getSharedPreferences(
				"com.talnenor.quran.Audio74100.PlaylistManager", Context.MODE_PRIVATE
		);
		
		if ( prefs != null ) {
			SharedPreferences.Editor prefsEditor	=	prefs.edit();
			if ( prefsEditor != null ) {
				prefsEditor.putString("STATUS" , setStatus.name());
				prefsEditor.commit();
			}
		}
	}

	
	/**
	 * Call this only after setStatus, because the STATUS extra comes from the status field.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent i									=	new Intent();
		i.setAction("com.talnenor.quran.Audio74100.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		i.putExtra("com.talnenor.quran.PlaylistManager.extra.STATUS",status.name());
		if ( filename != null )
			i.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME",filename);
		if ( playlistId != null )
			i.putExtra("com.talnenor.quran.PlaylistManager.extra.PLAYLIST_ID",playlistId);
		sendBroadcast(i);
	}
	
	
	/**
	 * These checks read the persisted status, so a component can call them with its own context.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return ( readStatus(context) == PlaylistStatus.EXPANDING );
	}

	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus readStatus	=	readStatus(context);
		return ( readStatus == PlaylistStatus.LOADING ||
				 readStatus == PlaylistStatus.EXPANDING );
	}

	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus readStatus	=	readStatus(context);
		return ( readStatus == PlaylistStatus.SAVING ||
				 readStatus == PlaylistStatus.EXPANDING );
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public void onDestroy() {
		
		// A running save is left to finish; only a file task that is running or pending is marked
		// cancelled.
		if ( status != PlaylistStatus.SAVING ) {
			if ( playlistFile != null ) {
				if ( playlistFile.isRunning() || playlistFile.isPending() )
					playlistFile.state				=	TaskState.CANCELLED;
			}
		}
		if ( expander != null ) {
			if ( expander.isRunning() || expander.isPending() ) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	
	/**
	 * IntentService calls this on its single worker thread, one queued intent at a time, so LOAD,
	 * EXPAND and SAVE never overlap.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if ( intent != null ) {

			final String action	=	intent.getAction();
			
			//	======================================================
			if ("com.talnenor.quran.Audio74100.PlaylistManager.action.LOAD".equals(action)) {
				
				//	extract file path from intent
				setStatus(PlaylistStatus.LOADING);
				String filename		=	intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME");
				// The default of 86400000 ms is 24 hours; a value of 0 or less disables the
				// staleness check.
				long maxAge			=	intent.getLongExtra("com.talnenor.quran.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				Playlist createdPlaylist	=	null;
				if ( filename != null && ! "".equals(filename) ) {
					createdPlaylist					=	loadPlaylist(filename,maxAge);
				
					// The cancel check wins even when a playlist was read, and a builder cancelled
					// by an earlier EXPAND counts too.
					if ( cancelled || ( playlistFile != null && playlistFile.isCancelled() ) ||
							( expander != null && expander.isCancelled() ) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					} else  {
						if ( createdPlaylist != null ) {
							if ( createdPlaylist != null ) {
								Intent i									=	new Intent();
								i.setAction("com.talnenor.quran.Audio74100.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist							=	createdPlaylist;
								i.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME",filename);
								sendBroadcast(i);
							}
						} else {
							Intent i									=	new Intent();
							i.setAction("com.talnenor.quran.Audio74100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The STATUS extra carries the reason that loadPlaylist left behind,
							// such as STALE or NOT_FOUND.
							i.putExtra("com.talnenor.quran.PlaylistManager.extra.STATUS",status.name());
							i.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME",filename);
							sendBroadcast(i);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}
			//	======================================================
			} else if ("com.talnenor.quran.Audio74100.PlaylistManager.action.EXPAND".equals(action)) {

				//	extract needed parameters from intent
				setStatus(PlaylistStatus.EXPANDING);
				// With no current playlist, EXPAND reports ERROR_EXPANDING with neither a file
				// name nor an id.
				Playlist basePlaylist							=	currentPlaylist;
				Playlist newPlaylist							=	null;
				if ( basePlaylist != null ) {
					String baseUri					=	basePlaylist.getId();
					// Each of the four IDs must name a string-array resource; an absent extra
					// yields 0.
					int filesId						=	intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId					=	intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId				=	intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId				=	intent.getIntExtra("com.talnenor.quran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename					=	intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test, so a requested save without a
					// name ends in ERROR_SAVING inside savePlaylist.
					boolean saveAfterExpanding		=	( ! "".equals(filename) )
														&& intent.getBooleanExtra("com.talnenor.quran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
					if ( cancelled ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,basePlaylist.getId());
						// The cancel is reported once; the checks below are for a build that ran.
						return;
					} else if ( basePlaylist != null ) {
						//	convert specified resources into lists of strings
						Resources resources							=	getResources();
						if ( resources != null ) {
							// The builder goes into the field before building, so onStartCommand
							// and onDestroy can cancel it mid-build.
							expander								=	new PlaylistBuilder(basePlaylist.getId(),basePlaylist.getTitle());
							if ( expander != null ) {
								String[] files							=	resources.getStringArray(filesId);
								String[] titles							=	resources.getStringArray(titlesId);
								String[] descriptions					=	resources.getStringArray(descriptionsId);
								String[] trackTypes						=	resources.getStringArray(trackTypesId);
								
								//	Convert the four lists of strings into a playlist object
								newPlaylist								=	expander
																			.with(basePlaylist)
																			.setTracks(files, titles, descriptions, trackTypes)
																			.build();
							}
						}
					}
					
					// A builder cancelled during build overrides any playlist it returned.
					if ( expander != null && expander.isCancelled() ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,baseUri);
					} else if ( newPlaylist != null ) {
						setStatus(PlaylistStatus.EXPANDED);
						if ( newPlaylist != null ) {
							Intent i									=	new Intent();
							i.setAction("com.talnenor.quran.Audio74100.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before the save, so it stays
							// in memory even if the save fails.
							currentPlaylist							=	newPlaylist;
							i.putExtra("com.talnenor.quran.PlaylistManager.extra.PLAYLIST_ID",newPlaylist.getId());
							sendBroadcast(i);
						}
						// Receivers get PLAYLIST_EXPANDED before the status moves to SAVING and
						// then to SAVED or ERROR_SAVING.
						if ( saveAfterExpanding )
							savePlaylist(newPlaylist,filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,baseUri);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			//	======================================================
			} else if ("com.talnenor.quran.Audio74100.PlaylistManager.action.SAVE".equals(action)) {
				
				//	extract file path from intent
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME"));
				
			//	======================================================
			} else if ("com.talnenor.quran.Audio74100.PlaylistManager.action.CANCEL".equals(action)) {
				//	cancelling is handled in onStartCommand
			}
		}
	}

	
	/**
	 * Runs on the main thread as each intent arrives and before IntentService queues it, so a
	 * CANCEL can reach work that the worker is already doing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if ( intent != null && "com.talnenor.quran.Audio74100.PlaylistManager.action.CANCEL".equals(intent.getAction()) ) {
	        cancelled			=	true;
			if ( playlistFile != null )
				playlistFile.state			=	TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();
	        // The CANCEL intent is still handed to super and queued; onHandleIntent then does
	        // nothing for it.
	        this.stopSelf();
	    }
	    return super.onStartCommand(intent, flags, startId);
	}
}

/*
 * Runs playlist load, expand and save requests one at a time on a worker thread, keeps a single
 * static current playlist that other components read and set, and persists the progress status in
 * shared preferences so any component can poll it through readStatus and the is-helpers.
 * onHandleIntent dispatches on the action: load accepts a file only if it is fresh enough, expand
 * rebuilds the current playlist's tracks from four string-array resources and can then save, and
 * save writes the current playlist. Outcomes go out as broadcasts carrying a filename, playlist id
 * or status. Cancel is caught in onStartCommand on the main thread, so it can flag a task while
 * the worker is busy. An expand needs a current playlist from an earlier load or
 * setCurrentPlaylist.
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

public class Audio74982_PlaylistManager extends IntentService { 

	public static final String ACTION_LOAD              = "com.talnenor.quran.Audio74982.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE              = "com.talnenor.quran.Audio74982.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND            = "com.talnenor.quran.Audio74982.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL            = "com.talnenor.quran.Audio74982.PlaylistManager.action.CANCEL";
	public static final String EXTRA_FILENAME                 = "com.talnenor.quran.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS        = "com.talnenor.quran.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID             = "com.talnenor.quran.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID            = "com.talnenor.quran.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID      = "com.talnenor.quran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID       = "com.talnenor.quran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING     = "com.talnenor.quran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID              = "com.talnenor.quran.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS                   = "com.talnenor.quran.PlaylistManager.extra.STATUS";
	public static final String BROADCAST_ERROR                = "com.talnenor.quran.Audio74982.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED  = "com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		
	public static final String SHARED_PREFS_FILE      = "com.talnenor.quran.Audio74982.PlaylistManager";
	public static final String SHARED_PREFS_KEY       = "STATUS";
	public static final String BROADCAST_PLAYLIST_SAVED = 
			"com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED = 
			"com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Static, so it outlives each service instance; replaced by a successful load or expand and
	 * read by expand and save.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because onStartCommand runs on the main thread and reads storage
	 * and expander, and writes cancelled, while onHandleIntent works on the worker thread.
	 */
	private volatile PlaylistFile storage = null;
	private volatile PlaylistBuilder expander = null;
	/**
	 * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast report
	 * this value.
	 */
	private volatile PlaylistStatus status = 
			PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request and never cleared here; onStartCommand then stops the service,
	 * so a later start gets a new instance with it false.
	 */
	private volatile boolean cancelled = false;
	
	
	
	/**
	 * The name is passed to IntentService for its worker thread.
	 */
	public Audio74982_PlaylistManager() {
		
		super( "Audio74982_PlaylistManager" );
		
	} // end default constructor
	
	

	static Playlist getCurrentPlaylist()
	{
		
		return currentPlaylist;
		
	} // end getCurrentPlaylist method
	
	
	
	/**
	 * Returns a playlist only when the file loads without failure or cancel and is fresh;
	 * otherwise null. With the default maxAge of 86,400,000 ms, a file modified 25 hours ago has
	 * age 90,000,000, so it is marked STALE and null is returned. A maxAge of zero or less
	 * disables the age check, and a negative age, a modification time in the future, also counts
	 * as stale. A failed or cancelled load without an exception leaves the status at LOADING.
	 */
	private Playlist loadPlaylist( String filename, 
			long maxAgeMillisecs )
	{

		Playlist playlist = null;
		
		// Assigned to the field before loading so a cancel arriving on the main thread can mark
		// it.
		storage = new PlaylistFile();
		if ( storage != null)
		{
			try {
				// Taken before the load so the time spent loading does not add to the file's age.
				long currentTimestamp = System.currentTimeMillis();
				storage.load(this, filename );
				if ( !storage.isCancelled() &&
				     !storage.isFailed() )
				{

					long age = 
							currentTimestamp - storage.lastModified;
					if ( maxAgeMillisecs > 0 && 
							( age < 0 || age > maxAgeMillisecs ) ) {
						
						updateStatus( PlaylistStatus.STALE );
						
					}
					else { // is fresh
						playlist = storage.getPlaylist( this );
						updateStatus( PlaylistStatus.FRESH );
					} // end handle if fresh or stale
				} // was successful
			}
			catch (FileNotFoundException e) {
				
				// onHandleIntent then reports this status in a PLAYLIST_NOT_LOADED broadcast.
				updateStatus( PlaylistStatus.NOT_FOUND );
				
			}
			catch (IOException e) {
				e.printStackTrace();
				updateStatus( PlaylistStatus.ERROR_LOADING );
			}
		} // have storage file
		
		return playlist;
		
	} // end loadPlaylist method

	
	
	/**
	 * Static so any component with a context can read the status the service last persisted; it is
	 * UNKNOWN when nothing has been stored. Enum valueOf throws IllegalArgumentException for a
	 * stored string that is not a constant name.
	 */
	static PlaylistStatus readStatus( ContextWrapper context )
	{

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = 
				context.getSharedPreferences( SHARED_PREFS_FILE, 
						Context.MODE_PRIVATE );
		if ( prefs != null ) {
			if ( prefs.contains( SHARED_PREFS_KEY ) ) {
				String statusString = 
						prefs.getString( SHARED_PREFS_KEY, 
								PlaylistStatus.UNKNOWN.name() );
				status = 
						PlaylistStatus.valueOf( statusString );
			} // end if contains key
		} // end if has prefs
		return status;

	} // end readStatus method

	
	
	static void setCurrentPlaylist( Playlist p )
	{
		
		currentPlaylist = p;
		
	} // end setCurrentPlaylist method
	
	
	
	/**
	 * On success sets SAVED and broadcasts PLAYLIST_SAVED with the filename. A null playlist, a
	 * null or empty filename, or an IOException all fall through to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist( Playlist playlist,
			String filename )
	{

		if ( playlist != null &&
				filename != null &&
				!"".equals( filename ) ) {
			
			updateStatus( PlaylistStatus.SAVING );
			// Replacing storage matters to onDestroy, which leaves storage alone while the status
			// is SAVING so a write in progress is not cancelled.
			storage = new PlaylistFile( playlist );
			if ( storage == null) {
				return;
			} // end if no storage object
			try {
				storage.write( this, filename );
				updateStatus( PlaylistStatus.SAVED );

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction( 
						Audio74982_PlaylistManager.BROADCAST_PLAYLIST_SAVED );
				broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
				broadcastIntent.putExtra( Audio74982_PlaylistManager.EXTRA_FILENAME,
						filename );
				sendBroadcast( broadcastIntent );

				// Returning here is what skips the error reporting below.
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			} // end handle I/O exception
		} // end if has playlist and filename
		updateStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );

	} // end savePlaylist method

	

	/**
	 * Sets the in-memory status first, then persists its name; commit writes synchronously, so a
	 * readStatus on another thread right afterwards sees the new value.
	 */
	private void updateStatus( PlaylistStatus newStatus )
	{

		status = newStatus;
		SharedPreferences prefs = 
				getSharedPreferences( Audio74982_PlaylistManager.SHARED_PREFS_FILE, 
						Context.MODE_PRIVATE );
		if ( prefs != null ) {
			android.content.SharedPreferences.Editor editor = 
					prefs.edit();
			if ( editor != null ) {
				editor.putString( 
						Audio74982_PlaylistManager.SHARED_PREFS_KEY, 
						newStatus.name() );
				editor.commit();
			} // end if have editor
		} // end if have shared prefs
	
	} // end updateStatus method


	
	/**
	 * The status extra is the current in-memory status, so each caller updates the status before
	 * calling this; filename and id extras are added only when non-null.
	 */
	private void broadcastError( String filename, 
			String playlistId )
	{
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction( Audio74982_PlaylistManager.BROADCAST_ERROR );
		broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
		broadcastIntent.putExtra( Audio74982_PlaylistManager.EXTRA_STATUS,
				status.name() );
		if ( filename != null ) {
			broadcastIntent.putExtra( Audio74982_PlaylistManager.EXTRA_FILENAME,
				filename );
		}
		if ( playlistId != null ) {
			broadcastIntent.putExtra( Audio74982_PlaylistManager.EXTRA_PLAYLIST_ID,
					playlistId );
		}
		sendBroadcast( broadcastIntent );
		
	} // end broadcastError method

	

	/**
	 * Reads the persisted status, so it works from any component and reflects the last
	 * updateStatus.
	 */
	static boolean isExpanding( ContextWrapper context )
	{
		
		return readStatus( context ) == PlaylistStatus.EXPANDING;
		
	} // end isExpanding method


	
	/**
	 * True while a load or an expand is in progress according to the persisted status.
	 */
	static boolean isLoadingOrExpanding( ContextWrapper context )
	{

		PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
		
	} // end isLoadingOrExpanding method


	
	/**
	 * True while a save or an expand is in progress; an expand can end in a save.
	 */
	static boolean isSavingOrExpanding( ContextWrapper context )
	{

		PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
		
	} // end isSavingOrExpanding method


	
	@Override
	public void onCreate()
	{	
		
		super.onCreate();
		
	} // end onCreate method

	
	
	/**
	 * Loads are cancelled on shutdown, but a save is left to finish; any running expansion is
	 * cancelled.
	 */
	@Override
	public void onDestroy()
	{
		
		if ( status != PlaylistStatus.SAVING ) {
			if ( storage != null ) {
				if ( storage.isPending() ||
						storage.isRunning() ) {
					storage.state = TaskState.CANCELLED;
				}
			} // end if have storage
		} // end if not saving
		if ( expander != null ) {
			if ( expander.isPending() ||
					expander.isRunning() ) {
				expander.cancel();
			}
		}
		super.onDestroy();
	
	} // end onDestroy method



	/**
	 * IntentService calls this on its single worker thread, one queued intent at a time, so a
	 * load, expand and save never overlap.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if ( intent != null ) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				updateStatus( PlaylistStatus.LOADING );
				final String filename = intent.getStringExtra( EXTRA_FILENAME );
				// Default maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
				final long maxAgeMillisecs = intent.getLongExtra( 
						EXTRA_MAX_AGE_MILLISECS, 
						( long ) 24 * ( long ) 60 * ( long) 60 * ( long ) 1000 );
				
				if ( filename == null || "".equals( filename ) ) {
					updateStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				} // end if missing filename
				else {
					
					Playlist playlist = loadPlaylist( filename, 
							maxAgeMillisecs );

					// Checked after the load so a cancel that arrived during it is reported; &&
					// binds tighter than ||, so each null check guards only its own call.
					if ( cancelled || 
							storage != null && 
							storage.isCancelled() ||
							expander != null && expander.isCancelled() ) { 
						// task cancelled
						updateStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					} // end if cancelled
					else { // not cancelled

						if ( playlist != null ) {

							if ( playlist != null ) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction( 
										Audio74982_PlaylistManager.BROADCAST_PLAYLIST_LOADED );
								broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
								// The static playlist is set before the broadcast so receivers
								// calling getCurrentPlaylist see the new one.
								currentPlaylist = playlist;
								broadcastIntent.putExtra( Audio74982_PlaylistManager.EXTRA_FILENAME,
										filename );
								sendBroadcast( broadcastIntent );
							} // end if built a playlist

						} // end if playlist file was loaded
						else { // not loaded from file

							// Reached when the file was missing, stale, failed with an
							// IOException, or failed without one; the status extra tells these
							// apart as NOT_FOUND, STALE, ERROR_LOADING or LOADING.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction( 
									Audio74982_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							broadcastIntent.putExtra( Audio74982_PlaylistManager.EXTRA_STATUS,
									status.name() );
							broadcastIntent.putExtra( Audio74982_PlaylistManager.EXTRA_FILENAME,
									filename );
							sendBroadcast( broadcastIntent );
							
						} // end handle playlist file not loaded
					} // end if not cancelled
				} // end handle present filename
			} // end handle load action
			
			else if (ACTION_EXPAND.equals(action)) {
				updateStatus( PlaylistStatus.EXPANDING );
				Playlist playlist = null;
				// This local shadows the static field, so the new playlist is assigned through the
				// class name further down.
				Playlist currentPlaylist = Audio74982_PlaylistManager.getCurrentPlaylist();
				if ( currentPlaylist != null ) {
					final String id = 
							currentPlaylist.getId();
					// Each resource-id extra defaults to 0 when absent, and getStringArray throws
					// Resources.NotFoundException for an id that names no array.
					final int filesResId = 
							intent.getIntExtra( EXTRA_FILES_RES_ID,
									0 );
					final int titlesResId = 
							intent.getIntExtra( EXTRA_TITLES_RES_ID, 
									0 );
					final int descriptionsResId = 
							intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID,
									0 );
					final int trackTypesResId = 
							intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID,
									0 );
					final String filename = 
							intent.getStringExtra( EXTRA_FILENAME );
					// An empty filename disables saving; a null filename passes this test, and
					// savePlaylist then rejects it with ERROR_SAVING and an error broadcast.
					final boolean shouldSave = 
							!"".equals( filename ) &&
							intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, 
									false );

					// A cancel that arrived before the build starts skips the build entirely.
					if ( cancelled ) {
						
						updateStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( ( String ) null, currentPlaylist.getId() );
						// The cancel is reported once; the checks below are for a build that ran.
						return;
						
					} // end if task cancelled
					else if ( currentPlaylist != null ) {
						Resources resources = getResources();
						if ( resources != null ) {
							// Stored in the field before building so onStartCommand or onDestroy
							// can cancel it mid-build.
							expander = new PlaylistBuilder( currentPlaylist.getId(),
									currentPlaylist.getTitle() );
							if ( expander != null ) {
								String[] files = resources.getStringArray( filesResId );
								String[] titles = resources.getStringArray( titlesResId );
								String[] descriptions = resources.getStringArray( descriptionsResId );
								String[] trackTypes = resources.getStringArray( trackTypesResId );
								// The builder starts from the current playlist and replaces its
								// tracks with the four parallel arrays.
								playlist = expander.with( currentPlaylist )
										.setTracks( files, titles, descriptions, trackTypes )
										.build();

							} // end if have an expander
						} // end if have resources
					} // end if haven't been cancelled
					// A cancel during the build is reported with the id captured before the build.
					if ( expander != null && expander.isCancelled() ) {
						updateStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( ( String ) null, id );
					} // end if task has been cancelled
					else if ( playlist != null ) {

						// The expanded broadcast goes out before the optional save, so receivers
						// hear of the expansion before the status moves to SAVING.
						updateStatus( PlaylistStatus.EXPANDED );

						if ( playlist != null ) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction( 
									Audio74982_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							Audio74982_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra( Audio74982_PlaylistManager.EXTRA_PLAYLIST_ID,
									playlist.getId() );
							sendBroadcast( broadcastIntent );
						}

						if ( shouldSave ) {
							savePlaylist( playlist, filename );
						} // end if should save
					} // end if successfully expanded
					else { // not expanded

						// Reached when resources were unavailable or the builder returned no
						// playlist.
						updateStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( ( String ) null, id );
						
					} // end if failed to expand
				} // end if have a current playlist
				else { // no current playlist

					// An expand without a prior load or setCurrentPlaylist ends here, with neither
					// filename nor id in the error broadcast.
					updateStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( ( String ) null, ( String ) null );
					
				} // end if no current playlist
			} // end handle expand action
			
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again when its inputs are valid, or replaces it with
				// ERROR_SAVING when they are not.
				updateStatus( PlaylistStatus.SAVING );
				savePlaylist( getCurrentPlaylist(), 
						intent.getStringExtra( EXTRA_FILENAME ) );
			} // end handle save action
						
			else if (ACTION_CANCEL.equals(action)) {

				// Cancellation is handled by onStartCommand.
				
			} // end handle cancel action
		} // end if has intent
	} //end onHandleIntent


	
	/**
	 * Runs on the main thread for each start before the intent is queued, which is why a cancel
	 * can take effect while onHandleIntent is still busy. Storage is stopped by setting its state
	 * directly and the expander through cancel(); stopSelf then leads to onDestroy. The cancel
	 * intent is still queued by super and does nothing once it reaches onHandleIntent.
	 */
	@Override
	public int onStartCommand( Intent intent, 
			int flags, 
			int startId )
	{
		
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( Audio74982_PlaylistManager.ACTION_CANCEL.equals(action) ) {
			
				cancelled = true;
				if ( storage != null ) {
					storage.state = TaskState.CANCELLED;
				}
				if ( expander != null ) {
					expander.cancel();
				}
				stopSelf();

			} // end if cancel
		} // end if has intent
		
		return super.onStartCommand( intent,  flags,  startId );
		
	} // end onStartCommand method

	
	
} // end Audio74982_PlaylistManager class

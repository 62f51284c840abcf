/*
 * Runs playlist jobs one intent at a time on an IntentService worker thread: LOAD reads a playlist
 * file and keeps it only if recent enough, EXPAND fills the current playlist with tracks from four
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so the static readStatus
 * helpers let other components see progress. The loaded or expanded playlist lives in a static
 * field read through getCurrentPlaylist, and outcomes go out as default-category broadcasts.
 * CANCEL is handled in onStartCommand on the main thread by flagging volatile fields that the
 * worker checks.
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
 * An {@link IntentService} that loads, expands and saves playlists on a worker thread and
 * reports the results through broadcasts.
 */
public class Audio74633_PlaylistManager extends IntentService {
    /**
     * Preference file shared by setStatus and readStatus; both must name the same file for the
     * static checks to see the worker's progress.
     */
    private static final String SHARED_PREFERENCES = "com.talnenor.quran.Audio74633.PlaylistManager";
    private static final String ACTION = "com.talnenor.quran.Audio74633.PlaylistManager.action";
    private static final String BROADCAST = "com.talnenor.quran.Audio74633.PlaylistManager.broadcast";
    public static final String EXTRA_FILENAME = "com.talnenor.quran.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.talnenor.quran.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Holds the enum constant's name(), which readStatus turns back into a constant with valueOf.
     */
    private static final String KEY_STATUS = "STATUS";
    public static final String EXTRA_STATUS = "com.talnenor.quran.PlaylistManager.extra.STATUS";

    public static final String ACTION_LOAD = ACTION + ".LOAD";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST + ".PLAYLIST_NOT_LOADED";

    public static final String EXTRA_FILES_RES_ID = "com.talnenor.quran.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.talnenor.quran.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.talnenor.quran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.talnenor.quran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.talnenor.quran.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.talnenor.quran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String ACTION_EXPAND = ACTION + ".EXPAND";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST + ".PLAYLIST_EXPANDED";

    public static final String ACTION_SAVE = ACTION + ".SAVE";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST + ".PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR = BROADCAST + ".ERROR";
    public static final String ACTION_CANCEL = ACTION + ".CANCEL";

    /**
     * Static, so it outlives each service instance; EXPAND and SAVE work on it, and a successful
     * LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Volatile because onStartCommand and onDestroy touch these tasks on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistFile playlistStore;
    private volatile PlaylistBuilder expander;

    /**
     * Set only by CANCEL and cleared nowhere here, so afterwards this instance reports every LOAD
     * with a filename, and every EXPAND with a current playlist, as cancelled.
     */
    private volatile boolean cancelRequested;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio74633_PlaylistManager() {
        super("Audio74633_PlaylistManager");
    }

    /**
     * Returns the playlist only when loading succeeds and its age fits maxAgeMillis, else null
     * with STALE, NOT_FOUND or ERROR_LOADING stored; a store reporting cancelled or failed without
     * throwing leaves the caller's LOADING status in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;

        // Stored before load starts so that a CANCEL arriving meanwhile marks this very task.
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                // Taken before load. Example: maxAgeMillis 86400000 and a file modified two hours
                // earlier give an age of 7200000, which passes as FRESH; a file 25 hours old gives
                // 90000000 and is STALE.
                long currentTimeMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long playlistAge = currentTimeMillis - playlistStore.lastModified;
                    // Zero or less accepts any age; otherwise a negative age, from a modification
                    // time later than now, counts as stale.
                    if((maxAgeMillis <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMillis)) ) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch(FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }  catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN until a status has been stored; valueOf throws IllegalArgumentException if
     * the stored text names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if ((pref != null) && pref.contains(KEY_STATUS)) {
            stat = PlaylistStatus.valueOf(pref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return stat;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Broadcasts BROADCAST_PLAYLIST_SAVED with the filename on success; a null playlist, a null or
     * empty filename, or a throwing write instead sets ERROR_SAVING and broadcasts an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean success = false;

        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field like a load, but onDestroy leaves it alone while the status is
            // SAVING.
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.write(this, filename);
                    // Set only once write returns, so a throw skips the saved status and broadcast
                    // and reaches the error block below.
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so a readStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences pref = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the status the caller set just before, telling receivers which step failed; the
     * filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME , filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }


    /**
     * These read the stored preference rather than the field, so callers need no reference to the
     * running service.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A save in progress is left to finish; any other pending or running file task is
        // cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // From here isLoadingOrExpanding answers true until the outcome status replaces
                // LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // 1 day by default
                // An absent or empty filename fails at once with ERROR_LOADING, touching no file.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = null;
                    playlist = loadPlaylist(filename, maxAge);

                    // Any cancel signal outweighs the result: even a playlist already read is
                    // dropped and reported as CANCELLED_LOADING.
                    if (!cancelRequested && ((playlistStore == null) || !playlistStore.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published before the broadcast so a receiver calling
                                // getCurrentPlaylist gets the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            // Covers STALE, NOT_FOUND and ERROR_LOADING, and also a failed store,
                            // for which EXTRA_STATUS still reads LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME , filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // With no current playlist, EXPAND fails with ERROR_EXPANDING and a broadcast
                // carrying no id.
                Playlist unexpandedPlaylist = currentPlaylist;
                if (unexpandedPlaylist != null) {
                    // Taken before the build so error broadcasts carry the unexpanded playlist's
                    // id.
                    String untaggedPlaylistId = unexpandedPlaylist.getId();

                    // Absent extras give 0; getStringArray throws Resources.NotFoundException for
                    // an id with no array, so each extra must name a string-array resource.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descritpionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename still passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    Playlist playlist = null;
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        // The cancel is reported once; the checks below are for a build that ran.
                        return;
                    } else if (unexpandedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before building so CANCEL can reach it
                            // mid-build; it starts from the unexpanded playlist's id and title.
                            expander = new PlaylistBuilder(unexpandedPlaylist.getId(), unexpandedPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descritpionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlist = expander
                                        .with(unexpandedPlaylist)
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked before the result, so a playlist built while a cancel arrived is
                    // discarded.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, untaggedPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the unexpanded playlist before the broadcast, which carries
                            // the new playlist's id.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Runs after the expanded broadcast, so receivers get that first; the
                        // status then moves through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, untaggedPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // With a null current playlist or a null or empty filename, savePlaylist replaces
                // this with ERROR_SAVING at once.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancel has its own handling - see onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL reaches work the worker is
     * still doing instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Handle cancellation straight away because we might be busy in onHandleIntent.

        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {

            cancelRequested = true;

            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // The CANCEL intent still goes to super, which queues it; onHandleIntent then ignores
            // it.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}

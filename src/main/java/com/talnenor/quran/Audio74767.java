/*
 * Runs a list screen of audio tracks. Its playlist comes from resource arrays: either built here
 * directly, or loaded and expanded by the Audio74767_PlaylistManager service. Playback runs in a
 * bound AudioService that the screen commands through start intents. Broadcast receivers
 * registered in onStart call back through the static package methods (refreshList, applyPlaylist,
 * updateIndicators, showPlayPauseButtons) to keep the shared playlist, audioService and
 * audioCacheService fields and the player views in step. onStart binds both services and registers
 * the receivers before refreshing the player UI; onStop saves, unbinds, unregisters and drops
 * cached view references. Shuffle and repeat modes live in shared preferences and are pushed to
 * both the local and the service playlist.
 */
package com.talnenor.quran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Each list row maps to a playlist index by adding listOffset to its position, and the context
 * menu, list clicks and onCreateContextMenu all apply the same shift. The activity itself is the
 * click listener for play, pause, prev, next and the shuffle and repeat boxes, all wired in
 * onCreate.
 */
public class Audio74767 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Bundle key under which onSaveInstanceState stores the ListView's own saved state;
     * onRestoreInstanceState reads it back into listState and onResume applies it once.
     */
    private static final String KEY_LIST_STATE = "listState";

    /**
     * Shared by every instance; onCreate asks it whether the action bar should show the home-as-up
     * affordance for the "classic" style.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

    /**
	 * Debug flag
	 */
    static private boolean debugFlag = true;

    /** Broadcast action: the playlist was loaded. */
    private static final String INTENT_AUDIO74767_PLAYLIST_LOADED = "com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /** Broadcast action: the playlist could not be loaded. */
    private static final String INTENT_AUDIO74767_PLAYLIST_NOT_LOADED = "com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /** Broadcast action: the playlist was saved. */
    private static final String INTENT_AUDIO74767_PLAYLIST_SAVED = "com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** Broadcast action: the playlist was expanded. */
    private static final String INTENT_AUDIO74767_PLAYLIST_EXPANDED = "com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /** Broadcast action: the PlaylistManager reported an error. */
    private static final String INTENT_AUDIO74767_PLAYLIST_ERROR = "com.talnenor.quran.Audio74767.PlaylistManager.broadcast.ERROR";

    /** File name of the stored playlist */
    private static final String FILENAME = "Audio74767_playlist.json";

    /** Dialog IDs */
    private static final int DIALOG_ABOUT = 0;

    /** Dialog IDs */
    private static final int DIALOG_TRACK_INFO = 2;

    /** Dialog IDs . */
    private static final int DIALOG_WAITING_FOR_TRACK_INFO = 3;

    /** The theme id */
    int themeId = -1;

    /** The stream type */
    private StreamType streamType = StreamType.STREAM;

    /** The playlist */
    Playlist playlist;

    /** Player UI: duration */
    private TextView totalTimeView;

    /** Player UI: current time */
    TextView currentTimeView;

    /** Player UI: seekbar */
    SeekBar seekBar;

    /** Player UI: track title */
    private TextView trackTitleView;

    /** Player UI: play button */
    private ImageButton playButton;

    /** Player UI: pause button */
    private ImageButton pauseButton;

    /** Toast. */
    private Toast toast = null;

    /** The loading indicator */
    TimeBlinker timeBlinker = new TimeBlinker(new Audio74767BlinkRunnable(this));

    /** The background image. */
    private ImageView backgroundImage;

    /** Our service */
    AudioService audioService;

    /**
	 * The connection to the service
	 */
    private ServiceConnection serviceConnection = new Audio74767ServiceConnection(this);

    /**
	 * Whether we are bound to the audio service
	 */
    boolean serviceBound = false;

    /**
	 * Indicates if we requested the service
	 */
    private boolean bindRequested = false;

    /**
	 * Indicates whether we should show the ringtone context menu item.
	 */
    private boolean ringtoneEnabled = true;

    /**
	 * Indicates whether we should show the notification sound context menu
	 * item.
	 */
    private boolean notificationEnabled = true;

    /**
	 * Indicates whether we should show the alarm sound context menu item.
	 */
    private boolean alarmEnabled = true;

    /**
	 * Indicates whether we should show the share context menu item.
	 */
    private boolean shareEnabled = true;

    /**
	 * Indicates whether we should show the menu share menu item.
	 */
    private boolean shareMenuEnabled = true;

    boolean timeHidden = false;

    boolean resumePending;

    /**
	 * The current playback status text.
	 */
    String statusText;

    AudioCacheStore playlistTask;

    /**
     * The cache receiver replaces this on every cache broadcast and cancels the previous run
     * first, so at most one sync task is held at a time. onStop cancels it and clears the field.
     */
    CacheStateSyncTask loadTask;
    /**
     * Created and registered in onStart only while null, and unregistered and nulled in onStop, so
     * each start and stop pair registers it once.
     */
    private Audio74767$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /** Whether this screen is bound to AudioCacheService. */
    private boolean cacheBound;
    
    /**
	 * The audio cache service
	 */
    AudioCacheService audioCacheService = null;

    /**
	 * The connection to the service
	 */
    private ServiceConnection cacheServiceConnection = new Audio74767CacheServiceConnection(this);

    /**
	 * A task for getting track info.
	 */
    MetadataSource trackInfoTask;

    /**
	 * The handler.
	 */
    private final Handler handler = new Handler();

    /**
	 * Keeps track of whether a config change (screen rotation) occurred.
	 */
    private boolean configRetained;

    /**
	 * The view for track info dialog.
	 */
    private View trackInfoView;

    /**
	 * Track info title.
	 */
    String trackInfoTitle;

    /**
	 * Track info album.
	 */
    String trackInfoAlbum;

    /**
	 * Track info artist.
	 */
    String trackInfoArtist;

    /**
	 * Track info year.
	 */
    String trackInfoYear;

    /**
	 * Track info stream status.
	 */
    String trackInfoShoutcast;

    /**
	 * Track info description.
	 */
    String trackInfoDescription;

    /**
	 * Track info scroll position.
	 */
    int trackInfoScrollY;

    /**
	 * Item for which we're getting track info.
	 */
    AudioItem pendingItem;

    /**
	 * Keeps track of the last HTML that we were unable to get metadata from, so
	 * we don't keep re-trying to download it and parse.
	 */
    volatile String lastBadHtml;

    /**
	 * Whether we're currently showing track info. (True if the track info
	 * dialog is showing, <em>or</em> if the screen was rotated (destroying and
	 * recreating the activity) while the dialog was showing.)
	 */
    boolean showingTrackInfo;

    /**
	 * Indicates if we need to sync the playlist as soon as it loads.
	 */
    boolean needsPlaylistSync;

    /** Receiver */
    private Audio74767$PlaylistManagerReceiver playlistManagerReceiver;

    /** Receiver */
    private Audio74767$AudioServiceReceiver audioServiceReceiver;

    /** Receiver */
    private Audio74767$SetRingtoneReceiver setRingtoneReceiver;

    /** Offset added to list positions to get playlist indexes */
    private int listOffset;

    /** Parcelable array containing Listview scroll position */
    private Parcelable listState;

    /** The refresh menu item */
    private MenuItem refreshMenuItem;

    /** The playlist is expandable - full list of files is in resources */
    private boolean playlistExpandable;

    /** Indicates whether refresh needs to begin soon as action bar is ready. */
    private boolean progressPending;

    /** Indicates whether the refresh action is needed. */
    private boolean needsRefreshAction;

    /** The current rotation of the display. */
    private int displayRotation = -1;

    /**
	 * Runnable for updating seekbar position during playback. This runs again
	 * every second, while playback is in progress.
	 */
    Runnable progressUpdater = new ProgressRunnable(this);

    /**
	 * Builds a string of text indicating what we are listening to.
	 * 
	 * @param item
	 *            The current audio item.
	 * @return a string of text indicating what we are listening to.
	 */
    private String buildListeningText(AudioItem item) {
        // A null item, or one with no title and no URI, leaves this empty, and the caller then
        // shares the app title instead.
        String uiString = "";
        if (item != null) {
            uiString = item.getTitle();
            // With a title, the details and a shareable URI are appended below. Without a title,
            // the URI alone stands in for it and is not appended a second time.
            if (uiString != null && uiString.length() > 0) {
                // add details if available
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The details go in one pair of brackets in the fixed order album, artist, year,
                // separated by commas, skipping empty ones. Example: title "T", no album, artist
                // "A", year "Y" gives "T (A, Y)"; a year alone gives "T (Y)".
                if (hasAlbum || hasArtist || hasYear) {
                    uiString += " (";
                    if (hasAlbum) {
                        uiString += album;
                        if (hasArtist) {
                            uiString += ", " + artist;
                        }
                        if (hasYear) {
                            uiString += ", " + year;
                        }
                    } else if (hasArtist) {
                        uiString += artist;
                        if (hasYear) {
                            uiString += ", " + year;
                        }
                    } else if (hasYear) {
                        uiString += year;
                    }
                    uiString += ")";
                }
                // A shareable URI follows after a space, so "T (A, Y)" becomes "T (A, Y) " plus
                // the URI. The length check only decides whether the separating space is added.
                if (item.isUriShareable()) {
                    if (uiString.length() > 0) {
                        uiString += " ";
                    }
                    uiString += item.getUri();
                }
            } else {
                String title = item.getUri();
                if (title != null && title.length() > 0) {
                    uiString = item.getUri();
                } else {
                    uiString = "";
                }
            }
        }
        // Only non-empty text is wrapped in the listening_to format string. An empty result stays
        // empty, which tells callers to use their own fallback.
        if (uiString.length() > 0) {
            uiString = getString(R.string.listening_to, uiString);
        }
        return uiString;
    }

    /**
	 * Sets ringtone/notification sound/alarm sound.
	 */
    private void setRingtone(int position, int type) {
        // Checks run in a fixed order, and each failure ends in a long toast: external storage
        // mounted, playlist present, index valid, item not a live stream, and a phone-capable
        // device when the type is a ringtone. Notification and alarm sounds skip the phone check.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // ringtoneTypeName throws IllegalArgumentException for any type other than
                        // the three RingtoneManager constants, so callers must pass one of those
                        // or this toast path throws.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The work is handed to SetRingtoneService with the item, the playlist
                        // folder and the type. Its outcome returns as a broadcast to the
                        // SetRingtoneReceiver registered in onStart, which leaves the UI as it is
                        // for both success and error.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.talnenor.quran.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.talnenor.quran.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.talnenor.quran.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
	 * Loads the playlist.
	 * 
	 * @param maxAgeMilliseconds
	 *            Age to allow for cached file, or 0.
	 */
    private void loadPlaylist(long maxAgeMilliseconds) {
        // Sends a LOAD request to the playlist manager service, naming the stored playlist file
        // and the allowed age. The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the
        // PlaylistManagerReceiver, which falls back to expandPlaylist on NOT_LOADED.
        Intent loadIntent = new Intent("com.talnenor.quran.Audio74767.PlaylistManager.action.LOAD", null, this, Audio74767_PlaylistManager.class);
        loadIntent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", FILENAME);
        loadIntent.putExtra("com.talnenor.quran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(loadIntent);
    }

    /**
	 * Restores the list of tracks from a playlist.
	 * 
	 * @param lv
	 *            The list view.
	 */
    private void restoreListView(ListView lv) {
        // A null list view makes the whole method a no-op, including the playback sync at the end.
        if (lv != null) {
            // The adapter is created once and afterwards only given the new playlist. The list
            // keeps its adapter when a loaded or expanded playlist replaces the old one.
            if (getListAdapter() == null) {
                // initial setup (also called after playlist is expanded)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74767));
            } else {
                final PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // The scroll position comes from the values saveListPosition wrote on pause or before
            // a refresh. Both default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // restore scroll position
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Runs only when needsPlaylistSync is set and both the playlist and the service exist.
            // The flag is cleared afterwards whether or not playback started, so the sync happens
            // at most once per setting.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean syncOk = playlist.isSamePlaylist(audioService.getPlaylist());
                // Because && binds tighter than ||, this reads stopped OR (paused AND not our
                // playlist). A stopped service, or one paused on another playlist, starts our
                // first track. A service that is playing, or paused on this playlist, is left
                // alone.
                if (audioService.isStopped() || audioService.isPaused() && !syncOk) {
                    // start playing the first track
                    playTrack(0);
                }
                // no need to try again
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Package-level bridge that lets the receiver classes run the private restoreListView.
     */
    static void refreshList(Audio74767 audio, ListView listView) {
        audio.restoreListView(listView);
    }

    /**
	 * Fills the track info fields from an item and its stream metadata.
	 */
    static void setTrackInfo(Audio74767 audio, AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference, so only that exact sentinel counts as
        // no metadata. With metadata, a non-empty song title is appended to the item title after a
        // blank line: "Item" plus two line separators plus "Song".
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // The stream status block has five lines, joined by the platform line separator:
            // online or offline (by whether getStatus() is non-zero), current and unique
            // listeners, peak listeners, maximum listeners, and bitrate.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those three
        // sections for every item shown through this path. The description comes straight from the
        // item.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
	 * Clears the pending track info request and posts the track info to the
	 * handler queue.
	 * 
	 * @param metadata
	 *            The metadata.
	 */
    private void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        // we don't need the task anymore
        trackInfoTask = null;
        // Clearing pendingItem as well as the task means onSaveInstanceState no longer stores this
        // request, so a later recreation does not start the fetch again.
        pendingItem = null;
        // show the dialog
        if (handler != null) {
            // Posting hands the display step to the handler's queue instead of running it on the
            // caller's stack. The handler was built in a field initializer, so it belongs to the
            // thread that constructed the activity.
            handler.post(new TrackInfoRunnable(this, item, metadata));
        }
    }

    /**
	 * Updates the shuffle indicator to reflect the true playlist mode.
	 * 
	 * @param mode
	 *            The playlist mode.
	 */
    private void updateShuffleIndicator(PlaylistMode mode) {
        // The indicator view is looked up on every call rather than cached. SEQUENTIAL and any
        // unlisted mode both show the off icon; only SHUFFLE shows the on icon.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch(mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
	 * Sets shuffle mode.
	 * 
	 * @param mode
	 *            The shuffle mode to set.
	 * @param toastText
	 *            The message for a toast to display to the user, or
	 *            <code>null</code> if no toast is required.
	 */
    private void setShuffleMode(PlaylistMode mode, String toastText) {
        // The local playlist is switched first and is shuffled when the mode is SHUFFLE. Switching
        // back to SEQUENTIAL only sets the mode and does not restore any earlier order here.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        // The service's playlist gets the same mode. It is shuffled only when hasSameOrder reports
        // that its order differs from our playlist's, or when we have no playlist at all.
        if (p != null) {
            p.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    if (!p.hasSameOrder(playlist)) {
                        p.shuffle();
                    }
                } else {
                    p.shuffle();
                }
            }
        }
        // update UI
        updateShuffleIndicator(mode);
        // store the value
        SharedPreferences prefs = getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        // The mode is stored by enum name in the shared "com.talnenor.quran.AudioActivity"
        // preferences, the same file and key that getPlaylistMode reads. commit writes
        // synchronously before the toast appears.
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        // Menu callers pass null and get no toast. The shuffle box passes text, which is shown
        // through the reused toast.
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
	 * Updates the repeat indicator to reflect the true repeat mode.
	 * 
	 * @param mode
	 *            The repeat mode.
	 */
    private void updateRepeatIndicator(RepeatMode mode) {
        // OFF and any unlisted mode show the off icon; ONE_TRACK and ALL_TRACKS have their own
        // icons.
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch(mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
	 * Sets repeat mode.
	 * 
	 * @param mode
	 *            The mode to set.
	 * @param toastText
	 *            The message for a toast to display to the user, or
	 *            <code>null</code> if no toast is required.
	 */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        // The mode goes to the service first and then to the local playlist, so both agree even
        // when the service holds a different playlist object. A missing service or playlist is
        // skipped.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // update UI
        updateRepeatIndicator(mode);
        // store the value
        SharedPreferences prefs = getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        // Stored by name under REPEAT_MODE in the same preferences file that getRepeatMode reads.
        // onClick's repeat cycle and onPrepareOptionsMenu read that value the next time they run.
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
	 * Makes sure that the play and pause buttons are showing correctly.
	 * 
	 * @param isPlaying
	 *            Indicates whether a player is currently playing.
	 */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // determine whether we should be displaying the pause button
        boolean showPause = isPlaying && isPlaylistPlaying();
        // The button references are looked up lazily. If isPlaying is true but the service holds
        // another playlist, the play button is still shown, because showPause also requires
        // isPlaylistPlaying.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        // Exactly one of the two buttons ends up visible: play is GONE when showPause is true, and
        // pause is GONE otherwise.
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
	 * Returns whether the given uri has already been stored by the audio cache.
	 */
    static boolean isCached(Audio74767 audio, String uri) {
        // The && chain short-circuits, so getItemPath is asked only about a non-empty URI while
        // the cache service is bound. The answer is whether that path exists as a file at the
        // moment of the call.
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getItemPath(uri)).exists();
    }

    /**
	 * Returns whether or not the html contains new info.
	 * 
	 * @param html
	 *            The html.
	 * @return <code>true</code> when the html contains new info;
	 *         <code>false</code> otherwise.
	 */
    private boolean hasNewHtml(String html) {
        // A null string never counts as new. Any other string counts as new unless it equals the
        // one recorded in lastBadHtml. onPrepareDialog passes a live stream's URI here, so a URI
        // equal to lastBadHtml gets empty metadata without a new fetch.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
	 * Plays the track at the given position.
	 * 
	 * @param position
	 *            The track position in the list.
	 */
    void playTrack(int position) {
        // The playlist index is set before the service hears anything, so setPlaylist hands over a
        // playlist that already points at the chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The same number is then used as an adapter position, so callers must pass a value valid
        // in both. The list adapter must already be set, because getItem is called on it directly.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                // The service is given our playlist and its autoplay is switched off before the
                // play intent carrying TRACK_INDEX is sent. Nothing is sent when no service
                // reference exists yet.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoPlay(false);
                Intent startServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startServiceIntent.putExtra("com.talnenor.quran.extra.TRACK_INDEX", position);
                startService(startServiceIntent);
                // indicates that we should set the title if we can
                trackTitleView = null;
                // are we not connected to the service?
                if (!serviceBound) {
                    // If the activity is not yet bound, the same start intent is used to bind, and
                    // bindRequested stops onStart from issuing a second bind. When already bound,
                    // the UI refreshes at once, and the cleared title view makes refreshPlaybackUi
                    // fill in the now-playing text.
                    bindRequested = true;
                    bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Bridge that lets the metadata listeners reach the private postTrackInfo.
     */
    static void deliverTrackInfo(Audio74767 audio, AudioItem item, StreamMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }

    /**
	 * Makes the audio service use the given playlist, keeping the current track
	 * in sync with what the service is playing.
	 */
    static void applyPlaylist(Audio74767 audio, Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. When the service holds no playlist,
        // the new one is simply handed over below.
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service holds a different object and isSamePlaylist says it is not the
                // same playlist either, the method returns without touching the service, so that
                // other playlist keeps playing.
                if (!servicePlaylist.equals(audio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is trusted only if the item there is the one the
                    // service is actually playing. Otherwise the playing item is looked up in the
                    // new playlist, first as an item and then by URI. Example: the service index
                    // is -1 while it plays X, and the new playlist holds X at 5, so 5 is chosen.
                    // No playing item gives -1.
                    int newIndex = servicePlaylist.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(newIndex), audio.audioService.getCurrentItem())) {
                        // find the playing item in the new playlist
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            newIndex = newPlaylist.indexOf(currentItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The player state is copied whenever the service had a playlist, including the
                // case where it was the same object as audio.playlist and the index step was
                // skipped.
                newPlaylist.setPlayerState(audio.audioService.getState());
            }
            // The handover and updatePlaylist run for every case that reaches this point,
            // including a service that had no playlist.
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.updatePlaylist();
        }
    }

    /**
     * Bridge so the receivers can update the private play and pause buttons.
     */
    static void showPlayPauseButtons(Audio74767 audio, boolean isPlaying) {
        audio.updatePlayPauseButtons(isPlaying);
    }

    /**
	 * Displays a short duration toast message.
	 * 
	 * @param toastText
	 *            The text to display in the toast.
	 */
    private void showToast(String toastText) {
        // A single Toast is created on first use and afterwards only re-texted and shown again, so
        // quick repeated taps update one toast instead of queuing several. Null or empty text
        // shows nothing.
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Bridge so the track info listeners can ask the private hasNewHtml.
     */
    static boolean isNewHtml(Audio74767 audio, String html) {
        return audio.hasNewHtml(html);
    }

    /**
	 * Displays the duration.
	 * 
	 * @param totalTime
	 *            The formatted total time.
	 */
    private void setTotalTime(String totalTime) {
        // make sure we have a reference before we try to change the view
        if (totalTimeView == null) {
            // Looked up lazily like the other player text views. If the layout has no such view,
            // the call is silently ignored.
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
	 * Returns a human-readable string for the specified ringtone type, which
	 * must be one of: {@link RingtoneManager#TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION} or
	 * {@link RingtoneManager#TYPE_ALARM}.
	 * 
	 * @param type
	 *            The ringtone type.
	 * @return A human-readable string for the specified ringtone type.
	 */
    private String ringtoneTypeName(int type) {
        // Maps the three RingtoneManager types to their string resources; any other value throws
        // IllegalArgumentException instead of returning null.
        String string = null;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                string = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                string = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                string = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return string;
    }

    //***************************************************************************************
    // Protected, package-visible methods
    //***************************************************************************************
    /**
	 * Displays the current time.
	 * 
	 * @param currentTime
	 *            The formatted current time.
	 */
    final void setCurrentTime(String currentTime) {
        // make sure we have a reference before we try to change the view
        if (currentTimeView == null) {
            // Looked up lazily. The receivers call this with "0:00" on Stopped and Preparing, and
            // with the formatted position on each position broadcast.
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
	 * Expands the playlist.
	 */
    final void expandPlaylist() {
        // Sends EXPAND to the playlist manager. The playlist built here has an id and modes but no
        // tracks, unlike the one in onCreate. It is published through setCurrentPlaylist so the
        // service can fill it from the four resource arrays and save it to FILENAME once expanded.
        Intent intent = new Intent("com.talnenor.quran.Audio74767.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio74767_PlaylistManager.class);
        // create a playlist with auto-expand enabled.
        Playlist expandablePlaylist = new PlaylistBuilder(this).setId("Audio74767/playlist_501874_503402_74767").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
        // The progress shown here is cleared by the playlist receiver on PLAYLIST_EXPANDED, or on
        // an ERROR broadcast whose status is ERROR_EXPANDING.
        if (expandablePlaylist != null) {
            Audio74767_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74767_track_files);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74767_track_titles);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74767_track_descriptions);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74767_track_types);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", FILENAME);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns nothing, the user gets a toast and the list is shown again
            // from whatever playlist the activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListView(getListView());
        }
    }

    /**
	 * Displays the track title and artist if possible.
	 * 
	 * @param trackTitle
	 *            The current track title.
	 */
    final void setTrackTitle(String trackTitle) {
        // statusText is kept even when no view exists, because the receivers compare it with the
        // no_track string and onSaveInstanceState stores it so onCreate can show it again.
        statusText = trackTitle;
        // make sure we have a reference before we try to change the view
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
	 * Gets the current repeat mode from persistent storage.
	 * 
	 * @return the current repeat mode.
	 */
    final RepeatMode getRepeatMode() {
        // RepeatMode.valueOf either returns a constant or throws IllegalArgumentException on an
        // unknown stored name. The fallback chain below therefore runs only when the preferences
        // object is null. The stored default is OFF.
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String key = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(key);
        }
        // Fallback order is the local playlist's mode, then the service's, then OFF.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
	 * Gets the current playlist mode from persistent storage.
	 * 
	 * @return the current playlist mode.
	 */
    final PlaylistMode getPlaylistMode() {
        // Same pattern as getRepeatMode. The stored name defaults to SEQUENTIAL, valueOf never
        // returns null, and the playlist, service and SEQUENTIAL fallbacks apply only without a
        // preferences object.
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String key = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(key);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
	 * Saves the list position for the next time the user starts the app.
	 */
    private void saveListPosition() {
        // save the current position, if we have one
        int index = getListView().getFirstVisiblePosition();
        // The first visible child's top is negative when that row is partly scrolled off. Example:
        // row 12 is first, with its top 30 pixels above the list, giving index 12 and top -30;
        // restoreListView later calls setSelectionFromTop(12, -30) to land on the same spot. With
        // no children the top is 0.
        View child = getListView().getChildAt(0);
        int top = (child == null) ? 0 : child.getTop();
        // store the value
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // These values go to the activity's own preferences from getPreferences, not to the shared
        // file that holds the modes.
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                // save the player state and track index for resume
                if (playlist != null) {
                    // The player state name and current index are stored next to the scroll
                    // position whenever a playlist exists.
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
	 * @return <code>true</code> if the playlist is playing; <code>false</code>
	 *         otherwise.
	 */
    final boolean isPlaylistPlaying() {
        // Despite the name, this checks only that the service holds a playlist that isSamePlaylist
        // accepts as ours, not that it is playing. The service receiver ignores every broadcast
        // unless this is true.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
	 * Indicates whether or not the device is capable of making phone calls,
	 * etc.
	 */
    private boolean hasPhoneService() {
        // A missing telephony service counts as having phone service. Only a device reporting
        // PHONE_TYPE_NONE loses the ringtone menu entry and gets the ringtone-on-Wi-Fi toast.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
	 * Creates an Intent to share the current track.
	 * @return an Intent to share the current track.
	 */
    private Intent createShareIntent() {
        // The share text comes from the first source that yields something. That is the service's
        // now-playing text (skipped if it equals no_track) plus a shareable URI; then the local
        // playlist's current item through buildListeningText; then the app title.
        String uiString = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                uiString = getString(R.string.listening_to, title);
            }
            final AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isUriShareable()) {
                if (uiString.length() > 0) {
                    uiString += " ";
                }
                uiString += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Used only when the service is absent or has no track, so the playlist's current row
            // can still be shared.
            uiString = buildListeningText(playlist.getCurrentItem());
        }
        if (uiString.length() == 0) {
            uiString = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
        }
        // build intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // A plain-text ACTION_SEND intent. onCreateOptionsMenu installs one in the share provider
        // when the menu is built, while the share option builds a fresh one on every tap.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, uiString);
        return shareIntent;
    }

    /**
	 * Displays the indeterminate progress action on the menu while a refresh
	 * task is pending.
	 */
    private void showRefreshProgress() {
        // Before the options menu exists, the request is remembered in progressPending, and
        // onCreateOptionsMenu shows it once the refresh item is found. The flag is also saved
        // across recreation.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
	 * Stops displaying progress on the menu.
	 */
    final void hideRefreshProgress() {
        // Clears the pending flag even when no menu item exists, so a progress request cancelled
        // before the menu appears is never shown.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
	 * Updates the seek bar, the times, the track title and the play/pause
	 * buttons from the audio service, if our playlist is the one it plays.
	 */
    final void refreshPlaybackUi() {
        // The seek bar is looked up on every call because onStop clears the reference. It is
        // enabled only while the service holds our playlist; otherwise it is disabled and
        // everything else here is skipped.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistPlaying()) {
                seekBar.setEnabled(true);
                // With a track loaded, the bar's maximum is the duration and its progress the
                // position, in the units TimeFormatter formats. A position of -1 shows 0 and
                // "0:00"; a duration of -1 shows a total of "0:00".
                if (audioService.hasTrack()) {
                    // set the duration
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is taken from the service only when the view reference was
                    // cleared, as playTrack and onStop do. A title or error already shown is not
                    // overwritten on every refresh.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String elapsedTime = TimeFormatter.format(position);
                        setCurrentTime(elapsedTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        String totalTime = TimeFormatter.format(duration);
                        setTotalTime(totalTime);
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The progress runnable is first posted one second later, and only while
                        // the service reports playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new SeekListener is attached on each refresh, replacing the previous one. The
                // play and pause buttons then follow the service's playing flag.
                seekBar.setOnSeekBarChangeListener(new SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
	 * Saves the current playlist in the background.
	 */
    final void savePlaylist() {
        // The playlist reference is published to the manager before the SAVE intent starts, so the
        // service finds the playlist to write. The intent itself carries only FILENAME.
        Intent loadIntent = new Intent("com.talnenor.quran.Audio74767.PlaylistManager.action.SAVE", null, this, Audio74767_PlaylistManager.class);
        loadIntent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", FILENAME);
        // use reference for saving
        Audio74767_PlaylistManager.setCurrentPlaylist(playlist);
        startService(loadIntent);
    }

    /**
     * Reads both modes from preferences and redraws the two indicators. The playlist receiver
     * calls it after installing a new playlist.
     */
    static void updateIndicators(Audio74767 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    /**
     * Starts the track at index 0 through the same path as a list tap.
     */
    static void playFirstTrack(Audio74767 audio) {
        audio.playTrack(0);
    }

    //***************************************************************************************
    // Event handler methods
    //***************************************************************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hooks run before super, which finishes the activity by default.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored, and controls are told apart by view id. Play, pause and stop
        // need a service reference and do nothing without one.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands over our playlist first, so the service switches to it even if it
                    // was playing another one, then starts the current index. With no playlist it
                    // sends index 0 along with a null playlist.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent startServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // pick the current track, or player will start
                    // with track zero
                    startServiceIntent.putExtra("com.talnenor.quran.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startServiceIntent.putExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
                    startService(startServiceIntent);
                    Analytics.logEvent("Audio", "Play", "Audio74767");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent startServiceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(startServiceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent startServiceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startServiceIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only while it plays our playlist.
                // Otherwise they move the local playlist's cursor and redraw the rows, so the list
                // shows the new current track without starting playback.
                if (isPlaylistPlaying()) {
                    Intent startServiceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(startServiceIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent startServiceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(startServiceIntent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two modes read from preferences, with a toast naming
                // the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; setRepeatMode
                // stores and announces each step. Example: a stored ONE_TRACK becomes ALL_TRACKS.
                RepeatMode mode = getRepeatMode();
                switch(mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Menu items carry the tapped row's list position as their id, and listOffset turns it
        // into a playlist index; the group id selects the action. Handled groups return true, and
        // unknown groups go to super.
        boolean result = false;
        int index = item.getItemId();
        if (index != -1) {
            // the item ID is the list position of the track that was tapped
            index += listOffset;
            // Groups 1 to 4 and 6 match the entries onCreateContextMenu adds. Groups 11 to 19
            // cover downloads, playback and cache actions on the same index.
            switch(item.getGroupId()) {
                case 1:
                    // The enabled flags are checked again here, not only when the menu is built.
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Share builds its text from the tapped item, not the playing one, and
                        // falls back to the app title when the item yields no text.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = buildListeningText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.getTrackType().isLiveStream()) {
                                // Track info stores the item in pendingItem and shows the progress
                                // dialog. The fetch itself starts in onPrepareDialog for
                                // DIALOG_WAITING_FOR_TRACK_INFO.
                                pendingItem = audioItem;
                                showDialog(DIALOG_WAITING_FOR_TRACK_INFO);
                            } else {
                                pendingItem = audioItem;
                                showDialog(DIALOG_WAITING_FOR_TRACK_INFO);
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only downloadable, non-live items are fetched. With the cache service
                        // bound, the download starts directly; otherwise a DOWNLOAD intent starts
                        // the service. AUTOPLAY true makes the cache receiver play the item when a
                        // broadcast comes back with that flag.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.talnenor.quran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.talnenor.quran.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.talnenor.quran.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.logEvent("Audio", "Play", "Audio74767");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Same as the case above, but with AUTOPLAY false, so the file is only
                        // cached and not played.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.talnenor.quran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.talnenor.quran.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.talnenor.quran.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it this case does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Both play groups start the item at this index, the same as a list tap.
                    playTrack(index);
                    Analytics.logEvent("Audio", "Play", "Audio74767");
                    break;
                case 15:
                    playTrack(index);
                    Analytics.logEvent("Audio", "Play", "Audio74767");
                    break;
                case 16:
                    // Pause and stop act only when the tapped index is the current track of our
                    // playlist in the service; any other row is ignored.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            Intent startServiceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(startServiceIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoPlay(false);
                            Intent startServiceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(startServiceIntent);
                        }
                    }
                    break;
                case 18:
                    // Reset rewinds playback only for the current track of our playlist. It stores
                    // progress 0 in the cache for any row while the cache service is bound. The
                    // rows are redrawn only when one of these actually happened.
                    if (audioService != null && playlist != null) {
                        boolean update = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                audioService.updatePlaylist();
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                                update = true;
                                if (audioCacheService != null) {
                                    audioCacheService.setItemProgress(playlist.getItemUri(index), 0);
                                }
                            } else if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getItemUri(index), 0);
                                update = true;
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getItemUri(index), 0);
                            update = true;
                        }
                        if (update) {
                            final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Delete goes to the bound cache service directly or, when
                                // unbound, through a DELETE intent.
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.talnenor.quran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.talnenor.quran.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return super's answer directly and skip the result = true
                    // below.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout and player controls come first so the view lookups below find
        // them. Saved state is restored before the playlist is chosen, because showingTrackInfo
        // and pendingItem decide the allowed playlist age.
        super.onCreate(savedInstanceState);
        boolean needsTrackInfo = false;
        needsPlaylistSync = false;
        setContentView(R.layout.audio_list);
        // inflate the player controls ViewStub
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        // The controls are inflated from a ViewStub whose layout is set just before inflate.
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID leaves the inflated view with the ID from its layout.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            // If inflation yields nothing, the stub is hidden. Otherwise the title's text color is
            // set through ColorParser, and the default color stays when parsing throws.
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            }
        }
        // setup the player UI
        if (playButton == null) {
            // The play and pause references cached here are the same fields that
            // updatePlayPauseButtons reuses later.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleIndicatorBox = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }
        Analytics.initialize(this);
        // -1 marks a theme id not yet resolved, so a value already set before onCreate is kept.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Set home/ up affordance
            MenuHelper.applyActionBarStyle(ab, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
        }
        ListView lv = getListView();
        // Registering the list makes long-presses call onCreateContextMenu with an
        // AdapterContextMenuInfo, which that method casts to.
        registerForContextMenu(lv);
        // load the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio74767_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        // The keys read here mirror those written in onSaveInstanceState, including the
        // "LastBad7Html" spelling.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // only if there's a real item will we handle it! this is only
            // possible when the screen is rotated while we're getting metadata
            if (pendingItem != null) {
                // needsTrackInfo stays local and only affects the playlist age chosen below.
                needsTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored status text is shown at once, before any service broadcast arrives.
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // don't interrupt the PlaylistManager service if it's busy loading,
        // saving or expanding
        if (!Audio74767_PlaylistManager.isLoadingOrExpanding(this)) {
            // When the manager is idle, an expandable playlist is loaded through the service. A
            // plain one is built right here from the four resource arrays and shown immediately.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio74767_track_types, R.array.Audio74767_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                // don't accept a day-old playlist if the track info dialog
                // is showing after a screen rotation.
                loadPlaylist(!showingTrackInfo && !needsTrackInfo ? 86400000L : 0L);
            } else {
                // Uses the same id as the expandable playlist in expandPlaylist and takes its
                // modes from preferences.
                Playlist current = new PlaylistBuilder(this).setId("Audio74767/playlist_501874_503402_74767").setTracks(this, R.array.Audio74767_track_files, R.array.Audio74767_track_titles, R.array.Audio74767_track_descriptions, R.array.Audio74767_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
                // swap the playlist
                playlist = current;
                restoreListView(lv);
            }
        } else {
            // While the manager is busy, no new request is sent and its broadcast is awaited. The
            // expandable flags are recomputed only on a fresh start, since a recreation restored
            // them above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio74767_track_types, R.array.Audio74767_track_files);
                needsRefreshAction = playlistExpandable;
            }
            // A running expansion shows the refresh progress, which stays deferred through
            // progressPending until the menu exists.
            if (Audio74767_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.initialize(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast assumes the list view, the only view registered for a context menu.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // the menu item will have an ID based on the list position, so fix
        // it up to get the playlist index
        int index = info.position + listOffset;
        // An invalid index leaves the menu without items. Each item's id is the raw list position,
        // not the index, so onContextItemSelected adds listOffset itself; the group id names the
        // action.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                // Track info is offered only when an item exists; otherwise only a generic header
                // is set.
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs phone service, the same test that setRingtone applies.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each managed dialog is built here on its first show and reused after that;
        // onPrepareDialog fills it on every show.
        Dialog dialog = null;
        switch(id) {
            case DIALOG_ABOUT:
                dialog = DialogHelper.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so that onPrepareDialog can fill it
                // and onSaveInstanceState can read its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new OkListener(this)).setOnCancelListener(new CancelListener(this)).create();
                break;
            case DIALOG_WAITING_FOR_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // The waiting dialog is indeterminate, and its cancel listener receives this
                // activity.
                pd.setOnCancelListener(new Audio74767ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share provider gets its intent once, when the menu is built, so its text
                    // reflects playback at that moment.
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // add the common menu items
        MenuHelper.addCommonItems(inflater, menu);
        // get the menu item states
        if (needsRefreshAction) {
            // The refresh item is kept only when needsRefreshAction is set. Its reference is
            // stored before showRefreshProgress, so a pending progress request finds it; otherwise
            // the item is removed and the reference cleared.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running metadata task and drops the pending item and the service reference.
        // The background image's drawables are cleared before the view reference is dropped.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService svc = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The list position is shifted by listOffset. A negative index plays nothing but still
        // reaches super.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.logEvent("Audio", "Play", "Audio74767");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled decides whether MenuHelper and super also see the item. The shuffle entries
        // leave it false, and the repeat entries leave it false when there is no playlist.
        boolean handled = false;
        // get the menu item ID
        switch(item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // save the scroll position
                saveListPosition();
                // The scroll position is saved before expanding, so restoreListView returns to it
                // when the new playlist arrives.
                expandPlaylist();
                Analytics.logEvent("Audio", "Refresh", "Audio74767");
                // The refresh event is logged twice: once with this screen's label and once
                // without.
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // This entry always answers with the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || MenuHelper.onCommonItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Hooks run before super. The list position and resume data are saved on every pause.
        // configRetained is reset here and set again by onRetainNonConfigurationInstance during a
        // configuration change.
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case DIALOG_TRACK_INFO:
                // Fields are filled only while showingTrackInfo is set and the dialog view exists.
                // A null or empty title shows the track_has_no_title string.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                titleText.setText(trackInfoTitle);
                            } else {
                                titleText.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        // hide empty fields
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        // Each optional field (artist, album, year, stream status, description)
                        // has a heading, a line and a text. All three are hidden when the value is
                        // null or empty, and shown with the text otherwise.
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (artistText != null) {
                                artistText.setVisibility(View.GONE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (artistText != null) {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        }
                        // Album follows the same hide or show rule as artist, reusing the heading
                        // and line variables.
                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (albumText != null) {
                                albumText.setVisibility(View.GONE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (albumText != null) {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        }
                        // Year follows the same rule; setTrackInfo always leaves it empty, so it
                        // shows only when a value came from elsewhere.
                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (yearText != null) {
                                yearText.setVisibility(View.GONE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (yearText != null) {
                                yearText.setText(trackInfoYear);
                                yearText.setVisibility(View.VISIBLE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        // The stream status text comes from setTrackInfo and is empty whenever no
                        // metadata was found.
                        if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setVisibility(View.GONE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setText(trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        }
                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                        // The description is the last field filled, and only a non-empty
                        // description schedules the scroll restore.
                        if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setVisibility(View.GONE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);
                                // scroll at the end only to preserve
                                // scroll position from savedInstanceState
                                ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scroller != null) {
                                    // Posting defers the scroll until after the text set above is
                                    // applied. ScrollRunnable receives the activity, which holds
                                    // trackInfoScrollY.
                                    scroller.post(new ScrollRunnable(this, scroller));
                                }
                            }
                        }
                    }
                }
                break;
            case DIALOG_WAITING_FOR_TRACK_INFO:
                // A pending item starts one kind of fetch: stream info for live streams, asset
                // metadata for assets, URL metadata for the rest. Each task is stored in
                // trackInfoTask so onDestroy can cancel it.
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;
                    if (item.getTrackType().isLiveStream()) {
                        // only fetch stream metadata we haven't failed on before
                        if (hasNewHtml(item.getUri())) {
                            pendingItem = item;
                            Audio74767StreamInfoListener listener = new Audio74767StreamInfoListener(this, item);
                            AsyncInfoLoader infoLoader = new AsyncInfoLoader(listener);
                            trackInfoTask = infoLoader;
                            infoLoader.execute(item.getUri());
                        } else {
                            postTrackInfo(item, StreamMetadata.empty());
                        }
                    } else {
                        pendingItem = item;
                        Audio74767MetadataListener listener = new Audio74767MetadataListener(this, item);
                        // Asset paths are relative to the playlist folder when it has one.
                        // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; with no
                        // folder, "a.mp3" is opened as given.
                        if (item.isAsset()) {
                            final MetadataTask metadataTask = new MetadataTask(listener);
                            trackInfoTask = metadataTask;
                            // execute the task
                            try {
                                String uri = item.getUri();
                                // A playlist still loading after a recreation gives no folder; the open then fails to the plain info.
                                final String folderPath = playlist != null ? playlist.getFolder() : null;
                                final boolean hasFolder = folderPath != null && !"".equals(folderPath);
                                if (hasFolder) {
                                    uri = folderPath + "/" + uri;
                                }
                                // openFd throws IOException when the asset cannot be opened as a
                                // file descriptor. The catch clears the task and the pending item
                                // and posts ErrorPostRunnable with the item.
                                final AssetFileDescriptor afd = getAssets().openFd(uri);
                                metadataTask.execute(new AssetFileDescriptor[] { afd });
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new ErrorPostRunnable(this, item));
                                }
                            }
                        } else {
                            // Non-asset items are read from their URI by UrlInfoTask, which
                            // reports to the same metadata listener.
                            UrlInfoTask urlInfoTask = new UrlInfoTask(listener);
                            trackInfoTask = urlInfoTask;
                            urlInfoTask.execute(item.getUri());
                        }
                    }
                } else {
                    // Without a pending item, NullItemRunnable is posted and the failure is logged
                    // to analytics.
                    if (handler != null) {
                        handler.post(new NullItemRunnable(this));
                    }
                    Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            case DIALOG_ABOUT:
                DialogHelper.prepareAboutDialog(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // init the shuffle menu items
        MenuItem shuffleTopItem = menu.findItem(R.id.shuffle_mode);
        // Runs before each menu display, so the checked shuffle and repeat entries match the
        // stored modes. SEQUENTIAL checks shuffle off; anything else checks shuffle on.
        if (shuffleTopItem != null) {
            SubMenu shuffleMenu = shuffleTopItem.getSubMenu();
            if (shuffleMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                MenuItem shuffleItem = shuffleMenu.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        // init the repeat menu items
        MenuItem repeatTopItem = menu.findItem(R.id.repeat_mode);
        if (repeatTopItem != null) {
            SubMenu repeatMenu = repeatTopItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode mode = getRepeatMode();
                int id = -1;
                // OFF and any unlisted mode check the off entry.
                switch(mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatItem = repeatMenu.findItem(id);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists are refreshed on restart. The manager's stored status picks
        // the step: EXPANDED expands again and SAVED reloads with a one-day age. Any other status
        // does nothing.
        super.onRestart();
        // reload or re-expand the playlist depending on its stored status
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio74767_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which runs after this and applies it.
        listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so later resumes without a new saved state keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags a configuration change; super's return value is passed on unchanged.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate reads back. pendingItem is written only when
        // present, so a restore without it yields null and no fetch is restarted.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            // The scroll offset is captured only while the dialog is showing and its view exists.
            // Otherwise no value is written and onCreate restores 0.
            if (trackInfoView != null) {
                ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    trackInfoScrollY = scroller.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // statusText is saved so onCreate can put the last title or error back into the title
        // view.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the binds and registrations below are guarded by flags and null
        // checks that onStop resets.
        super.onStart();
        ActivityHooks.onStart(this);
        getSupportActionBar();
        streamType = PodcastPreferences.getStreamType(this);
        // start the service
        if (!serviceBound) {
            // bindRequested blocks a second bind while one is pending; serviceBound is not set
            // here. The bind uses a START intent with player type 0.
            if (!bindRequested) {
                bindRequested = true;
                Intent startServiceIntent = new Intent("com.talnenor.quran.audio.action.START", null, this, AudioService.class);
                startServiceIntent.putExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
                bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheBound) {
            // cacheBound takes bindService's result, so a failed bind is tried again on the next
            // start and onStop unbinds only a successful one.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            audioCacheServiceReceiver = new Audio74767$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            // The cache receiver uses the filter that AudioCacheService supplies and gets its
            // activity through the field rather than a constructor.
            registerReceiver(audioCacheServiceReceiver, AudioCacheService.screenFilter());
        }
        // set up the receiver to capture broadcasts from the service
        if (audioServiceReceiver == null) {
            // The service receiver listens for the five playback broadcasts it handles, and it
            // reacts only while the service holds our playlist.
            IntentFilter i = new IntentFilter("com.talnenor.quran.broadcast.STATE_CHANGED");
            i.addAction("com.talnenor.quran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            i.addAction("com.talnenor.quran.broadcast.POSITION_CHANGED");
            i.addAction("com.talnenor.quran.broadcast.TRACK_CHANGED");
            i.addAction("com.talnenor.quran.broadcast.ERROR");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio74767$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, i);
            }
        }
        // set up the receiver to capture broadcasts from the SetRingtoneService
        if (setRingtoneReceiver == null) {
            // Both ringtone success and error are registered; the receiver leaves the UI unchanged
            // for either.
            IntentFilter i = new IntentFilter("com.talnenor.quran.SetRingtoneService.RINGTONE_SET");
            i.addAction("com.talnenor.quran.SetRingtoneService.ERROR");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio74767$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, i);
            }
        }
        // set up the receiver to capture broadcasts from the PlaylistManager
        // service
        if (playlistManagerReceiver == null) {
            // The playlist manager receiver hears loaded, not loaded, saved, expanded and error
            // broadcasts for this screen's playlist.
            IntentFilter i = new IntentFilter(INTENT_AUDIO74767_PLAYLIST_LOADED);
            i.addAction(INTENT_AUDIO74767_PLAYLIST_NOT_LOADED);
            i.addAction(INTENT_AUDIO74767_PLAYLIST_SAVED);
            i.addAction(INTENT_AUDIO74767_PLAYLIST_EXPANDED);
            i.addAction(INTENT_AUDIO74767_PLAYLIST_ERROR);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio74767$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, i);
            }
        }
        // The UI refresh runs last. While audioService is still null, it only disables the seek
        // bar.
        refreshPlaybackUi();
        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding, so a
        // stop does not start a second job on top of a running one.
        if (playlistExpandable) {
            if (!Audio74767_PlaylistManager.isSavingOrExpanding(this)) {
                // save the playlist
                savePlaylist();
            }
        }
        // The cache sync task is cancelled and dropped so it does not keep running after the
        // screen stops.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // disconnect from the audio service
        if (serviceBound || bindRequested) {
            // Unbinds when bound or a bind is pending; a connection never bound throws on unbind.
            unbindService(serviceConnection);
            // Both flags are reset so the next onStart binds again.
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            // Unbound only when the earlier bind returned true.
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (audioCacheServiceReceiver != null) {
            // Each receiver is unregistered and nulled so that onStart's null checks register a
            // fresh one.
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // views are looked up again when the activity comes back
        trackTitleView = null;
        // With seekBar null, refreshPlaybackUi and the Stopped handler look it up again, while
        // position broadcasts skip their update until then.
        seekBar = null;
        // Any refresh progress indicator is cleared and its pending flag reset on every stop.
        hideRefreshProgress();
        ActivityHooks.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}

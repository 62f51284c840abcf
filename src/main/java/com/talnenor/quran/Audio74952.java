/*
 * Runs the list screen for one fixed audio playlist: it shows the tracks, drives playback and
 * offers per-track actions such as ringtones, sharing, downloads and track info. In onCreate the
 * playlist is either built at once from resource arrays or requested from a playlist manager
 * service, whose broadcasts later install it. onStart binds the playback and cache services and
 * registers four receivers, and onStop undoes each of these. Playback commands go to the service
 * as intents carrying the track index. Shuffle and repeat modes live in the PREFS_NAME
 * preferences, while the scroll position lives in the activity's own preferences. Track info is
 * fetched by asynchronous loaders, started from onPrepareDialog and reported back through posted
 * runnables.
 */
package com.talnenor.quran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.AsyncTask;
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
import android.widget.ListAdapter;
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

public class Audio74952 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * isDebug returns this flag; nothing in this class changes it.
     */
    private static boolean debugFlag = true;

  	/**
  	 * Shared by every instance; onCreate asks it whether the action bar should use home-as-up.
  	 */
  	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
 
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT_ID = 0;
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

    /**
     * Context-menu group ids. onContextItemSelected picks the action by group, while the item id
     * carries the row position.
     */
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD = 11;
    private static final int GROUP_DOWNLOAD_WITHOUT_AUTOPLAY = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY_TRACK = 14;
    private static final int GROUP_PLAY_STREAM_FROM_CACHE = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESET_PROGRESS = 18;
    private static final int GROUP_DELETE = 19;

    /**
     * The value -1 means not yet resolved; onCreate fills it from MenuHelper, and the share code
     * passes it to getAppTitle.
     */
    int themeId = -1;
    
	private StreamType streamType = StreamType.STREAM;
	
    /**
     * One Toast is reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * The preferences file for shuffle and repeat modes. It is separate from getPreferences, which
     * holds the scroll and playback state.
     */
    public static final String PREFS_NAME = "com.talnenor.quran.AudioActivity";
    private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
    public static final String KEY_LIST_INDEX = "listIndex";
    public static final String KEY_LIST_TOP = "listTop";
    public static final String KEY_PLAYER_STATE = "playerState";
    public static final String KEY_CURRENT_TRACK = "currentTrack";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String EXTRA_TRACK_INDEX = "com.talnenor.quran.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.talnenor.quran.extra.PLAYER_TYPE";
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_LIST_STATE = "listState";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Sent as the PLAYER_TYPE extra on the start and play intents.
     */
    private static final int PLAYER_TYPE = 0;
    // What is this screen's own; Audio74638 and Audio74741 set their own in their constructors.
    String PLAYLIST_URI = "Audio74952/playlist_501874_503402_74952";
    String PLAYLIST_NAME = "Audio74952";
    Class<? extends Service> managerClass = Audio74952_PlaylistManager.class;
    int rowLayoutId = R.layout.audio_list_row_audio74952;
    int backgroundImageId = R.drawable.audio74952_background_image;
    int trackFilesId = R.array.Audio74952_track_files;
    int trackTitlesId = R.array.Audio74952_track_titles;
    int trackDescriptionsId = R.array.Audio74952_track_descriptions;
    int trackTypesId = R.array.Audio74952_track_types;

    /* package */ static final int RING_TYPE_RINGTONE = 1;
    /**
     * The ring types are 1, 2 and 4; getRingtoneTypeName throws on any other value.
     */
    private static final int RING_TYPE_NOTIFICATION = 2;
    private static final int RING_TYPE_ALARM = 4;

    /**
     * Together with bindRequested, this guards the playback binding. onStart binds only when
     * neither flag is set, and onStop unbinds when either is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private ImageButton pauseButton;
    private ImageButton playButton;
    
    /**
     * Feature switches. Context-menu entries are added only while a switch is set, and
     * onContextItemSelected checks it again before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    AudioService audioService;
    SeekBar seekBar;
    private View trackInfoView;
    /**
     * The vertical scroll of the track info dialog, kept in the bundle so a recreated dialog
     * reopens at the same place.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; non-null means a lookup is pending. It is saved in the
     * bundle so onCreate can tell that the info must be fetched again.
     */
    AudioItem gettingTrackInfoItem;
    MetadataSource trackInfoLoader;
    /**
     * Volatile, so a write from any thread is seen by the others. isDifferentFromLastHtml compares
     * it with a live-stream item's URI.
     */
    volatile String lastBad7Html;
    /**
     * The last text given to setTrackTitle. It is saved in the bundle and compared with the
     * no_track string by the service receiver.
     */
    String statusText;
    boolean showingTrackInfo;

    /**
     * The playlist shown in the list. The manager receiver replaces it when a load or expansion
     * finishes.
     */
    Playlist playlist;
    AudioCacheStore playlistLoader;
    AudioCacheService audioCacheService;

    /**
     * Set from Playlist.isExpandable. When true, the playlist comes through the manager service,
     * is saved in onStop and is refreshed in onRestart.
     */
    private boolean playlistIsExpandable;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
     * then starts the spinner.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * At most one cache-sync task is kept here. The cache receiver cancels the previous task
     * before starting a new one, and onStop cancels it.
     */
    AsyncTask trackInfoTask;
    private Audio74952$AudioCacheServiceReceiver audioCacheServiceReceiver;
    boolean timeHidden = false;
    private final Handler handler = new Handler();

    boolean isCacheBound;

    private Audio74952$AudioServiceReceiver audioServiceReceiver;

    private Audio74952$SetRingtoneReceiver setRingtoneReceiver;

    private Audio74952$PlaylistManagerReceiver playlistManagerReceiver;

    private boolean retainingConfig;

    /**
     * Added to every list position to get a playlist index. The context menu stores the raw
     * position as the item id, and onContextItemSelected adds this offset back.
     */
    private int listOffset;
    /**
     * List scroll state passed from onRestoreInstanceState to onResume, which applies it once and
     * clears it.
     */
    private Parcelable savedListState;
    private int lastRotation = -1;
    /**
     * When this is set and a service is bound, populateList may autoplay the first track and then
     * clears the flag.
     */
    boolean needsScrollRestore;

    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageView backgroundImage;
    private TextView trackTitleView;

    /**
     * The same connection object must go to bindService in onStart and to unbindService in onStop.
     */
    ServiceConnection serviceConnection = new PlaybackServiceConnection(this);
    ServiceConnection cacheServiceConnection = new Audio74952CacheServiceConnection(this);
    
    /**
     * Blinks the current-time view; the Paused state starts it and the other handled states stop
     * it.
     */
    TimeBlinker timeBlinker = new TimeBlinker(new BlinkRunnable(this));
    /**
     * Posted one second after updatePlayerControls runs while the player is playing.
     */
    Runnable seekUpdater = new Audio74952ProgressUpdateRunnable(this);

    /**
     * Builds the "listening to" line for one item: the title, then any of album, year and genre in
     * parentheses. For example, title "T", album "A" and genre "G" give "T (A, G)". A null item,
     * or one with no title and no URI, gives "" so that the caller falls back on the app title.
     */
    private String buildNowPlayingText(AudioItem m)
    {
        String nowPlayingText = "";

        if (m != null)
        {
            nowPlayingText = m.getTitle();
    
            if (nowPlayingText != null && nowPlayingText.length() > 0)
            {
                String album = m.getAlbum();
                String year = m.getYear();
                String genre = m.getGenre();
                
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                boolean hasGenre = ((genre != null) && (genre.length() > 0));
                if (hasAlbum || hasYear || hasGenre)
                {
                    nowPlayingText += " (";
                    if (hasAlbum)
                    {
                        nowPlayingText += album;
                        if (hasYear)
                        {
                            nowPlayingText += ", " + year;
                        }
                        if (hasGenre)
                        {
                            nowPlayingText += ", " + genre;
                        }
                    }
                    else if (hasYear)
                    {
                        nowPlayingText += year;
                        if (hasGenre)
                        {
                            nowPlayingText += ", " + genre;
                        }
                    }
                    else if (hasGenre)
                    {
                        nowPlayingText += genre;
                    }
                    nowPlayingText += ")";
                }
                // A shareable URI is appended after a space, and only when the item has a title.
                // For example, title "T" with no album, year or genre and URI "u" gives "T u".
                if (m.isUriShareable())
                {
                    if (nowPlayingText.length() > 0) nowPlayingText += ' ';
                    nowPlayingText += m.getUri();
                }
            }
            else
            {
            	// With no title, the URI alone becomes the text, and it is wrapped in listening_to
            	// below.
            	nowPlayingText = m.getUri();
            	if (nowPlayingText == null || nowPlayingText.length() <= 0)
            		nowPlayingText = "";
            	else
            		nowPlayingText = m.getUri();
            }
        }
        
        // A non-empty result is wrapped in the listening_to string resource.
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * Maps a RING_TYPE value to its label. setRingtone also calls this on its error paths, so an
     * unknown type throws there as well.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String ringtoneTypeName;
        switch (ringtoneType)
        {
            case RING_TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;

            case RING_TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;

            case RING_TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * The checks run in this order: external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream, and, for RING_TYPE_RINGTONE only, the device has a
     * phone radio. The first failing check shows its toast and nothing is started. On success,
     * SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setRingtone(int id, int ringtoneType)
    {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            AudioItem audioMetadata = null;
            if (playlist != null)
            {
                // An out-of-range id leaves audioMetadata null, which is reported as
                // could-not-get-selected-item.
                if (playlist.isValidIndex(id)) audioMetadata = playlist.getItem(id);

                if (audioMetadata != null)
                {
                	if (audioMetadata.getTrackType().isLiveStream())
                	{
                        final Toast newToast = Toast.makeText(this,
                        		getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                         Toast.LENGTH_LONG);
                        newToast.show();
                	}
                	else
                	{
                        if ((!hasPhoneRadio()) && (ringtoneType == RING_TYPE_RINGTONE))
                        {
                            final Toast newToast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            newToast.show();
                        }
                        else
                        {
	                        final Intent intent = new Intent(this, SetRingtoneService.class);
	                        intent.putExtra("com.talnenor.quran.SetRingtoneService.AUDIO_ITEM", audioMetadata);
	                        intent.putExtra("com.talnenor.quran.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	                        intent.putExtra("com.talnenor.quran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	                        startService(intent);
                        }
                	}
                }
                else
                {
                    final Toast newToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    newToast.show();
                }
            }
            else
            {
                final Toast newToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                newToast.show();
            }
        }
        else
        {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            final Toast newToast = Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                     ringtoneTypeName), Toast.LENGTH_LONG);
            newToast.show();
        }
    }

    /**
     * Asks this screen's manager service to load the JSON file named after PLAYLIST_NAME, passing
     * maxAgeMillis as its age limit. The manager receiver handles PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED for this manager.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
		final Intent intent = new Intent("com.talnenor.quran." + PLAYLIST_NAME + ".PlaylistManager.action.LOAD", null, this, managerClass);
		intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", PLAYLIST_NAME + "_playlist.json");
		intent.putExtra("com.talnenor.quran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
    }

    /**
     * The first call creates the adapter; later calls only swap its playlist, so the list keeps
     * one adapter across reloads. A null list makes this a no-op.
     */
    void populateList(ListView list)
    {
        if (list != null)
        {
	        final ListAdapter adapter = getListAdapter();
			if (adapter == null)
			{
	            ListAdapter playlistAdapter = new PlaylistAdapter(this, playlist, rowLayoutId);
	            setListAdapter(playlistAdapter);
			}
			else
			{
			    // Any existing adapter must be a PlaylistAdapter, or this cast throws
			    // ClassCastException.
			    PlaylistAdapter audioAdapter = (PlaylistAdapter) adapter;
			    if (audioAdapter != null)
			    {
			        audioAdapter.setPlaylist(playlist);
			    }
			}
	        final SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
	        if (sp != null)
	        {
		        // This is the scroll position written by savePlaybackState. With nothing saved,
		        // both values default to 0, the top of the list.
		        int first = sp.getInt(KEY_LIST_INDEX, 0);
		        int listTop = sp.getInt(KEY_LIST_TOP, 0);
		        ListView lv = getListView();
		        lv.setSelectionFromTop(first, listTop);
	        }
	        if (needsScrollRestore && (playlist != null) && (audioService != null))
	        {
				boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts when the service always autoplays, or when it autoplays only for
				// playlists it is not already playing.
				if (audioService.shouldAutoplayAlways() || (audioService.shouldAutoplay() && (!playlistIsPlaying)))
				{
				    playTrack(0);
				}
	            needsScrollRestore = false;
			}
        }
    }

    /**
     * Copies the stream metadata, if any, into the fields shown by the track info dialog.
     */
    void fillTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // StreamMetadata.empty() is compared by reference, so only that shared instance counts as
        // no data. A non-empty song title goes under the item title after two line separators. For
        // example, "Station" and "Song" give Station, a blank line, then Song.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // The text has five lines: online or offline according to a non-zero status, current
            // and unique listeners, peak listeners, maximum listeners, and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared in both branches, so the dialog hides those sections;
        // the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    boolean isCachedLocally(String uri)
    {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // cache path for that URI; each call checks the file system.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    boolean isDifferentFromLastHtml(String html)
    {
    	// False for a null html; otherwise true unless it equals lastBad7Html, which includes the
    	// case where lastBad7Html is null.
    	return ((html != null) && (!html.equals(lastBad7Html)));
    }

    /** The screen's debug flag, which the connections hand to the service. */
    static boolean isDebug()
    {
        return debugFlag;
    }

    /** Forgets the item whose info is being fetched. */
    static void clearPendingItem(Audio74952 a)
    {
        a.gettingTrackInfoItem = null;
    }

    /** Forgets the finished or cancelled info lookup. */
    static void clearInfoTask(Audio74952 a)
    {
        a.trackInfoLoader = null;
    }

    /** A new track-info dialog opens at the top. */
    static void prepareTrackInfoDialog(Audio74952 a)
    {
        a.trackInfoScrollY = 0;
    }

    // This screen's playlist manager and helpers; Audio74638 overrides them with its own.
    Playlist managerPlaylist()
    {
        return Audio74952_PlaylistManager.getCurrentPlaylist();
    }

    void setManagerPlaylist(Playlist p)
    {
        Audio74952_PlaylistManager.setCurrentPlaylist(p);
    }

    PlaylistStatus managerStatus()
    {
        return Audio74952_PlaylistManager.readStatus(this);
    }

    boolean managerIsExpanding()
    {
        return Audio74952_PlaylistManager.isExpanding(this);
    }

    boolean managerIsLoadingOrExpanding()
    {
        return Audio74952_PlaylistManager.isLoadingOrExpanding(this);
    }

    boolean managerIsSavingOrExpanding()
    {
        return Audio74952_PlaylistManager.isSavingOrExpanding(this);
    }

    /**
     * Each factory below wraps this activity in a new helper on every call. updatePlayerControls,
     * for one, installs a fresh seek listener each time it runs.
     */
    SeekBar.OnSeekBarChangeListener newSeekBarListener()
    {
        return new ProgressSeekListener(this);
    }

    DialogInterface.OnClickListener newTrackInfoOkListener()
    {
        return new DialogClickListener(this);
    }

    DialogInterface.OnCancelListener newTrackInfoCancelListener()
    {
        return new DialogCancelListener(this);
    }

    DialogInterface.OnCancelListener newProgressCancelListener()
    {
        return new CancelTaskListener(this);
    }

    Runnable newScrollRestorer(ScrollView view)
    {
        return new Audio74952ScrollRunnable(this, view);
    }

    StreamInfoListener newStreamInfoListener(AudioItem item)
    {
        return new TrackLoadListener(this, item);
    }

    MetadataListener newMetadataListener(AudioItem item)
    {
        return new Audio74952MetadataListener(this, item);
    }

    Runnable newTrackInfoFailure(AudioItem item)
    {
        return new Audio74952ErrorTrackInfoRunnable(this, item);
    }

    Runnable newTrackInfoMissing()
    {
        return new UnableToGetInfoRunnable(this);
    }

    Runnable newShowTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        return new Audio74952ShowTrackInfoRunnable(this, item, metadata);
    }

    /** The cache-sync task, ready to execute. */
    AsyncTask newCacheSyncTask()
    {
        Audio74952CacheStateSyncTask task = new Audio74952CacheStateSyncTask();
        task.audio = this;
        return task;
    }

    /**
     * Hands the newly loaded playlist to the service, keeping the service's current track
     * selected when the service is playing an equivalent playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing happens without a bound service and a new playlist.
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // When the service already holds the screen's current playlist, index mapping is
                // skipped and only the player state is copied.
                if (!servicePlaylist.equals(playlist))
                {
                    // A service playing an unrelated playlist is left alone: returning here skips
                    // setPlaylist entirely.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if the item there is the service's
                    // current item. Otherwise the current item is looked up in the new playlist by
                    // equality and then by URI. For example, if index 3 no longer matches and the
                    // track now sits at 5, index 5 is selected. Not found gives -1, and then no
                    // index is set.
                    if ((trackIndex == -1) ||
                        (!AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())))
                    {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null)
                        {
                            trackIndex = newPlaylist.indexOf(currentTrack);
                            if (trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes the service's player state even when no index was mapped.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // This is reached whenever the service and the new playlist both exist, including when
            // the service had no playlist before.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed()
    {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

	void updatePlayPauseButtons(boolean isPlaying)
	{
	    // Pause is shown and play hidden only when isPlaying is true and the service holds this
	    // playlist; in every other case play is shown. Each button is looked up lazily, and a
	    // missing one is skipped.
	    boolean paused = isPlaying && isPlayingFromPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
        	if (paused)
        	{
                playButton.setVisibility(View.GONE);
        	}
        	else
        	{
        	    playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
        	if (paused)
        	{
                pauseButton.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        	    pauseButton.setVisibility(View.GONE);
        	}
        }
	}

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            final int id = v.getId();
            if (id == R.id.play)
            {
                // Play first hands this playlist to the service. It then starts the play action at
                // the playlist's current index, or at 0 when there is no playlist.
                if (audioService != null)
                {
                	audioService.setPlaylist(playlist);
                	audioService.updatePlaylist();
                    final Intent si = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    final int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    si.putExtra(EXTRA_TRACK_INDEX, trackIndex);
                    si.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE);
                    startService(si);
                    Analytics.logEvent("Audio", "Play", PLAYLIST_NAME);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    final Intent si = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(si);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    final Intent si = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(si);
                }
            }
            else if (id == R.id.prev)
            {
            	// Previous and next go through the service when it holds this playlist. Otherwise
            	// only the local cursor moves and the rows are redrawn, without starting playback.
            	if (isPlayingFromPlaylist())
            	{
                    final Intent si = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(si);
            	}
            	else
            	{
            		if (playlist != null)
            		{
	                    playlist.previous();
	                    ListAdapter adapter = getListAdapter();
	                    if (adapter != null)
	                    {
	                        ((BaseAdapter) adapter).notifyDataSetChanged();
	                    }
	                }
	                else
	                {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
            	}
            }
            else if (id == R.id.next)
            {
            	if (isPlayingFromPlaylist())
            	{
                    final Intent si = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(si);
            	}
            	else
            	{
	                if (playlist != null)
	                {
	                    playlist.advance(AdvanceReason.MANUAL);
	                    ListAdapter adapter = getListAdapter();
	                    if (adapter != null)
	                    {
	                        ((BaseAdapter) adapter).notifyDataSetChanged();
	                    }
	                }
	                else
	                {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
            	}
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles: SEQUENTIAL turns it on, and any other mode turns it off. The
                // new mode is saved and a toast shows it.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                final RepeatMode mode = getRepeatMode();
                switch (mode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void setTotalTime(String totalTime)
    {
        // The view is found lazily, and a layout without it simply shows no total.
        if (timeTotalView == null) timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) timeTotalView.setText(totalTime);
    }

    final void setCurrentTime(String currentTime)
    {
        if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(currentTime);
        }
    }

    @Override public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // Item ids are row positions set by onCreateContextMenu, and -1 goes straight to the
        // superclass. A handled group returns true; an unknown group returns the superclass
        // result.
        boolean result;
        int id = item.getItemId();
        if (id != -1)
        {
            // Row position plus listOffset gives the playlist index used by every case below.
            id += listOffset;
            final int groupId = item.getGroupId();
            switch (groupId)
            {
                case GROUP_RINGTONE:
                    if (ringtoneEnabled) setRingtone(id, RING_TYPE_RINGTONE);
                    break;

                case GROUP_NOTIFICATION:
                    if (notificationEnabled) setRingtone(id, RING_TYPE_NOTIFICATION);
                    break;

                case GROUP_ALARM:
                    if (alarmEnabled) setRingtone(id, RING_TYPE_ALARM);
                    break;

                case GROUP_SHARE:
                    if (shareEnabled)
                    {
                        Intent sendIntent = null;
                        if (playlist != null)
                        {
                            AudioItem m = playlist.getItem(id);
                            if (m != null)
                            {
                                // When buildNowPlayingText gives an empty string, the text falls
                                // back to listening_to with the app title. It is then sent as
                                // plain-text ACTION_SEND.
                                String nowPlayingText = buildNowPlayingText(m);

                                if (nowPlayingText.length() == 0)
                                {
                                    nowPlayingText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            }
                            else
                            {
                                final Toast newToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                newToast.show();
                            }
                        }
                        else
                        {
                            final Toast newToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            newToast.show();
                        }
                        
                        if (sendIntent != null) startActivity(sendIntent);
                    }
                    break;
                    
                case GROUP_TRACK_INFO:
                	{
	                	if (playlist != null)
	                	{
		                    AudioItem m = playlist.getItem(id);
		                    if (m != null)
		                    {
		                    	m.getTrackType().isLiveStream();
		        	        	// The item is kept for onPrepareDialog, which starts the lookup
		        	        	// when the progress dialog is prepared.
		        	        	gettingTrackInfoItem = m;
		        	        	showDialog(DIALOG_GETTING_TRACK_INFO_ID);
		                    }
	                	}
                	}
                    break;

                case GROUP_DOWNLOAD:
                	{
	                	if (playlist != null)
	                	{
		                    final AudioItem m = playlist.getItem(id);
		                    // Downloads apply only to downloadable items that are not live
		                    // streams. A bound cache service is called directly; otherwise a
		                    // DOWNLOAD intent starts the service with FROM_URI and AUTOPLAY. The
		                    // cache receiver plays the track when the service's broadcast carries
		                    // AUTOPLAY.
		                    if ((m != null) && m.isDownloadable() && !m.getTrackType().isLiveStream())
		                    {
		                    	if (audioCacheService != null)
		                    	{
		                    		audioCacheService.startDownload(m.getUri(), false, true);
		                    	}
		                    	else
		                    	{
			                        final Intent si = new Intent("com.talnenor.quran.AudioCache.action.DOWNLOAD",
			                                null, getApplicationContext(), AudioCacheService.class);
			                        si.putExtra("com.talnenor.quran.extra.FROM_URI", m.getUri());
			                        si.putExtra("com.talnenor.quran.extra.AUTOPLAY", true);
			                        startService(si);
		                    	}
		                    	Analytics.logEvent("Audio", "Play", PLAYLIST_NAME);
		                    }
	                	}
                	}
                    break;
                    
                case GROUP_DOWNLOAD_WITHOUT_AUTOPLAY:
                	{
	                	if (playlist != null)
	                	{
		                    final AudioItem m = playlist.getItem(id);
		                    if ((m != null) && m.isDownloadable() && !m.getTrackType().isLiveStream())
		                    {
		                    	if (audioCacheService != null)
		                    	{
		                    		// This is the same path as GROUP_DOWNLOAD with autoplay off,
		                    		// both in the direct call and in the intent, and it logs no
		                    		// play event.
		                    		audioCacheService.startDownload(m.getUri(), false, false);
		                    	}
		                    	else
		                    	{
			                        final Intent si = new Intent("com.talnenor.quran.AudioCache.action.DOWNLOAD",
			                                null, getApplicationContext(), AudioCacheService.class);
			                        si.putExtra("com.talnenor.quran.extra.FROM_URI", m.getUri());
			                        si.putExtra("com.talnenor.quran.extra.AUTOPLAY", false);
			                        startService(si);
		                    	}
		                    }
	                	}
                	}
                	break;
                    
                case GROUP_CANCEL_DOWNLOAD:
                	{
	                	// Cancelling needs a bound cache service; without one, this choice does
	                	// nothing.
	                	if ((playlist != null) && (audioCacheService != null))
	                	{
		                    final AudioItem m = playlist.getItem(id);
		                    if (m != null)
		                    {
		                        audioCacheService.cancelDownload(m.getUri());
		                    }
	                	}
                	}
                    break;

                case GROUP_PLAY_TRACK:
                    playTrack(id);
                    Analytics.logEvent("Audio", "Play", PLAYLIST_NAME);
                    break;
                    
                case GROUP_PLAY_STREAM_FROM_CACHE:
                    // Both play cases take the same path, playTrack, and log the same event.
                    playTrack(id);
                    Analytics.logEvent("Audio", "Play", PLAYLIST_NAME);
                    break;
                    
                case GROUP_PAUSE:
                	if (audioService != null)
                	{
                        if (playlist != null)
                        {
                        	boolean startService = false;
                        	// Pause and stop act only when the service holds this playlist and the
                        	// chosen row is its current track. The service's playlist is refreshed
                        	// and autoplay is turned off before the action is sent.
                        	if (playlist.isSamePlaylist(audioService.getPlaylist()))
                        	{
                        		if (playlist.isCurrentIndex(id))
                        		{
                                    startService = true;
                        		}
                        	}
                        	if (startService)
                        	{
                        		audioService.updatePlaylist();
                        		audioService.setAutoPlay(false);
	                            final Intent si = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                            startService(si);
                        	}
                        }
                	}
                	
                	break;
                	
                case GROUP_STOP:
	                if (audioService != null)
	                {
	                    if (playlist != null)
	                    {
	                    	boolean startService = false;
	                    	if (playlist.isSamePlaylist(audioService.getPlaylist()))
	                    	{
	                    		if (playlist.isCurrentIndex(id))
	                    		{
	                                startService = true;
	                    		}
	                    	}
	                    	if (startService)
	                    	{
	                    		audioService.updatePlaylist();
	                    		audioService.setAutoPlay(false);
		                        Intent si = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		                        startService(si);
	                    	}
	                    }
	                }
                    break;
                    
                case GROUP_RESET_PROGRESS:
                	{
            			// For the service's current track in this playlist, progress reset seeks
            			// the player to 0 and zeroes the stored progress. For any other row, only
            			// the stored progress is zeroed, which needs the cache service. With no
            			// bound playback service, nothing is reset.
            			boolean updateTheAdapter = false;
		                if (audioService != null)
		                {
		                    if (playlist != null)
		                    {
		                    	boolean clearProgress = false;
		                    	if (playlist.isSamePlaylist(audioService.getPlaylist()))
		                    	{
		                    		if (playlist.isCurrentIndex(id))
		                    		{
		                                clearProgress = true;
		                    		}
		                    	}
		                    	if (clearProgress)
		                    	{
		                    		audioService.updatePlaylist();
		                    		audioService.setAutoPlay(false);
		                    		audioService.seekTo(0);
		                    		if (audioCacheService != null)
		                    		{
		                    			audioCacheService.setItemProgress(playlist.getItemUri(id), 0);
		                    		}
		                    		updateTheAdapter = true;
		                    	}
		                    	else
		                    	{
		                			if (audioCacheService != null)
		                			{
		                				audioCacheService.setItemProgress(playlist.getItemUri(id), 0);
		                				updateTheAdapter = true;
		                			}
		                    	}
		                    }
		                }
		                
		                if (updateTheAdapter)
		                {
		                    ListAdapter adapter = getListAdapter();
		                    if (adapter != null)
		                    {
		                        ((BaseAdapter) adapter).notifyDataSetChanged();
		                    }
		                }
                	}
                    break;

                case GROUP_DELETE:
                	{
	                	if (playlist != null)
	                	{
		                    final AudioItem m = playlist.getItem(id);
		                    if (m != null)
		                    {
		                    	// Delete goes to the cache service directly when it is bound, and
		                    	// otherwise through a DELETE intent.
		                    	if (audioCacheService != null)
		                    	{
		                    		audioCacheService.deleteItem(m.getUri());
		                    	}
		                    	else
		                    	{
			                        final Intent si = new Intent("com.talnenor.quran.AudioCache.action.DELETE",
			                                null, getApplicationContext(), AudioCacheService.class);
			                        si.putExtra("com.talnenor.quran.extra.FROM_URI", m.getUri());
			                        startService(si);
		                    	}
		                    }
	                	}
                	}
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override public void onCreate(Bundle icicle)
    {
        // onCreate sets up views and listeners and restores bundle state. It then picks the
        // playlist source: a manager load for expandable playlists, a direct build from resource
        // arrays otherwise, or, when the manager is already busy, waiting for its broadcast.
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        // The music controls are inflated from a stub; a null inflate result hides the stub
        // instead.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);

            final View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                final TextView statusText = (TextView) inflated.findViewById(R.id.track_title);
                if (statusText != null)
                {
                    // A colour that does not parse is ignored, and the title keeps its layout
                    // colour.
                    try
                    {
                        statusText.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}  // ignore error
                }
            }
        }

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);

        final View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) shuffleButton.setOnClickListener(this);

        final View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) repeatButton.setOnClickListener(this);

        Analytics.initialize(this);

        // Resolved only once, since -1 marks an unset theme.
        if (themeId == -1) themeId = MenuHelper.getThemeId(this);

        final ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            MenuHelper.applyActionBarStyle(ab, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
        }

        final ListView list = getListView();
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), backgroundImageId);
        }
        
        View frosting = (View) findViewById(R.id.background_frosting);
        if (frosting != null)
        {
        	frosting.setBackgroundColor(0x7f333333);
        }

		boolean needToGetTrackInfo = false;
        // Restores the track info fields and flags written by onSaveInstanceState. A pending item,
        // or an info dialog that was open, means the info must be fetched again.
        if (icicle != null)
        {
	    	showingTrackInfo = icicle.getBoolean(KEY_SHOWING_TRACK_INFO);
	        lastBad7Html = icicle.getString(KEY_LAST_BAD7_HTML);
	        String logMessage = "got mLastBad7Html: " + lastBad7Html;
	        
	        gettingTrackInfoItem = (AudioItem) icicle.getParcelable(KEY_GETTING_TRACK_INFO);
	        needToGetTrackInfo = (gettingTrackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = icicle.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = icicle.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = icicle.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = icicle.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = icicle.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = icicle.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = icicle.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

	        final String statusText = icicle.getString(KEY_STATUS_TEXT);
	        this.statusText = statusText;
	        if (statusText != null)
	        {
	            setTrackTitle(statusText);
	        }

	        startProgressWhenReady = icicle.getBoolean(KEY_START_PROGRESS_WHEN_READY);
	        needRefreshAction = icicle.getBoolean(KEY_NEED_REFRESH_ACTION);

	        playlistIsExpandable = icicle.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        
        needsScrollRestore = false;
        // When the manager is not busy, expandability is decided again from the resource arrays.
        if (!managerIsLoadingOrExpanding())
        {
            playlistIsExpandable = Playlist.isExpandable(this, trackTypesId, trackFilesId);
			if (playlistIsExpandable)
			{
			    needRefreshAction = true;
				final boolean needToGetRecentPlaylist = ((!showingTrackInfo) && (!needToGetTrackInfo));
				// Outside the info dialog, a stored playlist up to 86400000 ms (24 hours) old is
				// accepted. While track info is pending or shown, 0 is passed instead.
				final long maxAgeMillis = (needToGetRecentPlaylist) ? 86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			}
			else
			{
			    // A playlist that cannot expand is built at once from the four resource arrays
			    // with the saved modes, then shown.
			    playlist = new PlaylistBuilder(this)
		        .setId(PLAYLIST_URI)
		        .setTracks(this,
		        	trackFilesId,
		        	trackTitlesId,
		        	trackDescriptionsId,
		        	trackTypesId)
		        .setExpandMode(ExpandMode.AUTOMATIC)
		        .setPlaylistMode(getPlaylistMode())
		        .setRepeatMode(getRepeatMode())
		        .setOwner(getClass().getName())
		        .build();
				populateList(list);
			}
        }
		else
		{
		    // With the manager busy, a fresh start still decides whether the refresh action is
		    // needed, while a recreation keeps the bundle values. The spinner is shown while an
		    // expansion runs.
		    if (icicle == null)
		    {
                playlistIsExpandable = Playlist.isExpandable(this, trackTypesId, trackFilesId);
                needRefreshAction = playlistIsExpandable;
		    }
			if (managerIsExpanding()) showRefreshProgress();
		}

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.initialize(this);
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            // The rotation at creation is kept in lastRotation.
            lastRotation = display.getRotation();
        }
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids stay the raw row position, not the playlist index; onContextItemSelected adds
        // listOffset back. Track info appears only when the item exists, and the ringtone entry
        // also needs a phone radio.
        final int id = info.position + listOffset;
        if (playlist != null)
        {
            final boolean isValidAudio = playlist.isValidIndex(id);
            if (isValidAudio)
            {
                AudioItem selectedItem = playlist.getItem(id);
                if (selectedItem != null)
                {
                    menu.setHeaderTitle(selectedItem.getTitle());
                    menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasPhoneRadio())
                {
                    menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled)
                {
                    menu.add(GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled)
                {
                    menu.add(GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled)
                {
                    menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    private boolean hasPhoneRadio()
    {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE counts as
        // none.
        boolean hasPhoneRadio = ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
        return hasPhoneRadio;
    }

    @Override protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_ABOUT_ID:
            	dialog = DialogHelper.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO_ID:
                {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    // The inflated view is kept in trackInfoView so onPrepareDialog and
                    // onSaveInstanceState can reach its children.
                    trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                    dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, newTrackInfoOkListener())
                            .setOnCancelListener(newTrackInfoCancelListener())
                            .create();
                }
                break;

	        case DIALOG_GETTING_TRACK_INFO_ID:
	        	{
	        		ProgressDialog progressDialog = new ProgressDialog(this);
	        		dialog = progressDialog;
	        		progressDialog.setMessage(getString(R.string.getting_track_info));
	                progressDialog.setIndeterminate(true);
	                // Cancelling the progress dialog goes to a listener built for this activity by
	                // newProgressCancelListener.
	                progressDialog.setOnCancelListener(newProgressCancelListener());
	        	}
	            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built when the menu is created, with its history
        // stored in share_history.xml. With sharing off, the item is removed instead.
        if (shareMenuEnabled)
        {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null)
	        {
		        ShareActionProvider shareProvider =
		            (ShareActionProvider) item.getActionProvider();
		        
		        if (shareProvider != null)
		        {
		            String shareHistoryFileName = "share_history.xml";
		            shareProvider.setShareHistoryFileName(shareHistoryFileName);
		            Intent shareIntent = createShareIntent();
		            shareProvider.setShareIntent(shareIntent);
		        }
	        }
        }
        else
        {
        	menu.removeItem(R.id.share);
        }
        MenuHelper.addCommonItems(inflater, menu);
        // The refresh item is kept only when needRefreshAction is set. A spinner request that
        // arrived before the menu existed is carried out now.
        if (needRefreshAction)
        {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (startProgressWhenReady) 
	        {
	            showRefreshProgress();
	        }
        }
        else
        {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService svc = audioService;
        // Any pending info lookup is cancelled and forgotten, and the background image's drawables
        // are released.
        if (trackInfoLoader != null)
        {
        	trackInfoLoader.cancel(true);
        	trackInfoLoader = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        
        if (backgroundImage != null)
        {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
        }
    }

    @Override protected void onListItemClick(ListView l, View v, int position, long id)
    {
        final int id2 = position + listOffset;
        // Negative indices are ignored; the superclass call runs either way.
        if (id2 >= 0)
        {
        	playTrack(id2);
            Analytics.logEvent("Audio", "Play", PLAYLIST_NAME);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        int itemId = item.getItemId();
        switch (itemId)
        {
            case R.id.stop:
                if (audioService != null)
                {
                    final Intent si = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(si);
                }
                result = true;
                break;

            case R.id.refresh:
            	// The scroll position is saved first, so populateList can restore it when the
            	// expanded playlist arrives.
            	savePlaybackState();
            	expandPlaylist();
                Analytics.logEvent("Audio", "Refresh", PLAYLIST_NAME);
                Analytics.logEvent("Audio", "Refresh", null);
                result = true;
                break;

            case R.id.share:
                Intent sendIntent = createShareIntent();
                startActivity(sendIntent);
                result = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null)
                {
                    final AudioService svc = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            default:
                break;
        }
        // Items not handled here go to the common menu helper, then to the superclass.
        if (!result)
        {
            result = MenuHelper.onCommonItemSelected(this, item);
        }
        if (!result)
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();
        // The list position, player state and current index are written on every pause.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // For each section (artist, album, year, shoutcast and description), the heading, divider
        // and text are shown together only when the text is non-empty; otherwise all three are
        // hidden.
        if (id == DIALOG_TRACK_INFO_ID)
        {
            if (showingTrackInfo)
            {
	            if ((trackInfoView != null))
	            {
	                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
	                if (titleView != null)
	                {
	                    // An empty or missing title shows the track_has_no_title string.
	                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
	                    {
	                    	titleView.setText(trackInfoTitle);
	                    }
	                    else
	                    {
	                        titleView.setText(getString(R.string.track_has_no_title));
	                    }
	                }
	                
	                View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
	                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
	                {
	                	if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
	                	if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
	                    if (artistView != null)
	                    {
	                        artistView.setText(trackInfoArtist);
	                        artistView.setVisibility(View.VISIBLE);
	                    }
	                }
	                else
	                {
	                	if (artistHeading != null) artistHeading.setVisibility(View.GONE);
	                	if (artistLine != null) artistLine.setVisibility(View.GONE);
	                    if (artistView != null)
	                    {
	                    	artistView.setVisibility(View.GONE);
	                    }
	                }

	                View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
	                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
	                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
	                {
	                	if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
	                    if (albumView != null)
	                    {
	                        albumView.setText(trackInfoAlbum);
	                        albumView.setVisibility(View.VISIBLE);
	                    }
	                }
	                else
	                {
	                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
	                    if (albumLine != null) albumLine.setVisibility(View.GONE);
	                    if (albumView != null)
	                    {
	                        albumView.setVisibility(View.GONE);
	                    }
	                }

	                View  yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
                    View  yearLine = (View) trackInfoView.findViewById(R.id.year_line);
	                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
	                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
	                {
	                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
	                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
	                    if (yearView != null)
	                    {
	                        yearView.setText(trackInfoYear);
	                        yearView.setVisibility(View.VISIBLE);
	                    }
	                }
	                else
	                {
	                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
	                    if (yearLine != null) yearLine.setVisibility(View.GONE);
	                    if (yearView != null) yearView.setVisibility(View.GONE);
	                }

	                View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
	                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
	                {
	                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
	                    if (shoutcastView != null)
	                    {
	                    	shoutcastView.setText(trackInfoShoutcast);
	                    	shoutcastView.setVisibility(View.VISIBLE);
	                    }
	                }
	                else
	                {
	                	if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
	                	if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
	                    if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
	                }

	                View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
	                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
	                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
	                {
	                	if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
	                    if (descriptionView != null)
	                    {
	                    	descriptionView.setText(trackInfoDescription);
	                    	descriptionView.setVisibility(View.VISIBLE);
	                    	final ScrollView trackInfoScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	                    	if (trackInfoScrollView != null)
	                    	{
	                    	    // Posted, so the saved scroll offset is applied after preparation
	                    	    // has set the text.
	                    	    trackInfoScrollView.post(newScrollRestorer(trackInfoScrollView));
	                    	}
	                    }
	                }
	                else
	                {
	                	if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
	                	if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
	                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
	                }
	            }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO_ID)
        {
        	AudioItem m = gettingTrackInfoItem;
	        if (m != null)
	        {
	        	// Live streams use AsyncInfoLoader on the URI, unless the URI equals lastBad7Html,
	        	// in which case empty metadata is shown at once. Asset items use MetadataTask on
	        	// an asset file descriptor. Any other item uses UrlInfoTask on its URI.
	        	boolean imageIsStreaming = m.getTrackType().isLiveStream();
	        	if (imageIsStreaming)
	        	{
		            boolean needToGetInfo = isDifferentFromLastHtml(m.getUri());
	        		if (needToGetInfo)
	        		{
	        			gettingTrackInfoItem = m;
	        			StreamInfoListener listener = newStreamInfoListener(m);
	                    AsyncInfoLoader infoLoader = new AsyncInfoLoader(listener);
	                    trackInfoLoader = infoLoader;
	                    infoLoader.execute(new String[] { m.getUri() });
		            }
	        		else
	        		{
	    	            showTrackInfoAsync(m, StreamMetadata.empty());
	        		}
	        	}
	        	else
	        	{
	        		gettingTrackInfoItem = m;
	        		MetadataListener trackListener = newMetadataListener(m);
	        		boolean useMetadataTask = m.isAsset();
	        		
		            if (useMetadataTask)
		            {
		                MetadataTask metadataTask = new MetadataTask(trackListener);
		                trackInfoLoader = metadataTask;
		                try
		                {
		                    String playlistFilename = m.getUri();
		                    // A playlist still loading after a recreation gives no folder; the open then fails to the plain info.
		                    String folder = playlist != null ? playlist.getFolder() : null;
		                    String fullUri = playlistFilename;
		                    // With a non-empty folder the asset path is folder/URI; for example,
		                    // folder "f" and URI "t.mp3" open "f/t.mp3".
		                    if ((folder != null) && (!"".equals(folder)))
		                    {
		                        fullUri = folder + "/" + playlistFilename;
		                    }
		                    AssetFileDescriptor afd = getAssets().openFd(fullUri);
		                    metadataTask.execute(new AssetFileDescriptor[] { afd });
		                }
		                catch (IOException e)
		                {
		                    // When the open fails, the pending state is cleared and the failure
		                    // runnable is posted instead of starting a task.
		                    e.printStackTrace();
		                    trackInfoLoader = null;
		        			gettingTrackInfoItem = null;
		                    if (handler != null)
		                    {
		                    	handler.post(newTrackInfoFailure(m));
		                    }
		                }
		            }
		            else
		            {
		                UrlInfoTask urlInfoTask = new UrlInfoTask(trackListener);
		                trackInfoLoader = urlInfoTask;
		                urlInfoTask.execute(new String[] { m.getUri() });
		            }
	        	}
	        }
	        else
	        {
	        	// Without a pending item, the missing-info runnable is posted and the error is
	        	// logged.
	        	if (handler != null)
	        	{
		        	handler.post(newTrackInfoMissing());
	        	}
	            Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
	        }
        }
        else if (id == DIALOG_ABOUT_ID)
        {
            DialogHelper.prepareAboutDialog(dialog);
        }
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null)
            {
                PlaylistMode mode = getPlaylistMode();
                // The submenu check marks follow the saved modes: the shuffle item matches the
                // current mode.
                int id = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = subMenu.findItem(id);
                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode mode = getRepeatMode();
                int id;
                switch (mode)
                {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    // Any other mode checks the OFF entry.
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = subMenu.findItem(id);
                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override protected void onRestart()
    {
        super.onRestart();
        // For expandable playlists, the manager's status decides what happens. EXPANDED expands
        // again, SAVED reloads with a 24-hour age limit, and any other status does nothing.
        if (playlistIsExpandable)
        {
            ActivityHooks.onRestart();
            PlaylistStatus status = managerStatus();
            if (status == PlaylistStatus.EXPANDED)
            {
            	expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle icicle)
    {
        super.onRestoreInstanceState(icicle);
        Parcelable listState = icicle.getParcelable(KEY_LIST_STATE);
        // Held until onResume, when the list can take it.
        savedListState = listState;
    }

    @Override protected void onResume()
    {
        super.onResume();
        if (savedListState != null)
        {
        	ListView list = getListView();
            list.onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	// Marks that a configuration change is retaining this instance; onPause clears it.
    	retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        ListView list = getListView();
        // The list state is both written to the bundle and kept in savedListState. The info
        // dialog's scroll is recorded only while that dialog is showing.
        Parcelable listState = list.onSaveInstanceState();
        savedListState = listState;
        outState.putParcelable(KEY_LIST_STATE, listState);
        
        // Written only when non-null, so onCreate reads null when no lookup is pending.
        if (gettingTrackInfoItem != null) outState.putParcelable(KEY_GETTING_TRACK_INFO, gettingTrackInfoItem);
        outState.putString(KEY_LAST_BAD7_HTML, lastBad7Html);
        
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override protected void onStart()
    {
        super.onStart();

        ActivityHooks.onStart(this);

        getSupportActionBar();

        streamType = PodcastPreferences.getStreamType(this);

        // Binding also creates the service if needed. bindRequested is set first, so a second
        // start before the connection arrives does not bind twice.
        if ((!serviceBound) && (!bindRequested))
        {
            bindRequested = true;
            final Intent startIntent = new Intent("com.talnenor.quran.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE);
            bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start unless isCacheBound is already set.
        if (!isCacheBound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so each start/stop pair registers it once.
        if (audioCacheServiceReceiver == null)
        {
            audioCacheServiceReceiver = new Audio74952$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, AudioCacheService.screenFilter());
        }

        if (audioServiceReceiver == null)
        {
            // The filter covers every action that the playback receiver tests for.
            IntentFilter filter = new IntentFilter("com.talnenor.quran.broadcast.STATE_CHANGED");
            filter.addAction("com.talnenor.quran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.talnenor.quran.broadcast.POSITION_CHANGED");
            filter.addAction("com.talnenor.quran.broadcast.TRACK_CHANGED");
            filter.addAction("com.talnenor.quran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio74952$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.talnenor.quran.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.talnenor.quran.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio74952$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.talnenor.quran." + PLAYLIST_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.talnenor.quran." + PLAYLIST_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.talnenor.quran." + PLAYLIST_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.talnenor.quran." + PLAYLIST_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.talnenor.quran." + PLAYLIST_NAME + ".PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio74952$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the seek bar and buttons in line with whatever the service holds now.
        updatePlayerControls();

        Analytics.startSession(this, "Audio");
    }

    @Override protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistIsExpandable)
        {
        	if (!managerIsSavingOrExpanding())
        	{
        		savePlaylist();
        	}
        }

        if (trackInfoTask != null)
        {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }

        // bindRequested covers a bind still in progress, so that connection is unbound too.
        if (serviceBound || bindRequested)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (isCacheBound)
        {
            unbindService(cacheServiceConnection);
            isCacheBound = false;
        }
        if (audioCacheServiceReceiver != null)
        {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // These views are cleared so they are looked up again on the next update.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityHooks.onStop(this);

        Analytics.endSession(this);
    }

    final void expandPlaylist()
    {
		final Intent intent = new Intent("com.talnenor.quran." + PLAYLIST_NAME + ".PlaylistManager.action.EXPAND", null, getApplicationContext(), managerClass);
		// The new playlist carries the id, modes and owner but no tracks; the resource ids that
		// describe the tracks go in the intent below.
		final Playlist newPlaylist = new PlaylistBuilder(this)
		.setId(PLAYLIST_URI)
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
	    if (newPlaylist != null)
	    {
	    	// The empty playlist is handed to the manager before the EXPAND intent is started.
	    	setManagerPlaylist(newPlaylist);
	        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILES_RES_ID", trackFilesId);
	        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.TITLES_RES_ID", trackTitlesId);
	        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", trackDescriptionsId);
	        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesId);

    		intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", PLAYLIST_NAME + "_playlist.json");
    		
    		// The manager is asked to save once the expansion is done, which is why the EXPANDED
    		// broadcast handler does not save.
    		intent.putExtra("com.talnenor.quran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		showRefreshProgress();
	    }
	    else
	    {
	    	// If no playlist was built, the list is redrawn from the current playlist after the
	    	// toast.
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	    	ListView list = getListView();
			populateList(list);
	    }
    }

    void showTrackInfoAsync(final AudioItem item, final StreamMetadata metadata)
    {
    	// The pending lookup is cleared before the post, so a state save in between records no
    	// pending item.
    	trackInfoLoader = null;
    	gettingTrackInfoItem = null;
        if (handler != null)
        {
            handler.post(newShowTrackInfo(item, metadata));
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
	    final AudioService player = audioService;
    }

    void updateShuffleIndicator(PlaylistMode mode)
    {
    	// Any mode other than SHUFFLE shows the off icon.
    	final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    	if (shuffleIndicator != null)
    	{
	        switch (mode)
	        {
	            case SEQUENTIAL:
	            default:
	                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	                break;
	            case SHUFFLE:
	            	shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	                break;
	        }
    	}
    }

    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        Playlist p = playlist;
        if (p != null)
        {
            // Shuffling the local playlist happens only when the new mode is SHUFFLE.
            p.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE)
            {
                p.shuffle();
            }
        }

        Playlist playingPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (playingPlaylist != null)
        {
            playingPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE)
            {
                boolean doShuffle = true;
                if (playlist != null)
                {
                    // The service's playlist is reshuffled only if its order differs from the
                    // local one. This keeps the two in step when they share one order, for example
                    // when both are the same object that was just shuffled.
                    doShuffle = (!playingPlaylist.hasSameOrder(playlist));
                }

                if (doShuffle)
                {
                    playingPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // The mode is stored by name with a synchronous commit; getPlaylistMode reads it back
        // through valueOf.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(KEY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) showToast(message);
    }

    void updateRepeatIndicator(RepeatMode mode)
    {
    	final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    	if (repeatIndicator != null)
    	{
	        switch (mode)
	        {
	            case OFF:
	            default:
	                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	                break;
	            case ONE_TRACK:
	                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	                break;
	            case ALL_TRACKS:
	            	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	                break;
	        }
    	}
    }

    private void setRepeatMode(RepeatMode mode, String message)
    {
        // Repeat mode is set on the service, on the local playlist, on the indicator and in the
        // preferences, in that order.
        AudioService svc = audioService;
        if (svc != null)
        {
            svc.setRepeatMode(mode);
        }

        Playlist p = playlist;
        if (p != null)
        {
            p.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(KEY_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) showToast(message);
    }

    final RepeatMode getRepeatMode()
    {
        // The name stored in PREFS_NAME comes first, and OFF's name is used when nothing is
        // stored. valueOf throws on an unknown name. The playlist and the service are consulted
        // only when the preferences are unavailable.
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null)
        {
            mode = RepeatMode.valueOf(settings.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    final PlaylistMode getPlaylistMode()
    {
        // Same lookup as getRepeatMode, with SEQUENTIAL as the stored default.
        PlaylistMode mode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null)
        {
            mode = PlaylistMode.valueOf(settings.getString(KEY_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Intent createShareIntent()
    {
        String nowPlayingText = "";
        
    	// With the service holding a track, the share text comes from the service's now-playing
    	// text plus any shareable URI. Otherwise it comes from the local playlist's current item,
    	// if one is selected.
    	if ((audioService != null) && audioService.hasTrack())
		{
    		String name = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			if ((name != null) && (name.length() > 0) && !name.equals(getString(R.string.no_track)))
			{
			    nowPlayingText = getString(R.string.listening_to, name);
			}
			AudioItem m = audioService.getCurrentItem();
			if (m != null)
			{
			    if (m.isUriShareable())
			    {
			        if (nowPlayingText.length() > 0) nowPlayingText += ' ';
			        nowPlayingText += m.getUri();
			    }
			}
		}
	    else
	    {
            if (playlist != null)
            {
            	if (playlist.getCurrentIndex() != -1)
            	{
                    nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
            	}
            }
	    }
    	    
        // An empty result falls back to listening_to with the app title.
        if (nowPlayingText.length() == 0)
        {
            nowPlayingText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
        }
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return sendIntent;
    }

    private void showToast(String message)
    {
        // Empty or null messages show nothing.
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void showRefreshProgress()
    {
        // Without the menu item yet, the request is remembered in startProgressWhenReady and
        // carried out by onCreateOptionsMenu.
        if (refreshMenuItem != null )
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress()
    {
        // Clears a pending request as well as a spinner already shown.
        if (refreshMenuItem != null )
        {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    void playTrack(int position)
    {
        // The local current index is set first, then the item is read from the adapter. The
        // adapter must already be set, because getListAdapter() is used without a null check. A
        // null item or a missing service stops here.
        Playlist p = playlist;
        if (p != null)
        {
            p.setCurrentIndex(position);
        }

        final AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
        if (selectedItem != null)
        {
            if (audioService != null)
            {
            	audioService.setPlaylist(playlist);
            	audioService.updatePlaylist();
                // Autoplay is turned off before the play action, which carries the requested
                // index.
                audioService.setAutoPlay(false);

                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra(EXTRA_TRACK_INDEX, position);
                startService(intent);

                // Cleared so updatePlayerControls finds the title view again and refreshes the
                // title from the service.
                trackTitleView = null;

                // When not bound yet, the same play intent is used to bind; otherwise the controls
                // are refreshed at once.
                if (!serviceBound)
                {
                    bindRequested = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                }
                else
                {
                    updatePlayerControls();
                }
            }
        }
    }

	/**
	 * True only with a bound service whose playlist isSamePlaylist with this screen's. The receivers and
	 * controls ignore playback of any other playlist.
	 */
	final boolean isPlayingFromPlaylist()
	{
	    return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
	}
    
    final void setTrackTitle(String titleText)
    {
    	// The text is stored even when the view is missing, so it is still saved and restored
    	// through the bundle.
    	statusText = titleText;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
        {
            trackTitleView.setText(titleText);
        }
    }

    final void updatePlayerControls()
    {
        // The seek bar is looked up again on every call. It is enabled only while the service
        // holds this playlist, and disabled otherwise.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if ((audioService != null) && isPlayingFromPlaylist())
            {
                seekBar.setEnabled(true);

                boolean readyToPlay = audioService.hasTrack();
                if (readyToPlay)
                {
                	int duration = audioService.getDuration();
                	seekBar.setMax(duration);
                	if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
	                int currentPosition = audioService.getPosition();
	                // A position of -1 shows 0:00, and a duration of -1 shows a total of 0:00.
	                if (currentPosition != -1)
	                {
	                    seekBar.setProgress(currentPosition);
			            setCurrentTime(TimeFormatter.format(currentPosition));
	                }
	                else
	                {
	                    seekBar.setProgress(0);
			            setCurrentTime("0:00");
	                }

		            duration = audioService.getDuration();
			        if (duration != -1)
			        {
			            setTotalTime(TimeFormatter.format(duration));
			        }
			        else
			        {
			            setTotalTime("0:00");
			        }

                	// The seek updater is posted only while playing, after a 1000 ms delay.
                	if (audioService.isPlaying())
                	{
                        seekBar.postDelayed(seekUpdater, 1000);
                	}
                }
                else
                {
	                seekBar.setProgress(0);
                }
                
                seekBar.setOnSeekBarChangeListener(newSeekBarListener());
                
                // The buttons follow the player's isPlaying, not the last broadcast state.
                final boolean playerIsReallyPlaying = audioService.isPlaying();
                updatePlayPauseButtons(playerIsReallyPlaying);
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist()
    {
        // The playlist is handed to the manager through setManagerPlaylist before the SAVE intent
        // is started; the file name matches the one used by loadPlaylist.
        final Intent intent = new Intent("com.talnenor.quran." + PLAYLIST_NAME + ".PlaylistManager.action.SAVE", null, this, managerClass);
        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", PLAYLIST_NAME + "_playlist.json");
        setManagerPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first visible row and its top offset in pixels; e.g. row 12 scrolled 30 px under
     * the top gives 12 and -30, which populateList passes to setSelectionFromTop.
     * getPreferences is this activity's own file, separate from PREFS_NAME.
     */
    private void savePlaybackState()
    {
		final ListView list = getListView();
        final int first = list.getFirstVisiblePosition();

        int listTop = 0;
        // With no visible child, listTop stays 0.
        final View v = list.getChildAt(0);
        if (v != null)
        {
            listTop = v.getTop();
        }

        final SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null)
        {
            final SharedPreferences.Editor ed = sp.edit();
            if (ed != null)
            {
                ed.putInt(KEY_LIST_INDEX, first);
                ed.putInt(KEY_LIST_TOP, listTop);
                
                Playlist p = playlist;
                if (p != null)
                {
	    			// The player state is stored by name, and the current index is stored as-is,
	    			// -1 included.
	    			ed.putString(KEY_PLAYER_STATE, p.getPlayerState().name());

	    			int trackIndex = p.getCurrentIndex();
	    			ed.putInt(KEY_CURRENT_TRACK, trackIndex);
                }
                
                ed.commit();
            }
        }
    }
}

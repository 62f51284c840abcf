/*
 * Shows one playlist as a list and drives its playback through a bound AudioService, with
 * downloads and cached files handled by AudioCacheService. The playlist is either built at once
 * from resource arrays or, when Playlist.isExpandable says so, obtained from the playlist manager
 * service by loading the saved JSON file or expanding it from resources, with the answers arriving
 * as broadcasts to Audio74100$PlaylistManagerReceiver. onStart binds both services and registers
 * the four receivers, and onStop saves, unbinds and unregisters them, so the receivers act only
 * between those calls. The playlist, audioService and cacheService fields are shared with the
 * receivers and helper objects, and most uses check them for null first. Repeat and shuffle modes
 * live in the shared AudioActivity preferences and are copied onto each new playlist.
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
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Audio74100 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Only isDebug reads it, and nothing in this class assigns it after its declaration.
     */
    private static boolean debugFlag = true;
    private Audio74100$PlaylistManagerReceiver playlistReceiver;
    /**
     * -1 means not yet read; onCreate fills it from MenuHelper.getThemeId, and it is passed to
     * MenuHelper.getAppTitle when share text falls back to the app title.
     */
    int themeId = -1;
    private Audio74100$AudioServiceReceiver audioReceiver;
    private Audio74100$SetRingtoneReceiver ringtoneReceiver;
    /**
     * May be null; isCached and the download, cancel, progress and delete menu actions check it,
     * and several of them send intents to AudioCacheService instead when it is null.
     */
    AudioCacheService cacheService;
    Playlist playlist;
    /**
     * May be null, and onDestroy sets it to null. Methods that send play, pause or stop intents
     * check it first, and isPlayingPlaylist returns false while it is null.
     */
    AudioService audioService;
    /**
     * Guards the cache bind in onStart and the matching unbind in onStop, which resets it to
     * false.
     */
    boolean cacheServiceBound;
    /**
     * True from a bind request until onStop. onStart and playTrack set it before calling
     * bindService, and onStart binds only while both it and serviceBound are false, so a pending
     * bind is not repeated; onStop unbinds when either flag is set.
     */
    private boolean serviceBinding;
    /**
     * At most one cache-sync task is kept here: the cache receiver cancels any running one before
     * a new one replaces it, and onStop cancels and clears it.
     */
    AsyncTask cacheSyncTask;
    // What is this screen's own; Audio74082 sets its own in its constructor.
    String playlistName = "Audio74100";
    String managerName = "Audio74100";
    Class<? extends Service> managerClass = Audio74100_PlaylistManager.class;
    int rowLayoutId = R.layout.audio_list_row_audio74100;
    int backgroundImageId = R.drawable.audio74100_background_image;
    int trackFilesId = R.array.Audio74100_track_files;
    int trackTitlesId = R.array.Audio74100_track_titles;
    int trackDescriptionsId = R.array.Audio74100_track_descriptions;
    int trackTypesId = R.array.Audio74100_track_types;
    private Audio74100$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * The running track-info lookup started by onPrepareDialog; onDestroy cancels it, and
     * postTrackInfo, clearInfoTask and the asset-open failure path drop the reference.
     */
    MetadataSource infoTask;
    /**
     * The item whose info dialog was requested. onContextItemSelected sets it before showing
     * dialog 3, onPrepareDialog reads it, and it survives recreation under the GettingTrackInfo
     * key, where a non-null value makes onCreate request the saved playlist with maximum age 0.
     */
    AudioItem pendingItem;
    AudioCacheStore infoHolder;
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private StreamType streamType;
    /**
     * One Toast reused by showToast, so repeated mode changes show through a single toast whose
     * text is replaced.
     */
    private Toast toast;
    /**
     * These enable flags gate both the items added in onCreateContextMenu and the actions run in
     * onContextItemSelected.
     */
    private boolean notificationEnabled;
    private boolean ringtoneEnabled = true;
    private boolean alarmEnabled = true;
    boolean serviceBound;
    private boolean shareContextEnabled;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its share
     * provider.
     */
    private boolean shareOptionEnabled = true;
    boolean timeHidden;
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructs the
     * activity; track-info results, failures and the missing-item notice are posted through it.
     */
    private final Handler mainHandler;
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, which then
     * clears it.
     */
    private Parcelable listState;
    /**
     * Whether the playlist goes through the playlist manager. When true, onStop saves it,
     * onRestart reloads or re-expands it, and onCreate requests it instead of building the list
     * directly.
     */
    private boolean playlistExpandable;
    ServiceConnection audioConnection;
    ServiceConnection cacheConnection;
    /**
     * The refresh action item; null before the menu is created or when the item was removed, and
     * in that case spinner requests are deferred through progressVisible.
     */
    private MenuItem refreshItem;
    /**
     * A spinner requested while refreshItem was null; onCreateOptionsMenu shows it once the item
     * exists, and it survives recreation under StartProgressWhenActionReady.
     */
    private boolean progressVisible;
    /**
     * Keeps the refresh item in the options menu; onCreate sets it for expandable playlists, and
     * it is saved as NeedRefreshAction.
     */
    private boolean needRefresh;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices in the click and context-menu handlers; e.g.
     * position 4 with offset 0 is playlist index 4.
     */
    private int listOffset;
    private View trackInfoView;
    private ImageView backgroundImage;
    private static HomeAsUpChecker homeAsUpChecker;
    /**
     * Blinks the current-time view; hideControls starts it and showControls stops it.
     */
    TimeBlinker timeBlinker;
    /**
     * Posted on the seek bar one second after refreshSeekBar runs while the service is playing.
     */
    Runnable progressRunnable;
    boolean autoPlayPending;
    private int displayRotation;
    /**
     * The last text passed to setTrackTitle; the service receiver compares it with the no_track
     * string to decide whether to blank the title, and it is saved as StatusText.
     */
    String statusText;
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Texts for the track-info dialog (id 2), filled by setTrackInfo, shown by onPrepareDialog and
     * saved across recreation; a null or empty field hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track-info dialog, saved as TrackInfoScrollY and reset to 0 for a new
     * dialog.
     */
    int scrollY;
    /**
     * Compared with a live stream's URI in isNewErrorHtml; a stream whose URI equals it skips the
     * stream-info lookup and is shown with empty metadata.
     */
    volatile String lastErrorHtml;

    static
    {
        // One HomeAsUpChecker shared by all instances; onCreate asks it how to style the action
        // bar.
        homeAsUpChecker = new HomeAsUpChecker();
    }

    /**
     * Field defaults are set before onCreate runs. The service connections, the blinker task and
     * the progress runnable all receive this activity, and the Handler is built here on the
     * constructing thread.
     */
    public Audio74100()
    {
        serviceBinding = false;
        streamType = StreamType.STREAM;
        toast = null;
        notificationEnabled = true;
        shareContextEnabled = true;
        serviceBound = false;
        timeHidden = false;
        mainHandler = new Handler();
        displayRotation = -1;
        audioConnection = new Audio74100ServiceConnection(this);
        cacheConnection = new Audio74100CacheServiceConnection(this);
        timeBlinker = new TimeBlinker(new Audio74100BlinkTask(this));
        progressRunnable = new Audio74100ProgressUpdater(this);
    }

    /**
     * Builds the listening_to text for one item. A titled item becomes "Title (artist, album,
     * label) url", with empty parts left out. For example, title "T", artist "A", no album, label
     * "L" and URL "u" give "T (A, L) u". Without a title the URL alone is used, and a null item
     * or one with neither gives "", which callers replace with the app title.
     */
    private String buildNowPlayingText(AudioItem audioitem)
    {
        String title = "";
        if (audioitem != null)
        {
            title = audioitem.getTitle();
            if (title == null || title.length() <= 0)
            {
                String url = audioitem.getUri();
                if (url != null && url.length() > 0)
                {
                    title = audioitem.getUri();
                } else
                {
                    title = "";
                }
            } else
            {
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String label = audioitem.getLabel();
                boolean flag;
                boolean flag1;
                boolean flag2;
                if (artist != null && artist.length() > 0)
                {
                    flag = true;
                } else
                {
                    flag = false;
                }
                if (album != null && album.length() > 0)
                {
                    flag1 = true;
                } else
                {
                    flag1 = false;
                }
                if (label != null && label.length() > 0)
                {
                    flag2 = true;
                } else
                {
                    flag2 = false;
                }
                // Parentheses are added only when artist, album or label is non-empty; e.g. title
                // "T" with only album "B" gives "T (B)", and with none of the three the title
                // stays "T".
                if (flag || flag1 || flag2)
                {
                    String s2 = (new StringBuilder()).append(title).append(" (").toString();
                    if (flag)
                    {
                        String s3 = (new StringBuilder()).append(s2).append(artist).toString();
                        if (flag1)
                        {
                            s3 = (new StringBuilder()).append(s3).append(", ").append(album).toString();
                        }
                        if (flag2)
                        {
                            s3 = (new StringBuilder()).append(s3).append(", ").append(label).toString();
                        }
                        s2 = s3;
                    } else
                    if (flag1)
                    {
                        String s4 = (new StringBuilder()).append(s2).append(album).toString();
                        if (flag2)
                        {
                            s4 = (new StringBuilder()).append(s4).append(", ").append(label).toString();
                        }
                        s2 = s4;
                    } else
                    if (flag2)
                    {
                        s2 = (new StringBuilder()).append(s2).append(label).toString();
                    }
                    title = (new StringBuilder()).append(s2).append(")").toString();
                }
                // The URI is appended after a space only for shareable items, so the example above
                // ends in "u" only when isUriShareable is true. A title-less item uses its URI
                // whether or not it is shareable.
                if (audioitem.isUriShareable())
                {
                    if (title.length() > 0)
                    {
                        title = (new StringBuilder()).append(title).append(" ").toString();
                    }
                    title = (new StringBuilder()).append(title).append(audioitem.getUri()).toString();
                }
            }
        }
        // Non-empty composed text is the argument of the listening_to format.
        String s1 = title.length() > 0 ? getString(R.string.listening_to, title) : "";
        return s1;
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index with a
     * non-null item, not a live stream, and a phone radio when the type is TYPE_RINGTONE; the
     * first failure shows a long toast and returns. Otherwise SetRingtoneService receives the
     * item, the playlist folder and the type, and its RINGTONE_SET or ERROR answer reaches
     * Audio74100$SetRingtoneReceiver. The type must be one of the three RingtoneManager constants,
     * since the storage and live-stream toasts call ringtoneTypeName, which throws for any other.
     */
    private void setAsRingtone(int index, int ringtoneType)
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so read-only or absent storage
        // fails here.
        if (!("mounted".equals(Environment.getExternalStorageState())))
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem audioitem = null;
        if (playlist.isValidIndex(index))
        {
            audioitem = playlist.getItem(index);
        }
        if (audioitem == null)
        {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (audioitem.getTrackType().isLiveStream())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        // Only ringtones need a phone radio; notification and alarm sounds are allowed on
        // devices without one.
        if (!hasCellRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
        {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        } else
        {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.talnenor.quran.SetRingtoneService.AUDIO_ITEM", audioitem);
            intent.putExtra("com.talnenor.quran.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.talnenor.quran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
            return;
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as its maximum age in
     * milliseconds. The answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        // Load, save and expand all name the same file, e.g. "Audio74100_playlist.json" for the
        // default playlistName, and the action embeds managerName, e.g.
        // "com.talnenor.quran.Audio74100.PlaylistManager.action.LOAD", matching the playlist
        // receiver's filter.
        Intent intent = new Intent("com.talnenor.quran." + managerName + ".PlaylistManager.action.LOAD", null, this, managerClass);
        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", playlistName + "_playlist.json");
        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Shows the activity's playlist in the list: the first call creates a PlaylistAdapter with
     * rowLayoutId, later calls hand the new playlist to the existing adapter. It then restores the
     * list position saved by savePosition and handles a pending auto-play. A null listview does
     * nothing at all, so a pending auto-play stays pending.
     */
    void updateListAdapter(ListView listview)
    {
        if (listview != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter playlistadapter = new PlaylistAdapter(this, playlist, rowLayoutId);
                setListAdapter(playlistadapter);
            } else
            {
                PlaylistAdapter playlistadapter1 = (PlaylistAdapter)getListAdapter();
                if (playlistadapter1 != null)
                {
                    playlistadapter1.setPlaylist(playlist);
                }
            }
            SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
            if (sharedpreferences != null)
            {
                // listIndex and listTop are the first visible row and its top offset written by
                // savePosition; e.g. 12 and -30 put row 12 with its top 30 pixels above the list's
                // top. Absent keys give 0 and 0, the top of the list.
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            if (autoPlayPending && playlist != null && audioService != null)
            {
                boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts unless the service is already playing or starting this playlist.
                if (!(audioService.isPlaying() || audioService.isStarting()) || !flag)
                {
                    playTrack(0);
                }
                // Cleared once checked here, even when the service was already on this playlist,
                // so a pending auto-play is acted on at most once.
                autoPlayPending = false;
            }
        }
    }

    // Fills the track info fields from the item and, when present, its stream metadata
    void setTrackInfo(AudioItem audioitem, StreamMetadata streammetadata)
    {
        // StreamMetadata.empty() is compared by reference, so only that object, or null, takes the
        // plain branch.
        if (streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String separator = System.getProperty("line.separator");
            if (streammetadata.getSongTitle().length() > 0)
            {
                // E.g. item title "Station" and song "Song" give "Station", two line separators,
                // then "Song".
                trackInfoTitle = (new StringBuilder()).append(audioitem.getTitle()).append(separator).append(separator).append(streammetadata.getSongTitle()).toString();
            } else
            {
                trackInfoTitle = audioitem.getTitle();
            }
            // Five lines: online when getStatus() is non-zero, otherwise offline, then current and
            // unique listeners, peak listeners, maximum listeners and bitrate, joined by line
            // separators.
            trackInfoShoutcast = (new StringBuilder())
                    .append(streammetadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(streammetadata.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(streammetadata.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(streammetadata.getBitrate())))
                    .toString();
        } else
        {
            trackInfoTitle = audioitem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so dialog 2 hides those sections and shows
        // only title, stream data and description. audioitem must not be null in either branch.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioitem.getDescription();
    }

    /**
     * Copies the service's current index and player state onto playlist1 and hands it to the
     * service. Nothing happens when the service or playlist1 is null, and it returns without
     * installing playlist1 when the service holds a playlist that neither equals the activity's
     * playlist nor has playlist1's identity.
     */
    void syncPlaylist(Playlist playlist1)
    {
        if (audioService != null && playlist1 != null)
        {
            Playlist playlist2 = audioService.getPlaylist();
            if (playlist2 != null)
            {
                int i = -1;
                // When the service holds a playlist equal to the activity's, the index copy is
                // skipped and only the player state is copied.
                if (!(playlist2.equals(playlist)))
                {
                    if (!(playlist2.isSamePlaylist(playlist1)))
                    {
                        return;
                    }
                    // The service's index is used only if its item is the service's current item;
                    // otherwise playlist1 is searched by item, then by URI. E.g. service index 3
                    // holding the playing item sets playlist1 to 3; if index 3 holds another item
                    // and the playing item sits at 5 in playlist1, it becomes 5.
                    i = playlist2.getCurrentIndex();
                    if (i == -1 || !(AudioItem.isSame(playlist2.getItem(i), audioService.getCurrentItem())))
                    {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if (audioitem != null)
                        {
                            i = playlist1.indexOf(audioitem);
                            if (i == -1)
                            {
                                i = playlist1.indexOfUri(audioitem.getUri());
                            }
                        } else
                        {
                            i = -1;
                        }
                    }
                    // Not found (-1) or out of range leaves playlist1's current index as it was.
                    if (playlist1.isValidIndex(i))
                    {
                        playlist1.setCurrentIndex(i);
                    }
                }
                playlist1.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist, so the new playlist is installed in
            // that case too; the service takes it on and keeps playing its current track.
            audioService.setPlaylist(playlist1);
            audioService.updatePlaylist();
        }
    }

    /**
     * Runs the dialog update on mainHandler after clearing the lookup state, so it happens after
     * the current call returns, including when onPrepareDialog calls it itself.
     */
    void postTrackInfo(AudioItem audioitem, StreamMetadata streammetadata)
    {
        infoTask = null;
        pendingItem = null;
        if (mainHandler != null)
        {
            mainHandler.post(newTrackInfoTask(audioitem, streammetadata));
        }
    }

    private void updateShuffleIndicator(PlaylistMode playlistmode)
    {
        // Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show off. A null mode
        // would throw NullPointerException in the switch.
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageview != null)
        {
            switch (playlistmode)
            {
            case SEQUENTIAL:
                Drawable drawable1 = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                imageview.setImageDrawable(drawable1);
                break;

            case SHUFFLE:
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
                imageview.setImageDrawable(drawable2);
                break;

            default:
                Drawable drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                imageview.setImageDrawable(drawable);
                break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, then updates the
     * indicator. The mode name is stored under PLAYLIST_MODE in the
     * "com.talnenor.quran.AudioActivity" preferences, not in this activity's own preferences. A
     * null or empty message shows no toast; the options menu passes null.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
            // Shuffling happens when the mode is set, reordering the activity's playlist right
            // away.
            if (mode == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE)
            {
                boolean sameOrder;
                if (playlist != null)
                {
                    // The service's playlist is reshuffled only when its order differs from the
                    // activity's, so a service playlist that already matches the freshly shuffled
                    // activity order keeps that order.
                    sameOrder = servicePlaylist.hasSameOrder(playlist);
                } else
                {
                    sameOrder = false;
                }
                if (!sameOrder)
                {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageview != null)
        {
            // OFF shares the default branch, so any mode other than ONE_TRACK and ALL_TRACKS shows
            // the repeat-off icon.
            switch (repeatmode)
            {
            case OFF:
            default:
                Drawable drawable1 = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                imageview.setImageDrawable(drawable1);
                break;

            case ONE_TRACK:
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
                imageview.setImageDrawable(drawable2);
                break;

            case ALL_TRACKS:
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
                imageview.setImageDrawable(drawable3);
                break;
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: the mode goes to the service itself and to the
     * activity's playlist, with no reordering, then to the indicator and the shared preferences
     * under REPEAT_MODE. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Shows pause and hides play only when playing is true and the service is playing this activity's
     * playlist; otherwise the reverse. Buttons are looked up on first use.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause;
        if (playing && isPlayingPlaylist())
        {
            showPause = true;
        } else
        {
            showPause = false;
        }
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            // Exactly one of the two buttons is shown.
            if (showPause)
            {
                playButton.setVisibility(View.GONE);
            } else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            } else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is available, the URI is non-empty and the file at the
     * service's path for that URI exists; a null cacheService gives false.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getItemPath(uri)).exists();
    }

    /**
     * True when html is non-null and differs from lastErrorHtml; a null URI never counts as new,
     * so it never starts a stream lookup.
     */
    boolean isNewErrorHtml(String html)
    {
        return html != null && !(html.equals(lastErrorHtml));
    }

    /** The screen's debug flag, which the connections hand to the service. */
    static boolean isDebug()
    {
        return debugFlag;
    }

    /** Forgets the item whose info is being fetched. */
    void clearPendingItem()
    {
        pendingItem = null;
    }

    /** Forgets the finished or cancelled info lookup. */
    void clearInfoTask()
    {
        infoTask = null;
    }

    /** A new track-info dialog opens at the top. */
    void prepareTrackInfoDialog()
    {
        scrollY = 0;
    }

    // This screen's playlist manager and helpers; Audio74082 overrides them with its own.
    Playlist managerPlaylist()
    {
        return Audio74100_PlaylistManager.getCurrentPlaylist();
    }

    void setManagerPlaylist(Playlist playlist)
    {
        Audio74100_PlaylistManager.setCurrentPlaylist(playlist);
    }

    PlaylistStatus managerStatus()
    {
        return Audio74100_PlaylistManager.readStatus(this);
    }

    boolean managerIsExpanding()
    {
        return Audio74100_PlaylistManager.isExpanding(this);
    }

    boolean managerIsLoadingOrExpanding()
    {
        return Audio74100_PlaylistManager.isLoadingOrExpanding(this);
    }

    boolean managerIsSavingOrExpanding()
    {
        return Audio74100_PlaylistManager.isSavingOrExpanding(this);
    }

    SeekBar.OnSeekBarChangeListener newProgressListener()
    {
        return new Audio74100ProgressListener(this);
    }

    Runnable newTrackInfoTask(AudioItem item, StreamMetadata metadata)
    {
        return new Audio74100TrackInfoTask(this, item, metadata);
    }

    DialogInterface.OnClickListener newTrackInfoOkListener()
    {
        return new Audio74100TrackInfoOkListener(this);
    }

    DialogInterface.OnCancelListener newTrackInfoCancelListener()
    {
        return new Audio74100TrackInfoCancelListener(this);
    }

    DialogInterface.OnCancelListener newProgressCancelListener()
    {
        return new ProgressCancelListener(this);
    }

    Runnable newScrollRestorer(ScrollView view)
    {
        return new Audio74100ScrollRestorer(this, view);
    }

    StreamInfoListener newTrackInfoCallback(AudioItem item)
    {
        return new TrackInfoCallback(this, item);
    }

    MetadataListener newTrackInfoDisplay(AudioItem item)
    {
        return new TrackInfoDisplay(this, item);
    }

    Runnable newTrackInfoFailure(AudioItem item)
    {
        return new Audio74100TrackInfoFailure(this, item);
    }

    Runnable newTrackInfoMissing()
    {
        return new Audio74100TrackInfoMissing(this);
    }

    /** The cache-sync task, ready to execute. */
    AsyncTask newCacheSyncTask()
    {
        Audio74100CacheSyncTask task = new Audio74100CacheSyncTask();
        task.audio = this;
        return task;
    }

    /**
     * Starts track index of the activity's playlist. The item comes from the list adapter, so the
     * adapter must already be set. Before the play intent carries TRACK_INDEX, the service gets
     * the playlist, is stopped and is told not to auto-play.
     */
    void playTrack(int index)
    {
        if (playlist != null)
        {
            // The index is set even when no service is bound, so the rows can show the selection
            // before playback starts.
            playlist.setCurrentIndex(index);
        }
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(index);
        if (audioitem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.talnenor.quran.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next refreshSeekBar call, which checks for
            // a null trackTitleView, set the title from the service's now-playing text.
            trackTitleView = null;
            if (!serviceBound)
            {
                serviceBinding = true;
                // serviceBinding keeps onStart from binding a second time while this bind is
                // pending.
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else
            {
                // Already bound: the seek bar and buttons are refreshed now; when a bind starts
                // instead, no refresh happens here.
                refreshSeekBar();
            }
        }
    }

    /**
     * Null or empty messages are ignored; otherwise the shared toast gets the text and is shown,
     * its duration fixed at LENGTH_SHORT by the first makeText.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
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

    /**
     * Maps the RingtoneManager types used by setAsRingtone to display names; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);

        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);

        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    private void setTotalTime(String time)
    {
        // Time views are looked up on first use and kept; onStop clears trackTitleView and seekBar
        // but not these.
        if (totalTimeView == null)
        {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }
    }

    final void setCurrentTime(String time)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }
    }

    /**
     * Starts a fresh expansion: it builds an empty playlist with the stored modes and this class's
     * name as owner, hands it to the manager, and sends EXPAND with the four resource-array ids.
     * The manager answers PLAYLIST_EXPANDED or ERROR to Audio74100$PlaylistManagerReceiver, which
     * hides the spinner shown here. The receiver's EXPANDED branch does not call savePlaylist,
     * while this intent carries SAVE_AFTER_EXPANDING.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.talnenor.quran." + managerName + ".PlaylistManager.action.EXPAND", null, getApplicationContext(), managerClass);
        // The id joins playlistName, a fixed part and playlistName from its sixth character on;
        // for "Audio74100" that is "Audio74100/playlist_501874_503402_74100". A playlistName
        // shorter than five characters makes substring throw. onCreate builds the same id for a
        // non-expandable playlist.
        Playlist playlist1 = (new PlaylistBuilder(this)).setId(playlistName + "/playlist_501874_503402_" + playlistName.substring(5)).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (playlist1 != null)
        {
            // The empty playlist is placed with the manager before the EXPAND intent goes out; the
            // receiver later takes managerPlaylist() as the result.
            setManagerPlaylist(playlist1);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILES_RES_ID", trackFilesId);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.TITLES_RES_ID", trackTitlesId);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", trackDescriptionsId);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesId);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", playlistName + "_playlist.json");
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR whose status
            // is ERROR_EXPANDING.
            showProgressIndicator();
        } else
        {
            // A null build leaves the old playlist in place: a toast, then the list is shown
            // again, which also handles a pending auto-play.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(String title)
    {
        // statusText is updated even when the view cannot be found.
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads REPEAT_MODE from the shared AudioActivity preferences, defaulting to OFF. An unknown
     * stored name makes valueOf throw IllegalArgumentException; the playlist, service and OFF
     * fallbacks run only if getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            String s = sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatmode = RepeatMode.valueOf(s);
        }
        if (repeatmode == null)
        {
            if (playlist != null)
            {
                repeatmode = playlist.getRepeatMode();
            } else
            if (audioService != null)
            {
                repeatmode = audioService.getRepeatMode();
            } else
            {
                repeatmode = RepeatMode.OFF;
            }
        }
        return repeatmode;
    }

    /**
     * Same lookup for PLAYLIST_MODE, defaulting to SEQUENTIAL and falling back to the playlist,
     * then the service, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            String s = sharedpreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            playlistmode = PlaylistMode.valueOf(s);
        }
        if (playlistmode == null)
        {
            if (playlist != null)
            {
                playlistmode = playlist.getPlaylistMode();
            } else
            if (audioService != null)
            {
                playlistmode = audioService.getPlaylistMode();
            } else
            {
                playlistmode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistmode;
    }

    /**
     * Stores the first visible row and its view's top offset in this activity's own preferences
     * for updateListAdapter, together with the playlist's player state and current track. With no
     * child views the offset is 0.
     */
    private void savePosition()
    {
        int i = getListView().getFirstVisiblePosition();
        int j = 0;
        View view = getListView().getChildAt(0);
        if (view != null)
        {
            j = view.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares playlist identity through isSamePlaylist rather than object reference; false
     * whenever the service or playlist is null. The service receiver and the play/pause buttons
     * key off it.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    void showControls()
    {
        // Only a time view that has already been looked up is shown; before that the blinker is
        // left running.
        if (timeBlinker != null && currentTimeView != null)
        {
            timeBlinker.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the phone type is not PHONE_TYPE_NONE. A missing TelephonyManager counts as having
     * a radio.
     */
    private boolean hasCellRadio()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        return telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text: with a service track, the service's now-playing text inside
     * listening_to plus the item's URI when shareable; otherwise the playlist's current item
     * through buildNowPlayingText; with neither, listening_to around the app title. The service
     * branch does not check that the service is on this playlist.
     */
    private Intent buildShareIntent()
    {
        String s = "";
        AudioItem audioitem;
        if (audioService != null && audioService.hasTrack())
        {
            String s5 = audioService.getNowPlayingText();
            // The no_track placeholder counts as no text, so only the URI or the app-title
            // fallback remains.
            if (s5 != null && s5.length() > 0 && !(s5.equals(getString(R.string.no_track))))
            {
                s = getString(R.string.listening_to, s5);
            }
            audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.isUriShareable())
            {
                if (s.length() > 0)
                {
                    s = (new StringBuilder()).append(s).append(" ").toString();
                }
                s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
            }
        } else
        if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem audioitem1 = playlist.getCurrentItem();
            s = buildNowPlayingText(audioitem1);
        }
        if (s.length() == 0)
        {
            String s1 = MenuHelper.getAppTitle(this, themeId);
            s = getString(R.string.listening_to, s1);
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * With the refresh item present the spinner replaces it now; otherwise progressVisible records
     * the request for onCreateOptionsMenu, which calls back here once refreshItem exists and so
     * clears the flag.
     */
    private void showProgressIndicator()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else
        {
            progressVisible = true;
        }
    }

    /**
     * Looks the seek bar up if needed and puts it and the current time back to the start.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void hideProgressIndicator()
    {
        // Clears any deferred request too, so a later menu creation shows no spinner.
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * Brings the seek bar, times, title and buttons in line with the service. The bar is looked up
     * again on each call and is disabled unless the service is on this playlist.
     */
    final void refreshSeekBar()
    {
        boolean flag = true;
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService == null || !(isPlayingPlaylist()))
            {
                seekBar.setEnabled(false);
            } else
            {
                seekBar.setEnabled(flag);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int i = audioService.getPosition();
                    // A position of -1 shows progress 0 and "0:00", and a duration of -1 below
                    // shows a total of "0:00".
                    if (i != -1)
                    {
                        seekBar.setProgress(i);
                        String s = TimeFormatter.format(i);
                        setCurrentTime(s);
                    } else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int j = audioService.getDuration();
                    if (j != -1)
                    {
                        String s1 = TimeFormatter.format(j);
                        setTotalTime(s1);
                    } else
                    {
                        setTotalTime("0:00");
                    }
                    // Only while playing is the progress runnable queued, one second later, on the
                    // seek bar.
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else
                {
                    seekBar.setProgress(0);
                }
                // The change listener is reinstalled on each refresh, and the buttons follow the
                // service's playing state.
                seekBar.setOnSeekBarChangeListener(newProgressListener());
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Hands the current playlist, null included, to the manager before the SAVE intent; the
     * PLAYLIST_SAVED answer changes nothing in the receiver.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.talnenor.quran." + managerName + ".PlaylistManager.action.SAVE", null, this, managerClass);
        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", playlistName + "_playlist.json");
        setManagerPlaylist(playlist);
        startService(intent);
    }

    void hideControls()
    {
        if (timeBlinker != null)
        {
            timeBlinker.startBlinking();
        }
    }

    void updateModeIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        // Every request code goes to the superclass.
        switch (i)
        {
        default:
            super.onActivityResult(i, j, intent);
            return;
        }
    }

    @Override
    public void onBackPressed()
    {
        // ActivityHooks runs before the default back handling.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play installs the activity's playlist in the service and starts
     * its current index, or 0 without a playlist; pause and stop only send actions. Play, pause
     * and stop do nothing before the service is bound. Prev and next move the service when it is
     * on this playlist; otherwise they only move the playlist's current index and redraw rows,
     * without starting playback.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int i = view.getId();
            if (i == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent4 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int i1 = 0;
                    if (playlist != null)
                    {
                        i1 = playlist.getCurrentIndex();
                    }
                    intent4.putExtra("com.talnenor.quran.extra.TRACK_INDEX", i1);
                    intent4.putExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
                    startService(intent4);
                    Analytics.logEvent("Audio", "Play", playlistName);
                }
            } else
            if (i == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent3 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent3);
                }
            } else
            if (i == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
            } else
            if (i == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent1 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent1);
                } else
                if (playlist != null)
                {
                    // Without the service on this playlist, prev only moves the selection back;
                    // the rows show it after notifyDataSetChanged.
                    playlist.previous();
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if (baseadapter1 != null)
                    {
                        baseadapter1.notifyDataSetChanged();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if (i == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else
                if (playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if (baseadapter != null)
                    {
                        baseadapter.notifyDataSetChanged();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if (i == R.id.indicator_shuffle_box)
            {
                PlaylistMode playlistmode = getPlaylistMode();
                PlaylistMode playlistmode1 = PlaylistMode.SEQUENTIAL;
                // The shuffle box flips between SEQUENTIAL and SHUFFLE with a toast naming the new
                // state.
                if (playlistmode == playlistmode1)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else
            if (i == R.id.indicator_repeat_box)
            {
                RepeatMode repeatmode = getRepeatMode();
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with its
                // own toast.
                switch (repeatmode)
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

    /**
     * The item id carries the list position and the group id the action; listOffset turns the
     * position into a playlist index j. Item id -1 and unknown groups go to the superclass, and
     * each handled group returns true even when it did nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int i = menuitem.getItemId();
        boolean flag;
        if (i != -1)
        {
            int j = listOffset + i;
            switch (menuitem.getGroupId())
            {
            case 1:
                // The enable flags are checked again here as well as when the menu is built.
                if (ringtoneEnabled)
                {
                    setAsRingtone(j, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled)
                {
                    setAsRingtone(j, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled)
                {
                    setAsRingtone(j, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                if (shareContextEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem audioitem = playlist.getItem(j);
                        if (audioitem != null)
                        {
                            String s = buildNowPlayingText(audioitem);
                            if (s.length() == 0)
                            {
                                String s1 = MenuHelper.getAppTitle(this, themeId);
                                s = getString(R.string.listening_to, s1);
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", s);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;

            case 6:
                if (playlist != null)
                {
                    AudioItem audioitem2 = playlist.getItem(j);
                    if (audioitem2 != null)
                    {
                        audioitem2.getTrackType().isLiveStream();
                        // pendingItem must be set before showDialog(3), since onPrepareDialog
                        // reads it to start the lookup.
                        pendingItem = audioitem2;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if (playlist != null)
                {
                    AudioItem audioitem6 = playlist.getItem(j);
                    // Downloadable, non-live items only. Group 11 asks for play once cached
                    // (AUTOPLAY true on the intent path, which the cache receiver uses to start
                    // the track); group 12 below is the same with AUTOPLAY false. Without a bound
                    // cache service the request goes as a DOWNLOAD intent using the application
                    // context.
                    if (audioitem6 != null && audioitem6.isDownloadable() && !(audioitem6.getTrackType().isLiveStream()))
                    {
                        if (cacheService != null)
                        {
                            cacheService.startDownload(audioitem6.getUri(), false, true);
                        } else
                        {
                            Intent intent8 = new Intent("com.talnenor.quran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent8.putExtra("com.talnenor.quran.extra.FROM_URI", audioitem6.getUri());
                            intent8.putExtra("com.talnenor.quran.extra.AUTOPLAY", true);
                            startService(intent8);
                        }
                        Analytics.logEvent("Audio", "Play", playlistName);
                    }
                }
                break;

            case 12:
                if (playlist != null)
                {
                    AudioItem audioitem5 = playlist.getItem(j);
                    if (audioitem5 != null && audioitem5.isDownloadable() && !(audioitem5.getTrackType().isLiveStream()))
                    {
                        if (cacheService != null)
                        {
                            cacheService.startDownload(audioitem5.getUri(), false, false);
                        } else
                        {
                            Intent intent7 = new Intent("com.talnenor.quran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent7.putExtra("com.talnenor.quran.extra.FROM_URI", audioitem5.getUri());
                            intent7.putExtra("com.talnenor.quran.extra.AUTOPLAY", false);
                            startService(intent7);
                        }
                    }
                }
                break;

            case 13:
                if (playlist != null && cacheService != null)
                {
                    AudioItem audioitem4 = playlist.getItem(j);
                    if (audioitem4 != null)
                    {
                        cacheService.cancelDownload(audioitem4.getUri());
                    }
                }
                break;

            case 14:
                // Groups 14 and 15 both start the track.
                playTrack(j);
                Analytics.logEvent("Audio", "Play", playlistName);
                break;

            case 15:
                playTrack(j);
                Analytics.logEvent("Audio", "Play", playlistName);
                break;

            case 16:
                if (audioService != null && playlist != null)
                {
                    boolean flag5;
                    // Pause (16) and stop (17) act only when the service is on this playlist and
                    // the row is its current track; other rows do nothing.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                    {
                        flag5 = true;
                    } else
                    {
                        flag5 = false;
                    }
                    if (flag5)
                    {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent5 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent5);
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null)
                {
                    boolean flag4;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                    {
                        flag4 = true;
                    } else
                    {
                        flag4 = false;
                    }
                    if (flag4)
                    {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent6 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent6);
                    }
                }
                break;

            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean flag3;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                    {
                        // For the current track the service seeks to 0 and, with a cache service,
                        // the saved progress is reset; other rows only get their saved progress
                        // reset, which needs the cache service. Rows are redrawn whenever either
                        // branch ran.
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null)
                        {
                            cacheService.setItemProgress(playlist.getItemUri(j), 0);
                        }
                        flag3 = true;
                    } else
                    if (cacheService != null)
                    {
                        cacheService.setItemProgress(playlist.getItemUri(j), 0);
                        flag3 = true;
                    } else
                    {
                        flag3 = false;
                    }
                    if (flag3)
                    {
                        BaseAdapter baseadapter2 = (BaseAdapter)getListAdapter();
                        if (baseadapter2 != null)
                        {
                            baseadapter2.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null)
                {
                    AudioItem audioitem1 = playlist.getItem(j);
                    if (audioitem1 != null)
                    {
                        if (cacheService != null)
                        {
                            // Deletes the cached copy through the bound service, or through a
                            // DELETE intent when it is not bound.
                            cacheService.deleteItem(audioitem1.getUri());
                        } else
                        {
                            Intent intent3 = new Intent("com.talnenor.quran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.talnenor.quran.extra.FROM_URI", audioitem1.getUri());
                            startService(intent3);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuitem);
            }
            flag = true;
        } else
        {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    /**
     * Sets up the screen, then obtains the playlist. If the manager is already loading or
     * expanding, no new request is sent and only the spinner is restored; otherwise an expandable
     * playlist is requested from the manager, and a plain one is built from the resource arrays
     * and shown at once. The receivers that deliver manager answers are registered later, in
     * onStart.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if (viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the id declared by the inflated layout.
            viewstub.setInflatedId(View.NO_ID);
            View view = viewstub.inflate();
            if (view == null)
            {
                // When inflate returns null the stub is hidden.
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView textview = (TextView)view.findViewById(R.id.track_title);
                if (textview != null)
                {
                    try
                    {
                        // ColorParser may throw IllegalArgumentException; the title then keeps its
                        // layout color.
                        int i = ColorParser.parseColor("#bebebe");
                        textview.setTextColor(i);
                    }
                    catch (IllegalArgumentException illegalargumentexception)
                    {
                    }
                }
            }
        }
        // Play and pause are looked up here and cached for updatePlayPauseButtons; each control
        // routes its clicks to onClick.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton imagebutton = (ImageButton)findViewById(R.id.prev);
        if (imagebutton != null)
        {
            imagebutton.setOnClickListener(this);
        }
        ImageButton imagebutton1 = (ImageButton)findViewById(R.id.next);
        if (imagebutton1 != null)
        {
            imagebutton1.setOnClickListener(this);
        }
        View view1 = findViewById(R.id.indicator_shuffle_box);
        if (view1 != null)
        {
            view1.setOnClickListener(this);
        }
        View view2 = findViewById(R.id.indicator_repeat_box);
        if (view2 != null)
        {
            view2.setOnClickListener(this);
        }
        Analytics.initialize(this);
        if (themeId == -1)
        {
            themeId = MenuHelper.getThemeId(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            MenuHelper.applyActionBarStyle(actionbar, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
        }
        ListView listview = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            Resources resources = getResources();
            ImageLoader.loadImage(backgroundImage, resources, backgroundImageId);
        }
        View view3 = findViewById(R.id.background_frosting);
        if (view3 != null)
        {
            view3.setBackgroundColor(0x7f333333);
        }
        boolean flag1 = false;
        // Restores the state written by onSaveInstanceState; a pending info item sets flag1, which
        // changes the load age below.
        if (bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastErrorHtml = bundle.getString("LastBad7Html");
            String s6 = (new StringBuilder()).append("got mLastBad7Html: ").append(lastErrorHtml).toString();
            pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                flag1 = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            scrollY = bundle.getInt("TrackInfoScrollY", 0);
            String s7 = bundle.getString("StatusText");
            statusText = s7;
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            boolean flag3 = bundle.getBoolean("StartProgressWhenActionReady");
            progressVisible = flag3;
            boolean flag4 = bundle.getBoolean("NeedRefreshAction");
            needRefresh = flag4;
            boolean flag5 = bundle.getBoolean("PlaylistIsExpandable");
            playlistExpandable = flag5;
        }
        autoPlayPending = false;
        boolean flag2;
        // An already-running load or expand is not started again.
        if (!(managerIsLoadingOrExpanding()))
        {
            playlistExpandable = Playlist.isExpandable(this, trackTypesId, trackFilesId);
            if (playlistExpandable)
            {
                needRefresh = true;
                long l;
                // With a track-info dialog showing or pending, the saved file is requested with
                // maximum age 0; otherwise with the fixed 0x5265c00 milliseconds also used by
                // onRestart.
                if (showingTrackInfo || flag1)
                {
                    l = 0L;
                } else
                {
                    l = 0x5265c00L;
                }
                loadPlaylist(l);
            } else
            {
                // The non-expandable playlist comes straight from the four resource arrays with
                // the stored modes and is shown at once.
                Playlist playlist1 = (new PlaylistBuilder(this)).setId(playlistName + "/playlist_501874_503402_" + playlistName.substring(5)).setTracks(this, trackFilesId, trackTitlesId, trackDescriptionsId, trackTypesId).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                playlist = playlist1;
                updateListAdapter(listview);
            }
        } else
        {
            // Only a fresh start recomputes expandability here; a recreated activity keeps the
            // values from its bundle.
            if (bundle == null)
            {
                flag2 = Playlist.isExpandable(this, trackTypesId, trackFilesId);
                needRefresh = flag2;
                playlistExpandable = flag2;
            }
            if (managerIsExpanding())
            {
                showProgressIndicator();
            }
        }
        // The volume keys adjust media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout view4 = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, view4);
        ActivityHelper.initialize(this);
        // The current display rotation is recorded in displayRotation.
        Object obj = getSystemService("window");
        Display display = ((WindowManager)obj).getDefaultDisplay();
        if (display != null)
        {
            int j = display.getRotation();
            displayRotation = j;
        }
    }

    /**
     * Menu item ids are the raw list position, and onContextItemSelected adds listOffset again, so
     * both sides use the same offset. Rows outside the playlist get no items; a valid row with a
     * null item gets the generic header and no Track info item. The ringtone item appears only
     * with a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null)
            {
                String s = audioitem.getTitle();
                contextmenu.setHeaderTitle(s);
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasCellRadio())
            {
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareContextEnabled)
            {
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is About, 2 the track-info view whose root is kept in trackInfoView for
     * onPrepareDialog, and 3 the indeterminate progress dialog shown while info is fetched, whose
     * cancel goes to ProgressCancelListener. Id 1 and others go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch (i)
        {
        case 1:
        default:
            dialog = super.onCreateDialog(i);
            break;

        case 0:
            dialog = DialogHelper.createAboutDialog(this);
            break;

        case 2:
            LayoutInflater layoutinflater = LayoutInflater.from(this);
            View view = layoutinflater.inflate(R.layout.audio_track_info, null);
            trackInfoView = view;
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, newTrackInfoOkListener()).setOnCancelListener(newTrackInfoCancelListener()).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(newProgressCancelListener());
            dialog = progressdialog;
            break;
        }
        return dialog;
    }

    /**
     * The share intent is built once here, so its text reflects the playback state when the menu
     * was created. The refresh item stays only when needRefresh is set, and a spinner deferred
     * through progressVisible is shown as soon as refreshItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareOptionEnabled)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                if (shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    Intent intent = buildShareIntent();
                    shareactionprovider.setShareIntent(intent);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        MenuHelper.addCommonItems(menuinflater, menu);
        if (needRefresh)
        {
            MenuItem menuitem1 = menu.findItem(R.id.refresh);
            refreshItem = menuitem1;
            if (progressVisible)
            {
                showProgressIndicator();
            }
        } else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info lookup, forgets the pending item and the service, and clears the
     * background image's drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        // Negative indices are skipped; the superclass still receives the click.
        int j = i + listOffset;
        if (j >= 0)
        {
            playTrack(j);
            Analytics.logEvent("Audio", "Play", playlistName);
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Handled items set flag, and any item not marked handled is offered to MenuHelper and then
     * the superclass. The shuffle items apply the mode but leave flag false, so they also pass
     * through MenuHelper and the superclass. Repeat items need a playlist; goto_current_track
     * always shows no_current_track.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag = false;
        switch (menuitem.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent localIntent1 = new Intent(
                            this.audioService.getStopAction(), null, this,
                            this.audioService.getClass());
                    startService(localIntent1);
                }
                flag = true;
                break;
            case R.id.refresh:
                // Position is saved first so updateListAdapter can restore it when the expanded
                // playlist arrives.
                savePosition();
                expandPlaylist();
                Analytics.logEvent("Audio", "Refresh", playlistName);
                Analytics.logEvent("Audio", "Refresh", null);
                flag = true;
                break;
            case R.id.share:
                Intent localIntent = buildShareIntent();
                startActivity(localIntent);
                flag = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    flag = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    flag = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    flag = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                flag = true;
                break;
        }
        if ((flag) || (MenuHelper.onCommonItemSelected(this, menuitem))) {
            flag = true;
        } else if (super.onOptionsItemSelected(menuitem)) {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();
        // List position and playback index are written each time the screen is paused.
        savePosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields, while dialog 3 starts the lookup that will
     * fill them; dialog 0 is passed to DialogHelper.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if (i == 2)
        {
            // Each section (artist, album, year, stream data, description) shows its heading, line
            // and text only when its field is non-empty, and hides all three otherwise; an empty
            // title shows track_has_no_title. Nothing is filled unless showingTrackInfo is set.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textview != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        textview.setText(trackInfoTitle);
                    } else
                    {
                        textview.setText(getString(R.string.track_has_no_title));
                    }
                }
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view1 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview1 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (view != null)
                    {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view1 != null)
                    {
                        view1.setVisibility(View.VISIBLE);
                    }
                    if (textview1 != null)
                    {
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view != null)
                    {
                        view.setVisibility(View.GONE);
                    }
                    if (view1 != null)
                    {
                        view1.setVisibility(View.GONE);
                    }
                    if (textview1 != null)
                    {
                        textview1.setVisibility(View.GONE);
                    }
                }
                View view2 = trackInfoView.findViewById(R.id.album_heading);
                View view3 = trackInfoView.findViewById(R.id.album_line);
                TextView textview2 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (view2 != null)
                    {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (view3 != null)
                    {
                        view3.setVisibility(View.VISIBLE);
                    }
                    if (textview2 != null)
                    {
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view2 != null)
                    {
                        view2.setVisibility(View.GONE);
                    }
                    if (view3 != null)
                    {
                        view3.setVisibility(View.GONE);
                    }
                    if (textview2 != null)
                    {
                        textview2.setVisibility(View.GONE);
                    }
                }
                View view4 = trackInfoView.findViewById(R.id.year_heading);
                View view5 = trackInfoView.findViewById(R.id.year_line);
                TextView textview3 = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (view4 != null)
                    {
                        view4.setVisibility(View.VISIBLE);
                    }
                    if (view5 != null)
                    {
                        view5.setVisibility(View.VISIBLE);
                    }
                    if (textview3 != null)
                    {
                        textview3.setText(trackInfoYear);
                        textview3.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view4 != null)
                    {
                        view4.setVisibility(View.GONE);
                    }
                    if (view5 != null)
                    {
                        view5.setVisibility(View.GONE);
                    }
                    if (textview3 != null)
                    {
                        textview3.setVisibility(View.GONE);
                    }
                }
                View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview4 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (view6 != null)
                    {
                        view6.setVisibility(View.VISIBLE);
                    }
                    if (view7 != null)
                    {
                        view7.setVisibility(View.VISIBLE);
                    }
                    if (textview4 != null)
                    {
                        textview4.setText(trackInfoShoutcast);
                        textview4.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (view6 != null)
                    {
                        view6.setVisibility(View.GONE);
                    }
                    if (view7 != null)
                    {
                        view7.setVisibility(View.GONE);
                    }
                    if (textview4 != null)
                    {
                        textview4.setVisibility(View.GONE);
                    }
                }
                View view8 = trackInfoView.findViewById(R.id.description_heading);
                View view9 = trackInfoView.findViewById(R.id.description_line);
                TextView textview5 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (view8 != null)
                    {
                        view8.setVisibility(View.VISIBLE);
                    }
                    if (view9 != null)
                    {
                        view9.setVisibility(View.VISIBLE);
                    }
                    if (textview5 != null)
                    {
                        textview5.setText(trackInfoDescription);
                        textview5.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null)
                        {
                            // The scroll restore is posted so it runs after the dialog's layout
                            // pass.
                            scrollview.post(newScrollRestorer(scrollview));
                        }
                    }
                } else
                {
                    if (view8 != null)
                    {
                        view8.setVisibility(View.GONE);
                    }
                    if (view9 != null)
                    {
                        view9.setVisibility(View.GONE);
                    }
                    if (textview5 != null)
                    {
                        textview5.setVisibility(View.GONE);
                    }
                }
            }
        } else
        if (i == 3)
        {
            AudioItem audioitem = pendingItem;
            if (audioitem != null)
            {
                StreamType streamtype = audioitem.getTrackType();
                // Live streams: a URI differing from lastErrorHtml starts an AsyncInfoLoader with
                // that URI; otherwise empty metadata is posted, which shows the item's own data
                // only.
                if (streamtype.isLiveStream())
                {
                    if (isNewErrorHtml(audioitem.getUri()))
                    {
                        pendingItem = audioitem;
                        StreamInfoListener trackinfocallback = newTrackInfoCallback(audioitem);
                        AsyncInfoLoader asyncinfoloader = new AsyncInfoLoader(trackinfocallback);
                        infoTask = asyncinfoloader;
                        String as[] = new String[1];
                        as[0] = audioitem.getUri();
                        asyncinfoloader.execute(as);
                    } else
                    {
                        StreamMetadata streammetadata = StreamMetadata.empty();
                        postTrackInfo(audioitem, streammetadata);
                    }
                } else
                {
                    pendingItem = audioitem;
                    MetadataListener trackinfodisplay = newTrackInfoDisplay(audioitem);
                    // Other items: asset files are opened through the AssetManager and the
                    // descriptor is handed to MetadataTask, and anything else goes to UrlInfoTask
                    // with the URI.
                    if (audioitem.isAsset())
                    {
                        MetadataTask metadatatask = new MetadataTask(trackinfodisplay);
                        infoTask = metadatatask;
                        try
                        {
                            String s = audioitem.getUri();
                            // A playlist still loading after a recreation gives no folder; the open then fails to the plain info.
                            String s1 = playlist != null ? playlist.getFolder() : null;
                            // A non-empty folder is prefixed, e.g. folder "f" and URI "a.mp3" open
                            // "f/a.mp3".
                            if (s1 != null && !("".equals(s1)))
                            {
                                s = (new StringBuilder()).append(s1).append("/").append(s).toString();
                            }
                            AssetFileDescriptor assetfiledescriptor = getAssets().openFd(s);
                            metadatatask.execute(new AssetFileDescriptor[] {
                                assetfiledescriptor
                            });
                        }
                        catch (IOException ioexception)
                        {
                            // On a failed open the lookup state is cleared and a failure runnable
                            // is posted in place of any result.
                            ioexception.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null)
                            {
                                Runnable audio74100trackinfofailure = newTrackInfoFailure(audioitem);
                                mainHandler.post(audio74100trackinfofailure);
                            }
                        }
                    } else
                    {
                        UrlInfoTask urlinfotask = new UrlInfoTask(trackinfodisplay);
                        infoTask = urlinfotask;
                        String as1[] = new String[1];
                        as1[0] = audioitem.getUri();
                        urlinfotask.execute(as1);
                    }
                }
            } else
            {
                // No pending item: a missing-item runnable is posted and an analytics event is
                // logged.
                if (mainHandler != null)
                {
                    Runnable audio74100trackinfomissing = newTrackInfoMissing();
                    mainHandler.post(audio74100trackinfomissing);
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else
        if (i == 0)
        {
            DialogHelper.prepareAboutDialog(dialog);
        }
    }

    /**
     * Checks the submenu entry matching the stored shuffle and repeat modes; an unknown repeat
     * mode checks OFF.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if (menuitem != null)
        {
            SubMenu submenu = menuitem.getSubMenu();
            if (submenu != null)
            {
                int i;
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    i = R.id.shuffle_mode_off;
                } else
                {
                    i = R.id.shuffle_mode_on;
                }
                MenuItem menuitem3 = submenu.findItem(i);
                if (menuitem3 != null)
                {
                    menuitem3.setChecked(true);
                }
            }
        }
        MenuItem menuitem1 = menu.findItem(R.id.repeat_mode);
        if (menuitem1 != null)
        {
            SubMenu submenu2 = menuitem1.getSubMenu();
            if (submenu2 != null)
            {
                RepeatMode repeatmode = getRepeatMode();
                int j;
                switch (repeatmode)
                {
                case OFF:
                    j = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    j = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    j = R.id.repeat_mode_all;
                    break;

                default:
                    j = R.id.repeat_mode_off;
                    break;
                }
                MenuItem menuitem2 = submenu2.findItem(j);
                if (menuitem2 != null)
                {
                    menuitem2.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed: status EXPANDED triggers a new expansion, SAVED
        // a load with the fixed age; any other status leaves the playlist as is.
        if (playlistExpandable)
        {
            ActivityHooks.onRestart();
            PlaylistStatus playliststatus = managerStatus();
            if (playliststatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            } else
            if (playliststatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(0x5265c00L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Applied to the list in onResume.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the instance is being retained across a configuration change; onPause clears
        // it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Keys mirror the reads in onCreate. The scroll offset is read from the dialog's scroll
        // view only while the track-info dialog is showing; otherwise no TrackInfoScrollY is
        // written.
        super.onSaveInstanceState(bundle);
        Parcelable parcelable = getListView().onSaveInstanceState();
        listState = parcelable;
        bundle.putParcelable("listState", listState);
        if (pendingItem != null)
        {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putString("LastBad7Html", lastErrorHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                int i = view.getScrollY();
                scrollY = i;
                int j = scrollY;
                bundle.putInt("TrackInfoScrollY", j);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressVisible);
        bundle.putBoolean("NeedRefreshAction", needRefresh);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the services and registers the receivers, each guarded so a repeated onStart without
     * onStop does not bind or register twice, and ends by refreshing the seek bar from whatever
     * service state is already known.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);
        getSupportActionBar();
        StreamType streamtype = PodcastPreferences.getStreamType(this);
        streamType = streamtype;
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            // The audio service is bound with the START action and PLAYER_TYPE 0, the same type
            // the play button sends.
            Intent intent = new Intent("com.talnenor.quran.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null)
        {
            // This receiver has no constructor taking the activity, so its field is set before
            // registering; its onReceive dereferences it.
            audioCacheServiceReceiver = new Audio74100$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            // Its filter comes from AudioCacheService.screenFilter(); it starts any track whose
            // download carried AUTOPLAY and restarts the cache sync.
            registerReceiver(audioCacheServiceReceiver, AudioCacheService.screenFilter());
        }
        if (audioReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.talnenor.quran.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.talnenor.quran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.talnenor.quran.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.talnenor.quran.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.talnenor.quran.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            Audio74100$AudioServiceReceiver audio74100audioservicereceiver = new Audio74100$AudioServiceReceiver(this);
            audioReceiver = audio74100audioservicereceiver;
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, intentfilter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.talnenor.quran.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.talnenor.quran.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            Audio74100$SetRingtoneReceiver audio74100setringtonereceiver = new Audio74100$SetRingtoneReceiver(this);
            ringtoneReceiver = audio74100setringtonereceiver;
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, intentfilter1);
            }
        }
        if (playlistReceiver == null)
        {
            // Manager actions embed managerName, so this filter matches only broadcasts built with
            // the same name.
            IntentFilter intentfilter2 = new IntentFilter("com.talnenor.quran." + managerName + ".PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.talnenor.quran." + managerName + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.talnenor.quran." + managerName + ".PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.talnenor.quran." + managerName + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.talnenor.quran." + managerName + ".PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            Audio74100$PlaylistManagerReceiver audio74100playlistmanagerreceiver = new Audio74100$PlaylistManagerReceiver(this);
            playlistReceiver = audio74100playlistmanagerreceiver;
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, intentfilter2);
            }
        }
        refreshSeekBar();
        Analytics.startSession(this, "Audio");
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds both services, and unregisters each receiver and
     * nulls it so onStart registers anew. trackTitleView and seekBar are dropped so they are
     * looked up again, and the spinner is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !(managerIsSavingOrExpanding()))
        {
            savePlaylist();
        }
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding)
        {
            // Unbinds also while a bind is still pending, clearing both flags.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioCacheServiceReceiver != null)
        {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        ActivityHooks.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioservice = audioService;
    }
}

/*
 * Shows one fixed audio playlist as a list screen with transport controls, and drives a bound
 * AudioService for playback and a bound AudioCacheService for downloads. The playlist is either
 * built directly from the Audio74982 resource arrays or loaded and expanded by the
 * Audio74982_PlaylistManager service, whose broadcasts reach PlaylistManagerReceiver; that
 * receiver stores the result in `playlist`, syncs it into the service and binds it to the list.
 * Clicks, context-menu and options-menu choices become intents to the services that carry a
 * playlist index. Player broadcasts come back through AudioServiceReceiver, which updates the seek
 * bar, title, buttons and rows. Shuffle and repeat modes persist in the
 * "com.talnenor.quran.AudioActivity" preferences, and the bindings and receivers live from onStart
 * to onStop.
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
 * The list rows come from a PlaylistAdapter over `playlist`, and the activity is the click
 * listener that onCreate sets on the play, pause, previous, next, shuffle and repeat controls, all
 * routed through onClick by view id.
 */
public class Audio74982 extends SherlockListActivity implements View.OnClickListener {
    private static boolean firstStart;
    private static HomeAsUpChecker homeAsUpChecker;
    private PlaylistManagerReceiver playlistManagerReceiver;
    Audio74982CacheSyncTask cacheSyncTask;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem pendingItem;
    MetadataSource pendingTask;
    volatile String lastBadHtml;
    private boolean playlistExpandable;
    /**
     * When set, bindPlaylistToList may start track 0 on the service once and then clears it;
     * onCreate resets it to false.
     */
    boolean needsPlaylistRefresh;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * List view state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
     * onResume, then dropped.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Records that showProgress ran before the refresh menu item existed, so onCreateOptionsMenu
     * can show the spinner later; also saved across recreation.
     */
    private boolean progressPending;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set only
     * when the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to every list position to get the playlist index, in the context menu and in list
     * clicks alike.
     */
    private int listOffset;
    Playlist playlist;
    AudioCacheStore pendingOperation;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing so that
     * onSaveInstanceState can store it.
     */
    String statusText;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not resolved yet. onCreate fills it from MenuHelper.getThemeId on first use.
     */
    int themeId;
    private StreamType streamType;
    private Toast statusToast;
    boolean bound;
    /**
     * Set as soon as bindService is issued, so onStart does not bind a second time while a
     * connection is pending; onStop unbinds when either this or `bound` is set.
     */
    private boolean connecting;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareActionEnabled;
    boolean timeHidden;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * activity; track-info results are posted through it.
     */
    private final Handler handler;
    /**
     * Screen rotation read from the default display at the end of onCreate; -1 until then.
     */
    private int lastRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    TimeBlinker timeBlinker;
    Runnable progressUpdater;

    /**
     * Every feature flag starts true and the theme id starts at -1; the two service connections
     * and both timer tasks get this activity so their callbacks can reach its fields.
     */
    public Audio74982() {
        super();
        themeId = -1;
        streamType = StreamType.STREAM;
        statusToast = null;
        bound = false;
        connecting = false;
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        shareActionEnabled = true;
        timeHidden = false;
        handler = new Handler();
        lastRotation = -1;
        audioConnection = new Audio74982PlayerServiceConnection(this);
        cacheConnection = new Audio74982CacheServiceConnection(this);
        timeBlinker = new TimeBlinker(new BlinkTask(this));
        progressUpdater = new ProgressUpdateTask(this);
    }

    /**
     * Builds the "listening to" share text for one item: the title, then any non-empty artist,
     * album and year in brackets, then the URI when the item allows sharing it. For example title
     * "T", artist "A", no album and year "Y" gives "T (A, Y)", which is then put into
     * R.string.listening_to. A null item, or one with neither title nor URI, gives "" so that
     * callers can fall back to the app title.
     */
    private String buildListeningText(AudioItem audioItem) {
        String s;
        if(audioItem != null) {
            s = audioItem.getTitle();
            if(s != null && s.length() > 0) {
                String s2 = audioItem.getArtist();
                String s3 = audioItem.getAlbum();
                String s4 = audioItem.getYear();
                boolean b = (s2 != null) && (s2.length() > 0);
                boolean b2 = (s3 != null) && (s3.length() > 0);
                boolean b3 = (s4 != null) && (s4.length() > 0);
                if(b || b2 || b3) {
                    // The bracket lists only the non-empty parts, joined by ", " in the order
                    // artist, album, year, so no empty slot or stray comma can appear.
                    String details = s + " (";
                    if(b) {
                        details = details + s2;
                        if(b2) {
                            details = details + ", " + s3;
                        }

                        if(b3) {
                            details = details + ", " + s4;
                        }
                    }
                    else if(b2) {
                        details = details + s3;
                        if(b3) {
                            details = details + ", " + s4;
                        }
                    }
                    else if(b3) {
                        details = details + s4;
                    }

                    s = details + ")";
                }

                // Reached only with a non-empty title, so the length check always adds the space
                // before the URI.
                if(audioItem.isUriShareable()) {
                    if(s.length() > 0) {
                        s = s + " ";
                    }

                    s = s + audioItem.getUri();
                }
            }
            else {
                // With no title the URI stands in alone, whether or not the item allows sharing
                // it.
                String uri = audioItem.getUri();
                if(uri != null && uri.length() > 0) {
                    s = audioItem.getUri();
                }
                else {
                    s = "";
                }
            }
        }
        else {
            s = "";
        }

        // An empty result stays empty instead of becoming the format with nothing in it, which
        // lets callers test its length.
        return s.length() > 0 ? this.getString(R.string.listening_to, s) : "";
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the item is not a live stream and that the device can take the chosen type.
     * Each failed check shows a long toast and stops; on success the item, the playlist folder and
     * the RingtoneManager type go to SetRingtoneService, whose result broadcasts reach
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(final int index, final int ringtoneType) {
        // "mounted" is the value Environment reports when external storage can be read and
        // written.
        if(!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if(this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem audioItem;
        // An out-of-range index leaves the item null and ends in the "could not get selected item"
        // toast.
        if(this.playlist.isValidIndex(index)) {
            audioItem = this.playlist.getItem(index);
        }
        else {
            audioItem = null;
        }

        if(audioItem != null) {
            if(audioItem.getTrackType().isLiveStream()) {
                Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                return;
            }

            // Notification and alarm sounds are allowed on any device. The ringtone type needs
            // telephony, as checked by isPhone().
            if(this.isPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                final Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.talnenor.quran.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.talnenor.quran.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                intent.putExtra("com.talnenor.quran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                this.startService(intent);
                return;
            }

            // Only TYPE_RINGTONE on a device that isPhone rejects gets here.
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the maximum age
     * in milliseconds. The answer arrives as PLAYLIST_LOADED, after which PlaylistManagerReceiver
     * adopts the playlist, or as PLAYLIST_NOT_LOADED, after which it calls expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.talnenor.quran.Audio74982.PlaylistManager.action.LOAD", null, this, Audio74982_PlaylistManager.class);
        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", "Audio74982_playlist.json");
        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Attaches the current playlist to the list and brings back the saved scroll position. The
     * first call creates the adapter; later calls swap the playlist into the existing adapter.
     */
    void bindPlaylistToList(final ListView listView) {
        if(listView != null) {
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio74982));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if(playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }

            // Activity-private preferences, a different store from the "AudioActivity" file that
            // holds the modes; saveListPosition writes listIndex and listTop here, so a refresh
            // lands back at the row that was on top.
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if(preferences != null) {
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs at most once per set flag: the service starts track 0 when it is stopped, or
            // when it holds a track from another playlist.
            if(this.needsPlaylistRefresh && this.playlist != null && this.audioService != null) {
                boolean b = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if(this.audioService.isStopped() || (this.audioService.hasTrack() && !b)) {
                    this.playTrack(0);
                }

                this.needsPlaylistRefresh = false;
            }
        }
    }

    /**
     * Fills the track-info fields that onPrepareDialog shows for dialog 2; item must not be null.
     * Stream metadata counts only when it is not the StreamMetadata.empty() instance, as compared
     * by identity. With a song title "S" the title becomes the item title, two line separators,
     * then "S", and the stream text has five lines: online status, current and unique listeners,
     * peak, maximum and bitrate.
     */
    void setTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        if(metadata != null && metadata != StreamMetadata.empty()) {
            final String property = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + property + property + metadata.getSongTitle();
            }
            else {
                this.trackInfoTitle = item.getTitle();
            }

            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline)).append(property)
                    .append(this.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(property)
                    .append(this.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(property)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(property)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared here, so those sections of the dialog are
        // hidden after any lookup that goes through this method.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending item and task before posting, so a new lookup can start at once;
     * TrackInfoValidTask then runs on the handler's thread rather than the caller's.
     */
    void postTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        this.pendingTask = null;
        this.pendingItem = null;
        if(this.handler != null) {
            this.handler.post(new TrackInfoValidTask(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE, including unknown ones, shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(final PlaylistMode playlistMode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if(imageView != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode first to the screen's playlist, shuffling it for SHUFFLE, and then to the
     * service's playlist. The service's copy is reshuffled only when it has no screen playlist to
     * match or its order differs from the screen's. The mode is then shown, saved under
     * PLAYLIST_MODE for getPlaylistMode, and announced when a message is given; the options menu
     * passes null, so it shows no toast.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
            if(playlistMode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }

        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if(playlistMode == PlaylistMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(playlistMode);
        // Saved by enum name, so getPlaylistMode can read it back with valueOf.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if(edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showStatusToast(message);
        }
    }

    /**
     * Each RepeatMode has its own icon, and anything else shows repeat-off.
     */
    private void updateRepeatIndicator(final RepeatMode repeatMode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if(imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the playlist when each exists, then shows it, saves it
     * under REPEAT_MODE for getRepeatMode and announces any non-empty message.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if(edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showStatusToast(message);
        }
    }

    /**
     * The pause button shows only when the caller reports playback and the service is playing this
     * activity's playlist. Otherwise the play button shows, even while the service plays another
     * list.
     */
    void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlaylistPlaying();
        // Both buttons are looked up once and cached, so the method also works before onCreate has
        // stored them.
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Forgets the item whose info is being fetched. */
    static void clearPendingItem(final Audio74982 player) {
        player.pendingItem = null;
    }

    /** Forgets the finished or cancelled info lookup. */
    static void clearInfoTask(final Audio74982 player) {
        player.pendingTask = null;
    }

    /** A new track-info dialog opens at the top. */
    static void prepareTrackInfoDialog(final Audio74982 player) {
        player.trackInfoScrollY = 0;
    }

    /** The screen's debug flag, which the connections hand to the service. */
    static boolean isDebug() {
        return true;
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and a file exists at the
     * path the service gives for that URI; the file check runs on the calling thread.
     */
    boolean isCached(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getItemPath(uri)).exists();
    }

    /**
     * A null value never matches, so it returns false.
     */
    boolean isNotLastBadHtml(final String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Moves the playlist cursor to the index first, then, only when the adapter has an item there
     * and the service is connected, hands the playlist to the service with auto-play off and
     * starts the play action with TRACK_INDEX. The list adapter must already be set. Clearing
     * trackTitleView makes refreshPlaybackUi read the now-playing text again. Without a binding,
     * the same play intent is used to bind; otherwise the UI is refreshed at once.
     */
    void playTrack(final int index) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        if(this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.updatePlaylist();
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.talnenor.quran.extra.TRACK_INDEX", index);
            this.startService(intent);
            this.trackTitleView = null;
            if(!this.bound) {
                this.connecting = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.refreshPlaybackUi();
            }
        }
    }

    /**
     * Installs a newly loaded or expanded playlist in the service and carries the playing position
     * over. If the service holds a different object that isSamePlaylist does not match, nothing
     * happens at all. For a matching copy, the service's index is kept while its item is still the
     * service's current item; otherwise the current item is looked up in the new list, first as an
     * object and then by URI, so a track at index 5 of the new list becomes its current index 5.
     * The service's player state is copied in both the matching and the equal cases, and a service
     * with no playlist just receives the new one.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        if(this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                if(!servicePlaylist.equals(this.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                newPlaylist.setPlayerState(this.audioService.getState());
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.updatePlaylist();
        }
    }

    /**
     * One Toast is kept and reused, so each new message replaces the text of the previous one
     * instead of creating another toast; empty or null messages show nothing.
     */
    private void showStatusToast(final String message) {
        if(message != null && message.length() > 0) {
            if(this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        }
    }

    static boolean rebindsMissingSeekBar() {
        return false;
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException, while setAsRingtone and onContextItemSelected pass only these
     * three.
     */
    private String ringtoneTypeName(final int ringtoneType) {
        String string;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                string = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                string = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                string = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return string;
    }

    private void setTotalTime(final String text) {
        if(this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }

        if(this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    static boolean tracksNowPlayingText() {
        return true;
    }

    /**
     * The view is looked up once and cached; stopBlinking acts only once this cache is filled.
     */
    final void setCurrentTime(final String text) {
        if(this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    static boolean refreshesCacheState() {
        return false;
    }

    /**
     * Publishes an empty playlist shell with the fixed id, the saved modes and this class as owner
     * as the manager's current playlist, then asks the manager to fill it from the four resource
     * arrays and save it to the JSON file. The refresh spinner shows until PLAYLIST_EXPANDED, or
     * an ERROR with status ERROR_EXPANDING, makes PlaylistManagerReceiver hide it. If the builder
     * yields nothing, a toast appears and the existing playlist is bound again.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.talnenor.quran.Audio74982.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio74982_PlaylistManager.class);
        final Playlist e = new PlaylistBuilder(this).setId("Audio74982/playlist_501874_503402_74982").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if(e != null) {
            // The shell must be the current playlist before the intent is started, because the
            // manager service works on the current playlist.
            Audio74982_PlaylistManager.setCurrentPlaylist(e);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74982_track_files);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74982_track_titles);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74982_track_descriptions);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74982_track_types);
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", "Audio74982_playlist.json");
            intent.putExtra("com.talnenor.quran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.bindPlaylistToList(this.getListView());
        }
    }

    final void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if(this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Returns the saved mode and falls back to OFF when nothing is saved. An unknown saved name
     * makes valueOf throw IllegalArgumentException. The getString default is never null, so the
     * playlist, service and OFF fallbacks below apply only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if(repeatMode == null) {
            if(this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            }
            else if(this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.talnenor.quran.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            playlistMode = PlaylistMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if(playlistMode == null) {
            if(this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            }
            else if(this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset in pixels, which is negative when the row is
     * scrolled partly off screen: row 7 with 20 px hidden gives listIndex 7 and listTop -20. With
     * a playlist, its player state name and current index are saved too.
     */
    private void saveListPosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View firstChild = this.getListView().getChildAt(0);
        final int top = firstChild == null ? 0 : firstChild.getTop();

        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if(preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if(edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if(this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * True whenever the connected service holds the same playlist as this screen, by
     * isSamePlaylist, whether it is playing, paused or stopped; most controls use it to decide
     * between commanding the service and moving only the local cursor.
     */
    final boolean isPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Making the time view visible again undoes a blink that stopped while the view was hidden;
     * nothing happens until the time view has been looked up.
     */
    void stopBlinking() {
        if(this.timeBlinker != null && this.currentTimeView != null) {
            this.timeBlinker.stopBlinking();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A phone type of PHONE_TYPE_NONE is no phone. A missing TelephonyManager is treated as a phone.
     */
    private boolean isPhone() {
        // "phone" is the TelephonyManager system service name.
        final TelephonyManager systemService = (TelephonyManager)this.getSystemService("phone");
        return systemService == null || systemService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the text/plain share intent. When the service has a track, its now-playing text is
     * used unless it is the no_track placeholder, followed by the current item's URI when that may
     * be shared. Without a track, the playlist's current item goes through buildListeningText. If
     * all of that leaves the text empty, "listening to" the app title is shared.
     */
    private Intent createShareIntent() {
        String a = "";
        if(this.audioService != null && this.audioService.hasTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                a = this.getString(R.string.listening_to, nowPlaying);
            }

            final AudioItem currentItem = this.audioService.getCurrentItem();
            if(currentItem != null && currentItem.isUriShareable()) {
                if(a.length() > 0) {
                    a += " ";
                }

                a += currentItem.getUri();
            }
        }
        else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            a = this.buildListeningText(this.playlist.getCurrentItem());
        }

        final String text = a.length() == 0 ? this.getString(R.string.listening_to, MenuHelper.getAppTitle(this, this.themeId)) : a;

        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * Without the refresh item, such as before the options menu exists, it only records the
     * request in progressPending, and onCreateOptionsMenu calls this again once the item is there.
     */
    private void showProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        }
        else {
            this.progressPending = true;
        }
    }

    /**
     * Puts the seek bar and the elapsed time back to zero, finding the seek bar first when it is
     * not cached.
     */
    void resetProgress() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Clears the pending flag as well, so a later onCreateOptionsMenu does not bring the spinner
     * back.
     */
    final void hideProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressPending = false;
    }

    /**
     * Looks up the seek bar again on every call, because onStop drops the cached one. The bar is
     * enabled only while the service holds this screen's playlist; position and duration of -1
     * show as "0:00". While playing, progressUpdater is posted on the bar 1000 ms later, and a
     * fresh seek listener and the play/pause buttons are set on each call.
     */
    final void refreshPlaybackUi() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null) {
            if(this.audioService != null && this.isPlaylistPlaying()) {
                this.seekBar.setEnabled(true);
                if(this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // trackTitleView is null after playTrack or onStop, and only then is the title
                    // refreshed from the service.
                    if(this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    final int position = this.audioService.getPosition();
                    if(position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    final int duration = this.audioService.getDuration();
                    if(duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        this.setTotalTime("0:00");
                    }

                    if(this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }

                this.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the playlist as the manager's current playlist before the SAVE intent, so the
     * service writes this playlist to the JSON file.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.talnenor.quran.Audio74982.PlaylistManager.action.SAVE", null, this, Audio74982_PlaylistManager.class);
        intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", "Audio74982_playlist.json");
        Audio74982_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    void startBlinking() {
        if(this.timeBlinker != null) {
            this.timeBlinker.startBlinking();
        }
    }

    /**
     * Both icons follow the saved modes, not the playlist or service, so they match what
     * getPlaylistMode and getRepeatMode report.
     */
    void updateModeIndicators() {
        this.updateShuffleIndicator(this.getPlaylistMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the screen's playlist to the service and plays its current index, or 0 without a
     * playlist, with PLAYER_TYPE 0 as in onStart. Pause and stop do nothing without a connected
     * service. Previous and next command the service only while it holds this playlist; otherwise
     * they just move the local cursor and redraw the rows without playing.
     */
    @Override
    public void onClick(final View view) {
        if(view != null) {
            final int id = view.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.updatePlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.talnenor.quran.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    Analytics.logEvent("Audio", "Play", "Audio74982");
                }
            }
            else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if(id == R.id.prev) {
                if(this.isPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if(this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if(baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.next) {
                if(this.isPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if(this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if(baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle, so a tap always switches
                // between the two.
                if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(id == R.id.indicator_repeat_box) {
                // Each tap steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                // the new mode.
                switch (this.getRepeatMode()) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id holds the row position, since onCreateContextMenu adds each item with the
     * position as its id, and listOffset is added to get the playlist index; the group id selects
     * the action. An id of -1 and any group not listed here go to super; every listed group
     * reports the event as handled even when its guard skips the work.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        boolean b;
        if(itemId != -1) {
            final int listOffset = this.listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if(this.ringtoneEnabled) {
                        this.setAsRingtone(listOffset, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if(this.notificationEnabled) {
                        this.setAsRingtone(listOffset, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if(this.alarmEnabled) {
                        this.setAsRingtone(listOffset, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    if(this.shareEnabled) {
                        Intent intent;
                        if(this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(listOffset);
                            if(item != null) {
                                final String trackDescription = this.buildListeningText(item);
                                final String text = trackDescription.length() == 0
                                        ? this.getString(R.string.listening_to, MenuHelper.getAppTitle(this, this.themeId)) : trackDescription;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if(this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(listOffset);
                        if(item != null) {
                            item.getTrackType().isLiveStream();
                            this.pendingItem = item;
                            // Dialog 3 is the progress dialog whose onPrepareDialog starts the
                            // info lookup for pendingItem.
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if(this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(listOffset);
                        // Downloads only downloadable, non-live items; with the cache service
                        // connected it is called directly, otherwise a DOWNLOAD intent starts it
                        // with AUTOPLAY true, which AudioCacheServiceReceiver uses to play the
                        // track once the cache reports it.
                        if(item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.startDownload(item.getUri(), false, true);
                            }
                            else {
                                final Intent intent = new Intent("com.talnenor.quran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.talnenor.quran.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.talnenor.quran.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }

                            Analytics.logEvent("Audio", "Play", "Audio74982");
                        }
                    }
                    break;
                }
                case 12: {
                    if(this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(listOffset);
                        // The same download as group 11, but the intent path sets AUTOPLAY false,
                        // so the track is only cached.
                        if(item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.startDownload(item.getUri(), false, false);
                                break;
                            }

                            final Intent intent = new Intent("com.talnenor.quran.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.talnenor.quran.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.talnenor.quran.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the connected cache service; there is no intent fallback as
                    // in groups 11, 12 and 19.
                    if(this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item = this.playlist.getItem(listOffset);
                        if(item != null) {
                            this.audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                }
                case 14: {
                    this.playTrack(listOffset);
                    Analytics.logEvent("Audio", "Play", "Audio74982");
                    break;
                }
                case 15: {
                    this.playTrack(listOffset);
                    Analytics.logEvent("Audio", "Play", "Audio74982");
                    break;
                }
                case 16: {
                    // Pauses only when the row is the current track of the playlist the service
                    // holds; auto-play is turned off first.
                    if(this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listOffset)) {
                        this.audioService.updatePlaylist();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if(this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listOffset)) {
                        this.audioService.updatePlaylist();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 18: {
                    // On the row now playing, the service seeks to 0 and the stored progress is
                    // reset; on any other row only the stored progress is reset, which needs the
                    // cache service. Rows are redrawn only when something changed.
                    if(this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listOffset)) {
                            this.audioService.updatePlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if(this.audioCacheService != null) {
                                this.audioCacheService.setItemProgress(this.playlist.getItemUri(listOffset), 0);
                            }
                            changed = true;
                        }
                        else if(this.audioCacheService != null) {
                            this.audioCacheService.setItemProgress(this.playlist.getItemUri(listOffset), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }

                        if(changed) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if(baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if(this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(listOffset);
                        if(item != null) {
                            // A connected cache service deletes the cached file directly;
                            // otherwise a DELETE intent starts the service to do it.
                            if(this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(item.getUri());
                                break;
                            }

                            final Intent intent = new Intent("com.talnenor.quran.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.talnenor.quran.extra.FROM_URI", item.getUri());
                            this.startService(intent);
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(menuItem);
            }
            b = true;
        }
        else {
            b = super.onContextItemSelected(menuItem);
        }
        return b;
    }

    /**
     * Sets up the views and listeners first, then restores the saved state, then gets the
     * playlist. When the manager service is idle, an expandable playlist is loaded from JSON and
     * any other playlist is built straight from the resource arrays and bound. When the manager is
     * still loading or expanding, for example after a rotation, onCreate waits for its broadcast
     * and shows the spinner while it expands.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if(viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID lets the inflated controls keep the ids from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            // When inflating gives no view, the stub is hidden, so no empty control space remains.
            final View inflate = viewStub.inflate();
            if(inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if(textView != null) {
                    // A color string that does not parse leaves the layout's text color as it is.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if(prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        final View viewById = this.findViewById(R.id.indicator_shuffle_box);
        if(viewById != null) {
            viewById.setOnClickListener(this);
        }

        final View viewById2 = this.findViewById(R.id.indicator_repeat_box);
        if(viewById2 != null) {
            viewById2.setOnClickListener(this);
        }

        Analytics.initialize(this);
        if(this.themeId == -1) {
            this.themeId = MenuHelper.getThemeId(this);
        }

        final ActionBar supportActionBar = this.getSupportActionBar();
        if(supportActionBar != null) {
            MenuHelper.applyActionBarStyle(supportActionBar, Audio74982.homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
        }

        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if(this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio74982_background_image);
        }
        final View viewById3 = this.findViewById(R.id.background_frosting);
        if(viewById3 != null) {
            viewById3.setBackgroundColor(2134061875);
        }

        boolean showTrackInfo;
        if(bundle != null) {
            final boolean wasShowingTrackInfo = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = bundle.getString("LastBad7Html");
            final String message = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // A lookup still in progress counts as showing track info, which makes the playlist
            // load below use a maximum age of 0.
            showTrackInfo = this.pendingItem != null ? true : wasShowingTrackInfo;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // Brings back the title text the previous instance was showing.
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            showTrackInfo = false;
        }

        this.needsPlaylistRefresh = false;
        if(!Audio74982_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio74982_track_types, R.array.Audio74982_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is 24 hours; the age is 0 whenever track info was showing or being
                // fetched.
                this.loadPlaylist(!this.showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
            }
            else {
                this.playlist = new PlaylistBuilder(this).setId("Audio74982/playlist_501874_503402_74982").setTracks(this, R.array.Audio74982_track_files, R.array.Audio74982_track_titles, R.array.Audio74982_track_descriptions, R.array.Audio74982_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.bindPlaylistToList(listView);
            }
        }
        else {
            if(bundle == null) {
                // On a recreation the bundle has already restored both flags, so they are computed
                // only on a fresh start.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio74982_track_types, R.array.Audio74982_track_files);
            }

            if(Audio74982_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }

        // The hardware volume keys adjust playback.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ActivityHelper.initialize(this);
        // "window" is the WindowManager system service name.
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if(defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. Items use the group ids that
     * onContextItemSelected switches on, and the row position without the offset as the item id.
     * The ringtone entry appears only on phones, and the track-info entry and the item title as
     * header only when the item exists.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(menu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int n = adapterContextMenuInfo.position + this.listOffset;
        if(this.playlist != null && this.playlist.isValidIndex(n)) {
            final AudioItem item = this.playlist.getItem(n);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.ringtoneEnabled && this.isPhone()) {
                menu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.notificationEnabled) {
                menu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.alarmEnabled) {
                menu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.shareEnabled) {
                menu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs: each id is created once here and then refreshed in onPrepareDialog every
     * time showDialog is called. Id 0 is the about box, id 2 the track info, whose view is kept
     * for onPrepareDialog and onSaveInstanceState, and id 3 the cancellable "getting track info"
     * progress.
     */
    @Override
    protected Dialog onCreateDialog(final int n) {
        switch (n) {
            case 0: {
                return DialogHelper.createAboutDialog(this);
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Audio74982TrackInfoOkListener(this)).setOnCancelListener(new Audio74982TrackInfoCancelListener(this)).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio74982ProgressCancelListener(this));
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(n);
            }
        }
    }

    /**
     * The share provider gets an intent built at menu-creation time from the current playback
     * state. The refresh item is kept only when needRefreshAction is set, and a spinner requested
     * earlier is shown on it at once; otherwise it is removed and refreshMenuItem is cleared so
     * showProgress only records the request.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if(this.shareActionEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if(shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        MenuHelper.addCommonItems(supportMenuInflater, menu);
        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.progressPending) {
                this.showProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The hook and super run first; then a running info lookup is cancelled with interruption,
        // the service reference is dropped and the background image is released from its view.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if(this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
        // The offset turns the list position into a playlist index; negative indexes are ignored.
        final int n3 = this.listOffset + n;
        if(n3 >= 0) {
            this.playTrack(n3);
            Analytics.logEvent("Audio", "Play", "Audio74982");
        }

        super.onListItemClick(listView, view, n, n2);
    }

    /**
     * Shuffle choices report the event as unhandled, so MenuHelper.onCommonItemSelected and super
     * still see it; repeat choices change the mode only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // Saving the list position first lets the rebinding after expansion return to the
                // same row.
                this.saveListPosition();
                this.expandPlaylist();
                Analytics.logEvent("Audio", "Refresh", "Audio74982");
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                if(this.playlist != null) {
                    final AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        return handled || MenuHelper.onCommonItemSelected(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The position is saved on every pause, so bindPlaylistToList can restore it even after
        // the process is gone.
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * For dialog 2, shown only while showingTrackInfo is set, each section's heading, rule and
     * text appear together when its text is non-empty and are hidden together otherwise. For
     * dialog 3, a lookup starts each time the dialog is shown. Live streams use AsyncInfoLoader
     * unless the URI equals lastBadHtml, in which case empty metadata is posted at once. Other
     * items read an asset file through MetadataTask or a URL through UrlInfoTask.
     */
    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        super.onPrepareDialog(n, dialog);
        if(n == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(textView != null) {
                    // A missing or empty title shows the track_has_no_title text instead of a
                    // blank line.
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }

                    if(viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }

                    if(textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }

                    if(viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }

                    if(textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }

                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }

                    if(viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }

                    if(textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }

                    if(viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }

                    if(textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }

                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }

                    if(viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }

                    if(textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }

                    if(viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }

                    if(textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }

                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }

                    if(viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }

                    if(textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }

                    if(viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }

                    if(textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }

                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }

                    if(viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }

                    if(textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // Posted so the saved scroll position is applied after the dialog has
                            // laid out its text.
                            scrollView.post(new Audio74982ScrollToPositionTask(this, scrollView));
                        }
                    }
                }
                else {
                    if(viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }

                    if(viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }

                    if(textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if(n == 3) {
            final AudioItem pendingItem = this.pendingItem;
            if(pendingItem != null) {
                if(pendingItem.getTrackType().isLiveStream()) {
                    if(this.isNotLastBadHtml(pendingItem.getUri())) {
                        this.pendingItem = pendingItem;
                        final Audio74982StreamInfoListener listener = new Audio74982StreamInfoListener(this, pendingItem);
                        final AsyncInfoLoader pendingTask = new AsyncInfoLoader(listener);
                        this.pendingTask = pendingTask;
                        pendingTask.execute(new String[] { pendingItem.getUri() });
                    }
                    else {
                        // A URI that failed before is not fetched again; the dialog falls back to
                        // the item's own information.
                        this.postTrackInfo(pendingItem, StreamMetadata.empty());
                    }
                }
                else {
                    this.pendingItem = pendingItem;
                    final Audio74982TrackInfoCallback streamCallback = new Audio74982TrackInfoCallback(this, pendingItem);
                    if(pendingItem.isAsset()) {
                        final MetadataTask pendingTask2 = new MetadataTask(streamCallback);
                        this.pendingTask = pendingTask2;
                        try {
                            final String uri = pendingItem.getUri();
                            // A playlist still loading after a recreation gives no folder; the open then fails to the plain info.
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null or empty
                            // folder opens "a.mp3" as is.
                            final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            pendingTask2.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            this.pendingTask = null;
                            this.pendingItem = null;
                            if(this.handler != null) {
                                this.handler.post(new Audio74982TrackInfoErrorTask(this, pendingItem));
                            }
                        }
                    }
                    else {
                        final UrlInfoTask pendingTask3 = new UrlInfoTask(streamCallback);
                        this.pendingTask = pendingTask3;
                        pendingTask3.execute(new String[] { pendingItem.getUri() });
                    }
                }
            }
            else {
                // With no item to look up, only a failure toast and an analytics event result.
                if(this.handler != null) {
                    this.handler.post(new Audio74982TrackInfoFailedToast(this));
                }

                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if(n == 0) {
            DialogHelper.prepareAboutDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Checks the radio entry that matches the saved mode; any repeat mode not listed marks
        // "off".
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if(item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if(subMenu != null) {
                final MenuItem item2 = subMenu.findItem((this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if(item2 != null) {
                    item2.setChecked(true);
                }
            }
        }

        final MenuItem item3 = menu.findItem(R.id.repeat_mode);
        if(item3 != null) {
            final SubMenu subMenu2 = item3.getSubMenu();
            if(subMenu2 != null) {
                int n;
                switch (this.getRepeatMode()) {
                    case OFF: {
                        n = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        n = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        n = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        n = R.id.repeat_mode_off;
                        break;
                    }
                }

                final MenuItem item4 = subMenu2.findItem(n);
                if(item4 != null) {
                    item4.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react: EXPANDED status expands again, SAVED reloads with a
        // 24-hour age, and any other status leaves the playlist as it is.
        if(this.playlistExpandable) {
            ActivityHooks.onRestart();
            final PlaylistStatus playlistStatus = Audio74982_PlaylistManager.readStatus(this);
            if(playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if(playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Kept until onResume, where it is applied to the list once.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Uses the same keys that onCreate reads back, including "LastBad7Html" as written. The
     * dialog's scroll offset is read live and stored only while track info is showing; otherwise
     * onCreate falls back to 0. A pending item is stored only when present, and its presence makes
     * onCreate treat track info as showing.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if(this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if(viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio service unless a binding exists or is pending, binds the cache service,
        // and registers the four receivers, each only when not already registered, matching the
        // unregistering in onStop. The service may not be connected yet when refreshPlaybackUi
        // runs at the end, which leaves the seek bar disabled.
        super.onStart();
        ActivityHooks.onStart(this);
        this.getSupportActionBar();
        this.streamType = PodcastPreferences.getStreamType(this);
        if(!this.bound && !this.connecting) {
            this.connecting = true;
            final Intent intent = new Intent("com.talnenor.quran.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if(!this.cacheServiceBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if(this.audioCacheServiceReceiver == null) {
            this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            // The receiver has no constructor argument, so its activity is set through the field.
            this.audioCacheServiceReceiver.audio = this;
            this.registerReceiver(this.audioCacheServiceReceiver, AudioCacheService.screenFilter());
        }

        if(this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.talnenor.quran.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.talnenor.quran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.talnenor.quran.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.talnenor.quran.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.talnenor.quran.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }

        if(this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.talnenor.quran.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.talnenor.quran.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver(this);
            if(this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }

        if(this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.talnenor.quran.Audio74982.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if(this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }

        this.refreshPlaybackUi();
        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on every stop unless the manager is already saving or
        // expanding.
        if(this.playlistExpandable && !Audio74982_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if(this.bound || this.connecting) {
            this.unbindService(this.audioConnection);
            this.bound = false;
            this.connecting = false;
        }

        if(this.cacheServiceBound) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }
        if(this.audioCacheServiceReceiver != null) {
            this.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Dropping the cached views makes the next onStart look them up again and refresh the
        // title from the service.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideProgress();
        ActivityHooks.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }

    static {
        Audio74982.firstStart = true;
        Audio74982.homeAsUpChecker = new HomeAsUpChecker();
    }
}

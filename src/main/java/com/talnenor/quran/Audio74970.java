/*
 * Runs the playlist screen for one fixed set of tracks: it builds or loads the playlist, lists it,
 * and drives a separate playback service and an audio cache service through bindings and
 * start-service intents. The playlist comes from resource arrays or from the playlist manager
 * service into the playlist field, then goes to the playback service through setPlaylist and
 * updatePlaylist. Service state comes back through broadcast receivers that call this class's
 * package methods. Bindings and receivers are made in onStart and released in onStop, so the
 * service fields can be null at any point. Repeat and shuffle modes live in shared preferences and
 * are copied onto both playlists.
 */
package com.talnenor.quran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Audio74970 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * File name handed to the playlist manager for each load, save and expand.
	 */
	private static final String PLAYLIST_FILENAME = "Audio74970_playlist.json";
	/**
	 * Joined as BASE_CACHE_DIRECTORY/CACHE_DIR to form the playlist id, both when building from
	 * resources and when expanding.
	 */
	private static final String BASE_CACHE_DIRECTORY = "Audio74970";
	private static final String CACHE_DIR = "playlist_501874_503402_74970";
	/**
	 * Preference file shared by the mode getters and setters; separate from getPreferences, which
	 * holds the list scroll and the player state.
	 */
	private static final String PREF_KEY_AUDIO = "com.talnenor.quran.AudioActivity";
	private static final String PREFKEY_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFKEY_PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * Dialog ids for showDialog; opening DIALOG_TRACK_INFO_PROGRESS_ID starts the info lookup in
	 * onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS_ID = 3;

	// Context menu groups
	private static final int GROUP_RINGTONE = 1;
	/**
	 * Context-menu group ids. Each item's id is its adapter position, and onContextItemSelected
	 * adds listOffset to that position to get the track index.
	 */
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD_AND_PLAY_TRACK = 11;
	private static final int GROUP_DOWNLOAD_AUDIO_TO_SD_CARD = 12;
	private static final int GROUP_CANCEL_AUDIO_DOWNLOAD = 13;
	private static final int GROUP_PLAY_TRACK = 14;
	private static final int GROUP_PLAY_SELECTED_TRACK = 15;
	private static final int GROUP_PLAY_PAUSE_TRACK = 16;
	private static final int GROUP_PLAY_STOP_TRACK = 17;
	private static final int GROUP_REPLAY_TRACK = 18;
	private static final int GROUP_DELETE_AUDIO_FROM_SD_CARD = 19;

	/**
	 * One day in milliseconds, used as the maximum age of a saved playlist when loading; onCreate
	 * passes 0 instead when track info was open.
	 */
	private static final long ONE_DAY_MILLISECS = 86400000L;

	private static final String BACKGROUND_COLOR = "#bebebe";

	private static boolean debugFlag = true;

	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	/**
	 * Reused, so a new message replaces the text of the toast already shown instead of stacking
	 * another toast.
	 */
	private Toast toast = null;
	private View trackInfoView;

	/**
	 * Null until the playback service is bound and again after onDestroy; callers check it first
	 * or go through isPlayingPlaylist.
	 */
	AudioService audioService;
	private ServiceConnection audioConnection = new Audio74970PlaybackServiceConnection(this);
	private Audio74970$AudioServiceReceiver audioReceiver;

	private Audio74970$SetRingtoneReceiver ringtoneReceiver;
	private Audio74970$PlaylistManagerReceiver playlistReceiver;

	/**
	 * serviceBound marks a live binding and bindPending a bind that was requested but has not
	 * connected; onStart checks both so it does not bind twice, and onStop unbinds in either case.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * True while the cache service binding is held; onStop unbinds only when it is set.
	 */
	boolean cacheServiceBound;

	/**
	 * Null unless the cache service is bound; download, delete and progress actions fall back to
	 * intents or are skipped when it is null.
	 */
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new Audio74970CacheServiceConnection(this);
	/**
	 * refreshPending means the spinner was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu shows it then. needsRefresh keeps the refresh item in the menu.
	 * playlistExpandable means the playlist manager builds the track list rather than the list
	 * being built here.
	 */
	private boolean refreshPending;
	private boolean needsRefresh;
	private boolean playlistExpandable;

	/**
	 * View caches found lazily with findViewById. trackTitleView and seekBar are nulled in onStop,
	 * and trackTitleView also in playTrack, so that they are looked up again.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	private TextView trackTitleView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private boolean retainingConfig;

	boolean timeHidden = false;

	/**
	 * Cache-state sync task. Each starter cancels the previous task first, and onStop cancels the
	 * current one.
	 */
	CacheSyncTask backgroundTask;

	private Audio74970$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private ImageView backgroundView;
	/**
	 * Posts the track-info dialog work and error toasts back to the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	private MenuItem refreshItem;

	/**
	 * Switches for the context-menu items and the share menu item; each starts true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private StreamType streamType = StreamType.STREAM;

	Playlist playlist;

	private static final String PLAYLIST_STATUS_KEY = "playerState";
	private static final String TRACK_INDEX_KEY = "currentTrack";
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";

	/**
	 * Stays -1 until onCreate fetches the theme id; used for the app title in share text.
	 */
	int themeId = -1;

	/**
	 * Blinks the current time while playback is paused.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(new Audio74970BlinkRunnable(this));

	/**
	 * Added to list positions to turn them into track indexes.
	 */
	private int listOffset;
	private int displayRotation = -1;
	/**
	 * Posted by updateSeekBar one second after the bar is set for a playing track.
	 */
	Runnable seekUpdater = new Audio74970ProgressUpdateRunnable(this);

	AudioCacheStore playlistLoader;

	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * When set, the next refreshListAdapter that finds both a playlist and a bound service may
	 * start track 0, and then clears the flag; onCreate clears it as well.
	 */
	boolean pendingRestore;

	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String START_PROGRESS_WHEN_ACTIONBAR_READY_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";

	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";

	/**
	 * Text for the track-info dialog, filled by fillTrackInfo and carried across recreation in the
	 * saved-state bundle.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	int scrollY;
	/**
	 * Compared with a stream URI by differsFromLastHtml; when they match, the stream lookup is
	 * skipped and empty metadata is shown.
	 */
	volatile String lastBadHtml;

	/**
	 * The track whose info is being fetched. It is saved in the bundle, so a recreated screen
	 * knows that a lookup was under way.
	 */
	AudioItem pendingItem;

	/**
	 * The running info lookup; onDestroy cancels it.
	 */
	MetadataSource currentTask;
	boolean showingTrackInfo;
	/**
	 * Last text given to setTrackTitle. The receivers compare it with no_track, and it is restored
	 * on recreation.
	 */
	String statusText;

	/**
	 * Reads the stored shuffle mode, defaulting to SEQUENTIAL when nothing is stored. valueOf
	 * throws on an unknown stored name rather than returning null, so the fallback chain below is
	 * reached only when the preferences object is null.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;

		SharedPreferences prefs = getSharedPreferences(PREF_KEY_AUDIO, MODE_PRIVATE);
		if (prefs != null)
		{
			mode = PlaylistMode.valueOf(prefs.getString(PREFKEY_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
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

	/**
	 * Same lookup for the repeat mode, defaulting to OFF; a stored value takes precedence over the
	 * playlist's mode and the service's mode.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences(PREF_KEY_AUDIO, MODE_PRIVATE);
		if (prefs != null)
		{
			mode = RepeatMode.valueOf(prefs.getString(PREFKEY_REPEAT_MODE, RepeatMode.OFF.name()));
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

	/**
	 * Stores the first visible row and its pixel offset, plus the playlist's player state and
	 * current index, in the activity's own preferences; refreshListAdapter reads the row and
	 * offset back. Example: row 5 scrolled 12 pixels above the top stores 5 and -12.
	 */
	private void savePlaylistState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// An empty list has no child view, so the offset is 0.
		int listTop = (view == null) ? 0 : view.getTop();

		SharedPreferences savedValues = getPreferences(MODE_PRIVATE);

		if (savedValues != null)
		{
			SharedPreferences.Editor editor = savedValues.edit();
			if (editor != null)
			{
				editor.putInt(LIST_INDEX_KEY, listIndex);
				editor.putInt(LIST_TOP_KEY, listTop);

				if (playlist != null)
				{
					editor.putString(PLAYLIST_STATUS_KEY, playlist.getPlayerState().name());
					editor.putInt(TRACK_INDEX_KEY, playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist is loaded and isSamePlaylist says the
	 * service holds it. The receivers and the prev/next buttons use it to decide whether the
	 * service or the local list is acted on.
	 */
	final boolean isPlayingPlaylist()
	{
		return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Returns true when there is no TelephonyManager or when the device reports a phone type other
	 * than PHONE_TYPE_NONE; when it is false, the ringtone item is not offered and setRingtone
	 * refuses TYPE_RINGTONE.
	 */
	private boolean isNonGsmPhone()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Builds the text/plain share text from the first source that has something: the service's
	 * now-playing text plus its shareable URI, otherwise the playlist's current item through
	 * buildTrackLabel, otherwise listening_to with the app title.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if ((audioService != null) && audioService.hasTrack())
		{
			String title = audioService.getNowPlayingText();
			// no_track is not a real title, so it is never wrapped in listening_to.
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, title);
			}

			// A shareable URI follows the title after one space; with no title, the URI alone
			// becomes the text.
			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && currentItem.isUriShareable())
			{
				if (text.length() > 0)
				{
					text += " ";
				}

				text += currentItem.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			text = buildTrackLabel(playlist.getCurrentItem());
		}

		if (text.length() == 0)
		{
			String activityTitle = MenuHelper.getAppTitle(this, themeId);
			text = getString(R.string.listening_to, activityTitle);
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * Builds "Title (Artist, Album, Year)" from only the parts present. Example: title "T", no
	 * artist, album "B", year "Y" gives "T (B, Y)". Without a title the URL is used instead. A
	 * non-empty result is wrapped in listening_to.
	 */
	private String buildTrackLabel(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			text = item.getTitle();

			if ((text != null) && (text.length() > 0))
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				if (hasArtist || hasAlbum || hasYear)
				{
					text += " (";

					if (hasArtist)
					{
						text += artist;
						if (hasAlbum)
						{
							text += ", " + album;
						}

						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						text += album;
						if (hasYear)
						{
							text += ", " + year;
						}
					}
					else if (hasYear)
					{
						text += year;
					}

					text += ")";
				}

				// Only the titled branch appends the URI, and only when the item marks it
				// shareable.
				if (item.isUriShareable())
				{
					if (text.length() > 0)
					{
						text += " ";
					}

					text += item.getUri();
				}
			}
			else
			{
				// An untitled item uses its URI alone, whether or not it is shareable.
				String url = item.getUri();
				if ((url != null) && (url.length() > 0))
				{
					text = item.getUri();
				}
				else
				{
					text = "";
				}
			}
		}

		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text)
	{
		if ((text != null) && (text.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and the service playlist, then updates the icon and
	 * the stored preference. The service playlist keeps its order when hasSameOrder reports
	 * that it already matches the local one.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String announcement)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(newMode);

			// Each switch to shuffle reshuffles the local list.
			if (newMode == PlaylistMode.SHUFFLE)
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
			servicePlaylist.setPlaylistMode(newMode);

			if (newMode == PlaylistMode.SHUFFLE)
			{
				// The service list is reshuffled unless hasSameOrder reports that it already has
				// the local list's order.
				boolean initializeShuffle = true;
				if (playlist != null)
				{
					if (servicePlaylist.hasSameOrder(playlist))
					{
						initializeShuffle = false;
					}
				}

				if (initializeShuffle)
				{
					servicePlaylist.shuffle();
				}
			}
		}

		// The icon and preference are set even with no playlist or service, so a playlist built
		// later picks up the choice through getPlaylistMode.
		updateShuffleIcon(newMode);

		SharedPreferences prefs = getSharedPreferences(PREF_KEY_AUDIO, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(PREFKEY_PLAYLIST_MODE, newMode.name());
				prefsEditor.commit();
			}
		}

		if ((announcement != null) && (announcement.length() > 0))
		{
			showToast(announcement);
		}
	}

	/**
	 * Sends the new repeat mode to the service and the local playlist, updates the icon and the
	 * stored preference, then shows the optional announcement as a toast.
	 */
	private void setRepeatMode(RepeatMode newMode, String announcement)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(newMode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(newMode);
		}

		updateRepeatIcon(newMode);

		SharedPreferences prefs = getSharedPreferences(PREF_KEY_AUDIO, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(PREFKEY_REPEAT_MODE, newMode.name());
				prefsEditor.commit();
			}
		}

		if ((announcement != null) && (announcement.length() > 0))
		{
			showToast(announcement);
		}
	}

	/**
	 * Makes the index current, hands the whole playlist to the service and starts its play action
	 * with TRACK_INDEX. Nothing is played without a bound service. The item is fetched from the
	 * list adapter at the same index, so the adapter has to return an AudioItem there; list
	 * clicks, context items and the cache receiver call this.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		AudioItem playableItem = (AudioItem) getListAdapter().getItem(index);
		if (playableItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio74970.this, audioService.getClass());
				intent.putExtra("com.talnenor.quran.extra.TRACK_INDEX", index);
				startService(intent);

				// With the cached title view dropped, updateSeekBar sets the title from the
				// service's now-playing text again.
				trackTitleView = null;
				// When not yet bound, the play intent is also used to bind and the seek bar is
				// left for later; when bound, the bar is refreshed now.
				if (!serviceBound)
				{
					bindPending = true;
					Audio74970.this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index gives an
	 * item, the item is not a live stream and, for TYPE_RINGTONE, isNonGsmPhone holds; each failed
	 * check shows its own toast. When all pass it starts SetRingtoneService with the item, the
	 * playlist folder and the type.
	 */
	private void setRingtone(int position, int type)
	{
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}

				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(Audio74970.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!isNonGsmPhone() && (type == RingtoneManager.TYPE_RINGTONE))
						{
							Toast.makeText(Audio74970.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(Audio74970.this, SetRingtoneService.class);
							intent.putExtra("com.talnenor.quran.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.talnenor.quran.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.talnenor.quran.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(Audio74970.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Audio74970.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(Audio74970.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		String name = null;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * The text is recorded in statusText even when the view is missing, so it survives recreation
	 * through onSaveInstanceState.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	private void setTotalTimeText(String text)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) this.findViewById(R.id.time_total);
		}

		if (totalTimeView != null)
		{
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	/**
	 * The manager reads the playlist from its static slot, so the slot is filled before the SAVE
	 * intent starts.
	 */
	final void savePlaylistToFile()
	{
		Intent intent = new Intent("com.talnenor.quran.Audio74970.PlaylistManager.action.SAVE", null, Audio74970.this, Audio74970_PlaylistManager.class);
		intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio74970_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts a LOAD of the playlist file with maxAgeMillis as MAX_AGE_MILLISECS; the result comes
	 * back to the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long maxAgeMillis)
	{
		Intent intent = new Intent("com.talnenor.quran.Audio74970.PlaylistManager.action.LOAD", null, Audio74970.this, Audio74970_PlaylistManager.class);
		intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.talnenor.quran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Before the options menu exists there is no refresh item, so the request is kept in
	 * refreshPending and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else
		{
			refreshPending = true;
		}
	}

	/**
	 * Clears the spinner and any request still waiting for the menu.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/** The screen's debug flag, which the connections hand to the service. */
	static boolean isDebug()
	{
		return debugFlag;
	}

	/** Forgets the item whose info is being fetched. */
	static void clearPendingItem(Audio74970 a)
	{
		a.pendingItem = null;
	}

	/** Forgets the finished or cancelled info lookup. */
	static void clearInfoTask(Audio74970 a)
	{
		a.currentTask = null;
	}

	/** A new track-info dialog opens at the top. */
	static void prepareTrackInfoDialog(Audio74970 a)
	{
		a.scrollY = 0;
	}

	/**
	 * True for a non-null value that differs from lastBadHtml; null gives false, so
	 * onPrepareDialog then shows empty metadata instead of fetching.
	 */
	boolean differsFromLastHtml(String html)
	{
		return ((html != null) && !html.equals(this.lastBadHtml));
	}

	/**
	 * Builds a playlist with this screen's id, automatic expansion and the stored modes, places it
	 * in the manager's slot, and starts EXPAND with the four track resource arrays and
	 * SAVE_AFTER_EXPANDING. The playlist receiver takes PLAYLIST_EXPANDED or ERROR, and either one
	 * hides the spinner shown here.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.talnenor.quran.Audio74970.PlaylistManager.action.EXPAND", null, Audio74970.this.getApplicationContext(), Audio74970_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this).setId(BASE_CACHE_DIRECTORY + "/" + CACHE_DIR).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
				.build();
		if (newPlaylist != null)
		{
			Audio74970_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74970_track_files);
			intent.putExtra("com.talnenor.quran.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74970_track_titles);
			intent.putExtra("com.talnenor.quran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74970_track_descriptions);
			intent.putExtra("com.talnenor.quran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74970_track_types);
			intent.putExtra("com.talnenor.quran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.talnenor.quran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		}
		else
		{
			// When the build fails, no request is sent; the list is redrawn from the current
			// playlist instead.
			Toast.makeText(Audio74970.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon(PlaylistMode mode)
	{
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (mode)
			{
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
	 * Modes outside the three known ones show the off icon.
	 */
	private void updateRepeatIcon(RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (mode)
			{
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
	 * Creates the adapter on first use and later swaps the playlist into the existing one, then
	 * restores the scroll saved by savePlaylistState, which defaults to row 0 and offset 0. A null
	 * list view does nothing.
	 */
	void refreshListAdapter(ListView list)
	{
		if (list != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74970));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences savedValues = getPreferences(MODE_PRIVATE);
			if (savedValues != null)
			{
				int listIndex = savedValues.getInt(LIST_INDEX_KEY, 0);
				int listTop = savedValues.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// A pending restore is checked once, when both a playlist and a bound service exist;
			// the flag is cleared whatever the result.
			if (pendingRestore && (playlist != null) && (audioService != null))
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean sameAsService = playlist.isSamePlaylist(servicePlaylist);
				if (audioService.isStopped() || (audioService.isStopped() && !sameAsService))
				{
					playTrack(0);
				}

				pendingRestore = false;
			}
		}
	}

	// Refreshes both mode indicators from the stored preferences
	void updateModeIcons()
	{
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Pause shows only when the caller reports playing and this screen's playlist is the one
	 * playing; otherwise play shows. Whichever buttons are found, one is made visible and the
	 * other gone.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause = playing && isPlayingPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks the bar up again each time. When the service is playing this playlist and has a track,
	 * it sets the max to the duration, the progress and both clocks, and a position or duration of
	 * -1 shows as 0:00. A playing track also gets seekUpdater posted one second later. Without a
	 * track the bar goes to 0; when the service is not on this playlist, the bar is disabled.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if ((audioService != null) && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					// setMax receives the raw duration; -1 is replaced only in the total-time
					// text.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A fresh seek listener is attached on each update, along with the play/pause
				// buttons for the current state.
				seekBar.setOnSeekBarChangeListener(new Audio74970ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Acts only once the current-time view has been found, and makes it visible again in case the
	 * blink left it hidden.
	 */
	void stopTimeBlinking()
	{
		if ((timeBlinker != null) && (currentTimeView != null))
		{
			timeBlinker.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking()
	{
		if (timeBlinker != null)
		{
			timeBlinker.startBlinking();
		}
	}

	/**
	 * True when the cache service is bound and a file exists at the path it gives for the URI; an
	 * unbound service or an empty URI reads as not cached.
	 */
	boolean isCached(String uri)
	{
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getItemPath(uri)).exists();
	}

	// Hands the new playlist to the service, carrying over the service's current track if the playlists match
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// When the service holds a different playlist object, the current index is carried
				// over; a service list that isSamePlaylist does not match belongs elsewhere, so
				// the method returns without touching the service.
				if (!servicePlaylist.equals(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					// The service's own index is kept only if its item is the one actually
					// playing; otherwise the playing item is looked up in the new list by item,
					// then by URI. Example: the playing item sat at 3 in the old list and is at 5
					// in the new one, so 5 becomes current.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if ((trackIndex == -1)
							|| !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1)
							{
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}

					// A miss leaves the new list's current index unchanged.
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// The service's player state is copied whenever the service has a playlist, even
				// when it is the same object.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Fills the info fields. With non-empty stream metadata, the title gains the stream's song
	 * title after a blank line, and the shoutcast text lists status, listeners, peak, maximum and
	 * bitrate, one per line. Otherwise only the item title remains and the shoutcast text is
	 * blank. Artist, album and year are blanked in both cases; the description comes from the
	 * item.
	 */
	void fillTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				infoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				infoTitle = item.getTitle();
			}

			infoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		else
		{
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}

		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}

	// -- Public methods

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the transport and mode buttons. Play hands the playlist to the service and plays its
	 * current index, or 0 with no playlist. Pause and stop only send the service action. Prev and
	 * next go to the service when it is playing this playlist; otherwise they move the local
	 * current index and redraw the rows.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();

			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio74970.this,
							audioService.getClass());
					intent.putExtra("com.talnenor.quran.extra.TRACK_INDEX", (playlist != null) ? playlist
							.getCurrentIndex() : 0);
					intent.putExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.logEvent("Audio", "Play", "Audio74970");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio74970.this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, Audio74970.this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audio74970.this,
							audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(Audio74970.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, Audio74970.this,
							audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.advance(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(Audio74970.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
				PlaylistMode currentMode = getPlaylistMode();
				if (currentMode == PlaylistMode.SEQUENTIAL)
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
				RepeatMode mode = getRepeatMode();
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

	/**
	 * The item id carries the adapter position, so the track index is listOffset plus that
	 * position; an id of -1 or an unknown group goes to the superclass. Each known group acts on
	 * that track and reports the item as handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int adapterPosition = item.getItemId();
		boolean handled;

		if (adapterPosition != -1)
		{
			int trackIndex = listOffset + adapterPosition;
			handled = true;

			switch (item.getGroupId())
			{
				case GROUP_RINGTONE:
					if (ringtoneEnabled)
					{
						setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case GROUP_NOTIFICATION_SOUND:
					if (notificationEnabled)
					{
						setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case GROUP_ALARM_SOUND:
					if (alarmEnabled)
					{
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;

				case GROUP_SHARE:
					if (shareEnabled)
					{
						Intent intent = null;

						if (playlist != null)
						{
							AudioItem sharedItem = playlist.getItem(trackIndex);
							if (sharedItem != null)
							{
								String text = buildTrackLabel(sharedItem);
								if (text.length() == 0)
								{
									String activityTitle = MenuHelper.getAppTitle(Audio74970.this, themeId);
									text = getString(R.string.listening_to, activityTitle);
								}

								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast.makeText(Audio74970.this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(Audio74970.this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}

						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;

				case GROUP_PLAY_TRACK:
					playTrack(trackIndex);

					Analytics.logEvent("Audio", "Play", "Audio74970");
					break;

				case GROUP_PLAY_SELECTED_TRACK:
					playTrack(trackIndex);

					Analytics.logEvent("Audio", "Play", "Audio74970");
					break;

				// With the cache service bound, the download starts directly. Otherwise a DOWNLOAD
				// intent with AUTOPLAY true starts the service, and the cache receiver plays the
				// track when the result comes back with that flag. Live streams and items that are
				// not downloadable are skipped.
				case GROUP_DOWNLOAD_AND_PLAY_TRACK:
					if (playlist != null)
					{
						final AudioItem downloadItem = playlist.getItem(trackIndex);
						if ((downloadItem != null) && downloadItem.isDownloadable()
								&& !downloadItem.getTrackType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService
										.startDownload(downloadItem.getUri(), false, true);
							}
							else
							{
								Intent i = new Intent("com.talnenor.quran.AudioCache.action.DOWNLOAD", null,
										Audio74970.this.getApplicationContext(),
										com.talnenor.quran.AudioCacheService.class);
								i.putExtra("com.talnenor.quran.extra.FROM_URI", downloadItem.getUri());
								i.putExtra("com.talnenor.quran.extra.AUTOPLAY", true);
								startService(i);
							}

							Analytics.logEvent("Audio", "Play", "Audio74970");
						}
					}
					break;

				// Same route with AUTOPLAY false, so the file is only stored.
				case GROUP_DOWNLOAD_AUDIO_TO_SD_CARD:
					if (playlist != null)
					{
						final AudioItem downloadItem = playlist.getItem(trackIndex);
						if ((downloadItem != null) && downloadItem.isDownloadable()
								&& !downloadItem.getTrackType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService
										.startDownload(downloadItem.getUri(), false, false);
							}
							else
							{
								Intent i = new Intent("com.talnenor.quran.AudioCache.action.DOWNLOAD", null,
										Audio74970.this.getApplicationContext(),
										com.talnenor.quran.AudioCacheService.class);
								i.putExtra("com.talnenor.quran.extra.FROM_URI", downloadItem.getUri());
								i.putExtra("com.talnenor.quran.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}
					break;

				// Deletes the cached file directly, or through a DELETE intent when the cache
				// service is not bound.
				case GROUP_DELETE_AUDIO_FROM_SD_CARD:
					if (playlist != null)
					{
						final AudioItem downloadItem = playlist.getItem(trackIndex);
						if (downloadItem != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteItem(downloadItem.getUri());
							}
							else
							{
								Intent i = new Intent("com.talnenor.quran.AudioCache.action.DELETE", null,
										Audio74970.this.getApplicationContext(),
										com.talnenor.quran.AudioCacheService.class);
								i.putExtra("com.talnenor.quran.extra.FROM_URI", downloadItem.getUri());
								startService(i);
							}
						}
					}
					break;

				// Cancelling needs the bound cache service; there is no intent fallback.
				case GROUP_CANCEL_AUDIO_DOWNLOAD:
					if ((playlist != null) && (cacheService != null))
					{
						final AudioItem downloadItem = playlist.getItem(trackIndex);
						if (downloadItem != null)
						{
							cacheService.cancelDownload(downloadItem.getUri());
						}
					}
					break;

				// Pause and stop act only on the track the service is currently on within this
				// playlist.
				case GROUP_PLAY_PAUSE_TRACK:
					if (audioService != null)
					{
						if ((playlist != null)
								&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
						{
							audioService.updatePlaylist();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, Audio74970.this,
									audioService.getClass()));
						}
					}
					break;

				case GROUP_PLAY_STOP_TRACK:
					if (audioService != null)
					{
						if ((playlist != null)
								&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
						{
							audioService.updatePlaylist();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, Audio74970.this,
									audioService.getClass()));
						}
					}
					break;

				// On the playing track, replay seeks to 0 and also clears its cached progress when
				// the cache service is bound. On another track only the cached progress is
				// cleared, which needs the cache service. Rows are redrawn only when something was
				// reset.
				case GROUP_REPLAY_TRACK:
					if ((audioService != null) && (playlist != null))
					{
						boolean didRestart = false;

						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
						{
							audioService.updatePlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null)
							{
								cacheService.setItemProgress(playlist.getItemUri(trackIndex), 0);
							}
							didRestart = true;
						}
						else
						{
							if (cacheService != null)
							{
								cacheService.setItemProgress(playlist.getItemUri(trackIndex), 0);
								didRestart = true;
							}
						}

						if (didRestart)
						{
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case GROUP_TRACK_INFO:
					if (playlist != null)
					{
						final AudioItem trackInfoItem = playlist.getItem(trackIndex);
						if (trackInfoItem != null)
						{
							if (trackInfoItem.getTrackType().isLiveStream())
							{
							}
							// The item is stored before the progress dialog opens, because
							// onPrepareDialog starts the lookup from pendingItem.
							pendingItem = trackInfoItem;
							showDialog(DIALOG_TRACK_INFO_PROGRESS_ID);
						}
					}
					break;

				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Inflates the controls, wires the buttons, then gets a playlist in one of three ways. If the
	 * manager is busy, it waits for the manager's broadcast and shows the spinner while expanding.
	 * If the tracks are expandable, it asks for a load. Otherwise it builds the list directly from
	 * the resource arrays and shows it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub playerControlsStub = (ViewStub) this.findViewById(R.id.music_controls);
		if (playerControlsStub != null)
		{
			playerControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout root's own id.
			playerControlsStub.setInflatedId(View.NO_ID);
			View playerControls = playerControlsStub.inflate();
			if (playerControls == null)
			{
				playerControlsStub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView) playerControls.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						// A parse failure keeps the layout's colour.
						titleView.setTextColor(ColorParser.parseColor(BACKGROUND_COLOR));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null)
		{
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null)
		{
			imageButton.setOnClickListener(this);
		}

		View iconBox = findViewById(R.id.indicator_shuffle_box);
		if (iconBox != null)
		{
			iconBox.setOnClickListener(this);
		}

		iconBox = findViewById(R.id.indicator_repeat_box);
		if (iconBox != null)
		{
			iconBox.setOnClickListener(this);
		}

		Analytics.initialize(this);

		if (this.themeId == -1)
		{
			this.themeId = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			MenuHelper.applyActionBarStyle(actionBar,
					homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
		}

		ListView list = getListView();
		registerForContextMenu(list);

		backgroundView = (ImageView) this.findViewById(R.id.background_image);
		if (backgroundView != null)
		{
			ImageLoader.loadImage(backgroundView, getResources(), R.drawable.audio74970_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean wasShowingTrackInfo = false;
		// Restores the track-info text, the status text and the refresh flags that
		// onSaveInstanceState wrote.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);

			lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
			String lastHtml = "got mLastBad7Html: " + lastBadHtml;

			pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			// An unfinished lookup counts as open track info, so the load below uses a maximum age
			// of 0.
			if (pendingItem != null)
			{
				wasShowingTrackInfo = true;
			}

			infoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			infoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			infoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			infoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			infoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			infoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			scrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			refreshPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTIONBAR_READY_KEY);
			needsRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}

		pendingRestore = false;

		if (!Audio74970_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio74970_track_types,
					R.array.Audio74970_track_files);
			if (playlistExpandable)
			{
				needsRefresh = true;

				// The saved file may be up to a day old, unless track info was open before
				// recreation, when 0 is passed.
				long maxAgeMillis = 0;
				if (!showingTrackInfo && !wasShowingTrackInfo)
				{
					maxAgeMillis = ONE_DAY_MILLISECS;
				}

				requestPlaylistLoad(maxAgeMillis);
			}
			else
			{
				playlist = new PlaylistBuilder(this).setId(BASE_CACHE_DIRECTORY + "/" + CACHE_DIR)
						.setTracks(this, R.array.Audio74970_track_files,
								R.array.Audio74970_track_titles,
								R.array.Audio74970_track_descriptions,
								R.array.Audio74970_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();

				refreshListAdapter(list);
			}
		}
		else
		{
			// A fresh start while the manager is busy checks expandability again; after recreation
			// the saved flags stand.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio74970_track_types,
						R.array.Audio74970_track_files);
				needsRefresh = playlistExpandable;
			}

			if (Audio74970_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, mainLayout);

		ActivityHelper.initialize(this);

		// The display rotation is read once at creation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds a header and items for a track inside the playlist: info when the item exists, ringtone
	 * only when isNonGsmPhone holds, then notification, alarm and share, each behind its switch.
	 * Every item's id is the adapter position, which onContextItemSelected turns back into the
	 * track index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(trackIndex))
		{
			AudioItem contextItem = playlist.getItem(trackIndex);
			if (contextItem != null)
			{
				menu.setHeaderTitle(contextItem.getTitle());
				menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isNonGsmPhone())
			{
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled)
			{
				menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled)
			{
				menu.add(GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Builds the info dialog around a freshly inflated view kept in trackInfoView, an
	 * indeterminate progress dialog for the lookup, and the about dialog; other ids go to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case DIALOG_TRACK_INFO_ID:
				{
					LayoutInflater factory = LayoutInflater.from(Audio74970.this);
					trackInfoView = factory.inflate(R.layout.audio_track_info, null);
					dialog = new AlertDialog.Builder(Audio74970.this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new Audio74970TrackInfoOkListener(this))
							.setOnCancelListener(new Audio74970TrackInfoCancelListener(this)).create();
					break;
				}
			case DIALOG_TRACK_INFO_PROGRESS_ID:
				{
					ProgressDialog pd = new ProgressDialog(this);
					pd.setMessage(getString(R.string.getting_track_info));
					pd.setIndeterminate(true);
					pd.setOnCancelListener(new Audio74970ProgressCancelListener(this));
					dialog = pd;
					break;
				}
			case DIALOG_ABOUT_ID:
				dialog = DialogHelper.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Sets the share provider's intent from the state when the menu is created. The refresh item
	 * stays only when needsRefresh is set, and a spinner requested earlier is shown now that the
	 * item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		MenuHelper.addCommonItems(inflater, menu);

		if (needsRefresh)
		{
			refreshItem = menu.findItem(R.id.refresh);

			if (refreshPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			// Without a refresh item, later spinner requests are only remembered.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info lookup and drops the service and background image references when the
	 * screen is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService contextService = audioService;
		if (currentTask != null)
		{
			currentTask.cancel(true);
			currentTask = null;
		}

		pendingItem = null;

		audioService = null;

		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int listPosition, long itemIndex)
	{
		final int trackIndex = listOffset + listPosition;

		// Negative indexes are ignored; with listOffset 0, tapping row 4 plays track 4.
		if (trackIndex >= 0)
		{
			playTrack(trackIndex);
			Analytics.logEvent("Audio", "Play", "Audio74970");
		}

		super.onListItemClick(list, view, listPosition, itemIndex);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;

			case R.id.refresh:
				// The scroll is stored first so refreshListAdapter can restore it after the
				// expansion replaces the list.
				savePlaylistState();
				expandPlaylist();
				Analytics.logEvent("Audio", "Refresh", "Audio74970");
				Analytics.logEvent("Audio", "Refresh", null);
				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				// Repeat items count as handled only when a playlist is loaded; otherwise they
				// pass on to MenuHelper and the superclass.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				boolean scrolledToCurrentTrack = false;

				if (playlist != null)
				{
					if (audioService != null)
					{
					}
				}

				if (!scrolledToCurrentTrack)
				{
					String text = this.getString(R.string.no_current_track);
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}

				handled = true;
				break;

			default:
				break;
		}

		if (!handled)
		{
			if (MenuHelper.onCommonItemSelected(this, item))
			{
				handled = true;
			}
			else
			{
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll and player state are stored each time the screen leaves the foreground.
		savePlaylistState();
		this.retainingConfig = false;
	}

	/**
	 * For the info dialog, each field is shown with its heading and divider, or all three are
	 * hidden when the field is empty, and the title falls back to track_has_no_title. For the
	 * progress dialog, the lookup that fits pendingItem is started: a stream info fetch, an asset
	 * metadata read or a URL metadata read, each one kept in currentTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case DIALOG_TRACK_INFO_ID:
				{
					if (showingTrackInfo && (trackInfoView != null))
					{
						TextView titleView = (TextView) trackInfoView
								.findViewById(R.id.title_text);
						if (titleView != null)
						{
							if ((infoTitle != null) && (infoTitle.length() > 0))
							{
								titleView.setText(infoTitle);
							}
							else
							{
								titleView.setText(getString(R.string.track_has_no_title));
							}
						}

						View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
						View artistLine = trackInfoView.findViewById(R.id.artist_line);
						TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
						if ((infoArtist != null) && (infoArtist.length() > 0))
						{
							if (artistHeading != null)
							{
								artistHeading.setVisibility(View.VISIBLE);
							}

							if (artistLine != null)
							{
								artistLine.setVisibility(View.VISIBLE);
							}

							if (artistView != null)
							{
								artistView.setText(infoArtist);
								artistView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (artistHeading != null)
							{
								artistHeading.setVisibility(View.GONE);
							}

							if (artistLine != null)
							{
								artistLine.setVisibility(View.GONE);
							}

							if (artistView != null)
							{
								artistView.setVisibility(View.GONE);
							}
						}

						View albumHeading = trackInfoView.findViewById(R.id.album_heading);
						View albumLine = trackInfoView.findViewById(R.id.album_line);
						TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
						if ((infoAlbum != null) && (infoAlbum.length() > 0))
						{
							if (albumHeading != null)
							{
								albumHeading.setVisibility(View.VISIBLE);
							}

							if (albumLine != null)
							{
								albumLine.setVisibility(View.VISIBLE);
							}

							if (albumView != null)
							{
								albumView.setText(infoAlbum);
								albumView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (albumHeading != null)
							{
								albumHeading.setVisibility(View.GONE);
							}

							if (albumLine != null)
							{
								albumLine.setVisibility(View.GONE);
							}

							if (albumView != null)
							{
								albumView.setVisibility(View.GONE);
							}
						}

						View yearHeading = trackInfoView.findViewById(R.id.year_heading);
						View yearLine = trackInfoView.findViewById(R.id.year_line);
						TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
						if ((infoYear != null) && (infoYear.length() > 0))
						{
							if (yearHeading != null)
							{
								yearHeading.setVisibility(View.VISIBLE);
							}

							if (yearLine != null)
							{
								yearLine.setVisibility(View.VISIBLE);
							}

							if (yearView != null)
							{
								yearView.setText(infoYear);
								yearView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (yearHeading != null)
							{
								yearHeading.setVisibility(View.GONE);
							}

							if (yearLine != null)
							{
								yearLine.setVisibility(View.GONE);
							}

							if (yearView != null)
							{
								yearView.setVisibility(View.GONE);
							}
						}

						View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
						View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
						TextView shoutcastView = (TextView) trackInfoView
								.findViewById(R.id.shoutcast_text);
						if ((infoShoutcast != null) && (infoShoutcast.length() > 0))
						{
							if (shoutcastHeading != null)
							{
								shoutcastHeading.setVisibility(View.VISIBLE);
							}

							if (shoutcastLine != null)
							{
								shoutcastLine.setVisibility(View.VISIBLE);
							}

							if (shoutcastView != null)
							{
								shoutcastView.setText(infoShoutcast);
								shoutcastView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (shoutcastHeading != null)
							{
								shoutcastHeading.setVisibility(View.GONE);
							}

							if (shoutcastLine != null)
							{
								shoutcastLine.setVisibility(View.GONE);
							}

							if (shoutcastView != null)
							{
								shoutcastView.setVisibility(View.GONE);
							}
						}

						View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
						View descriptionLine = trackInfoView.findViewById(R.id.description_line);
						TextView descriptionView = (TextView) trackInfoView
								.findViewById(R.id.description_text);
						if ((infoDescription != null) && (infoDescription.length() > 0))
						{
							if (descriptionHeading != null)
							{
								descriptionHeading.setVisibility(View.VISIBLE);
							}

							if (descriptionLine != null)
							{
								descriptionLine.setVisibility(View.VISIBLE);
							}

							if (descriptionView != null)
							{
								descriptionView.setText(infoDescription);
								descriptionView.setVisibility(View.VISIBLE);

								ScrollView scrollView = (ScrollView) trackInfoView
										.findViewById(R.id.scrollview);
								if (scrollView != null)
								{
									// The saved scroll position is posted so it runs after the
									// view has taken the new text.
									scrollView.post(new ScrollToPositionTask(this, scrollView));
								}
							}
						}
						else
						{
							if (descriptionHeading != null)
							{
								descriptionHeading.setVisibility(View.GONE);
							}

							if (descriptionLine != null)
							{
								descriptionLine.setVisibility(View.GONE);
							}

							if (descriptionView != null)
							{
								descriptionView.setVisibility(View.GONE);
							}
						}
					}

					break;
				}
			case DIALOG_TRACK_INFO_PROGRESS_ID:
				{
					final AudioItem trackInfoItem = pendingItem;
					if (trackInfoItem != null)
					{
						if (trackInfoItem.getTrackType().isLiveStream())
						{
							// A stream whose URI matches lastBadHtml is not fetched again; empty
							// metadata is shown at once.
							if (differsFromLastHtml(trackInfoItem.getUri()))
							{
								pendingItem = trackInfoItem;
								Audio74970StreamInfoListener callback = new Audio74970StreamInfoListener(this, trackInfoItem);
								AsyncInfoLoader task = new AsyncInfoLoader(callback);
								currentTask = task;
								task.execute(trackInfoItem.getUri());
							}
							else
							{
								showTrackInfo(trackInfoItem, StreamMetadata.empty());
							}
						}
						else
						{
							pendingItem = trackInfoItem;

							Audio74970TrackInfoCallback callback = new Audio74970TrackInfoCallback(this, trackInfoItem);

							// Asset tracks are opened from the app's assets, under the playlist
							// folder when there is one. Example: URI a.mp3 with folder f opens
							// f/a.mp3.
							if (trackInfoItem.isAsset())
							{
								MetadataTask task = new MetadataTask(callback);
								currentTask = task;
								try
								{
									String assetName = trackInfoItem.getUri();

									// A playlist still loading after a recreation gives no folder; the open then fails to the plain info.
									String folder = playlist != null ? playlist.getFolder() : null;
									if ((folder != null) && !"".equals(folder))
									{
										assetName = folder + "/" + assetName;
									}

									task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });
								}
								catch (IOException e)
								{
									e.printStackTrace();
									currentTask = null;
									pendingItem = null;
									if (uiHandler != null)
									{
										uiHandler.post(new TrackInfoErrorTask(this, trackInfoItem));
									}
								}
							}
							else
							{
								UrlInfoTask task = new UrlInfoTask(callback);
								currentTask = task;
								task.execute(trackInfoItem.getUri());
							}
						}
					}
					else
					{
						// With no pending item there is nothing to look up, so a failure toast is
						// posted and the event is logged.
						if (uiHandler != null)
						{
							uiHandler.post(new TrackInfoFailedToast(this));
						}

						Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
					}

					break;
				}
			case DIALOG_ABOUT_ID:
				DialogHelper.prepareAboutDialog(dialog);
				break;
		}
	}

	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes; unknown repeat
	 * modes check the off item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null)
			{
				PlaylistMode playlistMode = getPlaylistMode();
				MenuItem modeItem = shuffleMenu
						.findItem(playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);

				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null)
			{
				int idToMakeChecked = -1;

				RepeatMode currentMode = getRepeatMode();
				switch (currentMode)
				{
					case OFF:
						idToMakeChecked = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						idToMakeChecked = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						idToMakeChecked = R.id.repeat_mode_all;
						break;
					default:
						idToMakeChecked = R.id.repeat_mode_off;
						break;
				}

				if (idToMakeChecked != -1)
				{
					MenuItem modeItem = repeatMenu.findItem(idToMakeChecked);
					if (modeItem != null)
					{
						modeItem.setChecked(true);
					}
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, picks up from the manager's last status: an EXPANDED list is
	 * expanded again, and a SAVED one is loaded with a one-day maximum age.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			ActivityHooks.onRestart();

			PlaylistStatus status = Audio74970_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				requestPlaylistLoad(ONE_DAY_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The list scroll kept by onRestoreInstanceState is applied once and then discarded.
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
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves what onCreate reads back: the list state, the pending lookup item, the track-info text
	 * and scroll, the refresh flags and the status text.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null)
		{
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
		}

		outState.putString(LAST_BAD7_HTML_KEY, lastBadHtml);

		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				// The scroll is read from the live dialog view only while track info is showing;
				// otherwise the key is left out and onCreate falls back to 0.
				scrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, scrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE_KEY, infoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, infoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, infoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, infoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, infoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, infoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTIONBAR_READY_KEY, refreshPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needsRefresh);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binds the playback and cache services when they are not already bound, and registers the
	 * four receivers, each only while its field is null, since onStop unregisters and nulls them.
	 * Ends by syncing the seek bar.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHooks.onStart(this);

		getSupportActionBar();

		streamType = PodcastPreferences.getStreamType(Audio74970.this);

		// bindPending stops a second bind while the first one is still connecting.
		if (!serviceBound && !bindPending)
		{
			bindPending = true;
			Intent intent = new Intent("com.talnenor.quran.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.talnenor.quran.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null)
		{
			// The cache receiver gets the screen through its field rather than a constructor.
			audioCacheServiceReceiver = new Audio74970$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, AudioCacheService.screenFilter());
		}

		if (audioReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.talnenor.quran.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.talnenor.quran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.talnenor.quran.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.talnenor.quran.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.talnenor.quran.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio74970$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.talnenor.quran.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.talnenor.quran.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio74970$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(
					"com.talnenor.quran.Audio74970.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.talnenor.quran.Audio74970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.talnenor.quran.Audio74970.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.talnenor.quran.Audio74970.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.talnenor.quran.Audio74970.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio74970$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		updateSeekBar();

		Analytics.startSession(this, "Audio");
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the sync task, unbinds both services, unregisters all four receivers, and
	 * drops the title and seek bar caches so they are looked up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable)
		{
			if (!Audio74970_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylistToFile();
			}
		}

		if (backgroundTask != null)
		{
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		if (serviceBound || bindPending)
		{
			// Unbinding also covers a bind still pending.
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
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

		hideRefreshProgress();

		ActivityHooks.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService contextService = this.audioService;
	}

	/**
	 * Clears the lookup state, then posts the display runnable with the item and its metadata to
	 * the UI handler.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata info)
	{
		currentTask = null;
		pendingItem = null;

		if (uiHandler != null)
		{
			uiHandler.post(new Audio74970ShowTrackInfoRunnable(this, item, info));
		}
	}
}

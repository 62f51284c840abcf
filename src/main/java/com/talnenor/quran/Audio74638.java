/*
 * Audio74952 list screen bound to the Audio74638 playlist. The constructor assigns the inherited
 * URI, name, manager class, layout, background and track array fields, and builds the service
 * connections, blinker and seek updater around this screen. The overrides point the shared screen
 * logic at Audio74638_PlaylistManager's static calls and at fresh helper objects. Audio74741
 * extends this class and replaces the fields and most factories. It inherits only the dialog and
 * progress listeners, the scroll restorer, the failure and missing-info runnables and the cache
 * sync task.
 */
package com.talnenor.quran;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ScrollView;
import android.widget.SeekBar;

/**
 * List screen for the Audio74638 playlist: Audio74952's screen with its own playlist manager,
 * track arrays, row layout, background, cache file and playlist, and its own helpers.
 */
public class Audio74638 extends Audio74952
{

    public Audio74638()
    {
        PLAYLIST_URI = "Audio74638/playlist_501874_503402_74638";
        PLAYLIST_NAME = "Audio74638";
        managerClass = Audio74638_PlaylistManager.class;
        rowLayoutId = R.layout.audio_list_row_audio74638;
        backgroundImageId = R.drawable.audio74638_background_image;
        trackFilesId = R.array.Audio74638_track_files;
        trackTitlesId = R.array.Audio74638_track_titles;
        trackDescriptionsId = R.array.Audio74638_track_descriptions;
        trackTypesId = R.array.Audio74638_track_types;
        // The helpers built here capture this instance. A subclass that reassigns these fields
        // replaces them after this constructor has already run.
        serviceConnection = new PlayerServiceConnection(this);
        cacheServiceConnection = new CacheServiceConnection(this);
        timeBlinker = new TimeBlinker(new Audio74638BlinkRunnable(this));
        seekUpdater = new ProgressUpdateRunnable(this);
    }

    @Override
    Playlist managerPlaylist()
    {
        // Every manager call goes to Audio74638_PlaylistManager; a subclass must override all six
        // to use a different manager.
        return Audio74638_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist p)
    {
        Audio74638_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    PlaylistStatus managerStatus()
    {
        // readStatus receives this screen as its argument.
        return Audio74638_PlaylistManager.readStatus(this);
    }

    @Override
    boolean managerIsExpanding()
    {
        return Audio74638_PlaylistManager.isExpanding(this);
    }

    @Override
    boolean managerIsLoadingOrExpanding()
    {
        return Audio74638_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    boolean managerIsSavingOrExpanding()
    {
        return Audio74638_PlaylistManager.isSavingOrExpanding(this);
    }

    @Override
    SeekBar.OnSeekBarChangeListener newSeekBarListener()
    {
        return new SeekBarListener(this);
    }

    @Override
    DialogInterface.OnClickListener newTrackInfoOkListener()
    {
        // A new listener is created on every call, holding only this screen.
        return new DialogOkListener(this);
    }

    @Override
    DialogInterface.OnCancelListener newTrackInfoCancelListener()
    {
        return new DialogDismissListener(this);
    }

    @Override
    DialogInterface.OnCancelListener newProgressCancelListener()
    {
        return new LoadCancelListener(this);
    }

    @Override
    Runnable newScrollRestorer(ScrollView view)
    {
        return new ScrollToPositionRunnable(this, view);
    }

    @Override
    StreamInfoListener newStreamInfoListener(AudioItem item)
    {
        // Bound to one item, so each track-info request is answered for the item that started it.
        return new Audio74638StreamInfoListener(this, item);
    }

    @Override
    MetadataListener newMetadataListener(AudioItem item)
    {
        return new MetadataLoadCallback(this, item);
    }

    @Override
    Runnable newTrackInfoFailure(AudioItem item)
    {
        return new ErrorTrackInfoRunnable(this, item);
    }

    @Override
    Runnable newTrackInfoMissing()
    {
        return new TrackInfoErrorToast(this);
    }

    @Override
    Runnable newShowTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // Carries the metadata along with the item, so the runnable needs no new lookup when it
        // runs later.
        return new ShowTrackInfoRunnable(this, item, metadata);
    }

    @Override
    AsyncTask newCacheSyncTask()
    {
        // player is set before the task is returned, so the caller can execute it directly.
        CacheRefreshTask task = new CacheRefreshTask();
        task.player = this;
        return task;
    }
}

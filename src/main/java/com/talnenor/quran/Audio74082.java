/*
 * Audio74100 list screen bound to the Audio74082 playlist. The constructor points the inherited
 * fields at this playlist's name, manager, layout, background and track arrays. It also builds the
 * service connections, blinker and progress updater around this screen. Each override sends the
 * shared screen logic either to Audio74535_PlaylistManager's static calls or to a helper built
 * fresh on every call. Each dialog listener, callback and task therefore gets its own object
 * holding this screen.
 */
package com.talnenor.quran;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ScrollView;
import android.widget.SeekBar;

/**
 * List screen for the Audio74082 playlist: Audio74100's screen with its own track arrays, row
 * layout, background, cache file and playlist, its own helpers, and Audio74535_PlaylistManager
 * as its playlist manager.
 */
public class Audio74082 extends Audio74100
{

    /**
     * The assignments run in the constructor, before any lifecycle callback, so the base screen's
     * code already sees this playlist's resources. The manager name and class are Audio74535's,
     * not Audio74082's, so playlist state goes through that manager.
     */
    public Audio74082()
    {
        playlistName = "Audio74082";
        managerName = "Audio74535";
        managerClass = Audio74535_PlaylistManager.class;
        rowLayoutId = R.layout.audio_list_row_audio74082;
        backgroundImageId = R.drawable.audio74082_background_image;
        trackFilesId = R.array.Audio74082_track_files;
        trackTitlesId = R.array.Audio74082_track_titles;
        trackDescriptionsId = R.array.Audio74082_track_descriptions;
        trackTypesId = R.array.Audio74082_track_types;
        // Each connection and helper gets this screen, so whatever it learns is written back into
        // this instance's fields.
        audioConnection = new AudioServiceConnection(this);
        cacheConnection = new AudioCacheServiceConnection(this);
        timeBlinker = new TimeBlinker(new AudioBlinkTask(this));
        progressRunnable = new AudioProgressUpdater(this);
    }

    @Override
    Playlist managerPlaylist()
    {
        // Read through a static call, so the playlist returned does not depend on this screen
        // instance.
        return Audio74535_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist)
    {
        Audio74535_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    PlaylistStatus managerStatus()
    {
        // Each manager query takes this screen as its argument.
        return Audio74535_PlaylistManager.readStatus(this);
    }

    @Override
    boolean managerIsExpanding()
    {
        return Audio74535_PlaylistManager.isExpanding(this);
    }

    @Override
    boolean managerIsLoadingOrExpanding()
    {
        return Audio74535_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    boolean managerIsSavingOrExpanding()
    {
        return Audio74535_PlaylistManager.isSavingOrExpanding(this);
    }

    @Override
    SeekBar.OnSeekBarChangeListener newProgressListener()
    {
        // A new listener is created on every call and holds only this screen.
        return new AudioProgressListener(this);
    }

    @Override
    Runnable newTrackInfoTask(AudioItem item, StreamMetadata metadata)
    {
        // Carries both the item and its metadata, so the runnable needs no new lookup when it runs
        // later.
        return new AudioTrackInfoTask(this, item, metadata);
    }

    @Override
    DialogInterface.OnClickListener newTrackInfoOkListener()
    {
        return new AudioDialogClickListener(this);
    }

    @Override
    DialogInterface.OnCancelListener newTrackInfoCancelListener()
    {
        return new AudioDialogCancelListener(this);
    }

    @Override
    DialogInterface.OnCancelListener newProgressCancelListener()
    {
        return new AudioLoadCancelListener(this);
    }

    @Override
    Runnable newScrollRestorer(ScrollView view)
    {
        return new AudioScrollTask(this, view);
    }

    @Override
    StreamInfoListener newTrackInfoCallback(AudioItem item)
    {
        // Each track-info request gets a listener bound to its own item, so replies for different
        // items stay apart.
        return new AudioTrackLoadListener(this, item);
    }

    @Override
    MetadataListener newTrackInfoDisplay(AudioItem item)
    {
        return new AudioMetadataCallback(this, item);
    }

    @Override
    Runnable newTrackInfoFailure(AudioItem item)
    {
        return new AudioTrackInfoErrorTask(this, item);
    }

    @Override
    Runnable newTrackInfoMissing()
    {
        return new AudioUnableInfoToastTask(this);
    }

    @Override
    AsyncTask newCacheSyncTask()
    {
        // audio is assigned before the task is returned, so the caller gets a task ready to
        // execute.
        AudioPlaylistRefreshTask task = new AudioPlaylistRefreshTask();
        task.audio = this;
        return task;
    }
}

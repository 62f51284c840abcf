/*
 * Audio74638 list screen for the Audio74741 playlist. Java runs the Audio74638 constructor first,
 * so every field assigned there is built and then overwritten here, connections, blinker and seek
 * updater included. Manager queries go to Audio74741_PlaylistManager. The seek-bar, stream-info,
 * metadata and show-info helpers belong to this class. Everything else is inherited from
 * Audio74638 unchanged: the dialog and progress listeners, the scroll restorer, the failure and
 * missing-info runnables and the cache sync task.
 */
package com.talnenor.quran;

import android.widget.SeekBar;

/**
 * List screen for the Audio74741 playlist: Audio74638's screen with its own playlist manager,
 * track arrays, row layout, background, cache file and playlist, and its own helpers.
 */
public class Audio74741 extends Audio74638
{
    public Audio74741()
    {
        PLAYLIST_URI = "Audio74741/playlist_501874_503402_74741";
        PLAYLIST_NAME = "Audio74741";
        rowLayoutId = R.layout.audio_list_row_audio74741;
        backgroundImageId = R.drawable.audio74741_background_image;
        trackFilesId = R.array.Audio74741_track_files;
        trackTitlesId = R.array.Audio74741_track_titles;
        trackDescriptionsId = R.array.Audio74741_track_descriptions;
        trackTypesId = R.array.Audio74741_track_types;
        managerClass = Audio74741_PlaylistManager.class;
        // Reassigning these fields means binding and its callbacks use the Audio74741 helpers,
        // whose fields are typed as this class.
        serviceConnection = new Audio74741PlayerServiceConnection(this);
        cacheServiceConnection = new Audio74741CacheServiceConnection(this);
        timeBlinker = new TimeBlinker(new Audio74741BlinkRunnable(this));
        seekUpdater = new Audio74741ProgressUpdateRunnable(this);
    }

    @Override
    Playlist managerPlaylist()
    {
        // Overridden so this screen reads and writes Audio74741's manager state instead of
        // Audio74638's.
        return Audio74741_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist p)
    {
        Audio74741_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    PlaylistStatus managerStatus()
    {
        return Audio74741_PlaylistManager.readStatus(this);
    }

    @Override
    boolean managerIsExpanding()
    {
        return Audio74741_PlaylistManager.isExpanding(this);
    }

    @Override
    boolean managerIsLoadingOrExpanding()
    {
        return Audio74741_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    boolean managerIsSavingOrExpanding()
    {
        return Audio74741_PlaylistManager.isSavingOrExpanding(this);
    }

    @Override
    SeekBar.OnSeekBarChangeListener newSeekBarListener()
    {
        // Each factory returns a helper typed to this class, so the helper can reach fields and
        // static methods that Audio74741 exposes.
        return new Audio74741SeekBarListener(this);
    }

    @Override
    StreamInfoListener newStreamInfoListener(AudioItem item)
    {
        return new Audio74741StreamInfoListener(this, item);
    }

    @Override
    MetadataListener newMetadataListener(AudioItem item)
    {
        return new Audio74741MetadataLoadCallback(this, item);
    }

    @Override
    Runnable newShowTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        return new Audio74741ShowTrackInfoRunnable(this, item, metadata);
    }
}

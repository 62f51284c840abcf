/*
 * Applies the playlist manager's answers to the activity. Actions embed activity.managerName, e.g.
 * "com.talnenor.quran.Audio74100.PlaylistManager.broadcast.PLAYLIST_LOADED". LOADED and EXPANDED
 * both install the manager's current playlist with the stored repeat and shuffle modes, sync it
 * with the service and rebuild the list; NOT_LOADED starts an expansion, whose answer returns as
 * EXPANDED or ERROR. PLAYLIST_SAVED changes nothing.
 */
package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio74100$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio74100 activity;

    public Audio74100$PlaylistManagerReceiver(Audio74100 audio74100)
    {
        super();
        activity = audio74100;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s6 = intent.getAction();
        if (("com.talnenor.quran." + activity.managerName + ".PlaylistManager.broadcast.PLAYLIST_LOADED").equals(s6))
        {
            // The service is handed the new playlist only when bound and either holding no
            // playlist or holding one with the same identity; a service playing another playlist
            // keeps it.
            boolean flag1 = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            {
                flag1 = false;
            }
            // Modes are read before the playlist is replaced, so any fallback inside getRepeatMode
            // or getPlaylistMode still sees the old playlist.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist playlist4 = activity.managerPlaylist();
            // A null result from the manager leaves everything as it was.
            if (playlist4 != null)
            {
                activity.playlist = playlist4;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                Playlist playlist5 = activity.playlist;
                activity.syncPlaylist(playlist5);
                ListView listview = activity.getListView();
                activity.updateListAdapter(listview);
                activity.updateModeIndicators();
                // A loaded playlist is saved back through the manager; the EXPANDED branch does
                // not save, while the expand request itself carries SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                if (flag1)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.refreshSeekBar();
                // A paused service gets the blinking time, which refreshSeekBar alone does not
                // start.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused)
                {
                    activity.hideControls();
                }
            }
        } else
        if (("com.talnenor.quran." + activity.managerName + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED").equals(s6))
        {
            activity.expandPlaylist();
        } else
        if (("com.talnenor.quran." + activity.managerName + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED").equals(s6))
        {
            boolean flag = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            {
                flag = false;
            }
            RepeatMode repeatmode2 = activity.getRepeatMode();
            PlaylistMode playlistmode2 = activity.getPlaylistMode();
            Playlist playlist8 = activity.managerPlaylist();
            if (playlist8 != null)
            {
                activity.playlist = playlist8;
                activity.playlist.setRepeatMode(repeatmode2);
                activity.playlist.setPlaylistMode(playlistmode2);
                Playlist playlist9 = activity.playlist;
                activity.syncPlaylist(playlist9);
                ListView listview1 = activity.getListView();
                activity.updateListAdapter(listview1);
                activity.updateModeIndicators();
                if (flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // The spinner is hidden even when the manager had no playlist.
            activity.hideProgressIndicator();
        } else
        if (!("com.talnenor.quran." + activity.managerName + ".PlaylistManager.broadcast.PLAYLIST_SAVED").equals(s6)
                && ("com.talnenor.quran." + activity.managerName + ".PlaylistManager.broadcast.ERROR").equals(s6))
        {
            // The status key has no managerName part. Only ERROR_EXPANDING hides the spinner;
            // other statuses are ignored, and an unknown name makes valueOf throw.
            String s2 = intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.STATUS");
            if (s2 != null)
            {
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(s2);
                switch (playliststatus)
                {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;

                default:
                    break;
                }
            }
        }
    }
}

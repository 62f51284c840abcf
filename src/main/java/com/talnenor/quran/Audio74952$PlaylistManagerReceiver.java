/*
 * Applies the playlist manager's broadcasts to one Audio74952 screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist. They keep the old shuffle and repeat
 * modes, hand the playlist to the service and redraw the list. LOADED also saves the playlist and
 * refreshes the player controls. PLAYLIST_NOT_LOADED starts an expansion, and EXPANDED or an ERROR
 * whose status is ERROR_EXPANDING ends the refresh spinner.
 */
package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74952$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio74952 activity;

    public Audio74952$PlaylistManagerReceiver(Audio74952 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Every action string has PLAYLIST_NAME embedded, as in the filter that onStart builds, so
        // broadcasts from another screen's manager do not match.
        if (("com.talnenor.quran." + activity.PLAYLIST_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED").equals(action))
        {
            final AudioService playerService = activity.audioService;
            // This must be computed before the playlist is swapped below. It is true when the
            // service has no playlist, or holds one that isSamePlaylist with the old one. Computed
            // after the assignment, it would compare against the new list instead.
            boolean isPlaying = ((playerService != null) && ((playerService.getPlaylist() == null) || (playerService.getPlaylist().isSamePlaylist(activity.playlist))));

            // The modes are read before the swap and applied to the incoming playlist, so a load
            // keeps the user's shuffle and repeat choice.
            RepeatMode oldRepeatMode = activity.getRepeatMode();
            PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
            Playlist playlist = activity.managerPlaylist();
            // A null manager playlist leaves the screen unchanged.
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlaylistMode(oldPlaylistMode);

                // The service is synced before the list is drawn, so the current track index it
                // maps is already set when the rows are built.
                activity.syncServicePlaylist(activity.playlist);

                activity.populateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Only this branch saves after loading; the EXPAND request sent by expandPlaylist
                // already carries SAVE_AFTER_EXPANDING.
                activity.savePlaylist();

                if (isPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updatePlayerControls();
                
                // When the service has this playlist paused, the time display blinks again, as a
                // Paused state broadcast would make it do.
                if ((activity.audioService != null) &&
                		activity.isPlayingFromPlaylist() &&
            			(activity.audioService.getState() == PlayerState.Paused))
                {
                    if (activity.timeBlinker != null)
                    {
                        activity.timeBlinker.startBlinking();
                    }
                }
            }
        }
        else if (("com.talnenor.quran." + activity.PLAYLIST_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED").equals(action))
        {
        	// No stored playlist was available, so a fresh expansion is requested; expandPlaylist
        	// also starts the refresh spinner.
        	activity.expandPlaylist();
        }
        else if (("com.talnenor.quran." + activity.PLAYLIST_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED").equals(action))
        {
            final AudioService playerService = activity.audioService;
            boolean isPlaying = ((playerService != null) && ((playerService.getPlaylist() == null) || (playerService.getPlaylist().isSamePlaylist(activity.playlist))));

            RepeatMode oldRepeatMode = activity.getRepeatMode();
            PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
            Playlist playlist = activity.managerPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlaylistMode(oldPlaylistMode);
                
                activity.syncServicePlaylist(activity.playlist);

                activity.populateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (isPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        }
        else if (("com.talnenor.quran." + activity.PLAYLIST_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED").equals(action))
        {
        }
        else if (("com.talnenor.quran." + activity.PLAYLIST_NAME + ".PlaylistManager.broadcast.ERROR").equals(action))
        {
        	// When present, the STATUS extra must name a PlaylistStatus constant or valueOf
        	// throws. Only ERROR_EXPANDING has an effect: it ends the refresh spinner.
        	String statusString = intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.STATUS");
        	if (statusString != null)
        	{
        		PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        		switch (status)
        		{
        			case ERROR_EXPANDING:
        		        activity.hideRefreshProgress();
        		        break;

        			default:
        		        break;
        		}
        	}
        }
    }
}

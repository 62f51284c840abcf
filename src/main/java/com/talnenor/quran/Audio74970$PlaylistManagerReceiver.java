/*
 * Takes the playlist manager service's results into the player screen. A load or expand result
 * replaces the screen's playlist with the manager's current one, reapplies the stored repeat and
 * shuffle modes, hands the list to the audio service, and rebuilds the list and the mode icons. A
 * load that finds nothing asks for an expansion. A finished expansion or an expansion error hides
 * the refresh spinner. The manager passes the playlist through its static current-playlist slot
 * rather than through the intent, so that slot has to hold the result when the broadcast arrives.
 */
package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74970$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio74970 activity;

	public Audio74970$PlaylistManagerReceiver(Audio74970 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.talnenor.quran.Audio74970.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the playlist is replaced: true when the service has no playlist or
			// holds this screen's old one. Only then is the service switched to the new list
			// below.
			boolean wasPlayingPlaylist = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// The modes come from preferences, so the user's choice overrides whatever modes the
			// loaded file held.
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlaylistMode currentPlaylistMode = activity.getPlaylistMode();

			Playlist loadedPlaylist = Audio74970_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlaylistMode(currentPlaylistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());

				activity.updateModeIcons();

				// Saving puts this playlist back into the manager's slot and starts a SAVE.
				activity.savePlaylistToFile();

				if (wasPlayingPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

				activity.updateSeekBar();

				// After updateSeekBar, a paused service gets its clock blinking again so the pause
				// still shows.
				if ((activity.audioService != null) && activity.isPlayingPlaylist()
						&& (activity.audioService.getState() == PlayerState.Paused))
				{
					activity.startTimeBlinking();
				}
			}
		}
		else if ("com.talnenor.quran.Audio74970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Nothing usable was loaded, so a fresh playlist is built and expanded; its EXPANDED
			// or ERROR broadcast comes back to this receiver.
			activity.expandPlaylist();
		}
		else if ("com.talnenor.quran.Audio74970.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same takeover as a load, without the save, because expandPlaylist already asks the
			// manager to save after expanding.
			boolean wasPlayingPlaylist = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlaylistMode currentPlaylistMode = activity.getPlaylistMode();

			Playlist expandedPlaylist = Audio74970_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null)
			{
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlaylistMode(currentPlaylistMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());

				activity.updateModeIcons();

				if (wasPlayingPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}

			// Hidden even when no playlist came back, so the spinner stops with the request.
			activity.hideRefreshProgress();
		}
		else if ("com.talnenor.quran.Audio74970.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// No action
		}
		else if ("com.talnenor.quran.Audio74970.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String serviceStatus = intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.STATUS");

			if (serviceStatus != null)
			{
				// valueOf throws on an unknown STATUS name; a missing one is skipped above.
				// ERROR_EXPANDING is the one status acted on, by stopping the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(serviceStatus);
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

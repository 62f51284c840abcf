package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the PlaylistManager service.
 */
public class Audio74767$PlaylistManagerReceiver extends BroadcastReceiver {
	/** The activity. */
	final Audio74767 activity;

	/**
	 * Constructs an instance.
	 * @param activity The hosting activity.
	 */
	public Audio74767$PlaylistManagerReceiver(Audio74767 activity) {
		this.activity = activity;
	}

	/**
	 * Process Intents from the Audio74767_PlaylistManager service.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio74767 activity = this.activity;

		final String action = intent.getAction();
		if ("com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// hand the new playlist to the service only if it has no other playlist
			boolean resete = true;
			// && binds tighter than ||. resete stays true only when the service is bound and holds
			// either no playlist or one matching ours. It is evaluated before our playlist is
			// replaced below.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				resete = false;
			}
			RepeatMode rMode = activity.getRepeatMode();
			PlaylistMode sMode = activity.getPlaylistMode();
			Playlist extPlaylist = Audio74767_PlaylistManager.getCurrentPlaylist();
			if (extPlaylist != null) {
				// The loaded playlist replaces ours. The stored repeat and shuffle modes override
				// whatever it carries.
				activity.playlist = extPlaylist;
				activity.playlist.setRepeatMode(rMode);
				activity.playlist.setPlaylistMode(sMode);
				Audio74767.applyPlaylist(activity, activity.playlist);
				Audio74767.refreshList(activity, activity.getListView());
				Audio74767.updateIndicators(activity);
				// update the stored playlist
				activity.savePlaylist();
				// reset player?
				if (resete) {
					// audioService cannot be null here, since resete requires a bound service.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				// recreate buttons from saved state
				activity.refreshPlaybackUi();
				// After a load, a paused player gets the loading indicator, as the Paused state
				// broadcast does.
				boolean isPaused = activity.audioService != null && activity.isPlaylistPlaying() && activity.audioService.getState() == PlayerState.Paused;
				if (isPaused) {
					if (activity.timeBlinker != null) {
						activity.timeBlinker.startBlinking();
					}
				}
			}
		} else if ("com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// there's no saved playlist, so expand the full list
			activity.expandPlaylist();
		} else if ("com.talnenor.quran.Audio74767.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// hand the new playlist to the service only if it has no other playlist
			boolean resete = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				resete = false;
			}
			RepeatMode rMode = activity.getRepeatMode();
			PlaylistMode sMode = activity.getPlaylistMode();
			Playlist extPlaylist = Audio74767_PlaylistManager.getCurrentPlaylist();
			if (extPlaylist != null) {
				activity.playlist = extPlaylist;
				activity.playlist.setRepeatMode(rMode);
				activity.playlist.setPlaylistMode(sMode);
				Audio74767.applyPlaylist(activity, activity.playlist);
				Audio74767.refreshList(activity, activity.getListView());
				// No save here: expandPlaylist already asked the manager to save after expanding.
				Audio74767.updateIndicators(activity);
				// reset player?
				if (resete) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// Progress is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.talnenor.quran.Audio74767.PlaylistManager.broadcast.ERROR".equals(action)) {
			// what kind of error?
			String state = intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.STATUS");
			if (state != null) {
				// valueOf throws on an unknown status. Only ERROR_EXPANDING needs UI work.
				PlaylistStatus status = PlaylistStatus.valueOf(state);
				switch (status) {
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

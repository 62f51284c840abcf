/*
 * Handles Audio74982 binding to AudioService. It stores the service, refreshes the playback UI and
 * reconciles the activity's playlist with the service's. Only after that do any pending list
 * refresh and the mode indicator update run. Disconnect only clears the bound flag.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio74982PlayerServiceConnection implements ServiceConnection {

	Audio74982PlayerServiceConnection(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a LocalBinder, so the service has to run in this process.
		player.audioService = (AudioService) ((LocalBinder) service)
				.getService();
		player.bound = true;
		player.refreshPlaybackUi();
		if (player.audioService.getState() == PlayerState.Paused)
			player.startBlinking();
		if (player.playlist != null && player.audioService != null) {
			Playlist servicePlaylist = player.audioService.getPlaylist();
			// A null service playlist counts as size 0, so the service adopts the activity's list.
			int cursize = 0;
			if (servicePlaylist != null)
				cursize = servicePlaylist.size();
			// An empty service playlist adopts the activity's list. A differing one replaces the
			// activity's list and adapter, so the service's playlist wins.
			if (cursize == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.updatePlaylist();
				player.audioService
						.setDebug(Audio74982.isDebug());
			} else if (player.playlist.equals(servicePlaylist)) {
				player.playlist = servicePlaylist;
				player.audioService.updatePlaylist();
				player.audioService
						.setDebug(Audio74982.isDebug());
				PlaylistAdapter playlistadapter = (PlaylistAdapter) player
						.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(servicePlaylist);
			}
			// A pending refresh reloads from saved state only after the service playlist is
			// settled.
			if (player.needsPlaylistRefresh) {
				player.bindPlaylistToList(player.getListView());
				player.refreshPlaybackUi();
			}
		}
		player.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag changes, and audioService keeps its last value.
		player.bound = false;
	}
}

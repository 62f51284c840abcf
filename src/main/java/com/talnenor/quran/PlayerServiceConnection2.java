package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {

	PlayerServiceConnection2(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a LocalBinder, so the service has to run in this process.
		player.audioService = (AudioService) ((LocalBinder) service)
				.getService();
		player.serviceBound = true;
		player.refreshPlaybackUi();
		Audio74982.updateUiState();
		if (player.audioService.getPlayerState() == PlayerState.Paused)
			Audio74982.syncPausedState(player);
		if (player.playlist != null && player.audioService != null) {
			Playlist servicePlaylist = player.audioService.getPlaylist();
			int cursize = 0;
			if (servicePlaylist != null)
				cursize = servicePlaylist.size();
			// An empty service playlist adopts the activity's list. A differing one replaces the
			// activity's list and adapter, so the service's playlist wins.
			if (cursize == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refresh();
				player.audioService
						.setPosition(Audio74982.getSavedListPosition());
			} else if (player.playlist.isDifferent(servicePlaylist)) {
				player.playlist = servicePlaylist;
				player.audioService.refresh();
				player.audioService
						.setPosition(Audio74982.getSavedListPosition());
				Audio74982.getSavedListPosition();
				PlaylistAdapter playlistadapter = (PlaylistAdapter) player
						.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(servicePlaylist);
			}
			Audio74982.getSavedListPosition();
			// A pending refresh reloads from saved state only after the service playlist is
			// settled.
			if (player.needsPlaylistRefresh) {
				Audio74982.loadPlaylistFromState(player);
				Audio74982.restoreListView(player);
			}
		}
		Audio74982.afterServiceConnected(player);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		player.serviceBound = false;
	}
}

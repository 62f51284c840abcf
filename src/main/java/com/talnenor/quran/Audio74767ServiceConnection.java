/*
 * Connects Audio74767 to the in-process playback service and syncs state when it binds. It marks
 * the service bound, refreshes the playback UI and starts the time blink for a paused player, then
 * reconciles the playlists. A service with no playlist takes this screen's, and an equal one
 * replaces this screen's instance in the field and the adapter. With any other playlist, both
 * sides keep their own.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Audio74767's connection to AudioService: the service takes this screen's playlist, or shares its equal one. */
final class Audio74767ServiceConnection implements ServiceConnection {
	Audio74767ServiceConnection(Audio74767 audio) {
		player = audio;
	}

	final Audio74767 player;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a LocalBinder, so the service has to run in this process.
		player.audioService = (AudioService) ((LocalBinder) service).getService();
		player.serviceBound = true;
		player.refreshPlaybackUi();
		if (player.audioService.getState() == PlayerState.Paused)
			player.timeBlinker.startBlinking();
		if (player.playlist != null) {
			Playlist servicePlaylist = player.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.updatePlaylist();
			} else if (player.playlist.equals(servicePlaylist)) {
				// After this the screen and the service hold the same Playlist object.
				player.playlist = servicePlaylist;
				player.audioService.updatePlaylist();
				PlaylistAdapter playlistadapter = (PlaylistAdapter) player.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(servicePlaylist);
			}
		}
		// Indicators update on every connect, whichever playlist case applied.
		Audio74767.updateIndicators(player);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// audioService keeps its old reference; only the flag records the lost connection.
		player.serviceBound = false;
	}
}

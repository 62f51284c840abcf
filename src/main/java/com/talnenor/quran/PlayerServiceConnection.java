/*
 * Hooks the player to the audio service once it is bound. It stores the service, refreshes the
 * controls and starts the time blinker if playback is paused. It then reconciles the two
 * playlists, rebuilds the list if a scroll restore is pending, and syncs the shuffle and repeat
 * indicators. Disconnect only clears serviceBound; audioService keeps its last reference.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio74638 player;

    PlayerServiceConnection(Audio74638 audio) {
        this.player = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioService = (AudioService) ((LocalBinder) service).getService();
        this.player.serviceBound = true;
        this.player.updatePlayerControls();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            this.player.timeBlinker.startBlinking();
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist serviceList = this.player.audioService.getPlaylist();
            // An empty or missing service playlist is seeded from this activity's list; otherwise
            // the activity shares the service's list when the two are equal.
            if (serviceList == null || serviceList.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.updatePlaylist();
                this.player.audioService.setDebug(Audio74638.isDebug());
            } else if (this.player.playlist.equals(serviceList)) {
                this.player.playlist = serviceList;
                this.player.audioService.updatePlaylist();
                this.player.audioService.setDebug(Audio74638.isDebug());
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // The list is rebuilt and the controls refreshed again, so they reflect the playlist
            // chosen above.
            if (this.player.needsScrollRestore) {
                this.player.populateList(this.player.getListView());
                this.player.updatePlayerControls();
            }
        }
        // Runs even when the player has no playlist, so the indicators always match the service's
        // modes.
        this.player.updateShuffleIndicator(this.player.getPlaylistMode());
        this.player.updateRepeatIndicator(this.player.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.player.serviceBound = false;
    }
}

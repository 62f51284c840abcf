package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio74638 player;

    PlayerServiceConnection(Audio74638 audio) {
        this.player = audio;
    }

    /**
     * Runs when the player service binds; audioService is set here before the seek bar, player
     * state and controls are refreshed from it.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioService = (AudioService) ((LocalBinder) service).getService();
        this.player.serviceConnected = true;
        this.player.updateSeekBar();
        Audio74638.syncPlayerState();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            Audio74638.resumePlayback(this.player);
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist serviceList = this.player.audioService.getPlaylist();
            // An empty or missing service playlist is seeded from this activity's list; otherwise
            // the activity adopts the service's list when needsUpdateFrom reports it.
            if (serviceList == null || serviceList.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.reloadPlaylist();
                this.player.audioService.setPlaybackMode(Audio74638.getPlaybackMode());
            } else if (this.player.playlist.needsUpdateFrom(serviceList)) {
                this.player.playlist = serviceList;
                this.player.audioService.reloadPlaylist();
                this.player.audioService.setPlaybackMode(Audio74638.getPlaybackMode());
                Audio74638.getPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio74638.getPlaybackMode();
            // List and scroll state are restored only after the playlist is settled.
            if (this.player.listNeedsRebind) {
                this.player.restoreListState();
                this.player.restoreScrollPosition();
            }
        }
        this.player.updateControls();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.player.serviceConnected = false;
    }
}

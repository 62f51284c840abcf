package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the shown playlist with the one the
 * service holds.
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection
{
    final Audio74970 audio;
    
    PlaybackServiceConnectionAlt(final Audio74970 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast to LocalBinder holds only for a service running in this process.
        this.audio.audioService = (AudioService)((LocalBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio74970.refreshTrackInfoViews();
        // A paused player is resumed right after binding.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio74970.resumeFromPause(this.audio);
        }
        // Reconciled only when this screen has a playlist.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist playlist = this.audio.audioService.getPlaylist();
            if (playlist == null || playlist.getCount() == 0) {
                // The service has no playlist yet, so hand it ours
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlaybackMode(Audio74970.getPlaybackMode());
            }
            else if (this.audio.playlist.differsFrom(playlist)) {
                // The service already plays another playlist; show that one
                this.audio.playlist = playlist;
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlaybackMode(Audio74970.getPlaybackMode());
                Audio74970.getPlaybackMode();
                // The adapter may be unset; then only the field changes.
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio74970.getPlaybackMode();
            // Scroll position and track info are restored only when a restore was flagged.
            if (this.audio.pendingRestore) {
                Audio74970.restoreScrollPosition(this.audio);
                Audio74970.restoreTrackInfo(this.audio);
            }
        }
        // Runs on every connect, with or without a playlist.
        Audio74970.finishServiceConnect(this.audio);
    }
    
    /**
     * Called when the service process ends unexpectedly, not after an ordinary unbind.
     */
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}

/*
 * Handles Audio74970's binding to the in-process playback service. On connect it stores the
 * service, marks it bound, refreshes the seek bar and starts the time blink for a paused player.
 * It then reconciles the playlists: a service with no playlist takes this screen's, and an equal
 * one replaces this screen's instance in the field and the adapter. An unequal one is left alone,
 * so both sides keep their own. A flagged restore refreshes the list and the seek bar, mode icons
 * update last, and disconnect only clears the bound flag.
 */
package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the shown playlist with the one the
 * service holds.
 */
final class Audio74970PlaybackServiceConnection implements ServiceConnection
{
    final Audio74970 audio;
    
    Audio74970PlaybackServiceConnection(final Audio74970 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast to LocalBinder holds only for a service running in this process.
        this.audio.audioService = (AudioService)((LocalBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // A paused player's time starts blinking right after binding.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startTimeBlinking();
        }
        // Reconciled only when this screen has a playlist.
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist playlist = this.audio.audioService.getPlaylist();
            // If the service holds an unequal non-empty playlist, both branches are skipped:
            // neither side changes and setDebug is not called.
            if (playlist == null || playlist.size() == 0) {
                // The service has no playlist yet, so hand it ours
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.updatePlaylist();
                // setDebug is sent only when the playlist is handed over or shared, using the
                // activity's static isDebug value.
                this.audio.audioService.setDebug(Audio74970.isDebug());
            }
            else if (this.audio.playlist.equals(playlist)) {
                // The service holds an equal playlist; share its instance
                this.audio.playlist = playlist;
                this.audio.audioService.updatePlaylist();
                this.audio.audioService.setDebug(Audio74970.isDebug());
                // The adapter may be unset; then only the field changes.
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Scroll position and track info are restored only when a restore was flagged.
            if (this.audio.pendingRestore) {
                this.audio.refreshListAdapter(this.audio.getListView());
                // updateSeekBar runs a second time here, after the list has been refreshed.
                this.audio.updateSeekBar();
            }
        }
        // Runs on every connect, with or without a playlist.
        this.audio.updateModeIcons();
    }
    
    /**
     * Called when the service process ends unexpectedly, not after an ordinary unbind.
     */
    public final void onServiceDisconnected(final ComponentName componentName) {
        // audioService keeps its last reference; only serviceBound reports the loss.
        this.audio.serviceBound = false;
    }
}

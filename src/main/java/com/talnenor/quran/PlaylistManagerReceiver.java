/*
 * Applies the playlist manager's broadcasts to an Audio74982 screen. On a loaded or expanded
 * playlist, the manager's current playlist replaces the screen's, gets the saved repeat and
 * shuffle modes, is synced into the audio service and bound to the list, and the mode icons are
 * refreshed. A load also saves the playlist, refreshes the playback controls and starts the time
 * blinking when the service is paused on it. A failed load starts an expansion, and an expansion
 * error hides the refresh spinner.
 */
package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio74982 audio;
    
    public PlaylistManagerReceiver(final Audio74982 audio) {
        this.audio = audio;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the screen's playlist is replaced, so it asks whether the service
            // holds no playlist or the old one; only then is the new object handed over as well.
            final boolean b = this.audio.audioService != null && (this.audio.audioService.getPlaylist() == null || this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist));
            final RepeatMode repeatMode = this.audio.getRepeatMode();
            final PlaylistMode playlistMode = this.audio.getPlaylistMode();
            final Playlist current_playlist = Audio74982_PlaylistManager.getCurrentPlaylist();
            if (current_playlist != null) {
                this.audio.playlist = current_playlist;
                this.audio.playlist.setRepeatMode(repeatMode);
                this.audio.playlist.setPlaylistMode(playlistMode);
                this.audio.syncServicePlaylist(this.audio.playlist);
                this.audio.bindPlaylistToList(this.audio.getListView());
                this.audio.updateModeIndicators();
                // Saving right after a load writes the applied modes into the JSON file.
                this.audio.savePlaylist();
                if (b) {
                    this.audio.audioService.setPlaylist(this.audio.playlist);
                    this.audio.audioService.updatePlaylist();
                }
                this.audio.refreshPlaybackUi();
                Audio74982.rebindsMissingSeekBar();
                if (this.audio.audioService != null && this.audio.isPlaylistPlaying() && this.audio.audioService.getState() == PlayerState.Paused) {
                    this.audio.startBlinking();
                }
                Audio74982.refreshesCacheState();
            }
        }
        else if ("com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.audio.expandPlaylist();
        }
        else if ("com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean b2 = this.audio.audioService != null && (this.audio.audioService.getPlaylist() == null || this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist));
            final RepeatMode repeatMode2 = this.audio.getRepeatMode();
            final PlaylistMode playlistMode2 = this.audio.getPlaylistMode();
            final Playlist current_playlist2 = Audio74982_PlaylistManager.getCurrentPlaylist();
            if (current_playlist2 != null) {
                this.audio.playlist = current_playlist2;
                this.audio.playlist.setRepeatMode(repeatMode2);
                this.audio.playlist.setPlaylistMode(playlistMode2);
                this.audio.syncServicePlaylist(this.audio.playlist);
                this.audio.bindPlaylistToList(this.audio.getListView());
                this.audio.updateModeIndicators();
                if (b2) {
                    this.audio.audioService.setPlaylist(this.audio.playlist);
                    this.audio.audioService.updatePlaylist();
                }
                Audio74982.refreshesCacheState();
            }
            // The spinner is hidden even when the manager has no current playlist to adopt.
            this.audio.hideProgress();
        }
        else if (!"com.talnenor.quran.Audio74982.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.talnenor.quran.Audio74982.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.talnenor.quran.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // The STATUS extra must name a PlaylistStatus, or valueOf throws; only
                // ERROR_EXPANDING hides the spinner.
                switch (PlaylistStatus.valueOf(stringExtra)) {
                    case ERROR_EXPANDING: {
                        this.audio.hideProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}

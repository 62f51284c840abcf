package com.talnenor.quran;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding callback for Audio74082's audio service. On connect it stores the service, refreshes the
 * seek bar and hides controls if the service is paused. It then reconciles playlists: an equal,
 * non-empty service playlist is adopted by the screen, and an empty or missing one is replaced by
 * the screen's playlist. A pending auto-play then starts track 0, and the mode indicators are
 * refreshed.
 */
final class AudioServiceConnection implements ServiceConnection {

  final Audio74082 audio;

  AudioServiceConnection(Audio74082 audio) {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    audio.audioService = (AudioService)((LocalBinder)service).getService();
    audio.serviceBound = true;
    audio.refreshSeekBar();

    if (audio.audioService.getState() == PlayerState.Paused)
      audio.hideControls();

    if (audio.playlist != null && null != audio.audioService) {
      Playlist servicePlaylist = audio.audioService.getPlaylist();

      // A non-empty service playlist that is not equal to the local one is left as is, and nothing
      // is pushed.
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        if (audio.playlist.equals(servicePlaylist)) {
          // Adopting the service's instance lets the screen, the adapter and the service share one
          // object.
          audio.playlist = servicePlaylist;
          audio.audioService.updatePlaylist();
          audio.audioService.setDebug(Audio74082.isDebug());

          PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();

          if (null != adapter)
            adapter.setPlaylist(servicePlaylist);
        }
      } else {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.updatePlaylist();
        audio.audioService.setDebug(Audio74082.isDebug());
      }

      if (audio.autoPlayPending) {
        audio.playTrack(0);
        audio.refreshSeekBar();
      }
    }

    audio.updateModeIndicators();
  }

  /**
   * Only the bound flag is cleared; audioService keeps its last reference.
   */
  public final void onServiceDisconnected(ComponentName name) {
    audio.serviceBound = false;
  }

}

/*
 * Seek-bar listener for Audio74082 that turns user drags into seeks on the audio service and keeps
 * the time label in step. Changes made by code are ignored.
 */
package com.talnenor.quran;

import android.widget.SeekBar;

final class AudioProgressListener implements SeekBar.OnSeekBarChangeListener {

  final Audio74082 audio;

  AudioProgressListener(Audio74082 audio) {
    this.audio = audio;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser) {
      if (audio.audioService != null) {
        // Seeks only while the screen's playlist is playing, but the label always follows the
        // thumb.
        if (audio.isPlayingPlaylist())
          audio.audioService.seekTo(progress);

        audio.setCurrentTime(TimeFormatter.format(progress));
      }
    }
  }

  /**
   * Start and stop of a touch are not handled, because each move already arrives in
   * onProgressChanged.
   */
  public final void onStartTrackingTouch(SeekBar seekBar) {}

  public final void onStopTrackingTouch(SeekBar seekBar) {}

}

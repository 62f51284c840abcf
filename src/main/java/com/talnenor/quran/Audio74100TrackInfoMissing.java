/*
 * Runnable that closes dialog 3 on the owning screen and shows the unable_to_get_track_info string
 * as a long toast. It leaves the track-info fields untouched.
 */
package com.talnenor.quran;

import android.widget.Toast;

final class Audio74100TrackInfoMissing implements Runnable {

  final Audio74100 audio;

  Audio74100TrackInfoMissing(Audio74100 audio) {
    this.audio = audio;
  }

  /**
   * Removes dialog 3 before the toast, so the two are not shown together.
   */
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

}

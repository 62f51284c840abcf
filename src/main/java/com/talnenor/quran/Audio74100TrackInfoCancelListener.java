/*
 * Cancel listener tied to one screen at construction. It runs when the track-info dialog is
 * cancelled instead of closed by a button, and writes showingTrackInfo on that screen.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class Audio74100TrackInfoCancelListener implements DialogInterface.OnCancelListener {

  final Audio74100 audio;

  Audio74100TrackInfoCancelListener(Audio74100 audio) {
    this.audio = audio;
  }

  /**
   * Cancelling clears the flag, the same as a button click.
   */
  public final void onCancel(DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }

}

/*
 * Cancelling the dialog clears showingTrackInfo on Audio74082, the same reset that a button click
 * gets.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class AudioDialogCancelListener implements DialogInterface.OnCancelListener {

  final Audio74082 audio;

  AudioDialogCancelListener(Audio74082 audio) {
    this.audio = audio;
  }

  public final void onCancel(DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }

}

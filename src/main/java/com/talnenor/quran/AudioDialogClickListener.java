/*
 * Any dialog button, whatever the value of which, clears showingTrackInfo on Audio74082.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class AudioDialogClickListener implements DialogInterface.OnClickListener {

  final Audio74082 audio;

  AudioDialogClickListener(Audio74082 audio) {
    this.audio = audio;
  }

  public final void onClick(DialogInterface dialog, int which) {
    audio.showingTrackInfo = false;
  }

}

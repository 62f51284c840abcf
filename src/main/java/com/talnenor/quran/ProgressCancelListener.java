/*
 * Cancelling Audio74100's progress dialog interrupts the running info task through cancel(true).
 * It then clears the task and the pending item, so nothing later uses the stopped lookup.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class ProgressCancelListener implements android.content.DialogInterface.OnCancelListener {

  final Audio74100 audio;

  ProgressCancelListener(Audio74100 audio) {
    this.audio = audio;
  }

  public final void onCancel(DialogInterface dialog) {
    // Does nothing without an info task. Otherwise the task is interrupted, playback resumed and
    // dialog 3 removed.
    if (audio.infoTask != null) {
      audio.infoTask.cancel(true);
      audio.clearInfoTask();
      audio.clearPendingItem();
      audio.removeDialog(3);
    }
  }

}

/*
 * Each run flips Audio74082's current-time view between visible and invisible, so repeated posts
 * make it blink.
 */
package com.talnenor.quran;

import android.view.View;

final class AudioBlinkTask implements Runnable {

  final Audio74082 audio;

  AudioBlinkTask(Audio74082 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (audio.currentTimeView != null) {
      if (audio.timeHidden)
        audio.currentTimeView.setVisibility(View.VISIBLE);
      else
        audio.currentTimeView.setVisibility(View.INVISIBLE);

      // Stores the state just applied, so the next run reverses it.
      audio.timeHidden = !audio.timeHidden;
    }
  }

}

/*
 * Each run flips Audio74100's current-time view between visible and invisible, so posting it
 * repeatedly makes the label blink.
 */
package com.talnenor.quran;

import android.view.View;

final class Audio74100BlinkTask implements Runnable {

  final Audio74100 audio;

  Audio74100BlinkTask(Audio74100 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (audio.currentTimeView != null) {
      if (audio.timeHidden)
        audio.currentTimeView.setVisibility(View.VISIBLE);
      else
        audio.currentTimeView.setVisibility(View.INVISIBLE);

      // Records the state just set, so the next run flips the other way.
      audio.timeHidden = !audio.timeHidden;
    }
  }

}

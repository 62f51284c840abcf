/*
 * Runnable that scrolls the given ScrollView to x 0 and to Audio74082's scrollY, which is read
 * when the task runs, not when it is built.
 */
package com.talnenor.quran;

import android.widget.ScrollView;

final class AudioScrollTask implements Runnable {

  final Audio74082 audio;
  final ScrollView view;

  AudioScrollTask(Audio74082 audio, ScrollView view)
  {
    this.audio = audio;
    this.view = view;
  }

  public final void run() {
    view.scrollTo(0, audio.scrollY);
  }

}

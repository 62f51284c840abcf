/*
 * Runnable holding one screen and one ScrollView; when run, it moves the view to the screen's
 * stored vertical offset.
 */
package com.talnenor.quran;

import android.widget.ScrollView;

final class Audio74100ScrollRestorer implements Runnable {

  final Audio74100 audio;
  final ScrollView view;

  Audio74100ScrollRestorer(Audio74100 audio, ScrollView view)
  {
    this.audio = audio;
    this.view = view;
  }

  /**
   * Uses scrollY as read at run time; the horizontal offset is always zero.
   */
  public final void run() {
    view.scrollTo(0, audio.scrollY);
  }

}

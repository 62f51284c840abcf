/*
 * Button listener for the track-info dialog. Together with the cancel listener it makes sure every
 * way out of the dialog resets showingTrackInfo.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class Audio74100TrackInfoOkListener implements DialogInterface.OnClickListener {

  final Audio74100 audio;

  Audio74100TrackInfoOkListener(Audio74100 audio) {
    this.audio = audio;
  }

  /**
   * Any button clears the flag; which one is ignored.
   */
  public final void onClick(DialogInterface dialog, int which) {
    audio.showingTrackInfo = false;
  }

}

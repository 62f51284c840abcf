/*
 * Runnable that copies the audio service position into Audio74100's seek bar and time label. It
 * reposts itself every second while playback continues.
 */
package com.talnenor.quran;

final class Audio74100ProgressUpdater implements Runnable {

  final Audio74100 audio;

  Audio74100ProgressUpdater(Audio74100 audio) {
    this.audio = audio;
  }

  public final void run() {
    if (audio.audioService != null) {
      if (audio.seekBar != null) {
        int currentMsecs = audio.audioService.getPosition();
        // A position of -1 is still passed to the bar, but the label shows 0:00 instead.
        if (currentMsecs != -1) {
          audio.seekBar.setProgress(currentMsecs);
          audio.setCurrentTime(TimeFormatter.format(currentMsecs));
        } else {
          audio.seekBar.setProgress(currentMsecs);
          audio.setCurrentTime("0:00");
        }

        // Reposts only while playing, so the loop stops on pause or stop until progressRunnable is
        // posted again.
        if (audio.audioService.isPlaying())
          audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
      }
    }
  }

}

/*
 * Updates Audio74970's seek bar and time label from the service's current position, and reposts
 * the activity's seekUpdater every second while playing. A missing service or seek bar stops the
 * cycle.
 */
package com.talnenor.quran;

final class Audio74970ProgressUpdateRunnable implements Runnable
{
    final Audio74970 audio;
    
    Audio74970ProgressUpdateRunnable(final Audio74970 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                // Position -1 is still passed to setProgress, which clamps it to the bar's
                // minimum.
                final int position = this.audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    // This tick and the seek listener both write the label, so whichever runs last
                    // sets the text shown.
                    this.audio.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText("0:00");
                }
                // Keep updating once a second while playing
                if (this.audio.audioService.isPlaying()) {
                    // Once playback stops no further post is made, so updates resume only if
                    // seekUpdater is posted again.
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
                }
            }
        }
    }
}

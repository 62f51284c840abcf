/*
 * Refreshes Audio74952's seek bar and time label from the service's position, and reposts the
 * activity's seekUpdater on the seek bar every second while the service plays. A missing service
 * or seek bar makes it do nothing, which also ends the repeating.
 */
package com.talnenor.quran;

final class Audio74952ProgressUpdateRunnable implements Runnable
{
    final Audio74952 audio;
    
    Audio74952ProgressUpdateRunnable(final Audio74952 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                // Position -1 reaches setProgress unchanged, and the seek bar clamps it to its
                // minimum.
                final int position = this.audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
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

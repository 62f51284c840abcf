/*
 * Runnable that copies the player service's position to the seek bar and the current-time label.
 * While audio plays it reposts itself on the seek bar, so the values update once a second until
 * playback stops.
 */
package com.talnenor.quran;

final class Audio74741ProgressUpdateRunnable implements Runnable {
    final Audio74741 player;

    Audio74741ProgressUpdateRunnable(Audio74741 audio) {
        this.player = audio;
    }

    /**
     * Refreshes seek bar and time label; seekUpdater is reposted after 1000 ms only while playing,
     * so updates stop with playback.
     */
    public final void run() {
        // With no service or no seek bar it returns without reposting, so the update loop also
        // ends when either one is missing.
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int time = this.player.audioService.getPosition();
                // For -1 the label reads 0:00 rather than a formatted negative time.
                if (time != -1) {
                    this.player.seekBar.setProgress(time);
                    this.player.setCurrentTime(TimeFormatter.format(time));
                } else {
                    // The bar still receives -1; only the label is replaced.
                    this.player.seekBar.setProgress(time);
                    this.player.setCurrentTime("0:00");
                }
                if (this.player.audioService.isPlaying()) {
                    // Reposts the seekUpdater field, not this object, so whichever updater is
                    // stored there carries the loop on.
                    this.player.seekBar.postDelayed(this.player.seekUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}

package com.talnenor.quran;

final class Audio74741DialogBlinkRunnable implements Runnable {
    final Audio74741 player;

    Audio74741DialogBlinkRunnable(Audio74741 audio) {
        this.player = audio;
    }

    /**
     * Each run flips timeCurrentView between visible and invisible, so it blinks only while
     * something keeps reposting it; a null view is skipped.
     */
    public final void run() {
        boolean z = false;
        if (this.player.timeCurrentView != null) {
            if (this.player.updatePending) {
                this.player.timeCurrentView.setVisibility(0);
            } else {
                this.player.timeCurrentView.setVisibility(4);
            }
            Audio74741 audio74741 = this.player;
            if (!this.player.updatePending) {
                z = true;
            }
            audio74741.updatePending = z;
        }
    }
}

package com.talnenor.quran;

import android.view.View;

/**
 * Runnable that blinks the screen's current-time label. Each run inverts the view's visibility and
 * timeHidden together, so the flag always describes what is on screen.
 */
final class Audio74741BlinkRunnable implements Runnable {
    final Audio74741 player;

    Audio74741BlinkRunnable(Audio74741 audio) {
        this.player = audio;
    }

    /**
     * Each run flips timeCurrentView between visible and invisible, so it blinks only while
     * something keeps reposting it; a null view is skipped.
     */
    public final void run() {
        if (this.player.timeCurrentView != null) {
            // When timeHidden is true the view is invisible, so it is made visible; from false,
            // three runs give invisible, visible, invisible.
            if (this.player.timeHidden) {
                this.player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.player.timeHidden = !this.player.timeHidden;
        }
    }
}

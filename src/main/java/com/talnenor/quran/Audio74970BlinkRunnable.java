/*
 * Makes Audio74970's current-time view blink when posted repeatedly. The shared timeHidden flag on
 * the activity says which visibility comes next.
 */
package com.talnenor.quran;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run, making it blink.
 */
final class Audio74970BlinkRunnable implements Runnable
{
    /**
     * Set once; the runnable keeps no state of its own, so the blink phase lives entirely in the
     * activity's timeHidden.
     */
    final Audio74970 audio;
    
    Audio74970BlinkRunnable(final Audio74970 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        // Each run shows the view if the flag is true and hides it if false, then flips the flag.
        // Nothing happens while the view is null.
        if (this.audio.currentTimeView != null) {
            if (this.audio.timeHidden) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping after the change keeps the flag opposite to the view, so the next run
            // reverses it.
            this.audio.timeHidden = !this.audio.timeHidden;
        }
    }
}

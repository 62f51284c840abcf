package com.talnenor.quran;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run, making it blink.
 */
final class BlinkRunnable implements Runnable
{
    final Audio74952 audio;
    
    BlinkRunnable(final Audio74952 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        // Each run shows the view if the flag is true and hides it if false, then flips the flag.
        // Nothing happens while the view is null.
        if (this.audio.timeCurrentView != null) {
            if (this.audio.timeHidden) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.timeHidden = !this.audio.timeHidden;
        }
    }
}

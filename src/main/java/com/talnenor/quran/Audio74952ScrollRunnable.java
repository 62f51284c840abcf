/*
 * Restores Audio74952's saved track-info scroll offset on a given ScrollView when run.
 * trackInfoScrollY is read at run time, not at construction, so the latest saved value is used.
 */
package com.talnenor.quran;

import android.widget.ScrollView;

final class Audio74952ScrollRunnable implements Runnable
{
    final Audio74952 audio;
    final ScrollView view;
    
    Audio74952ScrollRunnable(final Audio74952 audio, final ScrollView view) {
        this.audio = audio;
        this.view = view;
    }
    
    /**
     * Restores the saved vertical offset; horizontal scroll is always set to 0.
     */
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

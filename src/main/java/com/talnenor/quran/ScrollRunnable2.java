package com.talnenor.quran;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
    final Audio74952 audio;
    final ScrollView view;
    
    ScrollRunnable2(final Audio74952 audio, final ScrollView view) {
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

/*
 * Scrolls the given view vertically to the player's saved trackInfoScrollY, with the horizontal
 * offset fixed at 0.
 */
package com.talnenor.quran;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio74638 player;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio74638 audio, ScrollView scrollView2) {
        this.player = audio;
        this.scrollView = scrollView2;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}

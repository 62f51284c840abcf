package com.talnenor.quran;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio74638 player;

    LoadCancelListener(Audio74638 audio) {
        this.player = audio;
    }

    /**
     * Cancelling the loading dialog stops trackInfoLoader and resets track info; with no active task
     * nothing happens.
     */
    public final void onCancel(DialogInterface dialog) {
        if (this.player.trackInfoLoader != null) {
            this.player.trackInfoLoader.cancel(true);
            Audio74638.clearInfoTask(this.player);
            Audio74638.clearPendingItem(this.player);
            this.player.removeDialog(3);
        }
    }
}

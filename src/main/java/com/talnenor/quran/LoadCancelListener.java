package com.talnenor.quran;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio74638 player;

    LoadCancelListener(Audio74638 audio) {
        this.player = audio;
    }

    /**
     * Cancelling the loading dialog stops activeTask and resets track info; with no active task
     * nothing happens.
     */
    public final void onCancel(DialogInterface dialog) {
        if (this.player.activeTask != null) {
            this.player.activeTask.cancel(true);
            Audio74638.updateTrackInfoView(this.player);
            Audio74638.resetTrackInfo(this.player);
            this.player.removeDialog(3);
        }
    }
}

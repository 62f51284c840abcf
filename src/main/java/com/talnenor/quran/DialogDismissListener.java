/*
 * Clears the player's showingTrackInfo flag when the dialog is cancelled, keeping the flag in step
 * with the dialog.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    final Audio74638 player;

    DialogDismissListener(Audio74638 audio) {
        this.player = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}

/*
 * Clears showingTrackInfo on any dialog button click; the which argument is ignored, so every
 * button acts alike.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio74638 player;

    DialogOkListener(Audio74638 audio) {
        this.player = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}

/*
 * Ends a failed track info lookup by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info message.
 */
package com.talnenor.quran;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio74638 player;

    TrackInfoErrorToast(Audio74638 audio) {
        this.player = audio;
    }

    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * When the dialog is cancelled while a track info loader exists, the loader is cancelled with
 * interruption, the task and pending item are cleared, and dialog 3 is removed.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio74952 audio;
    
    CancelTaskListener(final Audio74952 audio) {
        this.audio = audio;
    }
    
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.audio.trackInfoLoader != null) {
            this.audio.trackInfoLoader.cancel(true);
            Audio74952.clearInfoTask(this.audio);
            Audio74952.clearPendingItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}

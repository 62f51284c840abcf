/*
 * Clears showingTrackInfo when the dialog it listens to is cancelled, such as by the back key.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio74952 audio;
    
    DialogCancelListener(final Audio74952 audio) {
        this.audio = audio;
    }
    
    public final void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}

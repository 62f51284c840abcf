/*
 * Clears showingTrackInfo when any button of the dialog is pressed; the button index is ignored.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio74952 audio;
    
    DialogClickListener(final Audio74952 audio) {
        this.audio = audio;
    }
    
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.audio.showingTrackInfo = false;
    }
}

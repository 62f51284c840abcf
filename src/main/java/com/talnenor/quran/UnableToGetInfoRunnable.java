/*
 * Closes dialog 3 and shows a long toast reporting that the track info could not be fetched.
 */
package com.talnenor.quran;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
    final Audio74952 audio;
    
    UnableToGetInfoRunnable(final Audio74952 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Turns user drags on Audio74970's seek bar into playback seeks and updates to the current-time
 * label.
 */
package com.talnenor.quran;

import android.widget.SeekBar;

final class Audio74970ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio74970 audio;
    
    Audio74970ProgressSeekListener(final Audio74970 audio) {
        this.audio = audio;
    }
    
    /**
     * Only user drags act; setProgress calls from the progress updater arrive with b false and are
     * ignored. The service seeks only while playing the playlist, but the time text follows the
     * thumb either way.
     */
    public final void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        if (b && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                // The thumb value goes straight to seekTo, so the bar's range has to use the same
                // units as the positions the progress updater writes into it.
                this.audio.audioService.seekTo(n);
            }
            this.audio.setCurrentTimeText(TimeFormatter.format(n));
        }
    }
    
    /**
     * Left empty: seeking happens continuously during the drag, not on touch start or release.
     */
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}

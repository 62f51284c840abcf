/*
 * Seek-bar listener that turns user drags into seeks on the player service and keeps the time
 * label on the thumb's position. Touch start and stop need no handling.
 */
package com.talnenor.quran;

import android.widget.SeekBar;

final class Audio74741SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio74741 player;

    Audio74741SeekBarListener(Audio74741 audio) {
        this.player = audio;
    }

    /**
     * Programmatic progress changes and an unbound service are ignored; the time label follows the
     * thumb even when no seek reaches the service.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            // Seeks only while isPlayingFromPlaylist holds; otherwise a drag changes only the
            // label.
            if (this.player.isPlayingFromPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

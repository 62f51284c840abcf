/*
 * Reacts only to user drags: ProgressRunnable's own setProgress calls arrive with fromInput false,
 * so they never seek back into the track. When isPlaylistPlaying is false, a drag still moves the
 * time label but does not seek.
 */
package com.talnenor.quran;

import android.widget.SeekBar;

/** A user's drag of Audio74767's seek bar seeks while this playlist plays; the time follows the thumb. */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
	SeekListener(Audio74767 audio) {
		player = audio;
	}

	final Audio74767 player;

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromInput) {
		if (fromInput && player.audioService != null) {
			if (player.isPlaylistPlaying())
				player.audioService.seekTo(progress);
			player.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}

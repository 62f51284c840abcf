/*
 * Turns a user's drag on the seek bar into a seek in the audio service and a matching update of
 * the time label.
 */
package com.talnenor.quran;

import android.widget.SeekBar;

final class SeekBarChangeListener implements
		android.widget.SeekBar.OnSeekBarChangeListener {

	SeekBarChangeListener(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromInput) {
		// Changes set by code, such as the once-a-second progress updates, are ignored, so setting
		// the progress does not feed back into a seek.
		if (fromInput && player.audioService != null) {
			// The seek only happens when the player's playlist is playing, but the label follows
			// the thumb in either case.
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

/*
 * Copies the service's position into the seek bar and the time label. It then reposts
 * player.progressUpdater one second later, but only while playing, so the updates stop with
 * playback and need a fresh post to restart.
 */
package com.talnenor.quran;

/** Moves Audio74767's seek bar and time with the service, every second while playing. */
final class ProgressRunnable implements Runnable {
	ProgressRunnable(Audio74767 audio) {
		player = audio;
	}

	final Audio74767 player;

	@Override
	public final void run() {
		// Without a bound service or a seek bar nothing happens, and no repost is made, so the
		// loop stops.
		if (player.audioService == null || player.seekBar == null)
			return;
		int progress = player.audioService.getPosition();
		player.seekBar.setProgress(progress);
		// -1 means no position; the label then reads 0:00.
		player.setCurrentTime(progress != -1 ? TimeFormatter.format(progress) : "0:00");
		if (player.audioService.isPlaying())
			player.seekBar.postDelayed(player.progressUpdater, 1000L);
	}
}

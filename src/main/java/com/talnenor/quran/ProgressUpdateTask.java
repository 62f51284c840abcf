/*
 * Refreshes the seek bar and elapsed-time label from the service's position, and reposts itself
 * every second while playback continues.
 */
package com.talnenor.quran;

final class ProgressUpdateTask implements Runnable {

	ProgressUpdateTask(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void run() {
		// Both the service and the seek bar are needed, and returning early also ends the
		// once-a-second loop.
		if (player.audioService == null)
			return;
		if (player.seekBar == null) {
			return;
		}
		int progress = player.audioService.getPosition();
		// A position of -1 is still written to the bar, but the label shows 0:00 instead of a
		// formatted time.
		if (progress != -1) {
			player.seekBar.setProgress(progress);
			player.setCurrentTime(TimeFormatter.format(progress));
		} else {
			player.seekBar.setProgress(progress);
			player.setCurrentTime("0:00");
		}
		// The reposted task is player.progressUpdater rather than this instance, so that runnable
		// drives the loop; once playback stops, no more updates are scheduled.
		if (player.audioService.isPlaying())
			player.seekBar.postDelayed(player.progressUpdater, 1000L);
	}
}

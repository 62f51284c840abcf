/*
 * Runnable that closes dialog 3 and shows a long toast saying that track info could not be
 * fetched.
 */
package com.talnenor.quran;

import android.widget.Toast;

final class Audio74982TrackInfoFailedToast implements Runnable {

	Audio74982TrackInfoFailedToast(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void run() {
		// Drops dialog 3 and tells the user track info is unavailable.
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}

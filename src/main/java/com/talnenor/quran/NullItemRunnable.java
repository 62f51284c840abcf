/*
 * Closes progress dialog 3 and shows a long toast saying that the track info is unavailable.
 */
package com.talnenor.quran;

import android.widget.Toast;

/** Audio74767 has no item to show info on. */
final class NullItemRunnable implements Runnable {
	NullItemRunnable(Audio74767 audio) {
		player = audio;
	}

	final Audio74767 player;

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

/*
 * Handles cancellation of Audio74767's track-info progress dialog by cancelling the running
 * lookup, dropping the pending item and removing dialog 3.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

/** Cancelling Audio74767's "getting track info" dialog stops the lookup. */
final class Audio74767ProgressCancelListener implements DialogInterface.OnCancelListener {
	Audio74767ProgressCancelListener(Audio74767 audio) {
		player = audio;
	}

	final Audio74767 player;

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.trackInfoTask != null) {
			// If the lookup already finished and cleared trackInfoTask, this whole block is
			// skipped.
			player.trackInfoTask.cancel(true);
			player.trackInfoTask = null;
			player.pendingItem = null;
			player.removeDialog(3);
		}
	}
}

/*
 * Cancel listener for the activity's progress dialog that stops the pending task and clears its
 * state.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class Audio74982ProgressCancelListener implements
		android.content.DialogInterface.OnCancelListener {

	Audio74982ProgressCancelListener(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task this cancel does nothing. Otherwise the task is interrupted, and the panel
		// and dialog 3 are cleared.
		if (player.pendingTask != null) {
			player.pendingTask.cancel(true);
			// The clear helpers and removeDialog run even when the task has already finished and
			// cancel has no effect.
			Audio74982.clearInfoTask(player);
			Audio74982.clearPendingItem(player);
			player.removeDialog(3);
		}
	}
}

/*
 * Reacts to the user cancelling Audio74970's track-info progress dialog by stopping the running
 * lookup and clearing its task and pending item.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class Audio74970ProgressCancelListener implements
		android.content.DialogInterface.OnCancelListener {

	Audio74970ProgressCancelListener(Audio74970 audio) {
		player = audio;
	}

	final Audio74970 player;

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task this cancel does nothing. Otherwise the task is interrupted, and the panel
		// and dialog 3 are cleared.
		if (player.currentTask != null) {
			// cancel(true) also asks the system to interrupt the thread running the task.
			player.currentTask.cancel(true);
			Audio74970.clearInfoTask(player);
			Audio74970.clearPendingItem(player);
			player.removeDialog(3);
		}
	}
}

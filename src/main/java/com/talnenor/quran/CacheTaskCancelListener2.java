package com.talnenor.quran;

import android.content.DialogInterface;

final class CacheTaskCancelListener2 implements
		android.content.DialogInterface.OnCancelListener {

	CacheTaskCancelListener2(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task this cancel does nothing. Otherwise the task is interrupted, and the panel
		// and dialog 3 are cleared.
		if (player.pendingTask != null) {
			player.pendingTask.cancel(true);
			Audio74982.initTrackInfoPanel(player);
			Audio74982.resetTrackInfo(player);
			player.removeDialog(3);
		}
	}
}

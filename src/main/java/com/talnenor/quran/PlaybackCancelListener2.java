package com.talnenor.quran;

import android.content.DialogInterface;

final class PlaybackCancelListener2 implements
		android.content.DialogInterface.OnCancelListener {

	PlaybackCancelListener2(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the dialog marks track info as no longer shown.
		player.showingTrackInfo = false;
	}
}

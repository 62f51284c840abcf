/*
 * Clears Audio74767's showingTrackInfo flag when the track-info dialog is cancelled, as OkListener
 * does for its OK button.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

/** Cancelling Audio74767's track-info dialog. */
final class CancelListener implements DialogInterface.OnCancelListener {
	CancelListener(Audio74767 audio) {
		player = audio;
	}

	final Audio74767 player;

	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}

/*
 * Clears Audio74970's showingTrackInfo flag when the user cancels the track-info dialog, without
 * removing the dialog. The code that shows a track-info dialog sets the flag back to true each
 * time.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class Audio74970TrackInfoCancelListener implements
		android.content.DialogInterface.OnCancelListener {

	Audio74970TrackInfoCancelListener(Audio74970 audio) {
		player = audio;
	}

	final Audio74970 player;

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the dialog marks track info as no longer shown.
		player.showingTrackInfo = false;
	}
}

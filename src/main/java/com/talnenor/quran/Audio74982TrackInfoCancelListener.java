/*
 * Cancel listener that clears the activity's showingTrackInfo flag, the same effect
 * Audio74982TrackInfoOkListener has for a click.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class Audio74982TrackInfoCancelListener implements
		android.content.DialogInterface.OnCancelListener {

	Audio74982TrackInfoCancelListener(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the dialog marks track info as no longer shown.
		player.showingTrackInfo = false;
	}
}

/*
 * Clears Audio74767's showingTrackInfo when the track-info dialog's OK is pressed, matching
 * CancelListener so that either way of closing resets it.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

/** Closing Audio74767's track-info dialog with OK. */
final class OkListener implements DialogInterface.OnClickListener {
	OkListener(Audio74767 audio) {
		player = audio;
	}

	final Audio74767 player;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}
}

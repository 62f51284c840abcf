/*
 * Click listener that holds an Audio74982 and, for any click on its dialog, clears that activity's
 * showingTrackInfo flag and does nothing else.
 */
package com.talnenor.quran;

import android.content.DialogInterface;

final class Audio74982TrackInfoOkListener implements
		android.content.DialogInterface.OnClickListener {

	Audio74982TrackInfoOkListener(Audio74982 audio) {
		player = audio;
	}

	final Audio74982 player;

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		// Every button, whatever arg1 is, marks track info as no longer shown.
		player.showingTrackInfo = false;
	}
}

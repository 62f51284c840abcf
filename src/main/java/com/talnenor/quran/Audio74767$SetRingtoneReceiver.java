package com.talnenor.quran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the {@link SetRingtoneService}.
 */
public class Audio74767$SetRingtoneReceiver extends BroadcastReceiver {
	/** The hosting activity. */
	final Audio74767 activity;

	/**
	 * Constructs an instance.
	 * @param activity The hosting activity.
	 */
	public Audio74767$SetRingtoneReceiver(Audio74767 activity) {
		this.activity = activity;
	}

	/**
	 * Process the intents from the {@link SetRingtoneService}; neither the
	 * success nor the error broadcast changes the UI.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Neither the success action nor the error action leads to any change: no comparison here
		// alters any state.
		final String action = intent.getAction();
		if (!"com.talnenor.quran.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.talnenor.quran.SetRingtoneService.ERROR".equals(action);
		}
	}
}

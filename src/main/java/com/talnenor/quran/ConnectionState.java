/*
 * Answers network and storage questions through static methods. init stores the context that the
 * two network checks need: before init, or with no active network, they return false. isConnected
 * accepts any connected network, while isWifiConnected accepts only a connected one of Wi-Fi type.
 * isStorageReady needs no context and accepts mounted storage, read-only included.
 */
package com.talnenor.quran;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/** Whether the device has a network connection, a Wi-Fi one, and readable storage; AudioCacheService hands it the app's context. */
final class ConnectionState {
	private static Context context;

	private ConnectionState() {
	}

	static void init(Context appContext) {
		// Only the application context is kept, so no activity stays referenced from this static
		// field.
		context = appContext.getApplicationContext();
	}

	static boolean isConnected() {
		if (context == null)
			return false;
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether external storage can be read. */
	static boolean isStorageReady() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	static boolean isWifiConnected() {
		if (context == null)
			return false;
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}

package com.talnenor.quran;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a network connection, and a Wi-Fi one; AudioCacheService hands it the app's context. */
final class ConnectionState {
	private static Context context;

	private ConnectionState() {
	}

	static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}

	static boolean isConnected() {
		if (context == null)
			return false;
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static boolean isWifiConnected() {
		if (context == null)
			return false;
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}

/*
 * Points java.io.tmpdir at the app's cache folder when the test application is created.
 */
package com.talnenor.quran;

import android.app.Application;

/**
 * The application under Robolectric (robolectric.properties names it). A device gives an app its own
 * cache folder as its temp folder; this gives it Robolectric's cache folder, new for each test.
 */
public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, before any test code runs, so every later lookup of the temp folder
		// lands in this test's folder.
		System.setProperty("java.io.tmpdir", getCacheDir().getPath());
	}
}

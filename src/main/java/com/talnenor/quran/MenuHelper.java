/*
 * Shares the options-menu handling between screens. onCommonItemSelected returns false for items
 * it does not own, leaving them to the calling screen. Home finishes the activity rather than
 * navigating to a parent, and About opens dialog 0, which DialogHelper builds. getThemeId reads
 * the application's manifest theme and getAppTitle reads its label.
 */
package com.talnenor.quran;

import android.app.Activity;
import android.content.Context;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/** The options every screen shares (home/up and About, dialog 0) and the action bar's set-up. */
final class MenuHelper {
	private MenuHelper() {
	}

	static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	static void applyActionBarStyle(ActionBar actionBar, boolean homeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** The app's title, for texts that have no track to name. */
	static String getAppTitle(Context context, int themeId) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	static void addCommonItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_menu, menu);
	}

	/** @return whether the item was one of the shared ones and is handled */
	static boolean onCommonItemSelected(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}

	/**
	 * Returns the view with the home id, or null when the current layout has none.
	 */
	static Object findHomeItem(Activity activity) {
		return activity.findViewById(android.R.id.home);
	}
}

/*
 * Builds the About dialog that MenuHelper opens as dialog 0; its OK button has no listener, so it
 * only dismisses. prepareAboutDialog sets the message again from resources.
 */
package com.talnenor.quran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Dialog 0: About the app. */
final class DialogHelper {
	private DialogHelper() {
	}

	static Dialog createAboutDialog(Activity activity) {
		return new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.about_text)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	static void prepareAboutDialog(Dialog dialog) {
		((AlertDialog) dialog).setMessage(dialog.getContext().getString(R.string.about_text));
	}
}

/*
 * Contract for a banner host: show places a banner in a screen's container with the given settings
 * and reports success as a boolean. Subclasses supply whether it is enabled, how it attaches and
 * its height.
 */
package com.talnenor.quran;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for an ad banner host, which this project does not include: a banner shows in a screen's content layout. */
abstract class AdBannerBase {
	public abstract boolean show(Activity activity, ViewGroup container, AdConfig config);

	protected abstract boolean isEnabled();

	protected abstract boolean attach(Activity activity, View container);

	protected abstract int getHeight();
}

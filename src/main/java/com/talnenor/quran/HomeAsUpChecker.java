/*
 * Decides once per instance whether home-as-up applies.
 */
package com.talnenor.quran;

import android.app.Activity;

public final class HomeAsUpChecker {
    private boolean homeUpChecked;
    private boolean homeUpEnabled;

    public final boolean shouldUseHomeAsUp(Activity activity, String parentActivity) {
        if (!this.homeUpChecked) {
            // A null or any name other than "none" enables it; otherwise a home menu item must
            // exist. Later calls reuse this first answer, whatever their arguments.
            this.homeUpEnabled = !"none".equals(parentActivity) || MenuHelper.findHomeItem(activity) != null;
            this.homeUpChecked = true;
        }
        return this.homeUpEnabled;
    }
}

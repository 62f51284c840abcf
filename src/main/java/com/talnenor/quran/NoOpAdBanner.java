/*
 * AdBannerBase that never shows or attaches anything: every check returns false, and the height is
 * 0.
 */
package com.talnenor.quran;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * NoOpAdBanner is a no-op implementation of {@link AdBannerBase}
 * which does nothing.
 *
 */
public final class NoOpAdBanner extends AdBannerBase {

  @Override
  public final boolean show(Activity activity, ViewGroup container, AdConfig config) {
    // Returns false without touching the activity, the container or the config.
    return false;
  }

  @Override
  protected final boolean isEnabled() {
    return false;
  }

  @Override
  protected final boolean attach(Activity activity, View container) {
    return false;
  }

  @Override
  protected final int getHeight() {
    return 0;
  }

}

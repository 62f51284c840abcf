/*
 * Runnable that starts an animation on a view when run. It holds the view only through a weak
 * reference, so a pending post does not keep the view from being garbage-collected.
 */
package com.talnenor.quran;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

  private final WeakReference viewRef;
  private final Animation animation;

  public AnimationStarter(final View view, final Animation animation) {
    this.viewRef = new WeakReference(view);
    this.animation = animation;
  }

  public final void run() {
    final View view = (View) viewRef.get();
    final Animation animation = this.animation;

    // Does nothing if the view was collected, if no animation was given, or if the view is GONE.
    if (view != null && animation != null && view.getVisibility() != View.GONE) {
      view.startAnimation(this.animation);
    }
  }

}

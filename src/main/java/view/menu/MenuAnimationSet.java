/*
 * Starts and cancels a group of view animations as one unit; the started flag makes a repeated
 * start, or a cancel before any start, do nothing.
 */
package view.menu;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.c2_2;

import animation.ViewAnimation;
import animation.ViewAnimationListener;

import java.util.ArrayList;
import java.util.Iterator;

public final class MenuAnimationSet
{
  public Interpolator interpolator;
  public ViewAnimationListener listener;
  public final ArrayList animators = new ArrayList();
  public boolean started;
  /**
   * The default of -1 means no shared duration, so each animation keeps its own unless a value of
   * zero or more is set before start.
   */
  public long duration = -1L;

  public final c2_2 updateListener = new c2_2(this);

  public final void cancel()
  {
    if (!started)
        return;

    Iterator itr = animators.iterator();
    while (true)
    {
        if (!itr.hasNext()) {
            started = false;
            return;
        }

        ViewAnimation anim = (ViewAnimation) itr.next();
        anim.cancel();
    }
  }

  public MenuAnimationSet() {}

  public final void start()
  {
    if (started)
        return;

    Iterator itr = animators.iterator();
    while (itr.hasNext()) {
        ViewAnimation anim = (ViewAnimation) itr.next();
        if (duration >= 0L) {
            anim.setDuration(duration);
        }
        // The interpolator is set on the view's ViewPropertyAnimator, and views that have been
        // collected are skipped.
        if (interpolator != null) {
            final View view = (View) anim.viewRef.get();
            if (view != null) {
                view.animate().setInterpolator(interpolator);
            }
        }
        // When a listener is set, each animation gets updateListener rather than the listener
        // itself.
        if (listener != null) {
            anim.setListener(updateListener);
        }

        final View view = (View) anim.viewRef.get();
        if (view != null) {
            view.animate().start();
        }
    }
    started = true;
  }
}

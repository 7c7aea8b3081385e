package com.dralatro.oneononetutor.helper;

import android.animation.Animator;

/**
 * An Animator listener that does nothing but leave a cancelled animation; subclasses override only
 * the callbacks they need.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    /**
     * A cancelled animation stops calling this listener, so its end callback does not run for a
     * cancel (a spin that restarts itself when it ends stays stopped once cancelled).
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        animation.removeListener(this);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

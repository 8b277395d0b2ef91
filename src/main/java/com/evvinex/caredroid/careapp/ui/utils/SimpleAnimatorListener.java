package com.evvinex.caredroid.careapp.ui.utils;

import android.animation.Animator;

/**
 * An {@link Animator.AnimatorListener} that does nothing; subclasses override the callbacks they
 * need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    /**
     * A cancelled animator still gets onAnimationEnd afterwards, so end handling in a subclass
     * also runs on cancel.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

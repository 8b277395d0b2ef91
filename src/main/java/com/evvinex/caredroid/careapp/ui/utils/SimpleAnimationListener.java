package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} that does nothing; subclasses override the callbacks they
 * need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Empty, so an override needs no super call.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

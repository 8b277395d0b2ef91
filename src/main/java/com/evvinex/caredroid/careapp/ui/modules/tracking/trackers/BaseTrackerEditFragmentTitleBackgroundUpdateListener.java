/*
 * Sets the edit fragment's title background to each color the animator produces.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.animation.ValueAnimator;

class BaseTrackerEditFragmentTitleBackgroundUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private BaseTrackerEditFragment fragment;

    BaseTrackerEditFragmentTitleBackgroundUpdateListener(BaseTrackerEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator pAnimation) {
        // unbind sets mTitleBackground to null; the animated value must be an Integer or the cast
        // throws.
        if (fragment.mTitleBackground != null) {
            fragment.mTitleBackground.setBackgroundColor((Integer) pAnimation.getAnimatedValue());
        }
    }
}

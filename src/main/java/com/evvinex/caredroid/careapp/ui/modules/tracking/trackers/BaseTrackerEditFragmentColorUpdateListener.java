/*
 * Applies each animated color value to the edit fragment's preview caret tint and title text
 * color, and stores it in the fragment's mPorterDuffColor.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.animation.ValueAnimator;

class BaseTrackerEditFragmentColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private BaseTrackerEditFragment fragment;

    BaseTrackerEditFragmentColorUpdateListener(BaseTrackerEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator pAnimation) {
        // The binding's unbind sets both views to null, so frames that arrive after unbind are
        // skipped.
        if (fragment.mPreviewCaret != null && fragment.mTitleView != null) {
            fragment.mPorterDuffColor = (Integer) pAnimation.getAnimatedValue();
            fragment.mPreviewCaret.setColorFilter(fragment.mPorterDuffColor);
            fragment.mTitleView.setTextColor(fragment.mPorterDuffColor);
        }
    }
}

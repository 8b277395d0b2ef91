package com.evvinex.caredroid.careapp.utils;

import android.animation.ValueAnimator;
import android.view.View;

final class ViewUtilsTranslationXUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private View view;

    /**
     * The animator must produce Integer values, as ofInt does; Float values make the cast throw
     * ClassCastException.
     */
    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        // The animated Integer is applied as translationX. The view field must be set before the
        // animator runs.
        view.setTranslationX(((Integer) animation.getAnimatedValue()).intValue());
    }
}

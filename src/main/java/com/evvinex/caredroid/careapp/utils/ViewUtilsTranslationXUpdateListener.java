package com.evvinex.caredroid.careapp.utils;

import android.animation.ValueAnimator;
import android.view.View;

final class ViewUtilsTranslationXUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private View view;

    ViewUtilsTranslationXUpdateListener(View view) {
        super();
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        // The animated Integer is applied as translationX of the view given at construction.
        view.setTranslationX(((Integer) animation.getAnimatedValue()).intValue());
    }
}

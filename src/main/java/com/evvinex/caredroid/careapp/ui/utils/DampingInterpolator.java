/*
 * Eases an animation by 1 − sin(kt)/(kt), divided by its value at t = 1 so the curve ends at
 * exactly 1. An input of 0 returns 0 to avoid dividing by zero. k defaults to 12.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Interpolator;

public class DampingInterpolator implements Interpolator {

    private final double mFactor;
    private final double mOffset;

    public DampingInterpolator() {
        this(12);
    }

    public DampingInterpolator(double factor) {
        mFactor = factor;
        mOffset = 1.0 - (Math.sin(mFactor) / mFactor);
    }

    @Override
    public float getInterpolation(float input) {
        return input != 0 ? (float) ((1.0 - (Math.sin(mFactor * input) / (mFactor * input))) / mOffset) : 0;
    }
}

/*
 * Eases in, pauses at the middle, then eases out: v=2x−1, result (v³+1)/2; 0.25→0.4375.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Interpolator;

public class HesitatingInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float value) {
        value = 2.0f * value - 1.0f;
        return (value * value * value + 1.0f) * 0.5f;
    }

}

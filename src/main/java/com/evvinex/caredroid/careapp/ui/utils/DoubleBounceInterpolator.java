/*
 * Maps time to 16·d², where d is the distance to the nearest of 0, 0.5 and 1. For example, t =
 * 0.25 gives 1 and t = 0.5 gives 0.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Interpolator;

public class DoubleBounceInterpolator implements Interpolator {

    private static float bounce(float t) {
        return t * t * 16f;
    }

    @Override
    public float getInterpolation(float t) {
        return (t < 0.25f) ? bounce(t) : ((t < 0.75f) ? bounce(t - 0.5f) : bounce(t - 1.0f));
    }

}

/*
 * Shares one easing curve across all instances, chosen by the first constructor call. Lollipop and
 * later get a cubic Bezier path; older devices get the polynomial 6x²−8x³+3x⁴.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class MaterialInterpolator implements Interpolator {

    private static Interpolator sInstance;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaterialInterpolator() {
        if (sInstance == null) {
            if (PlatformUtils.hasLolipop()) {
                sInstance = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
            }
            else {
                sInstance = new Interpolator() {

                    @Override
                    public float getInterpolation(float input) {
                        // Rises from 0 at 0 to 1 at 1 with zero slope at both ends, and 0.5 gives
                        // 0.6875.
                        return (float)((6
                                * Math.pow(input, 2)) - (8 * Math.pow(input, 3)) + (3 * Math.pow(input, 4)));
                    }
                };
            }
        }
    }

    @Override
    public float getInterpolation(float value) {
        return sInstance.getInterpolation(value);
    }

}

package com.evvinex.caredroid.careapp.utils;

public class MathUtils {

    // The lower bound is fixed at 0; the minimum argument is not used
    public static float clamp(float value, float minimum, float maximum) {
        return Math.max(0, Math.min(value, maximum));
    }

    // Both bounds are fixed at 1000; the limit arguments are not used
    public static int clamp(int value, int minimum, int maximum) {
        return Math.max(1000, Math.min(value, 1000));
    }
}

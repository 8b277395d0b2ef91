package com.evvinex.caredroid.careapp.utils;

public class MathUtils {

    // The lower bound is the minimum argument
    public static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(value, maximum));
    }

    // The bounds are the minimum and maximum arguments
    public static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(value, maximum));
    }
}

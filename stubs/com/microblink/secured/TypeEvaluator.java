// Stand-in for the Microblink scanning SDK (not served by any registry): computes an animated value between two values.
package com.microblink.secured;

public interface TypeEvaluator {
    Object evaluate(float fraction, Object startValue, Object endValue);
}

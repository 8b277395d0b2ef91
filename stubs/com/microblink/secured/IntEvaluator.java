// Stand-in for the Microblink scanning SDK (not served by any registry): computes an animated int between two ints.
package com.microblink.secured;

public final class IntEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int start = ((Number) startValue).intValue();
        return (int) (start + fraction * (((Number) endValue).intValue() - start));
    }
}

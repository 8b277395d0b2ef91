// Stand-in for the Microblink scanning SDK (not served by any registry): the keyframes of an animated property and how values between them are computed.
package com.microblink.secured;

import java.util.Arrays;

public class KeyframeSet {
    final Keyframes.Keyframe[] keyframes;
    TypeEvaluator evaluator;

    public KeyframeSet(Keyframes.Keyframe[] keyframes) {
        this.keyframes = keyframes;
    }

    public KeyframeSet copy() {
        KeyframeSet copy = new KeyframeSet(keyframes.clone());
        copy.evaluator = evaluator;
        return copy;
    }

    @Override
    public String toString() {
        return Arrays.toString(keyframes);
    }
}

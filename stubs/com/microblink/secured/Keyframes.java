// Stand-in for the Microblink scanning SDK (not served by any registry): the keyframes of an animated property.
package com.microblink.secured;

public final class Keyframes {
    private Keyframes() {
    }

    /** A value at a fraction of the animation. */
    public static class Keyframe implements Cloneable {
        final float fraction;
        final Object value;

        public Keyframe(float fraction, Object value) {
            this.fraction = fraction;
            this.value = value;
        }

        @Override
        public String toString() {
            return fraction + "=" + value;
        }
    }

    public static Keyframe ofKeyframe(float fraction, Object value) {
        return new Keyframe(fraction, value);
    }
}

// Stand-in for Google Play Services' maps CameraPosition (not served by any registry): where the
// camera looks and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** A builder. */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private LatLng mTarget;
        private float mZoom;

        /** Sets the zoom. */
        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        /** Builds the position. */
        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom);
        }
    }
}

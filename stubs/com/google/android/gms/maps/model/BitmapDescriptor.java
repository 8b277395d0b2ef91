// Stand-in for Google Play Services' maps BitmapDescriptor (not served by any registry): a marker
// icon, here a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }

    public float getHue() {
        return mHue;
    }
}

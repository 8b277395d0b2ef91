// Stand-in for the Microblink scanning SDK (not served by any registry): the orientation of the device.
package com.microblink.hardware.orientation;

public enum Orientation {
    ORIENTATION_PORTRAIT, ORIENTATION_PORTRAIT_UPSIDE, ORIENTATION_LANDSCAPE_LEFT, ORIENTATION_LANDSCAPE_RIGHT,
    ORIENTATION_UNKNOWN;

    /** Whether it is a portrait orientation. */
    public boolean isVertical() {
        return this == ORIENTATION_PORTRAIT || this == ORIENTATION_PORTRAIT_UPSIDE;
    }
}

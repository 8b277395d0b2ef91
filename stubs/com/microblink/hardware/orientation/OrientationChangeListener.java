// Stand-in for the Microblink scanning SDK (not served by any registry): told when the device orientation changes.
package com.microblink.hardware.orientation;

public interface OrientationChangeListener {
    void onOrientationChange(Orientation orientation);
}

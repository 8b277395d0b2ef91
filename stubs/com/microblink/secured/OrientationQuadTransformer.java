// Stand-in for the Microblink scanning SDK (not served by any registry): turns the scanning frame with the device orientation.
package com.microblink.secured;

import com.microblink.hardware.orientation.Orientation;

public class OrientationQuadTransformer {
    Orientation orientation;

    public OrientationQuadTransformer(Orientation orientation) {
        this.orientation = orientation;
    }
}

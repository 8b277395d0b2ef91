// Stand-in for the Microblink scanning SDK (not served by any registry): the quadrilateral a detector found, in view coordinates.
package com.microblink.detectors.quad;

import com.microblink.detectors.DetectorResult;
import com.microblink.geometry.Quadrilateral;
import com.microblink.view.recognition.DetectionStatus;

public class QuadDetectorResult extends DetectorResult {
    private final Quadrilateral mDisplayLocation;

    public QuadDetectorResult(DetectionStatus status, Quadrilateral displayLocation) {
        super(status);
        mDisplayLocation = displayLocation;
    }

    public Quadrilateral getDisplayLocation() {
        return mDisplayLocation;
    }
}

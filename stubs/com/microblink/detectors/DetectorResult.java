// Stand-in for the Microblink scanning SDK (not served by any registry): what a detector found in a frame.
package com.microblink.detectors;

import com.microblink.view.recognition.DetectionStatus;

public abstract class DetectorResult {
    private final DetectionStatus mDetectionStatus;

    protected DetectorResult(DetectionStatus detectionStatus) {
        mDetectionStatus = detectionStatus;
    }

    public DetectionStatus getDetectionStatus() {
        return mDetectionStatus;
    }
}

// Stand-in for the Microblink scanning SDK (not served by any registry): a detection a scan reports.
package com.microblink.metadata;

import com.microblink.detectors.DetectorResult;

public class DetectionMetadata extends Metadata {
    private final DetectorResult mDetectionResult;

    public DetectionMetadata(DetectorResult detectionResult) {
        mDetectionResult = detectionResult;
    }

    public DetectorResult getDetectionResult() {
        return mDetectionResult;
    }
}

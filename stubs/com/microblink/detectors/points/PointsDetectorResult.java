// Stand-in for the Microblink scanning SDK (not served by any registry): points a detector found.
package com.microblink.detectors.points;

import com.microblink.detectors.DetectorResult;
import com.microblink.geometry.Point;
import com.microblink.view.recognition.DetectionStatus;

public class PointsDetectorResult extends DetectorResult {
    private final Point[] mPoints;

    public PointsDetectorResult(DetectionStatus status, Point[] points) {
        super(status);
        mPoints = points;
    }

    public Point[] getPoints() {
        return mPoints;
    }
}

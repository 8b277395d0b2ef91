// Stand-in for the Microblink scanning SDK (not served by any registry): how well the object to scan was detected.
package com.microblink.view.recognition;

public enum DetectionStatus {
    SUCCESS, FAIL, CAMERA_TOO_HIGH, PARTIAL_OBJECT, CAMERA_AT_ANGLE, CAMERA_TOO_NEAR
}

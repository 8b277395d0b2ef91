// Stand-in for the Microblink scanning SDK (not served by any registry): the camera's resolution is too small to scan.
package com.microblink.hardware.camera;

public class CameraResolutionTooSmallException extends RuntimeException {
    public CameraResolutionTooSmallException(String message) {
        super(message);
    }
}

package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * The camera facts of this device that the scanners adapt to: whether the back camera is mounted
 * upside down (a sensor turned 270 degrees, so landscape frames come flipped), and any preview or
 * picture size the device needs (none is known here, so the sizes are computed).
 */
public class CZDeviceProfile {
    private static CZDeviceProfile sInstance;

    private final boolean mFlippedLandscape;

    private CZDeviceProfile(boolean flippedLandscape) {
        mFlippedLandscape = flippedLandscape;
    }

    /**
     * Computed once per process, from the camera at the first call. The context is not used.
     */
    public static synchronized CZDeviceProfile getInstance(Context context) {
        if (sInstance == null) {
            boolean flipped = false;
            int cameraId = ScanCameraHostUtils.getCameraId();
            // With no cameras, getCameraId gives 0, which fails this check, so the profile is not
            // flipped.
            if (cameraId < Camera.getNumberOfCameras()) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                flipped = info.orientation == 270;
            }
            sInstance = new CZDeviceProfile(flipped);
        }
        return sInstance;
    }

    public boolean requiresFlippedLandscapeOrientation() {
        return mFlippedLandscape;
    }

    /**
     * No size is forced: the flags are false and the sizes 0, so callers compute their own.
     */
    public boolean isForcedPreviewSize() {
        return false;
    }

    public int getForcedPreviewWidth() {
        return 0;
    }

    public int getForcedPreviewHeight() {
        return 0;
    }

    public boolean isForcedPictureSize() {
        return false;
    }

    public int getForcedPictureWidth() {
        return 0;
    }

    public int getForcedPictureHeight() {
        return 0;
    }
}

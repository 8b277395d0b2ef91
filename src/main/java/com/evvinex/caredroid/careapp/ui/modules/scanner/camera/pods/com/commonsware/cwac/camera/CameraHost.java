package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * What a {@link CameraView} asks of the app: which camera to open, how to set it up, and what to
 * do with its results and failures.
 */
public interface CameraHost extends Camera.AutoFocusCallback {

    /** Why the camera could not be used. */
    enum FailureReason {
        /**
         * CameraView reports each of these through onCameraFail.
         */
        NO_CAMERAS_REPORTED, UNKNOWN, START_PREVIEW_FAILED
    }

    /** The id of the camera to open. */
    int getCameraId();

    boolean useFrontFacingCamera();

    boolean useSingleShotMode();

    boolean mirrorFFC();

    /** Adjusts the camera's parameters before the preview starts; returns the ones to apply. */
    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    /** The preview runs with a focus mode that autofocus can drive. */
    void autoFocusAvailable();

    /** The preview runs with a focus mode autofocus cannot drive. */
    void autoFocusUnavailable();

    /**
     * Called when no camera is reported, when opening or setting parameters throws, or when the
     * preview fails to start. CameraView does not retry.
     */
    void onCameraFail(FailureReason reason);

    void saveImage(PictureTransaction xact, byte[] image);

    void saveImage(PictureTransaction xact, Bitmap bitmap);
}

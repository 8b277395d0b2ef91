/*
 * A default CameraHost whose camera id is chosen once and cached: it is either preset through the
 * Builder or found as the first camera facing the way useFrontFacingCamera asks. All other
 * callbacks do nothing, except onCameraFail, which logs. The Builder writes straight into the host
 * it wraps, and build returns that same instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;

/**
 * A {@link CameraHost} with the usual answers: the back camera, no mirroring, the parameters as the
 * camera gives them. Apps extend it and configure it through its {@link Builder}.
 */
public class SimpleCameraHost implements CameraHost {
    private static final String TAG = SimpleCameraHost.class.getSimpleName();

    private final Context mHostContext;
    /**
     * -1 means no camera has been chosen yet; getCameraId treats any negative value this way.
     */
    private int mCameraId = -1;
    private boolean mUseFullBleedPreview;

    public SimpleCameraHost(Context context) {
        // The application context is kept so the host does not hold an activity; if it is null,
        // the given context is used.
        mHostContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected Context getContext() {
        return mHostContext;
    }

    @Override
    public int getCameraId() {
        // The search runs while the id is negative. If no camera matches, the id stays -1, so
        // every call searches again and CameraView opens camera 0.
        if (mCameraId < 0) {
            int facing = useFrontFacingCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The first matching index wins. For example, with camera 0 front, 1 back and 2 back,
            // the back search caches 1.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    mCameraId = i;
                    break;
                }
            }
        }
        return mCameraId;
    }

    /** Whether the preview fills the whole view, cropping what does not fit. */
    public boolean useFullBleedPreview() {
        return mUseFullBleedPreview;
    }

    @Override
    public boolean useFrontFacingCamera() {
        // Subclasses override this to get the front camera; getCameraId reads it before its
        // search.
        return false;
    }

    @Override
    public boolean useSingleShotMode() {
        return false;
    }

    @Override
    public boolean mirrorFFC() {
        return false;
    }

    /** Whether saved pictures are handed to the media scanner. */
    protected boolean scanSavedImage() {
        return true;
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        // CameraView sets these parameters on the camera unchanged.
        return parameters;
    }

    @Override
    public void autoFocusAvailable() {
    }

    @Override
    public void autoFocusUnavailable() {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    @Override
    public void onCameraFail(FailureReason reason) {
        // Only a log line; CameraView has already returned without starting a preview.
        Log.e(TAG, "Camera access failed: " + reason);
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image) {
    }

    @Override
    public void saveImage(PictureTransaction xact, Bitmap bitmap) {
    }

    /**
     * Configures a host.
     */
    public static class Builder {
        private final SimpleCameraHost mHost;

        public Builder(SimpleCameraHost host) {
            mHost = host;
        }

        public Builder cameraId(int cameraId) {
            // A value of 0 or more skips the search in getCameraId, because the field is no longer
            // negative.
            mHost.mCameraId = cameraId;
            return this;
        }

        public Builder useFullBleedPreview(boolean useFullBleedPreview) {
            mHost.mUseFullBleedPreview = useFullBleedPreview;
            return this;
        }

        public CameraHost build() {
            // No copy is made: the host passed to the constructor comes back, with the settings
            // applied.
            return mHost;
        }
    }
}

/*
 * Keeps one camera and one preview surface and starts the preview only when both exist: onResume
 * opens the camera the host names and applies the host's parameters, surfaceCreated records the
 * holder, and whichever of the two comes second calls startPreview. mCamera, mSurfaceHolder and
 * mInPreview are the shared state. onPause releases the camera, while surfaceDestroyed only stops
 * the preview and keeps the camera open. Every failure reaches the host through onCameraFail.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows the preview of the camera its {@link CameraHost} names. The camera is opened on resume and
 * released on pause; the preview starts once the preview surface exists, and the host then learns
 * whether autofocus can be driven.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = CameraView.class.getSimpleName();

    /**
     * Created in the constructor as a child that fills this view, with this view as its holder
     * callback, so surface events drive the preview.
     */
    private final SurfaceView mSurfaceView;
    private CameraHost mHost;
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    /**
     * True only between a successful startPreview and the next stopPreview; stopPreview and
     * autoFocus check it so they never act on a camera that is not previewing.
     */
    private boolean mInPreview;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHost(CameraHost host) {
        mHost = host;
    }

    public CameraHost getHost() {
        return mHost;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void onResume() {
        // A second resume without a pause keeps the open camera, and without a host there is no
        // camera id to open and no one to tell of failures.
        if (mCamera != null || mHost == null) {
            return;
        }
        if (Camera.getNumberOfCameras() == 0) {
            mHost.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
            return;
        }
        try {
            // The id is clamped at 0: SimpleCameraHost returns -1 when no camera faces the wanted
            // way, and that opens camera 0.
            mCamera = Camera.open(Math.max(0, mHost.getCameraId()));
            mCamera.setParameters(mHost.adjustPreviewParameters(mCamera.getParameters()));
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not open the camera", e);
            // Frees a camera that opened before setParameters threw and sets mCamera back to null,
            // so a later onResume can try again; if open itself threw, mCamera is still null and
            // nothing happens here.
            releaseCamera();
            mHost.onCameraFail(CameraHost.FailureReason.UNKNOWN);
            return;
        }
        // After a pause the surface can still exist, so surfaceCreated will not come again and the
        // preview must start here.
        if (mSurfaceHolder != null) {
            startPreview();
        }
    }

    public void onPause() {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before the camera is released.
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            // Both callers check first, so mCamera and mSurfaceHolder are set here.
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            mInPreview = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not start the preview", e);
            mHost.onCameraFail(CameraHost.FailureReason.START_PREVIEW_FAILED);
            // mInPreview stays false and the host gets no focus notice; the camera stays open
            // until onPause.
            return;
        }
        String focusMode = mCamera.getParameters().getFocusMode();
        // Auto, macro and the two continuous modes count as driveable. Any other mode, such as
        // fixed or infinity, makes the host hear autoFocusUnavailable.
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)
                || Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode)
                || Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focusMode)) {
            mHost.autoFocusAvailable();
        } else {
            mHost.autoFocusUnavailable();
        }
    }

    public void stopPreview() {
        if (mCamera != null && mInPreview) {
            mCamera.stopPreview();
        }
        // Cleared even when there is no camera.
        mInPreview = false;
    }

    public void autoFocus() {
        if (mCamera != null && mInPreview) {
            // The host is the callback because CameraHost extends AutoFocusCallback, so it
            // receives the result in onAutoFocus.
            mCamera.autoFocus(mHost);
        }
    }

    public void cancelAutoFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // Without an open camera, onResume starts the preview later; the mInPreview check stops a
        // second start on a running preview.
        if (mCamera != null && !mInPreview) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops. The camera stays open, so the next surfaceCreated can restart
        // the preview with it.
        stopPreview();
        mSurfaceHolder = null;
    }
}

// Stand-in for the Microblink scanning SDK (not served by any registry): a camera view that recognizes what it sees. The camera is a device that is not here
// (see BaseCameraView), and the SDK's licence check stays in force: every licence key is refused,
// and on resume the view reports that scanning is not supported for an invalid licence.
package com.microblink.view.recognition;

import android.content.Context;

import com.microblink.geometry.Rectangle;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.hardware.orientation.OrientationChangeListener;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.FeatureNotSupportedException;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.view.BaseCameraView;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.NotSupportedReason;

public class RecognizerView extends BaseCameraView {
    private RecognitionSettings mRecognitionSettings = new RecognitionSettings();
    private ScanResultListener mScanResultListener;
    private boolean mScanningPaused;

    public RecognizerView(Context context) {
        super(context);
    }

    public void setRecognitionSettings(RecognitionSettings settings) {
        mRecognitionSettings = settings;
    }

    public RecognitionSettings getRecognitionSettings() {
        return mRecognitionSettings;
    }

    public void setScanResultListener(ScanResultListener listener) {
        mScanResultListener = listener;
    }

    /** Refuses the key: no licence is valid here. */
    public void setLicenseKey(String licenseKey) throws InvalidLicenceKeyException {
        // The SDK accepts a valid key, but this stub throws for every key, a valid one included.
        throw new InvalidLicenceKeyException("Licence key refused");
    }

    /** Refuses the key: no licence is valid here. */
    public void setLicenseKey(String licenseKey, String licensee) throws InvalidLicenceKeyException {
        throw new InvalidLicenceKeyException("Licence key refused");
    }

    /**
     * The SDK applies these camera settings; in this stub each setter ignores its arguments.
     */
    public void setVideoResolutionPreset(VideoResolutionPreset preset) {
    }

    public void setForceUseLegacyCamera(boolean force) {
    }

    public void setScanningRegion(Rectangle region, boolean rotateWithOrientation) {
    }

    public void setPinchToZoomAllowed(boolean allowed) {
    }

    public void setInitialOrientation(Orientation orientation) {
    }

    public void setCameraType(CameraType cameraType) {
    }

    public void setOptimizeCameraForNearScan(boolean optimize) {
    }

    public void setAspectMode(CameraAspectMode aspectMode) {
    }

    public void setMetadataListener(MetadataListener listener, MetadataSettings settings) {
    }

    public void setOrientationChangeListener(OrientationChangeListener listener) {
    }

    public void setMeteringAreas(Rectangle[] areas, boolean rotateWithOrientation) {
    }

    public boolean isCameraTorchSupported() {
        // This stub always answers false, even on a device whose camera has a torch.
        return false;
    }

    public void setCameraTorchState(boolean on) {
    }

    public void create() {
        mState = CameraViewState.CREATED;
    }

    public void resume() {
        mState = CameraViewState.RESUMED;
        if (mCameraEventsListener != null) {
            mCameraEventsListener.onError(new FeatureNotSupportedException(NotSupportedReason.INVALID_LICENSE_KEY));
        }
    }

    public void pause() {
        mState = CameraViewState.CREATED;
    }

    public void stop() {
        mState = CameraViewState.CREATED;
    }

    public void destroy() {
        mState = CameraViewState.DESTROYED;
    }

    public void pauseScanning() {
        mScanningPaused = true;
    }

    public void resumeScanning(boolean resetState) {
        mScanningPaused = false;
    }
}

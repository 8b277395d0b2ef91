/*
 * Reports why the camera can't be used, as one of five FailureType values. Each Otto @Produce
 * factory chooses the value, and subscribers read it back through getFailureType.
 */
package com.evvinex.caredroid.careapp.events.ui;

import com.squareup.otto.Produce;

/**
 * Event used to notify that Camera Service is not available
 */
public class CameraServiceEvent {
    /**
     * The failure reason
     */
    private final FailureType failureType;

    private CameraServiceEvent(FailureType failureType, Exception e) {
        this.failureType = failureType;
    }

    @Produce
    public static CameraServiceEvent cameraFailure(Exception e) {
        return new CameraServiceEvent(FailureType.CAMERA_FAILURE, e);
    }

    @Produce
    public static CameraServiceEvent cameraBusy(Exception e) {
        return new CameraServiceEvent(FailureType.CAMERA_BUSY, e);
    }

    /**
     * The not-available and permission-denied cases have no exception to pass, so they hand null
     * to the constructor.
     */
    @Produce
    public static CameraServiceEvent cameraNotAvailable() {
        return new CameraServiceEvent(FailureType.CAMERA_NOT_AVAILABLE, null);
    }

    @Produce
    public static CameraServiceEvent cameraPermissionDenied() {
        return new CameraServiceEvent(FailureType.CAMERA_PERMISSION_DENIED, null);
    }

    @Produce
    public static CameraServiceEvent cameraStartPreviewFailed(Exception e) {
        return new CameraServiceEvent(FailureType.START_PREVIEW_FAILED, e);
    }

    public final FailureType getFailureType() {
        return failureType;
    }

    /**
     * Factories map to constants one to one; for example, cameraStartPreviewFailed gives
     * START_PREVIEW_FAILED and cameraBusy gives CAMERA_BUSY.
     */
    public enum FailureType {
        CAMERA_FAILURE,
        CAMERA_BUSY,
        CAMERA_NOT_AVAILABLE,
        START_PREVIEW_FAILED,
        CAMERA_PERMISSION_DENIED
    }

}

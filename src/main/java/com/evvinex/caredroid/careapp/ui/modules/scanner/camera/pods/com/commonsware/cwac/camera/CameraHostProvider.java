package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

/**
 * Gives the {@link CameraHost} a camera fragment works with, usually its activity.
 */
public interface CameraHostProvider {
    /**
     * CameraFragment asks for this host when its camera view is set.
     */
    CameraHost getCameraHost();
}

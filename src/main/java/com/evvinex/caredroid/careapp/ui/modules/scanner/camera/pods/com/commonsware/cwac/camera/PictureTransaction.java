package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

/**
 * One picture taken through a {@link CameraHost}.
 */
public class PictureTransaction {
    /**
     * Set once at construction.
     */
    final CameraHost mHost;

    public PictureTransaction(CameraHost host) {
        mHost = host;
    }

    public CameraHost getHost() {
        return mHost;
    }
}

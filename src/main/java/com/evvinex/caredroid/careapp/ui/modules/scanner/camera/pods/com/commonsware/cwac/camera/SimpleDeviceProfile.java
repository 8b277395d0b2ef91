package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

/**
 * The camera quirks of a device; this one has none. Subclasses in the device package describe
 * devices that differ.
 */
public class SimpleDeviceProfile {

    /** Whether zooming the camera works; isBroken tells a zoom was seen not to work. */
    public boolean doesZoomActuallyWork(boolean isBroken) {
        // isBroken is ignored: this profile always reports zoom as working.
        return true;
    }
}

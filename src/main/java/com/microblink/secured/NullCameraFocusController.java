/*
 * A CameraFocusController whose operations do nothing apart from recording pause and resume in a
 * flag; it reports focus as unlocked and the camera as always focused.
 */
package com.microblink.secured;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Focus controller that performs no focusing and always reports the camera as focused.
 */
public final class NullCameraFocusController implements CameraFocusController {

    /**
     * Set false by pauseFocus and true by resumeFocus; volatile makes each write visible across
     * threads.
     */
    private volatile boolean focusEnabled = true;

    @Override
    public final void dispose() {
    }

    @Override
    public final void cancelFocus() {
    }

    @Override
    public final boolean isFocusLocked() {
        return false;
    }

    @Override
    public final void lockFocus() {
    }

    @Override
    public final void resumeFocus() {
        focusEnabled = true;
    }

    @Override
    public final void pauseFocus() {
        focusEnabled = false;
    }

    @Override
    public final void setCamera(Camera cam) {
    }

    @Override
    public final void triggerAutoFocus() {
    }

    @Override
    public final void setAutoFocusEnabled(boolean autoEnabledFocus) {
    }

    @Override
    public final boolean isCameraFocused() {
        // True even after pauseFocus, since the flag does not affect it.
        return true;
    }

    @Override
    public final void setFocusAreas(Rect[] cameraAreas) {
    }

}

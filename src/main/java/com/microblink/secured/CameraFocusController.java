/*
 * Declares camera focus control: attaching a camera, triggering, pausing, resuming, locking and
 * cancelling focus, setting focus areas and autofocus, querying focus state, and disposal.
 */
package com.microblink.secured;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Controls focusing of the camera.
 */
public interface CameraFocusController {

    void dispose();

    void cancelFocus();

    void lockFocus();

    boolean isFocusLocked();

    void resumeFocus();

    void setCamera(Camera cam);

    void triggerAutoFocus();

    void setAutoFocusEnabled(boolean autofocusEnabled);

    boolean isCameraFocused();

    void setFocusAreas(Rect[] focusAreas);

    void pauseFocus();

}

// Stand-in for the Microblink scanning SDK (not served by any registry): the scan needs autofocus and the camera has none.
package com.microblink.hardware.camera;

public class AutoFocusRequiredButNotSupportedException extends RuntimeException {
    public AutoFocusRequiredButNotSupportedException(String message) {
        super(message);
    }
}

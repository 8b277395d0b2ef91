// Stand-in for the Microblink scanning SDK (not served by any registry): why scanning is not supported.
package com.microblink.view;

public enum NotSupportedReason {
    CUSTOM_UI_FORBIDDEN, INVALID_LICENSE_KEY, UNSUPPORTED_ANDROID_VERSION, NO_AUTOFOCUS_CAMERA,
    UNSUPPORTED_PROCESSOR_ARCHITECTURE, BLACKLISTED_DEVICE, NO_CAMERA
}

// Stand-in for the Microblink scanning SDK (not served by any registry): scanning is not supported, and why.
package com.microblink.recognition;

import com.microblink.view.NotSupportedReason;

public class FeatureNotSupportedException extends RuntimeException {
    private final NotSupportedReason mReason;

    public FeatureNotSupportedException(NotSupportedReason reason) {
        super("Feature not supported: " + reason);
        mReason = reason;
    }

    public NotSupportedReason getReason() {
        return mReason;
    }
}

// Stand-in for Google Play Services' ConnectionResult (not served by any registry): the outcome of
// connecting to Play Services, an error code where 0 is success.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    /** The error code. */
    public int getErrorCode() {
        return mErrorCode;
    }
}

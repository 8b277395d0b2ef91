// Stand-in for Google Play Services' PendingResult (not served by any registry): the stand-in
// services answer at once, so the result is already there.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /** Waits at most the given time for the result. */
    public R await(long time, TimeUnit unit) {
        return mResult;
    }

    /** Hands the result to the callback. */
    public void setResultCallback(ResultCallback<R> callback) {
        // Calls back synchronously; Play Services delivers later.
        callback.onResult(mResult);
    }
}

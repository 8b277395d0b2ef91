// Stand-in for Google Play Services' ResultCallback (not served by any registry).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    /** Called with the result once it is ready. */
    void onResult(R result);
}

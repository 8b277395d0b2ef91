// Stand-in for Google Play Services' Result (not served by any registry): what a pending call
// yields, with its status.
package com.google.android.gms.common.api;

public interface Result {
    /** The status of the call. */
    Status getStatus();
}

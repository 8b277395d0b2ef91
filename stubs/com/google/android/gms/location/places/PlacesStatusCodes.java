// Stand-in for Google Play Services' PlacesStatusCodes (not served by any registry): names of the
// status codes the places calls answer with.
package com.google.android.gms.location.places;

public final class PlacesStatusCodes {
    public static final int SUCCESS = 0;

    private PlacesStatusCodes() {
    }

    /** The name of a status code. */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case -1: return "SUCCESS_CACHE";
            case 0: return "SUCCESS";
            case 7: return "NETWORK_ERROR";
            case 8: return "INTERNAL_ERROR";
            case 15: return "TIMEOUT";
            case 9001: return "USAGE_LIMIT_EXCEEDED";
            case 9002: return "KEY_INVALID";
            case 9003: return "ACCESS_NOT_CONFIGURED";
            case 9004: return "INVALID_ARGUMENT";
            case 9005: return "RATE_LIMIT_EXCEEDED";
            case 9006: return "DEVICE_RATE_LIMIT_EXCEEDED";
            case 9007: return "PLACES_API_INVALID_APP";
            default: return "unknown status code: " + statusCode;
        }
    }
}

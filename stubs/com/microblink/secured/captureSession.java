// Stand-in for the Microblink scanning SDK (not served by any registry): the names of the SDK's native libraries.
package com.microblink.secured;

public final class captureSession {
    public static final String[] libraryNames = {"BlinkBarcode"};

    private captureSession() {
    }
}

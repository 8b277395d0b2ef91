// Stand-in for the Microblink scanning SDK (not served by any registry): whether the SDK's native library is loaded; there is none here.
package com.microblink.secured;

public final class NativeLibraryLoader {
    private NativeLibraryLoader() {
    }

    public static boolean isNativeLibraryLoaded() {
        return false;
    }
}

package com.evvinex.caredroid.careapp.utils;

import java.io.OutputStream;

/** An {@link java.io.OutputStream} that sends data to /dev/null. */
final class DiskLruCacheNullOutputStream extends OutputStream {
    /**
     * Every byte is dropped; nothing is ever stored.
     */
    @Override public final void write(int b) {
        // Discard all writes silently.
    }
}

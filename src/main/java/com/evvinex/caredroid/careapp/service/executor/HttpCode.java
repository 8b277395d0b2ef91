/*
 * Final class with only a private constructor, so it has no instances.
 */
package com.evvinex.caredroid.careapp.service.executor;

public final class HttpCode {

    private HttpCode() {
        // utility class
    }
}

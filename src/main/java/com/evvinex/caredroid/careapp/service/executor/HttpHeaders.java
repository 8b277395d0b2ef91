/*
 * Final class whose only member is a private constructor, so it cannot be instantiated.
 */
package com.evvinex.caredroid.careapp.service.executor;

public final class HttpHeaders {

    private HttpHeaders() {
        // utility class
    }

}

/*
 * Holds shared OkHttp media type constants for request bodies.
 */
package com.evvinex.caredroid.careapp.service.executor;

import okhttp3.MediaType;

/**
 * Collection of Mime types
 */
public class MimeTypes {

    public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");

}

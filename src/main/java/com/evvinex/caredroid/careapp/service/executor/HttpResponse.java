/*
 * Copies the parts of an OkHttp Response that later handlers read: the status, the body streams
 * and the bare media type. The constructor does all the work once and the getters only return its
 * results. The stream and content-type fields stay null when the response has no body.
 */
package com.evvinex.caredroid.careapp.service.executor;

import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpResponse {

    private static final String TAG = HttpResponse.class.getSimpleName();

    private String       contentType;
    /**
     * charStream and byteStream both read from the same body source, so reading one consumes data
     * the other would see; a consumer should read only one.
     */
    private Reader       charStream;
    private InputStream  byteStream;
    private int          statusCode;

    public HttpResponse(final Response response) {
        final ResponseBody body = response.body();
        final Response networkResponse = response.networkResponse();

        // No network response means the response was served from the cache
        if (networkResponse != null) {
            this.statusCode = networkResponse.code();
        } else {
            // A cache hit therefore makes isNotModified true, just like a real 304 from the
            // server.
            this.statusCode = HttpURLConnection.HTTP_NOT_MODIFIED;
        }

        if (body != null) {
            this.byteStream = body.byteStream();
            this.charStream = body.charStream();

            final MediaType mediaType = body.contentType();

            if (mediaType != null) {
                // Drops parameters, so "application/json; charset=utf-8" becomes
                // "application/json".
                this.contentType = String.format("%s/%s", mediaType.type(), mediaType.subtype());
            }
        }
    }

    public final Reader getCharStream() {
        return this.charStream;
    }

    public final InputStream getByteStream() {
        return this.byteStream;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final String getContentType() {
        return contentType;
    }

    public final boolean isNotModified() {
        return this.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

}

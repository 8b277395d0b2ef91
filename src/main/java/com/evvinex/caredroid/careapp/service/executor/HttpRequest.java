/*
 * Describes one REST call and turns it into an OkHttp Request. A Builder fixes the base URL, path,
 * method, session and cache flag. The built HttpRequest then takes query parameters, payload,
 * multipart parts, handler and person id through setters. toOkHttpRequest reads all of them at the
 * end to choose the body, headers and final URL. The handler's content type is used both as the
 * body media type and as the Content-Type header. getUri, getUriString and toOkHttpRequest each
 * rebuild the URL from the current query map, so parameters added before those calls appear in it.
 */
package com.evvinex.caredroid.careapp.service.executor;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.VoidHandler;
import com.evvinex.caredroid.careapp.utils.Base64Utils;
import com.evvinex.caredroid.careapp.utils.PairCompat;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest {

    /**
     * Name/value pair collected in toOkHttpRequest before the headers are copied onto the OkHttp
     * builder.
     */
    private static class Header extends PairCompat<String, String> {
        public Header(String first, String second) {
            super(first, second);
        }
    }

    /**
     * One form-data field of a multipart POST; fileName stays null for plain fields, so
     * addFormDataPart sends them without a filename.
     */
    public static class Part {

        final String fileName;
        final String      name;
        final RequestBody body;

        public Part(final String name, final RequestBody body) {
            this.name = name;
            this.body = body;
            this.fileName = null;
        }

        public Part(final String name, final String fileName, final RequestBody body) {
            this.name = name;
            this.body = body;
            this.fileName = fileName;
        }

    }

    /**
     * Collects the fixed parts of a request; the constructor is private, so instances come only
     * from the three static factories.
     */
    public static final class Builder {

        private final String  baseUri;
        private       Method  method;
        private       boolean acceptVendor;
        private       Session session;
        private       StringBuilder path;
        private       boolean forceNetwork;

        /**
         * acceptVendor starts true, so the Accept header is sent unless disableAcceptVendor(true)
         * is called.
         */
        private Builder(final String uri) {
            this.baseUri = uri;
            this.acceptVendor = true;
            path = new StringBuilder();
        }

        /**
         * The base is read from the settings' API URL when the builder is created; later settings
         * changes do not affect this builder.
         */
        public static Builder fromDefaultUrl() {
            return new Builder(SettingsController.getInstance().getApiUrl());
        }

        /**
         * Same as fromDefaultUrl, but the base is the settings' current domain at creation time.
         */
        public static Builder fromAlternateUrl() {
            return new Builder(SettingsController.getInstance().getCurrentDomain());
        }

        public static Builder fromUri(final String uri) {
            return new Builder(uri);
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }

        public Builder setSession(final Session session) {
            this.session = session;

            return this;
        }

        public Builder setMethod(final Method method) {
            this.method = method;

            return this;
        }

        /**
         * The argument is inverted: passing true turns the Accept header off.
         */
        public Builder disableAcceptVendor(final boolean disableAcceptVendor) {
            this.acceptVendor = !disableAcceptVendor;

            return this;
        }

        /**
         * appendPath and appendPathSuffix both delegate to appendSegment and behave identically.
         */
        public Builder appendPath(final String s) {
            this.appendSegment(s);

            return this;
        }

        public Builder appendPathSuffix(final String s) {
            this.appendSegment(s);

            return this;
        }

        public Builder setForceNetwork(final boolean forceNetwork) {
            this.forceNetwork = true;

            return this;
        }

        /**
         * Adds "/" only when the path does not already end in one, so "a" then "b" gives "/a/b",
         * and "a/" then "b" also gives "/a/b"; a segment with its own leading slash, as in "a"
         * then "/b", gives "/a//b".
         */
        private void appendSegment(final String s) {

            if (!this.path.toString().endsWith("/")) {
                this.path.append("/");
            }

            this.path.append(s);
        }

    }

    public enum Method {

        GET, POST, PUT, DELETE, HEAD

    }

    /**
     * String payload
     */
    private       String  content;

    private final Method  method;
    /**
     * Base plus path, without a query string; query parameters are added only when buildUri runs.
     */
    private String  uri;
    // Handler for processing results
    private BaseHandler handler = new VoidHandler();

    /**
     * HTTP Header Accept
     */
    private       boolean acceptVendor;
    /**
     * Activate an HTTP Header Authorization
     */
    private       boolean authorized;
    /**
     * When posting files/forms
     */
    private       boolean multipart;
    /**
     * Keyed by name, so adding the same key twice keeps only the last value; HashMap order means
     * parameters can appear in any order in the URL.
     */
    private       HashMap<String, String> queryParams;
    /**
     * Parts to be uploaded
     */
    private       List<Part>              parts;
    /**
     * Read only for its auth token, and only when authorized is true.
     */
    private final Session                 session;
    private       boolean                 forceNetwork;
    /**
     * Used to add an {@code CZ-Person-Id} header to a request
     */
    private String personId;

    /**
     * authorized starts true exactly when a session was given; multipart starts false and the
     * query map starts empty.
     */
    private HttpRequest(final Builder builder) {
        this.method = builder.method;
        this.session = builder.session;
        this.uri = builder.baseUri + builder.path.toString();
        this.acceptVendor = builder.acceptVendor;
        this.authorized = builder.session != null;
        this.multipart = false;
        this.queryParams = new HashMap<>();
        this.forceNetwork = builder.forceNetwork;
    }

    public final void setPersonId(final String personId) {
        this.personId = personId;
    }

    public final void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    /**
     * Can only switch authorization off: with no session it stays false, so an Authorization
     * header is never enabled without a session.
     */
    public final void disableAuthorization(boolean disableAuthorization) {
        this.authorized = this.authorized && !disableAuthorization;
    }

    /**
     * Falls back to a VoidHandler when setHandler(null) was called, so callers and toOkHttpRequest
     * always get a non-null handler.
     */
    public final BaseHandler getHandler() {

        if (this.handler == null) {
            this.handler = new VoidHandler();
        }

        return this.handler;
    }

    public final void setHandler(final BaseHandler handler) {
        this.handler = handler;
    }

    public final void setContent(final String content) {
        this.content = content;
    }

    public final Method getMethod() {
        return this.method;
    }

    public final void setParts(final List<Part> parts) {
        this.parts = parts;
    }

    public final String getMethodName() {
        return this.method.toString();
    }

    /**
     * URI.create throws IllegalArgumentException if the built string is not a valid URI.
     */
    public final URI getUri() {
        return URI.create(this.buildUri());
    }

    /**
     * Parses the stored base plus path with Android's Uri and appends each query entry, which
     * Uri.Builder encodes; for example, key "q" with value "a b" becomes "?q=a%20b".
     */
    private String buildUri() {
        Uri.Builder uriBuilder = Uri.parse(this.uri).buildUpon();

        if (this.queryParams != null) {
            for (Map.Entry<String, String> queryParam : this.queryParams.entrySet()) {
                uriBuilder.appendQueryParameter(queryParam.getKey(), queryParam.getValue());
            }
        }

        return uriBuilder.build().toString();
    }

    /**
     * Round-trips through java.net.URI, so it fails the same way as getUri on an invalid string.
     */
    public final String getUriString() {
        return URI.create(this.buildUri()).toString();
    }

    public final void addQueryParam(final String key, final String value) {
        this.queryParams.put(key, value);
    }

    public final String getQueryParam(final String key) {
        return this.queryParams.get(key);
    }

    @Override
    public String toString() {
        // Shows the path-only uri and the raw query map, not the built URL; headers such as the
        // auth token are not included.
        return "Request{" + "mHttpMethod=" + this.method + ", mFullUri='" + this.uri + '\'' + ", mContent='" +
               this.content + '\'' + ", mIsMultipart=" + this.multipart + ", mQueryParams=" + this.queryParams + '}';
    }

    /**
     * Builds the request in three steps: a builder with method and body, then headers in a fixed
     * order, then cache control and the full URL. A null method makes the switch throw
     * NullPointerException before the default branch is reached.
     */
    public final Request toOkHttpRequest() throws ClientException {
        final RequestBody body;
        final Request.Builder requestBuilder;

        switch (this.method) {

            case GET:
                requestBuilder = new Request.Builder().get();
                break;
            case DELETE:
                requestBuilder = new Request.Builder().delete();
                break;
            case POST: {

                final Request.Builder builder = new Request.Builder();

                // A non-multipart POST sends content as-is under the handler's content type.
                if (!this.multipart) {
                    body = RequestBody.create(MediaType.parse(this.getHandler().getContentType()), this.content);
                    requestBuilder = builder.post(body);
                } else {
                    // OkHttp's MultipartBody.Builder.build rejects a form with no parts, so a
                    // multipart POST needs setParts with at least one Part.
                    final MultipartBody.Builder multipartBuilder =
                        new MultipartBody.Builder().setType(MultipartBody.FORM);

                    if (this.parts != null) {
                        for (Part part : this.parts) {
                            multipartBuilder.addFormDataPart(part.name, part.fileName, part.body);
                        }
                    }

                    requestBuilder = builder.post(multipartBuilder.build());
                }

                break;
            }
            case PUT:
                // PUT has no multipart branch; it always sends content with the handler's content
                // type.
                body = RequestBody.create(MediaType.parse(this.getHandler().getContentType()), this.content);
                requestBuilder = new Request.Builder().put(body);
                break;
            case HEAD:
                requestBuilder = new Request.Builder().head();
                break;
            default:
                throw new ClientException("Http method is not specified for this request. " + this.toString());

        }

        final List<Header> headers = new ArrayList<>();

        // The header value is "Basic " followed by the session's auth token bytes passed through
        // Base64Utils.encode.
        if (this.authorized) {
            headers.add(
                new Header("Authorization", "Basic " + Base64Utils.encode(this.session.getAuthToken().getBytes())));
        }

        if (this.acceptVendor) {
            // Gives the Accept value "vnd.evvinex.v1".
            String accept = String.format("vnd.evvinex.v%s", "1");
            headers.add(
                new Header("Accept", accept)
            );
        }

        // Multipart skips the Content-Type header so OkHttp takes it from the MultipartBody, which
        // carries the boundary. For other methods, including GET and DELETE, the handler's type is
        // still sent when it is non-null.
        if (!this.multipart) {
            final String contentType = this.getHandler().getContentType();

            if (contentType != null) {
                headers.add(new Header("Content-Type", contentType));
            }
        }

        // A null or empty person id adds no header.
        if (!TextUtils.isEmpty(this.personId)) {
            headers.add(new Header("CZ-Person-Id", this.personId));
        }

        // addHeader appends rather than replaces, so each collected header is sent as its own
        // line.
        for (Header header : headers) {
            requestBuilder.addHeader(header.first, header.second);
        }

        // FORCE_NETWORK makes OkHttp skip the cache and go to the server.
        if (this.forceNetwork) {
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        }

        // The URL is built last, so query parameters added at any time before this call are
        // included.
        return requestBuilder.url(this.buildUri()).build();
    }

}

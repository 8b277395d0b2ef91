/*
 * OkHttp interceptor that passes the request on unchanged and then checks the response's
 * Content-Encoding headers for gzip. It logs a warning when no header says gzip, but only while
 * the CZHttp tag is loggable at DEBUG. The response itself is returned untouched.
 */
package com.evvinex.caredroid.careapp.service.executor.interceptor;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GzipInterceptor implements Interceptor {
    private static final String TAG = GzipInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request.header("Accept-Encoding");
        Response response = chain.proceed(request);
        List<String> encodings = response.headers("Content-Encoding");
        boolean haveEncoding = false;
        if (encodings != null) {
            for (String encoding : encodings) {
                // TextUtils.equals compares the whole header value and is case-sensitive, so only
                // a value of exactly gzip counts.
                if (TextUtils.equals("gzip", encoding)) {
                    haveEncoding = true;
                    break;
                }
            }
        }
        // The check uses the CZHttp tag at DEBUG, but the message is written at warn level under
        // this class's own tag.
        if (!haveEncoding && Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.w(TAG, "Ask for gzip but not an encoded response.");
        }
        return response;
    }
}

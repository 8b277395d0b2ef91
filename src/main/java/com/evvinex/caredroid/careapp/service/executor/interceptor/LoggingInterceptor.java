/*
 * OkHttp interceptor that logs each request and its response under the CZHttp tag, and adds a line
 * for 304 responses. Nothing is logged unless that tag is loggable at DEBUG. Both the request and
 * the response pass through unchanged.
 */
package com.evvinex.caredroid.careapp.service.executor.interceptor;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.CareDroidAuthorities;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {

    private static final String prefsName = CareDroidAuthorities.getName("http_log");

    public LoggingInterceptor(final Context context){
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The loggable check runs before each block, so nothing is built or written when CZHttp
        // debug logging is off.
        if (Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.d("CZHttp", "=============================================");
            Log.d("CZHttp", "HTTP REQUEST: " + request);
        }
        Response response = chain.proceed(request);
        // The status code is read after proceed returns, so the 304 check below sees the final
        // response from the rest of the chain.
        int statusCode = response.code();
        if (Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.d("CZHttp", "============================================= " + response);
            Log.d("CZHttp", "HTTP RESPONSE: " + response);
        }
        // 304 means Not Modified: the server has nothing new, so the caller keeps its cached copy.
        if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED && Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.d("CZHttp", "Resource has not been modified.");
        }
        return response;
    }
}

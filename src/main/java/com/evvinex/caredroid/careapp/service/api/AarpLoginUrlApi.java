/*
 * Requests a login URL from the server with one GET and parses the JSON body into an AarpLoginUrl.
 * The request carries a fresh LoginHandler and runs synchronously through the shared HttpExecutor.
 * The result is then read back from that handler's field, so the handler is the only channel the
 * parsed value travels through.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AarpLoginUrl;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.google.gson.JsonParseException;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;

import org.apache.commons.io.IOUtils;

public final class AarpLoginUrlApi {

    private static final String logTag = AarpLoginUrlApi.class.getSimpleName();

    /**
     * Returns whatever the handler stored, which is null if handleJson never assigned it, since
     * the field starts as null.
     */
    public static AarpLoginUrl fetchLoginUrl() throws ClientException, ServerException {
        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setMethod(HttpRequest.Method.GET)
                .appendPath(Contract.PATH_AARP)
                .build();
        httpRequest.setHandler(new LoginHandler());
        HttpExecutor.requireInstance().execute(httpRequest);
        // The cast holds because the handler attached above is a LoginHandler, and the field is
        // read only after execute has returned.
        return ((LoginHandler) httpRequest.getHandler()).loginUrl;
    }

    interface Contract {
        public static final String PATH_AARP = "aarp_login_url";
    }

    private static class LoginHandler extends BaseJsonHandler {

        public AarpLoginUrl loginUrl = null;

        @Override
        public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response,
                final Content cache) throws HandlerException {
            final Reader jsonToCharStream = response.getCharStream();
            // The reader is closed in finally whether parsing succeeds or fails, and a
            // JsonParseException is rewrapped as a HandlerException tied to the request.
            try {
                loginUrl = GsonFactory.getCacheFactory().fromJson(jsonToCharStream, AarpLoginUrl.class);
            } catch (JsonParseException e) {
                throw new HandlerException(request, "Failed to parse: " + AarpLoginUrlApi.logTag, e);
            } finally {
                IOUtils.closeQuietly(jsonToCharStream);
            }
        }
    }
}

/*
 * Sends two authenticated Braintree requests through the shared HTTP executor and applies their
 * JSON results. Each public method builds a request on the default URL with the caller's session,
 * attaches a private handler, and passes it to HttpExecutor. The handler parses the body with the
 * cached Gson instance. refresh writes any returned client token into account storage. storeNonce
 * returns the message its handler recorded, so it depends on execute having run the handler before
 * it returns.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Nonce;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi;
import com.evvinex.caredroid.careapp.service.api.contract.BraintreeServicesContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;

import org.apache.commons.io.IOUtils;

public class BraintreeServicesApi implements GeneralApi {

    /**
     * Uses the canonical, package-qualified class name, unlike the simple-name tags in the other
     * APIs. It appears only in HandlerException messages.
     */
    private static final String logTag = BraintreeServicesApi.class.getCanonicalName();


    /**
     * Refreshes the braintree client token and update the account model
     *
     * @param session The active user session
     */
    @Override
    public final void refresh(Session session) throws ClientException, ServerException {
        // A GET with no body; whether the stored token changes is decided entirely inside
        // BraintreeHandler.
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("braintree_client_token")
                .build();

        request.setHandler(new BraintreeHandler());
        // The token is parsed and stored during this call, so nothing is returned here.
        HttpExecutor.requireInstance().execute(request);
    }

    /**
     * Returns the server's non-empty messages string, or null when the response carries no
     * messages value.
     */
    public final String storeNonce(Session session, Nonce nonce) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.PUT)
                .appendPath("store_braintree_nonce")
                .build();

        // Serializes the nonce with the explicit Nonce type so the cached Gson instance writes its
        // declared fields as the PUT body.
        request.setContent(GsonFactory.getCacheFactory().toJson(nonce, Nonce.class));
        // The handler is kept in a local variable because its message field is read after execute
        // returns.
        StoreNonceHandler storeNonceHandler = new StoreNonceHandler();
        request.setHandler(storeNonceHandler);
        HttpExecutor.requireInstance().execute(request);
        return storeNonceHandler.message;
    }

    /**
     * Reads a single ClientTokenResponse from the response stream and saves only a non-empty
     * token.
     */
    private class BraintreeHandler extends BaseJsonHandler {

        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException {
            final Reader input = response.getCharStream();
            try {
                BraintreeServicesContract.ClientTokenResponse clientTokenResponse = GsonFactory.getCacheFactory().fromJson(input, BraintreeServicesContract.ClientTokenResponse.class);
                // A null parse result or an empty token skips the write, so the previously stored
                // token stays in place.
                if (clientTokenResponse != null && !TextUtils.isEmpty(clientTokenResponse.mToken)) {
                    AccountServiceHelper.setBraintreeClientToken(context, clientTokenResponse.mToken);
                }
            } catch (Exception e) {
                // Catches every exception, including failures from the account write, and wraps it
                // as a parse failure for this request.
                throw new HandlerException(request, "Failed to parse: " + logTag, e);
            } finally {
                // Closes the reader on success and on failure; closeQuietly suppresses any error
                // while closing.
                IOUtils.closeQuietly(input);
            }
        }
    }

    private class StoreNonceHandler extends BaseJsonHandler {
        /**
         * Stays null unless a response with a non-empty messages value has been handled.
         */
        public String message;

        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException {
            final Reader inputStream = response.getCharStream();
            try {
                BraintreeServicesContract.StoreNonceResponse storeNonceResponse = GsonFactory.getCacheFactory().fromJson(inputStream, BraintreeServicesContract.StoreNonceResponse.class);
                // An empty or missing messages value leaves the field as it was.
                if (storeNonceResponse != null && !TextUtils.isEmpty(storeNonceResponse.mMessages)) {
                    message = storeNonceResponse.mMessages;
                }
            } catch (Exception e) {
                throw new HandlerException(request, "Failed to parse: " + logTag, e);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
    }
}

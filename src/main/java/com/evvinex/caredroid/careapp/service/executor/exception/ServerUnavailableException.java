/*
 * ServerException for a server that cannot currently serve requests, keeping the RestStatus so
 * callers can inspect the server's reply.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

public class ServerUnavailableException extends ServerException {

    private static final long serialVersionUID = 560977338981876589L;

    public ServerUnavailableException(final HttpRequest request, final RestStatus status) {
        super(request, status, "The server is currently unavailable.");
    }

}

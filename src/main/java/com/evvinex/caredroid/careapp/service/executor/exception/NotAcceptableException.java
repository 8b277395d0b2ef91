/*
 * ServerException telling callers that the server refused this client version, keeping the
 * RestStatus for inspection through getStatus.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

public class NotAcceptableException extends ServerException {

    private static final long serialVersionUID = -7325060391918601829L;

    public NotAcceptableException(final HttpRequest request, final RestStatus status) {
        super(request, status, "Client is too old.");
    }

}

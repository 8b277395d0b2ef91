/*
 * Fallback ServerException for server errors with no more specific subtype, keeping the RestStatus
 * so callers can still inspect the reply.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

public class UnknownServerException extends ServerException {

    private static final long serialVersionUID = -1750208428142184244L;

    public UnknownServerException(final HttpRequest request, final RestStatus status) {
        super(request, status, "Unknown server error.");
    }
}

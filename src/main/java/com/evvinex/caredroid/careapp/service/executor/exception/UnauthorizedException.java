/*
 * ServerException for a rejected authorization, keeping the RestStatus; which response status
 * leads here is decided by the code that throws it.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

public class UnauthorizedException extends ServerException {

    private static final long serialVersionUID = -7325060391918601829L;

    public UnauthorizedException(final HttpRequest request, final RestStatus status) {
        super(request, status, "Client is not authorized.");
    }

}

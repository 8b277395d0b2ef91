/*
 * ServerException for a forbidden response, keeping the RestStatus; which status leads here is
 * decided by the code that throws it.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

public class ForbiddenException extends ServerException {

    private static final long serialVersionUID = -5202867898321631837L;

    public ForbiddenException(final HttpRequest request, final RestStatus status) {
        super(request, status, "Forbidden.");
    }

}

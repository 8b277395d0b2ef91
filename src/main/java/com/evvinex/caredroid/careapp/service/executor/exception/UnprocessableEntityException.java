/*
 * ServerException for a request the server understood but rejected on semantic grounds, keeping
 * the RestStatus so callers can read the server's details.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

public class UnprocessableEntityException extends ServerException {

    private static final long serialVersionUID = -237930970856295324L;

    public UnprocessableEntityException(final HttpRequest request, final RestStatus status) {
        super(request, status, "The request was well-formed but was unable to be followed due to semantic errors.");
    }

}

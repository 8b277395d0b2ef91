/*
 * ServerException signalling that the addressed entity is missing on the server, carrying the
 * RestStatus chosen by the code that throws it.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

public class NotFoundException extends ServerException {

    private static final long serialVersionUID = 4801624542148506830L;

    public NotFoundException(final HttpRequest request, final RestStatus status) {
        super(request, status, "The entity on the server doesn't exists (anymore?).");
    }
}

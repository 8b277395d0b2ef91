/*
 * Base for errors reported by the server, keeping the RestStatus for callers through getStatus.
 * The constructor needs a non-null request and builds its full URI string, so a malformed URI
 * throws IllegalArgumentException here.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

public class ServerException extends CareDroidException {

    private static final long serialVersionUID = 3580990430658441354L;

    private final RestStatus status;

    public ServerException(final HttpRequest request, final RestStatus status, final
    String detailMessage) {
        super(detailMessage);
        request.getUriString();
        request.getMethodName();

        this.status = status;
    }

    public final RestStatus getStatus() {
        return this.status;
    }

}

/*
 * ClientException raised while a request is being handled, with or without a cause. The request
 * must be non-null, since both constructors call methods on it.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

public class HandlerException extends ClientException {

    private static final long serialVersionUID = -3367000679485625333L;

    public HandlerException(final HttpRequest request, final String detailMessage) {
        super(detailMessage);
        request.getUri();
        request.getMethodName();
    }

    public HandlerException(final HttpRequest request, final String detailMessage, final
    Throwable throwable) {
        super(detailMessage, throwable);
        request.getUri();
        request.getMethodName();
    }

}

/*
 * Base for errors raised on the client side, such as a request with no usable method, carrying a
 * message and optionally a wrapped cause.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.CareDroidException;

public class ClientException extends CareDroidException {

    private static final long serialVersionUID = -8384699052353767502L;

    public ClientException(final String detailMessage) {
        super(detailMessage);
    }

    public ClientException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

}

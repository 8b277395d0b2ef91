/*
 * Client-side failure raised with only a message, no cause or request.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

public class CiuriResolverException extends ClientException {


    public CiuriResolverException(final String message) {
        super(message);
    }

}

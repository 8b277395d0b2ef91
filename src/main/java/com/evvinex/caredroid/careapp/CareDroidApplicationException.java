/*
 * Unchecked exception that only hands a message and a cause to RuntimeException.
 */
package com.evvinex.caredroid.careapp;

public class CareDroidApplicationException extends RuntimeException {

    public CareDroidApplicationException(String message, Throwable throwable) {
        super(message, throwable);
    }
}

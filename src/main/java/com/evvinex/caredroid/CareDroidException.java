package com.evvinex.caredroid;

/**
 * Base of the app's checked exceptions (CareAppException, the executor's client and server
 * exceptions).
 */
public class CareDroidException extends Exception {

    private static final long serialVersionUID = 4153929543157623211L;

    /** A failure without further detail. */
    public static final CareDroidException GENERIC = new CareDroidException("Generic error");

    public CareDroidException(final String detailMessage) {
        super(detailMessage);
    }

    public CareDroidException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CareDroidException(final Throwable throwable) {
        // The detail message becomes the cause's toString, as Exception(Throwable) sets it.
        super(throwable);
    }

    /**
     * <b>exception</b> itself when it is a CareDroidException, else a CareDroidException caused by it.
     */
    public static CareDroidException wrap(final Exception exception) {
        return exception instanceof CareDroidException ? (CareDroidException) exception : new CareDroidException(exception);
    }

    /**
     * @return true if <b>exception</b> is null, i.e. the operation it reports succeeded
     */
    public static boolean isNull(final CareDroidException exception) {
        return exception == null;
    }
}

// Stand-in for Braintree 1.x's ErrorWithResponse (not served by any registry): an error the
// payment gateway answered with.
package com.braintreepayments.api.exceptions;

public class ErrorWithResponse extends Exception {
    private final int mStatusCode;

    public ErrorWithResponse(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}

/*
 * Carries the outcome of a Braintree payment as one of four Result values, built through Otto
 * @Produce factories.
 */
package com.evvinex.caredroid.careapp.events.ui;

import com.squareup.otto.Produce;

/**
 * Event used to notify the outcome of a Braintree payment operation
 */
public class BraintreePaymentEvent {
    public Result result;

    public String successData;
    public String errorMessage;

    private BraintreePaymentEvent(Result cancelled) {
        this.result = cancelled;
    }

    @Produce
    public static BraintreePaymentEvent success(String bundleString) {
        BraintreePaymentEvent braintreePaymentEvent = new BraintreePaymentEvent(Result.SUCCESS);
        // Only success fills successData and only error fills errorMessage. The cancelled and wtf
        // events leave both fields null, so read the field that matches result.
        braintreePaymentEvent.successData = bundleString;
        return braintreePaymentEvent;
    }

    @Produce
    public static BraintreePaymentEvent error(String errorMessage) {
        BraintreePaymentEvent braintreePaymentEvent = new BraintreePaymentEvent(Result.ERROR);
        braintreePaymentEvent.errorMessage = errorMessage;
        return braintreePaymentEvent;
    }


    @Produce
    public static BraintreePaymentEvent cancelled() {
        return new BraintreePaymentEvent(Result.CANCELLED);
    }

    @Produce
    public static BraintreePaymentEvent wtf() {
        return new BraintreePaymentEvent(Result.WTF);
    }

    public static enum Result {
        SUCCESS,
        ERROR,
        CANCELLED,
        WTF
    }

}

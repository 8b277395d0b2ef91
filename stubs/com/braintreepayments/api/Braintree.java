// Stand-in for the Braintree 1.x payments client (not served by any registry). Billing is not
// here: tokenizing a card answers that it is unpaid, through the error listeners. Only a test's
// own call to setTestPaymentMethodNonce makes it answer with that nonce instead.
package com.braintreepayments.api;

import android.content.Context;

import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;

import java.util.ArrayList;
import java.util.List;

public class Braintree {

    public interface Listener {
    }

    public interface ErrorListener extends Listener {
        void onUnrecoverableError(Throwable throwable);

        void onRecoverableError(ErrorWithResponse error);
    }

    public interface PaymentMethodNonceListener extends Listener {
        void onPaymentMethodNonce(String paymentMethodNonce);
    }

    private static String sTestPaymentMethodNonce;

    private final String mClientToken;
    private final List<Listener> mListeners = new ArrayList<>();

    private Braintree(String clientToken) {
        mClientToken = clientToken;
    }

    public static Braintree getInstance(Context context, String clientToken) {
        return new Braintree(clientToken);
    }

    /** For tests only: answer tokenizations with this nonce (null: unpaid again). */
    public static void setTestPaymentMethodNonce(String nonce) {
        sTestPaymentMethodNonce = nonce;
    }

    public synchronized void addListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * The card is ignored and no gateway is reached; the library's tokenize sends the card to the
     * gateway for a nonce.
     */
    public void tokenize(CardBuilder cardBuilder) {
        List<Listener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        String nonce = sTestPaymentMethodNonce;
        for (Listener listener : listeners) {
            if (nonce != null && listener instanceof PaymentMethodNonceListener) {
                ((PaymentMethodNonceListener) listener).onPaymentMethodNonce(nonce);
            } else if (nonce == null && listener instanceof ErrorListener) {
                ((ErrorListener) listener).onRecoverableError(
                        new ErrorWithResponse(402, "Payment refused: unpaid"));
            }
        }
    }
}

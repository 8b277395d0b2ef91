/*
 * Turns a scanned card into a Braintree payment nonce and reports the outcome as
 * BraintreePaymentEvent posts on the EventProvider bus. tokenizeCard builds a card from the
 * CreditCard fields and starts tokenization on a fresh Braintree instance. It attaches the error
 * listener plus one of two nonce listeners. With storeNonce false, the nonce is posted as success
 * at once. With storeNonce true, StoreNonceTask first sends the nonce to the server inside a
 * session scope and then posts success or error from the result. Braintree state is guarded by one
 * static lock, and disconnect detaches the listeners before the instance is dropped.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.BraintreePaymentEvent;
import com.evvinex.caredroid.careapp.model.Nonce;
import com.evvinex.caredroid.careapp.service.api.BraintreeServicesApi;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import io.card.payment.CreditCard;

public class PaymentController {

    /**
     * The single instance, set by createInstance; getInstance throws until that has run.
     */
    private static PaymentController instance;
    /**
     * Guards getInstance, tokenizeCard and disconnect. Java monitors are reentrant, so
     * tokenizeCard can call disconnect while already holding this lock.
     */
    private static Object lock = new Object();

    /**
     * The current Braintree client with this controller's listeners attached. It is null before
     * the first tokenizeCard and after disconnect.
     */
    private Braintree braintree;

    final Context context;
    /**
     * Shared tracker handed to every StoreNonceTask this controller starts.
     */
    final EnhancedAsyncTask.Tracker tracker;

    private PaymentController(Context context) {
        this.context = context;
        this.tracker = new EnhancedAsyncTask.Tracker();
    }


    public static PaymentController createInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the long-lived singleton does not hold on to an
            // activity.
            instance = new PaymentController(context.getApplicationContext());
        }
        return instance;
    }

    public static PaymentController getInstance() {
        synchronized (lock) {
            if (instance == null) {
                throw new IllegalStateException("Must call PaymentController.createInstance() first");
            }
            return instance;
        }
    }

    final public void tokenizeCard(String token, CreditCard creditCard, boolean storeNonce) {
        synchronized (lock) {
            // Detaches the listeners from any earlier client first, so the previous client's
            // listeners are removed before a new tokenization starts.
            disconnect();

            braintree = Braintree.getInstance(context, token);
            braintree.addListener(errorListener);
            // Exactly one nonce listener is added: one stores the nonce on the server before
            // reporting, the other reports at once.
            if (storeNonce) {
                braintree.addListener(storeNonceListener);
            } else {
                braintree.addListener(successListener);
            }

            // Expiry month and year are ints on CreditCard but strings for the builder; for
            // example, month 7 becomes "7".
            CardBuilder cardBuilder = new CardBuilder()
                    .cardNumber(creditCard.cardNumber)
                    .cvv(creditCard.cvv)
                    .expirationMonth(String.valueOf(creditCard.expiryMonth))
                    .expirationYear(String.valueOf(creditCard.expiryYear))
                    .postalCode(creditCard.postalCode);

            braintree.tokenize(cardBuilder);
        }
    }

    final public void disconnect() {
        synchronized (lock) {
            if (braintree != null) {
                braintree.removeListener(errorListener);
                braintree.removeListener(successListener);
                // All three listeners are removed, because the instance may have either nonce
                // listener attached.
                braintree.removeListener(storeNonceListener);
                braintree = null;
            }
        }
    }

    /**
     * Both kinds of error end as an error event carrying the exception's message.
     */
    private Braintree.ErrorListener errorListener = new Braintree.ErrorListener() {
        @Override
        public void onUnrecoverableError(Throwable throwable) {
            EventProvider.getBus().post(BraintreePaymentEvent.error(throwable.getMessage()));
        }

        @Override
        public void onRecoverableError(ErrorWithResponse error) {
            EventProvider.getBus().post(BraintreePaymentEvent.error(error.getMessage()));
        }
    };

    private Braintree.PaymentMethodNonceListener storeNonceListener = new Braintree.PaymentMethodNonceListener() {
        @Override
        public void onPaymentMethodNonce(String paymentMethodNonce) {
            // This callback only schedules the server call; the event is posted later from the
            // task's onSuccess.
            new StoreNonceTask(context, paymentMethodNonce, tracker).executeParallel(new Void[0]);
        }
    };

    private Braintree.PaymentMethodNonceListener successListener = new Braintree.PaymentMethodNonceListener() {
        @Override
        public void onPaymentMethodNonce(String paymentMethodNonce) {
            EventProvider.getBus().post(BraintreePaymentEvent.success(paymentMethodNonce));
        }
    };

    static class StoreNonceTask extends EnhancedAsyncTask<Void, Void, String> {

        private static final String TAG = StoreNonceTask.class.getSimpleName();
        private final Context context;
        private final String paymentMethodNonce;

        public StoreNonceTask(Context context, String paymentMethodNonce, EnhancedAsyncTask.Tracker bgTasksTracker) {
            super(bgTasksTracker);
            this.context = context;
            this.paymentMethodNonce = paymentMethodNonce;
        }

        @Override
        protected String doInBackground(Void... params) {
            return storeNonce();
        }

        @Override
        protected void onSuccess(String errorMessage) {
            super.onSuccess(errorMessage);
            // A null or empty result from storeNonce means no error text came back, and the nonce
            // is posted as success. Any other text is posted as the error message.
            if (TextUtils.isEmpty(errorMessage)) {
                EventProvider.getBus().post(BraintreePaymentEvent.success(paymentMethodNonce));
            } else {
                EventProvider.getBus().post(BraintreePaymentEvent.error(errorMessage));
            }
        }

        private String storeNonce() {
            Nonce nonce = Nonce.create(paymentMethodNonce);
            BraintreeServicesApi braintreeServicesApi = new BraintreeServicesApi();
            try {
                // The server call runs only when a session scope can be begun; otherwise nothing
                // is sent and null is returned below.
                if (SessionController.getInstance().beginScope()) {
                    return braintreeServicesApi.storeNonce(SessionController.getInstance().getScopedSession(), nonce);
                }
            } catch (Exception e) {
                Log.e(TAG, "Fatal exception storing nonce", e);
                return "Failed to store nonce";
            } finally {
                // endScope runs on every path, including after an exception, pairing with the
                // beginScope call above.
                SessionController.getInstance().endScope();
            }
            return null;
        }
    };
}

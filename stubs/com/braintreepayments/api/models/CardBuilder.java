// Stand-in for Braintree 1.x's CardBuilder (not served by any registry): the card to tokenize.
package com.braintreepayments.api.models;

/**
 * Only stores the fields; unlike Braintree's builder, nothing here sends them for tokenizing.
 */
public class CardBuilder {
    private String mCardNumber;
    private String mCvv;
    private String mExpirationMonth;
    private String mExpirationYear;
    private String mPostalCode;

    public CardBuilder cardNumber(String cardNumber) {
        mCardNumber = cardNumber;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        mCvv = cvv;
        return this;
    }

    public CardBuilder expirationMonth(String expirationMonth) {
        mExpirationMonth = expirationMonth;
        return this;
    }

    public CardBuilder expirationYear(String expirationYear) {
        mExpirationYear = expirationYear;
        return this;
    }

    public CardBuilder postalCode(String postalCode) {
        mPostalCode = postalCode;
        return this;
    }
}

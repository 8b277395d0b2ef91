/*
 * Carries a payment nonce and a reason string back to the web page as a bridge return value. Only
 * the static create factory can build one, because the constructor is private.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * Model for the braintree nonce sent through the javascript bridge.
 */
public class WebFlowJsBraintreeNonce extends AndroidJavaScriptBridge.Return {

    @SerializedName("nonce")
    public String mNonce;

    /**
     * Neither this field nor the nonce is checked for null, so both go out exactly as passed to
     * create.
     */
    @SerializedName("reason")
    public String mReason;

    private WebFlowJsBraintreeNonce(String nonce, String reason) {
        mNonce = nonce;
        mReason = reason;
    }

    public static WebFlowJsBraintreeNonce create(String nonce, String reason) {
        return new WebFlowJsBraintreeNonce(nonce, reason);
    }
}

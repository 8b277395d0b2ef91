/*
 * Holds the path segments and the Gson-mapped reply shapes for fetching a client token and storing
 * a nonce. Both responses expose public fields that stay null when their key is absent.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.google.gson.annotations.SerializedName;

/**
 * Braintree services contract
 */
public class BraintreeServicesContract {

    public static final String ENTITY_PATH_BRAINTREE_CLIENT_TOKEN = "braintree_client_token";

    public static final String ENTITY_PATH_STORE_BRAINTREE_NONCE = "store_braintree_nonce";


    public static class ClientTokenResponse {

        /**
         * The path constant doubles as the JSON key Gson reads.
         */
        @SerializedName(ENTITY_PATH_BRAINTREE_CLIENT_TOKEN)
        public String mToken;
    }

    public static class StoreNonceResponse {
        public static final String TAG_MESSAGES = "messages";

        @SerializedName(TAG_MESSAGES)
        public String mMessages;
    }
}

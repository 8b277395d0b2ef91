/*
 * Bundles context values for the web page: analytics properties, auth token, beloved id, current
 * person id, parameters, tracking code and user agent, each under a snake_case JSON key. Only the
 * parameters map is copied; everything else is stored as passed.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Model for get context.
 */
public class WebFlowJsGetContext extends AndroidJavaScriptBridge.Return {

    @SerializedName("analytics_properties")
    public HashMap<String, Object> mAnalyticsProperties;

    @SerializedName("auth_token")
    public String mAuthToken;

    @SerializedName("beloved_id")
    public String mBelovedId;

    /**
     * The user id is sent under the key current_person_id, not user_id.
     */
    @SerializedName("current_person_id")
    public String mUserId;

    @SerializedName("parameters")
    public HashMap<String, Object> mParameters;

    @SerializedName("tracking_code")
    public String mTrackingCode;

    @SerializedName("user_agent")
    public String mUserAgent;

    private WebFlowJsGetContext(
            HashMap<String, Object> analyticsProperties,
            String authToken, String belovedId, String userId,
            HashMap<String, Object> parameters,
            String trackingCode,
            String userAgent) {
        // Analytics properties are stored by reference, so later changes the caller makes to that
        // map are visible in this object.
        mAnalyticsProperties = analyticsProperties;
        mAuthToken = authToken;
        mBelovedId = belovedId;
        mUserId = userId;
        // Parameters are copied entry by entry into a fresh map, so the caller can change its own
        // map afterwards, though the values themselves are shared rather than cloned. A null map
        // leaves mParameters null rather than empty.
        if (parameters != null) {
            mParameters = new HashMap<>();
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                mParameters.put(entry.getKey(), entry.getValue());
            }
        }
        mTrackingCode = trackingCode;
        mUserAgent = userAgent;
    }

    /**
     * Passes every argument straight to the private constructor in the same order.
     */
    public static WebFlowJsGetContext create(HashMap<String, Object> analyticsProperties,
                                             String authToken, String belovedId, String userId,
                                             HashMap<String, Object> parameters,
                                             String trackingCode,
                                             String userAgent) {
        return new WebFlowJsGetContext(analyticsProperties,
                authToken,
                belovedId,
                userId,
                parameters,
                trackingCode,
                userAgent);
    }

}

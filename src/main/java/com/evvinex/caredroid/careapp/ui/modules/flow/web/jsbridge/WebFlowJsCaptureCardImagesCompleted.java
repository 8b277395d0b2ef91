/*
 * Reports the end of a card-image capture to the web page with a card id, a callback id and an
 * error string, each kept as given. The factory takes them in the order id, callback, error, which
 * differs from the field order, so callers must follow the parameter list.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * Model for the capturing card's images completed process sent through the javascript bridge.
 */
public class WebFlowJsCaptureCardImagesCompleted extends AndroidJavaScriptBridge.Return {

    @SerializedName("error")
    public String mError;

    @SerializedName("callback_id")
    public String mCallbackId;

    /**
     * The field is named for an insurance card but is sent under the plain JSON key id.
     */
    @SerializedName("id")
    public String mInsuranceCardId;

    private WebFlowJsCaptureCardImagesCompleted(String insuranceCardId,
                                                String callbackId, String error) {
        mInsuranceCardId = insuranceCardId;
        mCallbackId = callbackId;
        mError = error;
    }

    public static WebFlowJsCaptureCardImagesCompleted create(String insuranceCardId, String callbackId, String error) {
        return new WebFlowJsCaptureCardImagesCompleted(insuranceCardId, callbackId, error);
    }
}

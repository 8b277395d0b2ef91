/*
 * Signals the web page that a license capture has finished, carrying the card id under the key id,
 * the callback id and an error string, exactly as passed in. Its fields and JSON keys match
 * WebFlowJsCaptureCardImagesCompleted, so the two replies look the same to the page.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * Inform the JavaScript bridge the scan card process is completed
 */
public class WebFlowJsCaptureDriverLicenseCompleted extends AndroidJavaScriptBridge.Return {

    @SerializedName("error")
    public String mError;

    @SerializedName("callback_id")
    public String mCallbackId;

    @SerializedName("id")
    public String mInsuranceCardId;

    private WebFlowJsCaptureDriverLicenseCompleted(String insuranceCardId,
                                                String callbackId, String error) {
        mInsuranceCardId = insuranceCardId;
        mCallbackId = callbackId;
        mError = error;
    }

    public static WebFlowJsCaptureDriverLicenseCompleted create(String insuranceCardId, String callbackId, String error) {
        return new WebFlowJsCaptureDriverLicenseCompleted(insuranceCardId, callbackId, error);
    }
}

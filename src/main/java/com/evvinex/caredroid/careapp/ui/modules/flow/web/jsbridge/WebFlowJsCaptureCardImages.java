/*
 * Holds only the callback identifier of a card-image capture, sent under the key callback_id.
 * Instances come from the static create factory because the constructor is private.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * Model for the capturing card images process sent through the javascript bridge.
 */
public class WebFlowJsCaptureCardImages extends AndroidJavaScriptBridge.Return {

    @SerializedName("callback_id")
    public String mCallbackId;

    private WebFlowJsCaptureCardImages(String callbackId) {
        mCallbackId = callbackId;
    }

    public static WebFlowJsCaptureCardImages create(String callbackId) {
        return new WebFlowJsCaptureCardImages(callbackId);
    }
}

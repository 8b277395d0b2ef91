/*
 * Returns a driver license scan result to the web page. It carries a callback id, a barcode status
 * string and the decoded card data, which Gson serializes as a nested object under decodedData.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * Model for capturing the driver license results and sent through the JavaScript bridge.
 */
public class WebFlowJsCaptureDriverLicense extends AndroidJavaScriptBridge.Return {

    @SerializedName("callback_id")
    public String mCallbackId;

    @SerializedName("barcodeStatus")
    public String mBarcodeStatus;

    @SerializedName("decodedData")
    public CardData mDecodedData;

    private WebFlowJsCaptureDriverLicense(String callbackId, String barcodeStatus, CardData decodedData) {
        mCallbackId = callbackId;
        mBarcodeStatus = barcodeStatus;
        mDecodedData = decodedData;
    }

    public static WebFlowJsCaptureDriverLicense create(String callbackId, String barcodeStatus, CardData decodedData) {
        return new WebFlowJsCaptureDriverLicense(callbackId, barcodeStatus, decodedData);
    }

    /**
     * These are the allowed values for barcodeStatus. WebFlowJsCaptureMedications reuses them, so
     * changing a string here changes both bridge replies.
     */
    public interface BarcodeStatus {
        String SUCCEEDED = "succeeded";
        String CANCELED = "canceled";
    }
}

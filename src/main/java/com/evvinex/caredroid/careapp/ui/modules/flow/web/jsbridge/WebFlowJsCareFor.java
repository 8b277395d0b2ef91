package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * Model for the webflow care for answers sent through the javascript bridge.
 */
public class WebFlowJsCareFor extends AndroidJavaScriptBridge.Return {

    /**
     * The JSON key here is camelCase "belovedId", whereas WebFlowJsGetContext uses "beloved_id".
     */
    @SerializedName("belovedId")
    public String mBelovedId;

    /**
     * Basic constructor.
     * @param belovedId the beloved id
     */
    public WebFlowJsCareFor(String belovedId) {
        mBelovedId = belovedId;
    }

    public static WebFlowJsCareFor create(String belovedId) {
        return new WebFlowJsCareFor(belovedId);
    }
}

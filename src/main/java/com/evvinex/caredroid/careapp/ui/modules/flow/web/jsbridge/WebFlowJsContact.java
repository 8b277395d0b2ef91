/*
 * Sends a chosen contact's name and address to the web page. The name goes out under the key
 * first_name, so the page must read it there rather than as name.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * Model for the webflow contacts sent through the javascript bridge.
 */
public class WebFlowJsContact extends AndroidJavaScriptBridge.Return {

    @SerializedName("first_name")
    public String mName;

    @SerializedName("address")
    public String mAddress;

    private WebFlowJsContact(String name, String address) {
        mName = name;
        mAddress = address;
    }

    public static WebFlowJsContact create(String name, String address) {
        return new WebFlowJsContact(name, address);
    }
}

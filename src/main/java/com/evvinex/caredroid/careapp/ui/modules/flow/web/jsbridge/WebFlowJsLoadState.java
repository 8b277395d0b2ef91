/*
 * Returns a saved state string to the web page under the key state. The constructor is public, so
 * callers may use it directly or use the create factory.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * Model for the webflow load state.
 */
public class WebFlowJsLoadState extends AndroidJavaScriptBridge.Return {

    @SerializedName("state")
    public String mState;

    public WebFlowJsLoadState(String state) {
        mState = state;
    }

    public static WebFlowJsLoadState create(String state) {
        return new WebFlowJsLoadState(state);
    }
}

/*
 * Holds the options a page sends through the JavaScript bridge to drive the web flow. fromBridge
 * turns a JSON string into a new instance, mapping keys such as url, title, state and leftButton
 * onto the fields named in the SerializedName annotations. Keys missing from the JSON leave their
 * field null.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowOptions extends AndroidJavaScriptBridge.OptionsHandler<WebFlowOptions> {

    /**
     * Value callers compare against mState, which is filled from the JSON state key.
     */
    public static final String STATE_COMPLETE = "complete";

    @SerializedName("name")
    public String mName;
    @SerializedName("url")
    public String mUrl;
    @SerializedName("path")
    public String mPath;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("state")
    public String mState;
    @SerializedName("frontHint")
    public String mFrontHint;
    @SerializedName("backHint")
    public String mBackHint;
    @SerializedName("leftButton")
    public String mLeftButton;
    @SerializedName("rightButton")
    public String mRightButton;
    /**
     * The Boolean fields are boxed so that an absent key stays null, which is distinct from an
     * explicit false.
     */
    @SerializedName("manual")
    public Boolean mManual;
    @SerializedName("belovedId")
    public String mBelovedId;
    @SerializedName("label")
    public String mLabel;
    @SerializedName("frontOnly")
    public Boolean mFrontOnly;
    @SerializedName("close")
    public Boolean mClose;

    @Override
    public WebFlowOptions fromBridge(String json) {
        // Returns a fresh parsed object and does not change the instance it is called on.
        return GsonFactory.getCacheFactory().fromJson(json, WebFlowOptions.class);
    }
}

/*
 * Configures the "flow" module, with no analytics type, and routes the make-offer URI to a
 * FlowResolver built with this config and its context.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig
{
    public static final String CIURI_MAKE_OFFER = "make_offer";

    public static final String NATIVE_FLOW = "native_flow";
    public static final String WEB_FLOW = "web_flow";

    public Config(Context context)
    {
        super(context);
        mPosition = -1;
    }

    @Override
    public String getName()
    {
        return "flow";
    }

    @Override
    public String getAnalyticsType()
    {
        return null;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher)
    {
        matcher.addURI(FlowResolver.MAKE_OFFER_CIURI, new FlowResolver(this.mContext, this));
    }
}

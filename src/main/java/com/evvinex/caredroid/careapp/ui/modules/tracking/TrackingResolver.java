package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * View resolver for the tracking module; TRACKING_URI matches tracking under any person segment.
 */
public class TrackingResolver extends SimpleModuleViewResolver {

    protected static final Uri TRACKING_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("tracking").build();

    public TrackingResolver(Context context, ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }
}

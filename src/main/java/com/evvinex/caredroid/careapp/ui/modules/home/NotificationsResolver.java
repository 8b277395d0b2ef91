/*
 * Resolver for the notifications link. Every link it is given resolves to the same perform uri: a
 * toolbar action that opens the drawer, addressed to everyone. The pre- and post-resolve hooks do
 * nothing with the activity.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.config.ToolbarParameters;

/**
 * Turns a notifications link into the toolbar action that opens the notifications drawer.
 */
public class NotificationsResolver extends ModuleResolver {

    /**
     * The pattern is the module ci-uri with the single notifications segment.
     */
    protected static final Uri URI = ModuleCiUri.newBuilder()
            .segment(Config.CIURI_NOTIFICATIONS)
            .build();

    public NotificationsResolver(final Context context, final ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(final BaseActivity activity, final Uri ciUri) {
        // Returns false and does no work with the activity before resolving.
        return false;
    }

    @Override
    public Uri resolveCiUri(final Uri ciUri) {
        // The incoming ciUri is ignored, so no parameter or person in the link changes the result.
        return ModuleUri.perform("toolbar", ToolbarParameters.create()
                .performAction(ToolbarParameters.ACTION_OPEN_DRAWER).toActionParameters())
                .forEveryone()
                .build();
    }

    @Override
    public void postResolveCiUri(final BaseActivity activity, final Uri ciUri, final Result result) {
    }
}

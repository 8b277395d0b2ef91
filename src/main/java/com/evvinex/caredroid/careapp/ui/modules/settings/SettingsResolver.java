/*
 * Maps a settings CI URI onto a module edit action that opens the main settings view. resolveCiUri
 * copies the person id from the incoming URI into the PERSON_LOCAL_ID parameter and addresses the
 * action to everyone. The pre and post hooks do no work.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class SettingsResolver extends ModuleResolver {

    protected static final Uri SETTINGS_URI = ModuleCiUri.newBuilder()
            .segment("settings")
            .build();

    public SettingsResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) {
        // The view type is always MAIN here. Per-beloved views are opened from
        // SettingsMainFragment instead.
        return ModuleUri.performActionEdit(SettingsParameters.create(SettingsParameters.ViewType.MAIN).toActionParameters())
                .withParameter(SettingsMainFragment.Parameter.PERSON_LOCAL_ID, String.valueOf(ModuleUri.getPersonId(ciUri)))
                .forEveryone()
                .on("settings")
                .build();
    }

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        // Returns false in every case and never touches the activity.
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Result status) {

    }

}

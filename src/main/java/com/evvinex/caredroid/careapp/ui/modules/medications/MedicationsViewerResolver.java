package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

public class MedicationsViewerResolver extends SimpleModuleViewerResolver {

    public MedicationsViewerResolver(@NonNull final Context context, @NonNull final ModuleConfig config) {
        super(context, config);
    }

    /**
     * The fourth wildcard segment after "medications" selects a single medication within a
     * person's list.
     */
    public static final Uri MEDICATIONS_URI = ModuleCiUri.newBuilder()
            .segment("people").segment("*").segment("medications").segment("*")
            .build();
}

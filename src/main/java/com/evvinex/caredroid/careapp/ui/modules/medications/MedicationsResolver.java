package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class MedicationsResolver extends SimpleModuleViewResolver {

    public MedicationsResolver(@NonNull final Context context, @NonNull final ModuleConfig config) {
        super(context, config);
    }

    /**
     * Has no segment after "medications", unlike the viewer pattern, so it addresses the whole
     * list.
     */
    public static final Uri MEDICATIONS_URI = ModuleCiUri.newBuilder()
            .segment("people").segment("*").segment("medications")
            .build();
}

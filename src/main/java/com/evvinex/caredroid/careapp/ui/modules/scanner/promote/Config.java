/*
 * Defines the "medications_scan_promote" module, which has no analytics type and no main toolbar.
 * Its bindUris routes one link pattern to MedicationsScanPromoteResolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(@NonNull Context context) {
        super(context);
    }

    @Override
    @NonNull
    public String getName() {
        // This must match the module name that MedicationsScanPromoteResolver.resolveCiUri targets
        // and the name in the fragment's @ModuleFragment annotation.
        return "medications_scan_promote";
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public boolean showMainToolbar() {
        return false;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        matcher.addURI(MedicationsScanPromoteResolver.MEDICATIONS_ALL_START_SCANNER_CIURI, new MedicationsScanPromoteResolver(mContext, this));
    }

    /**
     * This is the last segment of
     * MedicationsScanPromoteResolver.MEDICATIONS_ALL_START_SCANNER_CIURI.
     */
    static final String CIURI_START_SCANNING = "start-scanning";
}

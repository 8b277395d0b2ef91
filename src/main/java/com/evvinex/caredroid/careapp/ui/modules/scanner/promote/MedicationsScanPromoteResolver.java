package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class MedicationsScanPromoteResolver extends ModuleResolver {

    // =============================================================================================
    // CONSTANTS - CIURIS
    // =============================================================================================

    public static final Uri MEDICATIONS_ALL_START_SCANNER_CIURI = ModuleCiUri.newBuilder()
            .segment("people").segment("*").segment("medications").segment("all")
            .segment(Config.CIURI_START_SCANNING).build();

    // =============================================================================================
    // CREATION
    // =============================================================================================

    public MedicationsScanPromoteResolver(final Context context, final ModuleConfig readMedicationsCiuriConfig) {
        super(context, readMedicationsCiuriConfig);
    }

    // =============================================================================================
    // RESOLUTION
    // =============================================================================================

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        return false;
    }

    @Override
    public Uri resolveCiUri(final Uri ciUri) throws CiuriResolverException {
        Uri resultUri = Uri.EMPTY;

        // Get ciUri infos
        final Uri ciUriCopy = getCiUri(ciUri);
        // getPerson reads the person from the copy returned by getCiUri, and the exception message
        // includes that copy.
        final Person person = getPerson(ciUriCopy);
        if (person == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUriCopy);
        }
        // This uses the person's local id together with the "medications_scan_promote" name and
        // edit action that MedicationsScanPromoteFragment declares in its @ModuleFragment
        // annotation.
        return ModuleUri.performActionEdit().forPerson(person.getLocalId()).on("medications_scan_promote").build();
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Result result) {
        // Nothing to do
    }
}

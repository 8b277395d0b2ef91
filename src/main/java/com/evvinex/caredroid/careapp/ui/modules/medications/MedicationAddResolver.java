/*
 * Turns a person's "add medication" URI into a concrete module action URI. It looks up the person,
 * then chooses the scan action when the medication settings say a camera is available, and the
 * plain add action otherwise. The pre and post hooks do nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class MedicationAddResolver extends ModuleResolver {

    /**
     * The path is people, one segment in the person's place, medications, all, add.
     */
    public static final Uri MEDICATION_ADD_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment("medications")
            .segment("all")
            .segment("add").build();

    /***
     * Instantiates a new module resolver.
     *
     * @param context the context
     * @param config  the module config
     */
    public MedicationAddResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        // Do nothing
        return false;
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) throws CiuriResolverException {
        // The URI is first passed through the base class's getCiUri. The person is then read from
        // the result.
        ciUri = getCiUri(ciUri);

        final Person person = getPerson(ciUri);
        if (person == null) {
            // Resolution fails when no person matches, rather than building a URI with no person
            // in it.
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }
        // The cast relies on the medications Config returning its MedicationLocalSettings from
        // getModuleSettings.
        final MedicationLocalSettings localSetting = (MedicationLocalSettings) mConfig.getModuleSettings();
        final long personId = person.getLocalId();
        Uri resolvedUri;
        // Settings that are null are treated like a missing camera, so the plain add action is
        // used. The scan action is chosen only when settings exist and report a camera.
        if (localSetting != null && !localSetting.isCameraNotAvailable()) {
            resolvedUri = ModuleUri.performActionScanMedication().forPerson(personId).on(Config.CIURI_MEDICATIONS).build();
        } else {
            resolvedUri = ModuleUri.performActionAdd().forPerson(personId).on(Config.CIURI_MEDICATIONS).build();
        }
        return resolvedUri;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Result result) {
        // Do nothing
    }
}

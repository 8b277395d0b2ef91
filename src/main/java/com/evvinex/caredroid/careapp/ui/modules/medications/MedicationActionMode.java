/*
 * Gives the base delete action mode a medication-deleting action that is built from the same
 * activity, module URI and callback the mode receives.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class MedicationActionMode extends EntityDeleteActionMode<Medication> {

    public MedicationActionMode(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity);
        setEntityAction(new MedicationDeleteAction(activity, uri, callback));
    }

}

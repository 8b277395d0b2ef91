/*
 * Deletes one medication named by its module URI. When an activity is present, it refreshes the
 * Medication data and starts a sync for the person. It then hands the callback the URI that
 * finishes the current module screen, and it logs an analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

public final class MedicationDeleteAction extends EntityDeleteAction {

    public MedicationDeleteAction(Activity activity, Uri uri) {
        super(activity, uri);
    }

    public MedicationDeleteAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
    }

    @Override
    public final long getEntityId() {
        // Unlike comments, the medication id is the URI's first entity id.
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public final void onFinishActionAsked() {
        // The refresh and sync need the activity and are skipped without it. The finish call and
        // the analytics event still run.
        if (getActivity() != null) {
            long personId = ModuleUri.getPersonId(getUri());
            Content.getInstance().getSyncableDao(Medication.class, true).notifyContentChanges();

            UiUtils.sync(getActivity(), personId, new Integer[]{Integer.valueOf(2), Integer.valueOf(50)});
        }
        // The callback receives ModuleUtils.finishUri of the current URI, so the screen showing
        // the deleted medication can be closed.
        getModuleCallback().onModuleActionAsked(ModuleUtils.finishUri(getUri()));
        Analytics.getInstance().trackModuleEvent("Item removed",
                "Medication");
    }

}

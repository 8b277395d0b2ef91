/*
 * Reacts to the outcome of creating a contact: success records an "Item added" analytics event and
 * failure shows an info toast. Synthetic contacts trigger neither.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityCreateAction;

/**
 * Tracks and reports the result of creating a contact
 */
public final class ContactCreateAction extends EntityCreateAction {

    public ContactCreateAction(Activity activity, Uri uri) {
        super(activity, uri);
    }

    public ContactCreateAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
    }

    @Override
    public final void onFinishActionAsked() {
        // Casts getEntity to Contact, so this action must only be used with Contact entities or a
        // ClassCastException follows.
        if (!((Contact) getEntity()).isSynthetic()) {
            Analytics.getInstance().trackModuleEvent("Item added", "Contact", null);
        }
    }

    @Override
    public final void onFinishActionFailedAsked() {
        if (!((Contact) getEntity()).isSynthetic()) {
            final Activity activity = getActivity();
            // getActivity can return null here, in which case no toast is shown.
            if (activity != null) {
                CareDroidToast.makeText(activity, R.string.module_contact_edit_save_error, CareDroidToast.Style.INFO)
                        .show();
            }
        }
    }

}

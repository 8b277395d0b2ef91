/*
 * Deletes the contact whose id is in the content URI. When the delete finishes it refreshes that
 * person's contact list, signals the Contact DAO and starts a sync, all only while an activity is
 * available. It then always asks the module callback to finish the URI and logs an analytics
 * event.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

/**
 * Deletes a contact, then notifies and syncs the changes
 */
public final class ContactDeleteAction extends EntityDeleteAction {

    public ContactDeleteAction(Activity from, Uri contentUri, ModuleCallback listener) {
        super(from, contentUri, listener);
    }

    @Override
    public final long getEntityId() {
        // The id comes from the constructor's URI, not from a loaded entity.
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public final void onFinishActionAsked() {
        final Activity activity = getActivity();
        // The refresh and sync steps need an activity and are skipped when it is null; the
        // callback and analytics below still run.
        if (activity != null) {
            // The person id from the same URI scopes both the list notification and the sync to
            // that person.
            final long personId = ModuleUri.getPersonId(getUri());
            ContactsAdapter.notifyContactsChanges(activity, personId);
            Content.getInstance().getSyncableDao(Contact.class, true).notifyContentChanges();
            UiUtils.sync(activity, personId, new Integer[]{3});
        }
        getModuleCallback()
                .onModuleActionAsked(ModuleUtils.finishUri(getUri()));
        Analytics.getInstance().trackModuleEvent("Item removed", "Contact");
    }
}

/*
 * Delete action for one note that reads the entity and person ids from the module URI. After the
 * deletion finishes, it notifies observers of the note DAO, requests a sync for the person, asks
 * the module callback to navigate to the finish URI and logs an analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

final class NoteDeleteAction extends EntityDeleteAction {
    public NoteDeleteAction(Activity activity, Uri uri, ModuleCallback moduleCallback) {
        super(activity, uri, moduleCallback);
    }

    @Override
    public final long getEntityId() {
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public final void onFinishActionAsked() {
        // Without an activity the notify and sync steps are skipped, but navigation and analytics
        // still run.
        if (getActivity() != null) {
            long linkedProfileId = ModuleUri.getPersonId(getUri());
            Content.getInstance().getSyncableDao(Note.class, true).notifyContentChanges();
            // The content type 4 matches the value Config.getContentType returns for notes.
            UiUtils.sync(getActivity(), linkedProfileId, new Integer[]{4});
        }
        getModuleCallback().onModuleActionAsked(ModuleUtils.finishUri(getUri()));
        Analytics.getInstance().trackModuleEvent("Item removed", "Note");
    }
}

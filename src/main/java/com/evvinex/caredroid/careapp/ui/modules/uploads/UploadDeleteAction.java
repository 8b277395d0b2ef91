/*
 * Deletes one upload addressed by a module URI. When finishing is asked, it refreshes the person's
 * uploads list and the Upload DAO observers, starts a sync, sends the finish URI to the module
 * callback and logs an analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

public final class UploadDeleteAction extends EntityDeleteAction {

    public UploadDeleteAction(Activity activity, Uri uri) {
        super(activity, uri);
    }

    public UploadDeleteAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
    }

    @Override
    public final long getEntityId() {
        // The id is parsed from the URI given at construction, so that URI has to address a single
        // upload item.
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public final void onFinishActionAsked() {
        // The refresh and sync steps need a live activity; the callback and analytics calls below
        // run even without one.
        if (getActivity() != null) {
            long personId = ModuleUri.getPersonId(getUri());
            UploadsAdapter.notifyPersonUploadsChanged(getActivity(), personId);
            Content.getInstance().getSyncableDao(Upload.class, true).notifyContentChanges();
            // Passes only content type 6, the value Config.getContentType returns, together with
            // the person parsed from the URI.
            UiUtils.sync(getActivity(), personId, new Integer[]{6});
        }
        getModuleCallback().onModuleActionAsked(ModuleUtils.finishUri(getUri()));
        Analytics.getInstance().trackModuleEvent("Item removed", "Upload");
    }
}

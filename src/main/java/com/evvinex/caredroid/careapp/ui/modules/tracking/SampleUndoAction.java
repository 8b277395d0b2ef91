/*
 * Undo-capable delete handler for one tracking sample; SampleActionMode creates it with the
 * sample's URI. It reads the entity and person ids from that URI. When the delete is finalised, it
 * notifies content listeners and logs a removal to analytics. It can also pass an edit request for
 * the same sample to the module callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityUndeleteAction;

public final class SampleUndoAction extends EntityUndeleteAction {

    private static final String TAG = SampleUndoAction.class.getSimpleName();

    public SampleUndoAction(@NonNull Activity activity, @NonNull Uri uri, @NonNull ModuleCallback moduleCallback) {
        super(activity, uri, moduleCallback);
    }

    @Override
    public final long getEntityId() {
        return ModuleUri.getEntityId2(getUri());
    }

    @Override
    public final void onFinishActionAsked() {
        Content.getInstance().getSyncableDao(Sample.class, true).notifyContentChanges();
        Analytics.getInstance().trackModuleEvent("Item removed", "Tracking", TrackingUtils.getType(getUri()));
    }

    public final void onEditSampleAsked() {
        ModuleCallback moduleCallback = getModuleCallback();
        // Without a callback, the edit request is dropped without any effect.
        if (moduleCallback != null) {
            // The edit URI names the tracking module twice: first with the entity id as a string,
            // then with the second entity id, the one getEntityId returns.
            moduleCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                    .forPerson(ModuleUri.getPersonId(getUri()))
                    .on(Config.CIURI_TRACKING).withId(ModuleUri.getEntityIdString(getUri()))
                    .on(Config.CIURI_TRACKING).withId(ModuleUri.getEntityId2(getUri()))
                    .build());
        }
    }

}

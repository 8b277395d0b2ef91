/*
 * Sets up the delete action mode for the selected inbox conversations. The base mode is built with
 * the activity and then given a delete action that carries the content uri and the module
 * callback, so the mode itself holds no deletion logic.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/**
 * Delete action mode for inbox conversations; all deletion work goes to
 * InboxConversationsDeleteAction.
 */
public final class InboxConversationsActionMode extends EntityDeleteActionMode<InboxConversation> {
    public InboxConversationsActionMode(Activity activity, Uri uri, ModuleCallback moduleCallback) {
        super(activity);
        setEntityAction(new InboxConversationsDeleteAction(activity, uri, moduleCallback));
    }
}

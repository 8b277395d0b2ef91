/*
 * Deletes a single journal comment named by its module URI, which carries the person, the journal
 * entry and the comment. After the delete it refreshes the journals list, that entry's comments
 * and the Comment data, then starts a sync for the person.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalsAdapter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

final class CommentDeleteAction extends EntityDeleteAction {

    public CommentDeleteAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
    }

    @Override
    public final long getEntityId() {
        // The comment id is the second entity id; the first entity id is the journal entry, as the
        // notifyChanges call below shows.
        return ModuleUri.getEntityId2(getUri());
    }

    @Override
    public final void onFinishActionAsked() {
        // The refreshes and the sync need the activity as a context, so they are skipped when it
        // is null. The analytics event is still sent in that case.
        if (getActivity() != null) {
            long personId = ModuleUri.getPersonId(getUri());
            JournalsAdapter.notifyJournalsChanges(getActivity(), personId);
            JournalCommentsAdapter.notifyChanges(getActivity(), ModuleUri.getEntityId(getUri()));
            Content.getInstance().getSyncableDao(Comment.class, true).notifyContentChanges();
            UiUtils.sync(getActivity(), personId, new Integer[]{Integer.valueOf(1)});
        }
        Analytics.getInstance().trackModuleEvent("Item removed",
                "Comment");
    }
}

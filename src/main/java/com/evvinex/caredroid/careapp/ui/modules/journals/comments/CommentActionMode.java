/*
 * Gives the base delete action mode a comment-deleting action that is built from the same
 * activity, module URI and callback the mode receives.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class CommentActionMode extends EntityDeleteActionMode<Comment> {

    public CommentActionMode(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity);
        setEntityAction(new CommentDeleteAction(activity, uri, callback));
    }

}

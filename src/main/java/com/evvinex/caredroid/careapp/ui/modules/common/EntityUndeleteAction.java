package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

/**
 * Undelete an entity
 */
public abstract class EntityUndeleteAction extends EntityDeleteAction {

    /**
     * Starts false, so the first start() deletes.
     */
    protected boolean mIsDeleted;
    protected boolean mHasBeenUndeleted;

    // ------------------------------------------------------
    // C'tor
    // ------------------------------------------------------

    /**
     * EntityUndeleteAction constructor. This action delete/undelete operation to be based on the entity's deletion status.
     *
     * @param activity Activity for context usage, auth session fetching, and DBHelper.
     * @param uri Uri holding the deleting entity info. Must not be null.
     * @param callback Callback to handle appropriate responses
     */
    public EntityUndeleteAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
    }

    // ------------------------------------------------------
    // Actions
    // ------------------------------------------------------

    /**
     * When this action is triggered, it will revert the deletion status of the entity.
     * Once the entity has been undeleted, further calls to {@link #start(Class)} do nothing.
     */
    @Override
    public <T extends BaseCachedModel> void start(Class<T> accessor) {
        // Each call flips the state: the first deletes and the second restores. Once restored,
        // later calls do nothing, so a single undo can't be followed by a second delete.
        if (!mHasBeenUndeleted) {
            setDeleted(accessor, !mIsDeleted);
            mIsDeleted = !mIsDeleted;

            // Set only after a flip back to not deleted.
            if (!mIsDeleted) mHasBeenUndeleted = true;
        }
    }

    // ------------------------------------------------------
    // Accessors
    // ------------------------------------------------------

    public boolean isDeleted() {
        return mIsDeleted;
    }
}

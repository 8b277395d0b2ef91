package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/**
 * Delete an entity
 */
public abstract class EntityDeleteAction extends EntityAction {

    private static final String TAG = EntityDeleteAction.class.getSimpleName();
    private static final long ENTITY_UPDATER_ID = Authorities.loaderId(TAG, "entityUpdaterId");

    // ------------------------------------------------------
    // C'tor
    // ------------------------------------------------------

    /**
     * EntityDeleteAction constructor. This action will execute deletion on the data referencing the Uri
     * during start() call. After the entity has been updated successfully {@link #onFinishActionAsked()}
     * will be called.
     *
     * @param activity Activity for context usage, auth session fetching, and DBHelper.
     * @param uri Uri holding the deleting entity info. Must not be null.
     */
    public EntityDeleteAction(Activity activity, Uri uri) {
        super(activity, uri);
    }

    /**
     * EntityDeleteAction constructor. Using this constructor requires you
     * to handle callbacks using the {@link com.evvinex.caredroid.careapp.ui.modules.ModuleCallback}.
     * @param activity Activity for context usage, auth session fetching, and DBHelper.
     * @param uri Uri holding the deleting entity info. Must not be null.
     */
    public EntityDeleteAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
    }

    // ------------------------------------------------------
    // Actions
    // ------------------------------------------------------

    @Override
    public <T extends BaseCachedModel> void start(final Class<T> accessor) {
        // Deleting means setting the is_deleted flag, not removing the row.
        setDeleted(accessor, true);
    }

    public <T extends BaseCachedModel> void setDeleted(Class<T> modelClass, boolean isDeleted) {
        try {
            // With no activity, nothing is written and no listener is registered, so no callback
            // ever follows.
            if (getActivity() == null) return;

            // Save in DB
            Content content = Content.getInstance();

            // Get the DAO and an updateBuilder
            UpdateBuilder updateBuilder = content.getDao(modelClass).updateBuilder();

            // Set Not Draft; Set isDeleted property
            updateBuilder.updateColumnValue("is_draft", false);
            // Only the row whose _id equals the Uri's entity id is changed; the draft flag is
            // cleared in the same update, so an entity leaves draft state whether it is deleted or
            // restored.
            updateBuilder.updateColumnValue("is_deleted", isDeleted).where()
            .eq("_id", getEntityId());

            // Register to own event
            EventProvider.getBus().register(this);

            // All delete actions share one fixed loader id, so an update from any other delete
            // action also triggers this listener.
            content.getEdit().update(ENTITY_UPDATER_ID, modelClass, updateBuilder.prepare());
        } catch (SQLException e) {
            // Builds "delete" or "undelete" for the bug report message.
            final String toDelete = (isDeleted ? "" : "un") + "delete";
            CareDroidBugReport.reportWithException(TAG, "Failed to " + toDelete + " the entity.", e);
        }
    }

    // ------------------------------------------------------
    // Listeners
    // ------------------------------------------------------

    @Subscribe
    public void onUpdateEvent(UpdateContentEvent updateEvent) {
        // Unregistering happens only for a matching id; on a failed result the listener is removed
        // and no callback is made.
        if (updateEvent.getLoaderId() == ENTITY_UPDATER_ID) {
            EventProvider.getBus().unregister(this);
            
            if (CareDroidException.isNull(updateEvent.getResult())) {
                onFinishActionAsked();
            }
        }
    }

    // ------------------------------------------------------
    // Contract
    // ------------------------------------------------------

    /**
     * Callback being called when the entity has been successfully updated.
     */
    public abstract void onFinishActionAsked();
}

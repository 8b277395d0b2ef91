package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.squareup.otto.Subscribe;

/**
 * Creates a new entity
 */
public abstract class EntityCreateAction extends EntityAction {

    private static final String TAG = EntityCreateAction.class.getSimpleName();

    private static final long ENTITY_CREATOR_TEMPLATE_ID = Authorities.loaderId(TAG, "entityCreatorId");
    private BaseCachedModel mDraft;
    /**
     * Minus one marks "not yet generated".
     */
    private long mEditControllerId = -1;

    // ------------------------------------------------------
    // C'tor
    // ------------------------------------------------------

    /**
     * EntityCreateAction constructor. This action will store the draft as an entity during
     * start() call. After complete {@link #onFinishActionAsked()} will be called.
     * @param activity Activity for context usage..
     * @param uri Uri starting the action. Must not be null.
     */
    public EntityCreateAction(Activity activity, Uri uri) {
        super(activity, uri);
        generateUniqueLoaderId();
    }

    /**
     * EntityCreateAction constructor. Using this constructor requires you
     * to handle callbacks using the {@link com.evvinex.caredroid.careapp.ui.modules.ModuleCallback}.
     * @param activity Activity for context usage.
     * @param uri Uri executing the action. Must not be null.
     * @param callback Callback used for callback calling.
     */
    public EntityCreateAction(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity, uri, callback);
        generateUniqueLoaderId();
    }

    /**
     * Get the entity used to build the action.
     * The entity draft is set with {@link #setEntity(com.evvinex.caredroid.careapp.model.base.BaseCachedModel)}
     * @return Can be null.
     */
    protected BaseCachedModel getEntity() {
        return mDraft;
    }

    /**
     * Must be set before start(), which stores whatever draft is held at that moment.
     */
    public void setEntity(BaseCachedModel entityDraft) {
        mDraft = entityDraft;
    }

    @Override
    public long getEntityId() {
        // The id comes from the action Uri each time it is asked for, not from the draft.
        return ModuleUri.getEntityId(getUri());
    }

    // ------------------------------------------------------
    // Actions
    // ------------------------------------------------------

    @Override
    public <T extends BaseCachedModel> void start(final Class<T> accessor) {
        // Register the listener
        EventProvider.getBus().register(this);

        // Run the edit controller
        Content.getInstance().getEdit().save(getUniqueLoaderId(), accessor, mDraft, Bundle.EMPTY);
    }

    // ------------------------------------------------------
    // Listeners
    // ------------------------------------------------------

    @Subscribe
    public void onStoreEvent(StoreContentEvent storeEvent) {
        // Store events of other loaders pass by; the listener is removed on this action's own.
        if (storeEvent.getLoaderId() == getUniqueLoaderId()) {
            EventProvider.getBus().unregister(this);

            // A null result means the store succeeded; anything else is a failure and goes to the
            // failure callback.
            if (CareDroidException.isNull(storeEvent.getResult())) {
                onFinishActionAsked();
            } else {
                onFinishActionFailedAsked();
            }
        }
    }

    // ------------------------------------------------------
    // Internals
    // ------------------------------------------------------

    private void generateUniqueLoaderId() {
        // The id is fixed on first call only, so both constructors share one guard and it never
        // changes for this instance. Adding the current time to the template id keeps two create
        // actions started at different moments from sharing a loader id.
        if (mEditControllerId == -1) {
            mEditControllerId = System.currentTimeMillis() + ENTITY_CREATOR_TEMPLATE_ID;
        }
    }

    /**
     * Matches store events to this action; stays constant after construction.
     */
    private long getUniqueLoaderId() {
        return mEditControllerId;
    }

    // ------------------------------------------------------
    // Contract
    // ------------------------------------------------------

    public abstract void onFinishActionAsked();
    /**
     * Called when the store result is not null.
     */
    public abstract void onFinishActionFailedAsked();
}

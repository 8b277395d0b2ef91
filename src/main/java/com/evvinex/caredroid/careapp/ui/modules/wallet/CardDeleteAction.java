/*
 * Deletes the card whose id is in the module URI, and runs follow-up work once deletion finishes.
 * That work refreshes card observers, requests a sync for the person in that same URI, optionally
 * asks the module to close, and logs an analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

public final class CardDeleteAction extends EntityDeleteAction {

    /**
     * WalletCardFragment passes true, so deleting from the card viewer closes the module, while
     * CardActionMode passes false.
     */
    private final boolean mShouldClose;

    public CardDeleteAction(final Activity activity, final Uri uri, final ModuleCallback callback, final boolean shouldClose) {
        super(activity, uri, callback);
        mShouldClose = shouldClose;
    }

    @Override
    public final long getEntityId() {
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public final void onFinishActionAsked() {
        final Activity activity = getActivity();
        // Without an activity, the change notification and the sync are skipped, but the close
        // request and the analytics event below still run.
        if (activity != null) {
            // Notify the card changes and sync the cards content type
            final long personId = ModuleUri.getPersonId(getUri());
            final Content content = Content.getInstance();
            content.getSyncableDao(Card.class, true).notifyContentChanges();
            // The content type sent to the sync is the same number Config.getContentType returns
            // for this module.
            UiUtils.sync(activity, personId, new Integer[]{38});
        }
        if (mShouldClose) {
            // Close the module
            getModuleCallback().onModuleActionAsked(ModuleUtils.finishUri(getUri()));
        }
        Analytics.getInstance().trackModuleEvent("Item removed", "Insurance card");
    }

}

/*
 * Supplies the shared entity delete action mode with a card delete action bound to the given URI
 * and module callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class CardActionMode extends EntityDeleteActionMode<Card> {

    public CardActionMode(final Activity activity, final Uri uri, final ModuleCallback callback) {
        super(activity);

        // Passing false means a delete started from this action mode leaves the module open
        // afterwards.
        setEntityAction(new CardDeleteAction(activity, uri, callback, false));
    }

}

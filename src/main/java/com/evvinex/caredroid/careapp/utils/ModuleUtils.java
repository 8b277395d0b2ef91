/*
 * Builds module URIs for the viewer. The default viewer action on a person targets either a
 * numeric local id or a string item id, and the finish action carries no id.
 */
package com.evvinex.caredroid.careapp.utils;

import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public final class ModuleUtils {

    private ModuleUtils() {
        // Throwing blocks instantiation even through reflection.
        throw new AssertionError();
    }

    public static <T extends BaseCachedModel> Uri viewerUriForModel(Uri person, T modelObject) {
        return viewerUriForLocalId(person, modelObject.getLocalId());
    }

    public static Uri viewerUriForLocalId(Uri person, long localId) {
        // The same person URI is passed as both forPerson and on; viewerUriForId builds the same
        // shape with a string id.
        return ModuleUri.performActionViewer("defaultAction")
                .forPerson(person)
                .on(person)
                .withId(localId)
                .build();
    }

    /**
     * @param modelItemId   id of item to show in viewer
     */
    public static Uri viewerUriForId(Uri personLocalId, String modelItemId) {
        return ModuleUri.performActionViewer("defaultAction")
                .forPerson(personLocalId)
                .on(personLocalId)
                .withId(modelItemId)
                .build();
    }

    public static Uri finishUri(Uri personLocalId) {
        return ModuleUri.performActionViewer("finish")
                .forPerson(personLocalId)
                .on(personLocalId)
                .build();
    }
}

/*
 * Gives the base EntityDeleteActionMode an UploadDeleteAction built from the same activity, URI
 * and callback, so uploads get the shared delete action mode.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class UploadActionMode extends EntityDeleteActionMode<Upload> {

    public UploadActionMode(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity);
        setEntityAction(new UploadDeleteAction(activity, uri, callback));
    }
}

/*
 * Plugs journals into the generic delete action mode by giving it a JournalDeleteAction built from
 * the same activity, entity URI and callback. Delete is the only action this mode sets.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/**
 * The action given by this mode are :
 * <ul>
 * <li>Delete</li>
 * </ul>
 */
public final class JournalActionMode extends EntityDeleteActionMode<Journal> {

    public JournalActionMode(Activity iActivity, Uri iEntityUri, ModuleCallback iCallBack) {
        super(iActivity);
        setEntityAction(new JournalDeleteAction(iActivity, iEntityUri, iCallBack));
    }
}

/*
 * Action mode for deleting notes; it plugs a NoteDeleteAction, built from the activity, the note
 * URI and the module callback, into the generic entity delete action mode.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class NoteActionMode extends EntityDeleteActionMode<Note> {
    public NoteActionMode(Activity activity, Uri uri, ModuleCallback moduleCallback) {
        super(activity);
        setEntityAction(new NoteDeleteAction(activity, uri, moduleCallback));
    }
}

/*
 * Extends the base edit fragment binding with the note body field; the base class binds its own
 * views first and holds the target reference.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class NoteEditFragment_ViewBinding<T extends NoteEditFragment> extends BaseEditFragment_ViewBinding<T> {
    @UiThread
    public NoteEditFragment_ViewBinding(T target, View source) {
        super(target, source);

        target.mBodyEdit = Utils.findRequiredViewAsType(source, R.id.module_note_edit_body_edit, "field 'mBodyEdit'", ClearEditText.class);
    }

    @Override
    public void unbind() {
        // Target is read before super.unbind because the base clears this.target, and the base
        // throws on a second unbind, so mBodyEdit is cleared only once.
        T target = this.target;

        super.unbind();

        target.mBodyEdit = null;
    }
}

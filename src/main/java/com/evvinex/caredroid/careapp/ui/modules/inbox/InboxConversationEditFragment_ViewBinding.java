/*
 * Butter Knife binding for the conversation edit form. The base binding first binds the shared
 * edit views. The subject and message fields are then looked up in the inflated layout and
 * assigned to the target. unbind clears them, so the fragment keeps no views after it.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

/**
 * Adds the subject and first message fields to the base edit form bindings.
 */
public class InboxConversationEditFragment_ViewBinding<T extends InboxConversationEditFragment> extends BaseEditFragment_ViewBinding<T> {
    @UiThread
    public InboxConversationEditFragment_ViewBinding(T target, View source) {
        super(target, source);

        // findRequiredViewAsType fails at bind time if either id is missing from the layout or is
        // not a ClearEditText, so renaming a layout view means changing it here too.
        target.mSubjectEdit = Utils.findRequiredViewAsType(source, R.id.module_inbox_conversation_edit_subject_edit, "field 'mSubjectEdit'", ClearEditText.class);
        target.mMessageEdit = Utils.findRequiredViewAsType(source, R.id.module_inbox_conversation_edit_message_edit, "field 'mMessageEdit'", ClearEditText.class);
    }

    @Override
    public void unbind() {
        // The target is kept in a local before super.unbind() runs, because its fields are cleared
        // afterwards.
        T target = this.target;

        super.unbind();

        target.mSubjectEdit = null;
        target.mMessageEdit = null;
    }
}

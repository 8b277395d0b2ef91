/*
 * Binds the post-edit fragment's avatar, name, send button, subject, body and photo container onto
 * the fragment's fields, after the parent binding has bound its own views. The send view is stored
 * here and wired to a debounced click listener that calls onSendClickAsked. unbind() reverses
 * every field assignment and detaches that listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class BasePostEditFragment_ViewBinding<T extends BasePostEditFragment> extends BaseEditFragment_ViewBinding<T> {
    /**
     * Held so unbind() can remove the click listener; the fragment's own mSendView field is
     * cleared separately.
     */
    private View sendClickView;

    @UiThread
    public BasePostEditFragment_ViewBinding(final T fragment, View view) {
        super(fragment, view);
        fragment.mAvatarView = Utils.findRequiredViewAsType(view, R.id.module_base_post_edit_avatar, "field 'mAvatarView'", AvatarCircleView.class);
        fragment.mNameView = Utils.findRequiredViewAsType(view, R.id.module_base_post_edit_name, "field 'mNameView'", TextView.class);
        // Looked up untyped first because one view serves both the mSendView field and the click
        // handler; a missing id throws with both names in the message.
        View sendView = Utils.findRequiredView(view, R.id.module_base_post_edit_send, "field 'mSendView' and method 'onSendClickAsked'");
        fragment.mSendView = Utils.castView(sendView, R.id.module_base_post_edit_send, "field 'mSendView'", ImageView.class);
        sendClickView = sendView;
        // DebouncingOnClickListener ignores taps that arrive before the previous click has been
        // handled, so a quick double tap sends only once.
        sendView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onSendClickAsked();
            }
        });
        fragment.mPostSubjectTxtView = Utils.findRequiredViewAsType(view, R.id.module_base_post_edit_subject, "field 'mPostSubjectTxtView'", ClearEditText.class);
        fragment.mPostBodyTxtView = Utils.findRequiredViewAsType(view, R.id.module_base_post_edit_body, "field 'mPostBodyTxtView'", ClearEditText.class);
        fragment.mPhotosContainer = Utils.findRequiredViewAsType(view, R.id.module_base_post_edit_selected_photo_container, "field 'mPhotosContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Captured before super.unbind() so the clearing below works on a local reference,
        // whatever the parent does to target.
        BasePostEditFragment target = (BasePostEditFragment) this.target;
        super.unbind();
        target.mAvatarView = null;
        target.mNameView = null;
        target.mSendView = null;
        target.mPostSubjectTxtView = null;
        target.mPostBodyTxtView = null;
        target.mPhotosContainer = null;
        sendClickView.setOnClickListener(null);
        sendClickView = null;
    }
}

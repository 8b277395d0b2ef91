/*
 * Looks up the capture screen's multi-window prompt views by id after the base binding runs,
 * stores them in the activity's fields, and clears those fields on unbind.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class CaptureActivity_ViewBinding extends BaseActivity_ViewBinding<CaptureActivity> {

    @UiThread
    public CaptureActivity_ViewBinding(CaptureActivity target, View source) {
        super(target, source);

        // The required-view lookups throw when the id is missing from the layout, instead of
        // leaving the field null.
        target.mMultiWindowPromptRoot = Utils.findRequiredView(source, R.id.capture_scan_multi_window_root, "field 'mMultiWindowPromptRoot'");
        target.mMultiWindowPromptView = Utils.findRequiredViewAsType(source, R.id.capture_scan_multi_window_prompt, "field 'mMultiWindowPromptView'", TextView.class);
    }

    @Override
    public final void unbind() {
        CaptureActivity target = this.target;

        super.unbind();

        // The fields are cleared after the base unbind runs, so the activity keeps no references
        // to the views.
        target.mMultiWindowPromptRoot = null;
        target.mMultiWindowPromptView = null;
    }
}

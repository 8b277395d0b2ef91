/*
 * Clears focus from the nearest ScrollView above the given view, found by
 * EditorAnimator.getParentScrollView, which throws if there is none.
 */
package com.evvinex.caredroid.careapp.utils;

import android.view.View;

final class ViewUtilsEditorAnimatorClearFocusRunnable implements Runnable {
    private View view;

    ViewUtilsEditorAnimatorClearFocusRunnable(View view) {
        super();
        this.view = view;
    }

    @Override
    public final void run() {
        ViewUtils.EditorAnimator.getParentScrollView(view).clearFocus();
    }


}

/*
 * Smoothly scrolls the view's enclosing ScrollView so the view's top meets the scroll view's top.
 * It adds the view's on-screen offset below the scroll view to the current scroll position.
 * Example: an offset of 250 at scrollY 100 scrolls to 350.
 */
package com.evvinex.caredroid.careapp.utils;

import android.view.View;
import android.widget.ScrollView;

class ViewUtilsEditorAnimatorScrollToTopRunnable implements Runnable {

    private View view;
    private ViewUtils.EditorAnimator editor;

    ViewUtilsEditorAnimatorScrollToTopRunnable(View view, ViewUtils.EditorAnimator editor) {
        super();
        this.view = view;
        this.editor = editor;
    }

    @Override
    public void run() {
        ScrollView scrollView = ViewUtils.EditorAnimator.getParentScrollView(view);

        int currentY = ViewUtils.EditorAnimator.getRelativeTop(editor, view, scrollView);
        scrollView.smoothScrollTo(0, currentY + scrollView.getScrollY());
    }
}

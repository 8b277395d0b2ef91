/*
 * One-shot pre-draw hook: on the next pre-draw pass it unregisters itself, runs the action, and
 * returns the stored flag to let or skip that frame's draw.
 */
package com.evvinex.caredroid.careapp.utils;

import android.view.View;
import android.view.ViewTreeObserver;

final class ViewUtilsEditorAnimatorSchedulingUtilsPreDrawListener implements ViewTreeObserver
    .OnPreDrawListener
{
    private View drawView;
    private Runnable drawAction;
    private boolean proceedDraw;

    ViewUtilsEditorAnimatorSchedulingUtilsPreDrawListener(View view, boolean proceedDraw, Runnable runnable) {
        super();
        this.drawView = view;
        this.proceedDraw = proceedDraw;
        this.drawAction = runnable;
    }

    @Override
    public final boolean onPreDraw() {
        // Removed before the action runs so the next pass does not call it again.
        this.drawView.getViewTreeObserver().removeOnPreDrawListener(this);
        this.drawAction.run();
        return this.proceedDraw;
    }
}

/*
 * Turns a finger lift on the right-hand compound drawable of an EditText into a click on a held
 * listener, and consumes the touch only in that case.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.ref.WeakReference;

class RightDrawableListener implements View.OnTouchListener {

    private WeakReference<View.OnClickListener> clickListenerRef;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;

        if (view != null && event != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The cast means this listener must only be attached to an EditText; any other view
            // type throws ClassCastException on the first ACTION_UP.
            final EditText editText = (EditText) view;

            // Nothing here assigns clickListenerRef, so it may still be null when an ACTION_UP
            // reaches this method.
            final View.OnClickListener clickListener =
                    clickListenerRef != null ? clickListenerRef.get() : null;
            if (clickListener != null) {
                // Index 2 is the right-hand compound drawable
                final Drawable drawable = editText.getCompoundDrawables()[2];
                if (drawable != null) {
                    // Example: right edge 400 and drawable width 48 give minimumX 352, so a lift
                    // at raw X 360 counts as a drawable click.
                    final int minimumX = view.getRight() - drawable.getBounds().width();
                    if (event.getRawX() >= minimumX) {
                        consumed = true;
                        clickListener.onClick(view);
                    }
                }
            }
        }

        // Returning false for every other touch lets the EditText run its own touch handling.
        return consumed;
    }
}

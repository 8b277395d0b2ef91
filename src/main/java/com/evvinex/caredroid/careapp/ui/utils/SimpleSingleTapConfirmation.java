package com.evvinex.caredroid.careapp.ui.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that makes {@link GestureDetector#onTouchEvent(MotionEvent)} answer true only
 * for the end of a single tap, so a scroll or a long press that starts on a view is not taken as a
 * click.
 */
public class SimpleSingleTapConfirmation extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Every other gesture callback keeps the base false, so only a finished single tap is
        // reported as handled.
        return true;
    }
}

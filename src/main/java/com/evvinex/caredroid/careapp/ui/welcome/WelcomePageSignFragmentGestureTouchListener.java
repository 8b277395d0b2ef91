/*
 * Routes every touch event on the attached view into the GestureDetector supplied at construction.
 * It returns true whatever the detector recognised, so the view consumes the whole stream of touch
 * events.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class WelcomePageSignFragmentGestureTouchListener implements View.OnTouchListener {

    /**
     * Touch detector.
     */
    private GestureDetector gestureDetector;

    WelcomePageSignFragmentGestureTouchListener(WelcomePageSignFragment fragment, GestureDetector detector) {
        gestureDetector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}

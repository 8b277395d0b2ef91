package com.evvinex.caredroid.careapp.ui.view;

/**
 * Receives the touch events a scrolling child did not use, so a parent pane can follow them.
 */
public interface NonScrollableEventListener {

    /**
     * @param canScrollUp true while the child can still scroll up (it is not at its top).
     * @param t the touch position as a fraction of the screen height, from 0 to 1.
     */
    void onDelegateEvent(boolean canScrollUp, float t);

    /**
     * Hands the listener on to the children that delegate their events.
     */
    interface Provider {
        /**
         * Gives the children the listener they should send their unused events to.
         */
        NonScrollableEventListener getNonScrollableEventListener();
    }
}

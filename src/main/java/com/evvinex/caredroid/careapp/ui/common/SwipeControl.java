package com.evvinex.caredroid.careapp.ui.common;

/**
 * Utility that helps determine which swipe direction is allowed and which one is not.
 */
public class SwipeControl {

    /**
     * These fields are mutable statics. allowSwipe compares against their current values.
     */
    public static int DIRECTION_LEFT = 0;
    public static int DIRECTION_RIGHT = 1;
    public static int DIRECTION_BOTH = 2;

    /**
     * Determine if a movement should be allowed according to the given motion and direction.
     *
     * @param motion    Horizontal motion for a given event.
     * @param direction Direction to check against.
     * @return {@code True} if the movement is allowed, {@code false} otherwise.
     */
    public static boolean allowSwipe(float motion, int direction) {
        // A motion of exactly 0 passes only with DIRECTION_BOTH. Negative motion is a left swipe
        // and positive motion is a right swipe.
        return direction == DIRECTION_BOTH ||
                (motion < 0 && direction == DIRECTION_LEFT) ||
                (motion > 0 && direction == DIRECTION_RIGHT);
    }
}

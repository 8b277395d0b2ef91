// Stand-in for the Microblink scanning SDK (not served by any registry): a point.
package com.microblink.geometry;

public class Point {
    private final float mX;
    private final float mY;

    public Point(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}

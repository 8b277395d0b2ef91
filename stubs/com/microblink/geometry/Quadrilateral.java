// Stand-in for the Microblink scanning SDK (not served by any registry): four corners.
package com.microblink.geometry;

public class Quadrilateral {
    private final Point mUpperLeft;
    private final Point mUpperRight;
    private final Point mLowerLeft;
    private final Point mLowerRight;

    public Quadrilateral(Point upperLeft, Point upperRight, Point lowerLeft, Point lowerRight) {
        mUpperLeft = upperLeft;
        mUpperRight = upperRight;
        mLowerLeft = lowerLeft;
        mLowerRight = lowerRight;
    }

    public Point getUpperLeft() {
        return mUpperLeft;
    }

    public Point getUpperRight() {
        return mUpperRight;
    }

    public Point getLowerLeft() {
        return mLowerLeft;
    }

    public Point getLowerRight() {
        return mLowerRight;
    }
}

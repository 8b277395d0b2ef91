// Stand-in for the Microblink scanning SDK (not served by any registry): an image handed to the recognizer.
package com.microblink.image;

import com.microblink.hardware.orientation.Orientation;

public class Image {
    private final byte[] mData;
    private final int mWidth;
    private final int mHeight;
    private final Orientation mOrientation;

    Image(byte[] data, int width, int height, Orientation orientation) {
        mData = data;
        mWidth = width;
        mHeight = height;
        mOrientation = orientation;
    }

    public byte[] getData() { return mData; }
    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
    public Orientation getImageOrientation() { return mOrientation; }
}

// Stand-in for Google Play Services' vision Frame (not served by any registry): an image frame
// (a YUV camera buffer whose first width*height bytes are the luminance) with its metadata.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private ByteBuffer mData;
    private int mWidth;
    private int mHeight;
    private int mFormat;
    private int mId;
    private long mTimestampMillis;

    public ByteBuffer getGrayscaleImageData() {
        return mData;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFormat() {
        return mFormat;
    }

    public int getId() {
        return mId;
    }

    public long getTimestampMillis() {
        return mTimestampMillis;
    }

    public static class Builder {
        private final Frame mFrame = new Frame();

        /** Sets the image data, its size and its ImageFormat. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            mFrame.mData = data;
            mFrame.mWidth = width;
            mFrame.mHeight = height;
            mFrame.mFormat = format;
            return this;
        }

        /** Sets the frame id. */
        public Builder setId(int id) {
            mFrame.mId = id;
            return this;
        }

        /** Sets the timestamp. */
        public Builder setTimestampMillis(long timestampMillis) {
            mFrame.mTimestampMillis = timestampMillis;
            return this;
        }

        /** Builds the frame. */
        public Frame build() {
            if (mFrame.mData == null) {
                throw new IllegalStateException("Missing image data");
            }
            return mFrame;
        }
    }
}

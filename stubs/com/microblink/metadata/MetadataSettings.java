// Stand-in for the Microblink scanning SDK (not served by any registry): which metadata a scan reports.
package com.microblink.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class MetadataSettings {
    private boolean mDetectionMetadataAllowed;
    private boolean mOcrMetadataAllowed;
    private boolean mDebugMetadataAllowed;
    private ImageMetadataSettings mImageMetadataSettings = new ImageMetadataSettings();

    public void setDetectionMetadataAllowed(boolean allowed) {
        mDetectionMetadataAllowed = allowed;
    }

    public boolean isDetectionMetadataAllowed() {
        return mDetectionMetadataAllowed;
    }

    public void setOcrMetadataAllowed(boolean allowed) {
        mOcrMetadataAllowed = allowed;
    }

    public void setDebugMetadataAllowed(boolean allowed) {
        mDebugMetadataAllowed = allowed;
    }

    public void setImageMetadataSettings(ImageMetadataSettings settings) {
        mImageMetadataSettings = settings;
    }

    public ImageMetadataSettings getImageMetadataSettings() {
        return mImageMetadataSettings;
    }

    /** Which images a scan reports. */
    public static class ImageMetadataSettings implements Parcelable {
        private boolean mSuccessfulScanFrame;
        private boolean mDewarpedImage;
        private boolean mCurrentVideoFrame;
        private DebugImageMetadataSettings mDebugImageMetadataSettings;

        public ImageMetadataSettings() {
        }

        public void setSuccessfulScanFrameEnabled(boolean enabled) {
            mSuccessfulScanFrame = enabled;
        }

        public void setDewarpedImageEnabled(boolean enabled) {
            mDewarpedImage = enabled;
        }

        public void setCurrentVideoFrameEnabled(boolean enabled) {
            mCurrentVideoFrame = enabled;
        }

        public void setDebugImageMetadataSettings(DebugImageMetadataSettings settings) {
            mDebugImageMetadataSettings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mSuccessfulScanFrame ? 1 : 0);
            dest.writeInt(mDewarpedImage ? 1 : 0);
            dest.writeInt(mCurrentVideoFrame ? 1 : 0);
        }

        public static final Creator<ImageMetadataSettings> CREATOR = new Creator<ImageMetadataSettings>() {
            @Override
            public ImageMetadataSettings createFromParcel(Parcel in) {
                ImageMetadataSettings settings = new ImageMetadataSettings();
                settings.mSuccessfulScanFrame = in.readInt() != 0;
                settings.mDewarpedImage = in.readInt() != 0;
                settings.mCurrentVideoFrame = in.readInt() != 0;
                return settings;
            }

            @Override
            public ImageMetadataSettings[] newArray(int size) {
                return new ImageMetadataSettings[size];
            }
        };

        /** Which debug images a scan reports. */
        public static class DebugImageMetadataSettings {
            private boolean mAll;

            public void setAll(boolean enabled) {
                mAll = enabled;
            }
        }
    }
}

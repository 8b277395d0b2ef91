package com.evvinex.caredroid.careapp.ui.common.picker;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base.ResourceMedia;

/**
 * A picked video: the file and an image of its first frame.
 */
public class ResourceMediaVideo extends ResourceMedia implements Parcelable {

    private String mVideoFilePath;
    private String mVideoPreviewImage;

    public ResourceMediaVideo() {
    }

    protected ResourceMediaVideo(final Parcel in) {
        mVideoFilePath = in.readString();
        mVideoPreviewImage = in.readString();
    }

    public String getVideoFilePath() {
        return mVideoFilePath;
    }

    public void setVideoFilePath(final String videoFilePath) {
        mVideoFilePath = videoFilePath;
    }

    public String getVideoPreviewImage() {
        return mVideoPreviewImage;
    }

    public void setVideoPreviewImage(final String videoPreviewImage) {
        mVideoPreviewImage = videoPreviewImage;
    }

    @Override
    public String getHeight() {
        return getHeight(mVideoPreviewImage);
    }

    @Override
    public String getWidth() {
        return getWidth(mVideoPreviewImage);
    }

    @Override
    public Type getType() {
        return Type.VIDEO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mVideoFilePath);
        out.writeString(mVideoPreviewImage);
    }

    public static final Parcelable.Creator<ResourceMediaVideo> CREATOR = new Parcelable.Creator<ResourceMediaVideo>() {
        @Override
        public ResourceMediaVideo createFromParcel(final Parcel in) {
            return new ResourceMediaVideo(in);
        }

        @Override
        public ResourceMediaVideo[] newArray(final int size) {
            return new ResourceMediaVideo[size];
        }
    };
}

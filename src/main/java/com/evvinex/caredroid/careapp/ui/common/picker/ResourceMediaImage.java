/*
 * Holds the file paths of one picked image (the original, a thumbnail, a small thumbnail and a
 * cropped copy) and carries them between components as a Parcelable. Height, width and extension
 * are computed on demand from the original path by helpers inherited from ResourceMedia.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base.ResourceMedia;

public class ResourceMediaImage extends ResourceMedia implements Parcelable, Cloneable {

	private String mFilePathOriginal;
	private String mFileThumbnail;
	private String mFileThumbnailSmall;
	private String mFileCropped;

	public ResourceMediaImage() {
	}

	/**
	 * Reads the four strings in the exact order writeToParcel writes them; changing one order
	 * without the other shifts every field.
	 */
	protected ResourceMediaImage(Parcel in) {
		mFilePathOriginal = in.readString();
		mFileThumbnail = in.readString();
		mFileThumbnailSmall = in.readString();
		mFileCropped = in.readString();
	}

	public String getFilePathOriginal() {
		return this.mFilePathOriginal;
	}

	public void setFilePathOriginal(String mFilePathOriginal) {
		this.mFilePathOriginal = mFilePathOriginal;
	}

	public String getFileThumbnail() {
		return this.mFileThumbnail;
	}

	public void setFileThumbnail(String mFileThumbnail) {
		this.mFileThumbnail = mFileThumbnail;
	}

	public String getFileThumbnailSmall() {
		return this.mFileThumbnailSmall;
	}

	public void setFileThumbnailSmall(String mFileThumbnailSmall) {
		this.mFileThumbnailSmall = mFileThumbnailSmall;
	}

	public void setFileCropped(String fileCropped) {
		this.mFileCropped = fileCropped;
	}

	public String getFileCroppedImage() {
		return mFileCropped;
	}
	
	/**
	 * Height, width and extension all come from the original path on each call, never from the
	 * cropped or thumbnail files.
	 */
	@Override
	public String getHeight() {
		return getHeight(mFilePathOriginal);
	}

	@Override
	public String getWidth() {
		return getWidth(mFilePathOriginal);
	}

	public String getExtension() {
		return getFileExtension(mFilePathOriginal);
	}

	@Override
	public Type getType() {
		return Type.IMAGE;
	}

	@Override
	public Object clone() {
		Object result = null;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			// Nothing that can happen
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Only these four paths are written; the order must match the Parcel constructor.
		out.writeString(mFilePathOriginal);
		out.writeString(mFileThumbnail);
		out.writeString(mFileThumbnailSmall);
		out.writeString(mFileCropped);
	}

	public static final Parcelable.Creator<ResourceMediaImage> CREATOR = new Parcelable.Creator() {
		public ResourceMediaImage createFromParcel(Parcel in) {
			return new ResourceMediaImage(in);
		}

		// The array is returned filled with nulls for the system to populate.
		public ResourceMediaImage[] newArray(int size) {
			return new ResourceMediaImage[size];
		}
	};
}

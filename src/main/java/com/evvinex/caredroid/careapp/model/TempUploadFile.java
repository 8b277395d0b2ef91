/*
 * Describes a file to upload: its kind, MIME type, name, size, a uuid and an encoding, with JSON
 * names on most fields and Parcelable support for passing it between components. create() starts
 * an instance from a Kind and a MIME type and leaves the rest unset. Setters then fill in uuid,
 * encoding, kind and type. Name and size are final and have no setters, so in the shown code they
 * take values only through the Parcel constructor. writeToParcel and the Parcel constructor share
 * one field order that must be kept in step.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public final class TempUploadFile extends BaseModel implements Parcelable
{
    public static final String DEFAULT_ENCODING = "gzip";

    /**
     * Each constant carries the string that gets stored in mKind, so create(Kind.AVATAR_PHOTO,
     * type) stores "avatar_photo", not the enum name.
     */
    public enum Kind
    {
        JOURNAL_PHOTO("journal_photo"),
        AVATAR_PHOTO("avatar_photo"),
        VOICE_BROADCAST("voice_broadcast"),
        LABEL_PHOTO("label_photo");

        String mChoice;

        private Kind(String choice)
        {
            this.mChoice = choice;
        }

        public String getChoice()
        {
            return mChoice;
        }
    }

    @SerializedName("kind") private String mKind;

    @SerializedName("upload_content_type") private String mMimeType;

    @SerializedName("upload_file_name") private final String mFileName;

    @SerializedName("upload_file_size") private final long mFileSize;

    @SerializedName("uuid") private String mUuid;

    private String mEncoding;

    /**
     * Name and size start as null and 0, and uuid and encoding as null, because create() is given
     * only the kind and the type.
     */
    private TempUploadFile(Kind kind, String mimeType)
    {
        mKind = kind.getChoice();
        mMimeType = mimeType;
        mFileName = null;
        mFileSize = 0;
        mUuid = null;
        mEncoding = null;
    }

    public static TempUploadFile create(Kind kind, String mimeType)
    {
        return new TempUploadFile(kind, mimeType);
    }

    /**
     * Reads name, size, uuid, kind, type and encoding in that order, matching writeToParcel; the
     * readLong must line up with the writeLong, or every later string would be read from the wrong
     * position.
     */
    protected TempUploadFile(Parcel in)
    {
        mFileName = in.readString();
        mFileSize = in.readLong();
        mUuid = in.readString();
        mKind = in.readString();
        mMimeType = in.readString();
        mEncoding = in.readString();
    }

    public String getKind()
    {
        return mKind;
    }

    /**
     * Takes any string rather than a Kind, so values outside the enum's choices can be stored.
     */
    public void setKind(String kind)
    {
        mKind = kind;
    }

    public String getEncoding()
    {
        return mEncoding;
    }

    public void setEncoding(String encoding)
    {
        mEncoding = encoding;
    }

    public String getMimeType()
    {
        return mMimeType;
    }

    public void setMimeType(String mimeType)
    {
        mMimeType = mimeType;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public long getFileSize()
    {
        return mFileSize;
    }

    public String getUuid()
    {
        return mUuid;
    }

    public void setUuid(String uuid)
    {
        mUuid = uuid;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("TempUploadFile [mKind=").append(mKind);
        builder.append(", mMimeType=").append(mMimeType);
        builder.append(", mFileName=").append(mFileName);
        builder.append(", mFileSize=").append(mFileSize);
        builder.append(", mUuid=").append(mUuid);
        builder.append(", mEncoding=").append(mEncoding);
        builder.append("]\n");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mFileName);
        dest.writeLong(mFileSize);
        dest.writeString(mUuid);
        dest.writeString(mKind);
        dest.writeString(mMimeType);
        dest.writeString(mEncoding);
    }

    public static final Parcelable.Creator<TempUploadFile> CREATOR = new Parcelable.Creator<TempUploadFile>()
    {
        public TempUploadFile createFromParcel(Parcel in)
        {
            return new TempUploadFile(in);
        }

        public TempUploadFile[] newArray(int size)
        {
            return new TempUploadFile[size];
        }
    };
}

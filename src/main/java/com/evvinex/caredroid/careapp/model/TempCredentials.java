/*
 * Holds a set of temporary access credentials plus a bucket name, filled from JSON through the
 * annotated field names or built with create(), and passed between Android components as a
 * Parcelable. The four strings travel through a parcel in one fixed order: writeToParcel writes
 * access key id, secret key, session token and bucket name, and the Parcel constructor, called by
 * CREATOR, reads them back in that same order. Any change to that order must be made in both
 * places.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public final class TempCredentials extends BaseModel implements Parcelable
{
    @SerializedName("access_key_id") private String mAccessKeyId;

    @SerializedName("secret_access_key") private String mSecretAccessKey;

    @SerializedName("session_token") private String mSessionToken;

    @SerializedName("bucket_name") private String mBucketName;

    /**
     * Private so outside code goes through create(); no argument is checked, so nulls are stored
     * as given.
     */
    private TempCredentials(String accessKeyId, String secretAccessKey, String sessionToken, String bucketName)
    {
        mAccessKeyId = accessKeyId;
        mSecretAccessKey = secretAccessKey;
        mSessionToken = sessionToken;
        mBucketName = bucketName;
    }

    public static TempCredentials create(String accessKeyId, String secretAccessKey, String sessionToken, String bucketName)
    {
        return new TempCredentials(accessKeyId, secretAccessKey, sessionToken, bucketName);
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order; readString gives back null
     * wherever a null string was written.
     */
    protected TempCredentials(Parcel in)
    {
        mAccessKeyId = in.readString();
        mSecretAccessKey = in.readString();
        mSessionToken = in.readString();
        mBucketName = in.readString();
    }

    public String getAccessKeyId()
    {
        return mAccessKeyId;
    }

    public void setAccessKeyId(String accessKeyId)
    {
        mAccessKeyId = accessKeyId;
    }

    public String getSecretAccessKey()
    {
        return mSecretAccessKey;
    }

    public void setSecretAccessKey(String secretAccessKey)
    {
        mSecretAccessKey = secretAccessKey;
    }

    public String getSessionToken()
    {
        return mSessionToken;
    }

    public void setSessionToken(String sessionToken)
    {
        mSessionToken = sessionToken;
    }

    public String getBucketName()
    {
        return mBucketName;
    }

    public void setBucketName(String bucketName)
    {
        mBucketName = bucketName;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("TempCredentials{");
        builder.append("mAccessKeyId='").append(mAccessKeyId).append('\'');
        builder.append(", mSecretAccessKey='").append(mSecretAccessKey).append('\'');
        builder.append(", mSessionToken='").append(mSessionToken).append('\'');
        builder.append(", mBucketName='").append(mBucketName).append('\'');
        builder.append('}');
        return builder.toString();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mAccessKeyId);
        dest.writeString(mSecretAccessKey);
        dest.writeString(mSessionToken);
        dest.writeString(mBucketName);
    }

    /**
     * Lets Android recreate instances from a parcel; newArray only allocates an empty array of the
     * requested size.
     */
    public static final Parcelable.Creator<TempCredentials> CREATOR = new Parcelable.Creator<TempCredentials>()
    {
        public TempCredentials createFromParcel(Parcel in)
        {
            return new TempCredentials(in);
        }

        public TempCredentials[] newArray(int size)
        {
            return new TempCredentials[size];
        }
    };

}

/*
 * A membership flag and an expiration date string that move as JSON through the cache Gson
 * instance or through a Parcel. In the parcel the flag is stored as one byte.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MembershipStatus implements Parcelable
{
    public static final Creator<MembershipStatus> CREATOR = new Creator<MembershipStatus>()
    {
        public MembershipStatus createFromParcel(Parcel parcel)
        {
            return new MembershipStatus(parcel);
        }

        public MembershipStatus[] newArray(int size)
        {
            return new MembershipStatus[size];
        }
    };

    public static final String TAG_PATH_EXPIRATION_DATE = "expiration_date";
    public static final String TAG_PATH_MEMBER = "member";
    @SerializedName(value = TAG_PATH_MEMBER) public boolean mIsMember;
    @SerializedName(value = TAG_PATH_EXPIRATION_DATE) public String mExpirationDate;

    /**
     * Reads the byte and then the string, in writeToParcel order; any nonzero byte counts as a
     * member.
     */
    public MembershipStatus(Parcel in)
    {
        super();
        mIsMember = in.readByte() != 0;
        mExpirationDate = in.readString();
    }

    public static MembershipStatus deserialize(String jsonMembershipStatus)
    {
        Gson instance = GsonFactory.getCacheFactory();

        return instance.fromJson(jsonMembershipStatus, MembershipStatus.class);
    }

    public String serialize()
    {
        Gson instance = GsonFactory.getCacheFactory();
        return instance.toJson(this, MembershipStatus.class);
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the flag as 1 or 0.
        dest.writeByte((byte) (mIsMember ? 1 : 0));
        dest.writeString(mExpirationDate);
    }
}

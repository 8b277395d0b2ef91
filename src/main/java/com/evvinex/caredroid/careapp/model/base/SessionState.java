/*
 * Records the state of the current session: whether it was marked invalid or hit a fatal failure,
 * the last HTTP error code, and the last version code. It converts to and from JSON through the
 * same Gson instance from GsonFactory, and through a Parcel, where the two booleans travel as
 * single bytes followed by the two ints. New instances start from the private constructor's
 * defaults.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SessionState extends BaseModel implements Parcelable {

    // -- STATIC FACTORY METHODS BEGIN

    public static SessionState create() {
        return new SessionState();
    }

    public static SessionState deserialize(String json) {
        Gson gson = GsonFactory.getCacheFactory();
        // Keys missing from the JSON keep the values set by the private no-argument constructor,
        // which Gson can use to build the instance, so "{}" yields -1 for the HTTP error and 1 for
        // the version code.
        return gson.fromJson(json, SessionState.class);
    }

    // -- STATIC FACTORY METHODS END

    // -- GETTERS & SETTERS BEGIN


    public boolean isInvalid() {
        return mIsInvalid;
    }

    public void setIsInvalid(boolean isInvalid) {
        this.mIsInvalid = isInvalid;
    }

    public boolean isFatalFailure() {
        return mIsFatalFailure;
    }

    public void setFatalFailure(boolean isFatalFailure) {
        this.mIsFatalFailure = isFatalFailure;
    }

    public int getLastHttpError() {
        return mLastHttpError;
    }

    public void setLastHttpError(int lastHttpError) {
        this.mLastHttpError = lastHttpError;
    }

    public int getLastVersionCode() {
        return mLastVersionCode;
    }

    public void setLastVersionCode(int lastVersionCode) {
        this.mLastVersionCode = lastVersionCode;
    }

    // -- GETTERS & SETTERS END


    // -- BaseModel extends BEGIN

    public String serialize() {
        Gson gson = GsonFactory.getCacheFactory();
        String json = gson.toJson(this, SessionState.class);
        return json;
    }

    @Override
    public String toString() {
        // Leaves out mIsFatalFailure, so this text cannot show whether a fatal failure was
        // recorded.
        return "SessionState [mIsInvalid=" + mIsInvalid
                + ", mLastHttpError=" + mLastHttpError
                + ", mLastVersionCode=" + mLastVersionCode + "]\n";
    }

    // -- BaseModel extends END


    // -- Parcelable BEGIN

    protected SessionState(Parcel in) {
        // Any non-zero byte reads as true; the read order here must match writeToParcel, with the
        // booleans first and then the two ints.
        this.mIsInvalid = in.readByte() != 0x00;
        this.mIsFatalFailure = in.readByte() != 0x00;
        this.mLastHttpError = in.readInt();
        this.mLastVersionCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.mIsInvalid ? 0x01 : 0x00));
        dest.writeByte((byte) (this.mIsFatalFailure ? 0x01 : 0x00));
        dest.writeInt(this.mLastHttpError);
        dest.writeInt(this.mLastVersionCode);
    }

    public static final Creator<SessionState> CREATOR = new Creator<SessionState>() {
        @Override
        public SessionState createFromParcel(Parcel in) {
            return new SessionState(in);
        }

        @Override
        public SessionState[] newArray(int size) {
            return new SessionState[size];
        }
    };

    // -- Parcelable END


    // -- FIELDS BEGIN

    @SerializedName("is_invalid")
    private boolean mIsInvalid;

    @SerializedName("is_fatal_failure")
    private boolean mIsFatalFailure;

    @SerializedName("last_http_error")
    private int mLastHttpError;

    @SerializedName("last_version_code")
    private int mLastVersionCode;

    // -- FIELDS END


    // -- CONSTRUCTORS BEGIN

    private SessionState() {
        mIsInvalid = false;
        mIsFatalFailure = false;
        // Starts at -1, a value no HTTP status code takes, while the version code starts at 1.
        mLastHttpError = -1;
        mLastVersionCode = 1;
    }

    // -- CONSTRUCTORS END
}

/*
 * Extends the email-and-password credentials with a device name and two Person values, which may
 * be null. Parceling writes the parent's fields first and then device, user and beloved. The
 * Parcel constructor reads them back in that same order after super(in), so the parent and this
 * class must keep their write and read sequences in step.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;

import com.evvinex.caredroid.careapp.model.Person;

/**
 * What signing up needs: the email and password, the device name, and optionally the user and a
 * first beloved (SessionApi.signUp builds the request body from them).
 */
public class SessionCreationCredentials extends SessionCredentials {

    private String mDevice;
    private Person mUser;
    /**
     * Either Person may be null; writeParcelable and readParcelable carry null through as null.
     */
    private Person mBeloved;

    public SessionCreationCredentials(final String email, final String password, final String device,
                                      final Person user, final Person beloved) {
        super(email, password);
        mDevice = device;
        mUser = user;
        mBeloved = beloved;
    }

    public String getDevice() {
        return mDevice;
    }

    public Person getUser() {
        return mUser;
    }

    public Person getBeloved() {
        return mBeloved;
    }

    // -- Parcelable BEGIN

    protected SessionCreationCredentials(final Parcel in) {
        // The parent's values come first in the parcel, so they must be read before this class's
        // three fields.
        super(in);
        mDevice = in.readString();
        // Person's class loader lets the parcel resolve the Person class when it unmarshals.
        mUser = in.readParcelable(Person.class.getClassLoader());
        mBeloved = in.readParcelable(Person.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writing the parent's part first keeps the layout that the Parcel constructor expects.
        super.writeToParcel(dest, flags);
        dest.writeString(mDevice);
        dest.writeParcelable(mUser, flags);
        dest.writeParcelable(mBeloved, flags);
    }

    public static final Creator<SessionCreationCredentials> CREATOR = new Creator<SessionCreationCredentials>() {
        @Override
        public SessionCreationCredentials createFromParcel(final Parcel in) {
            return new SessionCreationCredentials(in);
        }

        @Override
        public SessionCreationCredentials[] newArray(final int size) {
            return new SessionCreationCredentials[size];
        }
    };

    // -- Parcelable END
}

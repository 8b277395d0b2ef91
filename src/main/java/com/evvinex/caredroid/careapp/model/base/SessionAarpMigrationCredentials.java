/*
 * Email-and-password credentials that add no fields, so construction and Parcel reading both go to
 * SessionCredentials. The subtype's own CREATOR means that unparceling rebuilds this class and not
 * its parent.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;

/**
 * The email and password of the account that an AARP session's user claims (SessionApi.claimUser).
 */
public class SessionAarpMigrationCredentials extends SessionCredentials {

    public SessionAarpMigrationCredentials(final String email, final String password) {
        super(email, password);
    }

    /**
     * With no fields of its own, super(in) reads the whole parcel, matching the parent's
     * writeToParcel.
     */
    protected SessionAarpMigrationCredentials(final Parcel in) {
        super(in);
    }

    public static final Creator<SessionAarpMigrationCredentials> CREATOR = new Creator<SessionAarpMigrationCredentials>() {
        @Override
        public SessionAarpMigrationCredentials createFromParcel(final Parcel in) {
            return new SessionAarpMigrationCredentials(in);
        }

        @Override
        public SessionAarpMigrationCredentials[] newArray(final int size) {
            return new SessionAarpMigrationCredentials[size];
        }
    };
}

/*
 * Holds sign-in credentials (email, password), an optional name and a Bundle of extra arguments,
 * and moves them either as JSON or through an Android Parcel. serialize turns the object into a
 * Gson tree and nests it under the "user" key. The Parcel constructor and writeToParcel copy name,
 * email, password and arguments in one fixed order. The static create methods are the public way
 * to build one, since every constructor is protected.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class SessionCredentials extends BaseModel implements Parcelable, BaseCredentials {

    public static SessionCredentials create() {
        // Leaves both email and password null, to be filled later through the setters.
        return new SessionCredentials(null, null);
    }

    public static SessionCredentials create(String email, String password) {
        return new SessionCredentials(email, password);
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Retrieves the {@link android.os.Bundle} of arguments associated to this {@link SessionCredentials} object
     *
     * @return a {@link android.os.Bundle}
     */
    public Bundle getArguments() {
        return mArguments;
    }

    /**
     * Sets the arguments associated to this {@link SessionCredentials} object
     *
     * @param arguments a {@link android.os.Bundle}
     */
    public void setArguments(Bundle arguments) {
        this.mArguments = arguments;
    }

    // -- Constructor BEGIN

    protected SessionCredentials() {
    }

    /**
     * Name and arguments stay null here until set through their setters or read from a Parcel.
     */
    protected SessionCredentials(String email, String password) {
        this.mEmail = email;
        this.mPassword = password;
    }

    // -- Constructor END


    // -- Serializers BEGIN

    public String serialize() {
        // The object goes through the Gson instance from GsonFactory and then becomes the only
        // member of a wrapper object, so the output has the shape {"user":{...}}, with inner keys
        // taken from the @SerializedName values such as "email" and "password".
        JsonElement jsonCredentials = GsonFactory.getCacheFactory().toJsonTree(this);
        JsonObject jsonSignInEntity = new JsonObject();
        jsonSignInEntity.add(SIGN_IN_ROOT, jsonCredentials);
        return jsonSignInEntity.toString();
    }
    // -- Serializers END


    // -- BaseModel extends BEGIN

    @Override
    public String toString() {
        // Prints only the email, so the password, name and arguments never appear in this text.
        return "SessionCredentials [mEmail=" + mEmail + "]\n";
    }

    // -- BaseModel extends END

    // -- Parcelable BEGIN

    protected SessionCredentials(Parcel in) {
        // Reads fields in the same order writeToParcel writes them (name, email, password,
        // bundle); changing one order without the other would put values into the wrong fields.
        this.mName = in.readString();
        this.mEmail = in.readString();
        this.mPassword = in.readString();
        this.mArguments = in.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mEmail);
        dest.writeString(mPassword);
        dest.writeBundle(mArguments);
    }

    public static final Creator<SessionCredentials> CREATOR = new Creator<SessionCredentials>() {
        @Override
        public SessionCredentials createFromParcel(Parcel in) {
            return new SessionCredentials(in);
        }

        @Override
        public SessionCredentials[] newArray(int size) {
            return new SessionCredentials[size];
        }
    };

    // -- Parcelable END

    // -- CLASS FIELDS BEGIN

    @SerializedName(EMAIL)
    protected String mEmail;

    /**
     * Like the email field above, the JSON name comes from a constant declared below, so editing
     * PASSWORD or EMAIL changes the keys that serialize emits.
     */
    @SerializedName(PASSWORD)
    protected String mPassword;

    protected String mName;

    private Bundle mArguments;

    // -- CLASS FIELDS END


    public static final String SIGN_IN_ROOT = "user";
    public static final String NAME = "called_by";
    // -- Constants and static fields BEGIN
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String TIMEZONE = "time_zone";
    public static final String COHORT = "cohort";
    public static final String CAMPAIGN = "campaign";
    public static final String REFERRAL = "referral";
    public static final String SOURCE = "source";
    public static final String MEDIUM = "medium";
    // -- Constants and static fields END

}

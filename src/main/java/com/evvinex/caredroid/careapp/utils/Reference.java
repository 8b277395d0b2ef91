/*
 * Holds a long id plus a flag that marks it as persistent or transient; callers create it only
 * through ofPersistent or ofTransient, since the two-argument constructor is private. It crosses
 * Android Parcels: writeToParcel writes the id and then the flag, and CREATOR rebuilds an instance
 * through the Parcel constructor, which reads the same fields in the same order.
 */
package com.evvinex.caredroid.careapp.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a DAO reference.
 */
public class Reference implements Parcelable {

    // ===========================================================
    // Fields
    // ===========================================================

    private final long id;
    private final boolean persistent;

    // ===========================================================
    // Constructors
    // ===========================================================

    private Reference(final long pId, final boolean pPersistent) {
        id = pId;
        persistent = pPersistent;
    }

    protected Reference(final Parcel in) {
        id = in.readLong();
        // Reads must follow the write order in writeToParcel (long first, then byte); any nonzero
        // byte reads back as true.
        persistent = in.readByte() != 0;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public static Reference ofPersistent(final long pId) {
        return new Reference(pId, true);
    }

    public static Reference ofTransient(final long pId) {
        return new Reference(pId, false);
    }

    /**
     * @return the id
     */
    public final long getId() {
        return id;
    }

    // ===========================================================
    // Public methods
    // ===========================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        // The flag travels as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor decodes.
        dest.writeByte((byte) (persistent ? 1 : 0));
    }

    // ===========================================================
    // Inner classes
    // ===========================================================

    /**
     * Operation type.
     */
    public static enum OperationType {
        INSERT, UPDATE, DELETE
    }

    /**
     * Android looks up this static CREATOR field to unparcel a Reference; newArray(3) yields three
     * null slots.
     */
    public static final Parcelable.Creator<Reference> CREATOR = new Parcelable.Creator<Reference>() {
        @Override
        public Reference createFromParcel(final Parcel in) {
            return new Reference(in);
        }

        @Override
        public Reference[] newArray(final int size) {
            return new Reference[size];
        }
    };
}

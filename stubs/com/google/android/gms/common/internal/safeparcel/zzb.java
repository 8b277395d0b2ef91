// Stand-in for a Google Play Services internal (not served by any registry): writes a safe
// parcel, an object header with its length, then each field as its id, its length and its value.
// zza reads it back.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.List;

public final class zzb {
    static final int OBJECT_HEADER = 0x4f45;

    private zzb() {
    }

    /** Opens an object; returns where its payload starts. */
    public static int a(Parcel parcel) {
        parcel.writeInt(OBJECT_HEADER);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Closes the object opened at start. */
    public static void a(Parcel parcel, int start) {
        close(parcel, start);
    }

    private static int open(Parcel parcel, int id) {
        // The id and the length go in as two ints; Play Services packs them into one header int,
        // so the bytes differ.
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void close(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void a(Parcel parcel, int id, int value) {
        int start = open(parcel, id);
        parcel.writeInt(value);
        close(parcel, start);
    }

    public static void a(Parcel parcel, int id, long value) {
        int start = open(parcel, id);
        parcel.writeLong(value);
        close(parcel, start);
    }

    public static void a(Parcel parcel, int id, float value) {
        int start = open(parcel, id);
        parcel.writeFloat(value);
        close(parcel, start);
    }

    /** Writes a string; a null one is written only when writeNull. */
    public static void a(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int start = open(parcel, id);
        parcel.writeString(value);
        close(parcel, start);
    }

    /** Writes a string list; a null one is written only when writeNull. */
    public static void b(Parcel parcel, int id, List<String> value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int start = open(parcel, id);
        parcel.writeStringList(value);
        close(parcel, start);
    }
}

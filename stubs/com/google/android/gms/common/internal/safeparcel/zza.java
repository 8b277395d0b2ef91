// Stand-in for a Google Play Services internal (not served by any registry): reads the safe
// parcel that zzb writes.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

import java.util.ArrayList;

public final class zza {
    private zza() {
    }

    /** The parcel does not hold what was expected. */
    public static class zza_2 extends RuntimeException {
        public zza_2(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }

    /** Reads an object header; returns where its payload ends. */
    public static int b(Parcel parcel) {
        int header = parcel.readInt();
        if (header != zzb.OBJECT_HEADER) {
            throw new zza_2("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int size = parcel.readInt();
        int start = parcel.dataPosition();
        int end = start + size;
        if (size < 0 || end > parcel.dataSize()) {
            throw new zza_2("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    /** Reads a field header. */
    public static int a(Parcel parcel) {
        return parcel.readInt();
    }

    /** The id of a field header. */
    public static int a(int header) {
        // Returns the header whole; Play Services keeps only its low 16 bits as the id.
        return header;
    }

    /** Skips the field. */
    public static void a(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int e(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt();
    }

    public static long g(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readLong();
    }

    public static float j(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readFloat();
    }

    public static String o(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readString();
    }

    public static ArrayList<String> C(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.createStringArrayList();
    }
}

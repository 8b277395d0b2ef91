/*
 * Reads and writes WakeLockEvent as a run of id-tagged fields inside a frame. createFromParcel
 * takes the frame's end offset and loops while the position is below it. For each field it
 * switches on the id in the header and stores each known field in a local, and any other id goes
 * to zza.a. Fields may therefore arrive in any order, and missing ones keep their zero or null
 * defaults. The static a writes the same ids from the event's accessors between opening and
 * closing the frame.
 */
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class zzg
  implements Parcelable.Creator
{
  @Override
  public Object[] newArray(int size)
  {
    return new WakeLockEvent[size];
  }
  
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    int end = com.google.android.gms.common.internal.safeparcel.zza.b(parcel);
    int j = 0;
    long l1 = 0L;
    int k = 0;
    String str1 = null;
    int m = 0;
    ArrayList<String> list = null;
    String str2 = null;
    long l2 = 0L;
    int n = 0;
    String str3 = null;
    String str4 = null;
    float f = 0.0F;
    long l3 = 0L;
    String str5 = null;
    while (parcel.dataPosition() < end)
    {
      // The header is read once, and both the id switch and the typed reader use that same header.
      int header = com.google.android.gms.common.internal.safeparcel.zza.a(parcel);
      switch (com.google.android.gms.common.internal.safeparcel.zza.a(header))
      {
      default: 
        com.google.android.gms.common.internal.safeparcel.zza.a(parcel, header);
        break;
      case 1: 
        j = com.google.android.gms.common.internal.safeparcel.zza.e(parcel, header);
        break;
      case 2: 
        l1 = com.google.android.gms.common.internal.safeparcel.zza.g(parcel, header);
        break;
      case 4: 
        str1 = com.google.android.gms.common.internal.safeparcel.zza.o(parcel, header);
        break;
      case 5: 
        m = com.google.android.gms.common.internal.safeparcel.zza.e(parcel, header);
        break;
      case 6: 
        list = com.google.android.gms.common.internal.safeparcel.zza.C(parcel, header);
        break;
      case 8: 
        l2 = com.google.android.gms.common.internal.safeparcel.zza.g(parcel, header);
        break;
      case 10: 
        str3 = com.google.android.gms.common.internal.safeparcel.zza.o(parcel, header);
        break;
      case 11: 
        k = com.google.android.gms.common.internal.safeparcel.zza.e(parcel, header);
        break;
      case 12: 
        str2 = com.google.android.gms.common.internal.safeparcel.zza.o(parcel, header);
        break;
      case 13: 
        str4 = com.google.android.gms.common.internal.safeparcel.zza.o(parcel, header);
        break;
      case 14: 
        n = com.google.android.gms.common.internal.safeparcel.zza.e(parcel, header);
        break;
      case 15: 
        f = com.google.android.gms.common.internal.safeparcel.zza.j(parcel, header);
        break;
      case 16: 
        l3 = com.google.android.gms.common.internal.safeparcel.zza.g(parcel, header);
        break;
      case 17: 
        str5 = com.google.android.gms.common.internal.safeparcel.zza.o(parcel, header);
      }
    }
    // The loop stops at or after end, so a mismatch here means the last field read ran past the
    // frame, and it throws instead of returning an object.
    if (parcel.dataPosition() != end) {
      throw new com.google.android.gms.common.internal.safeparcel.zza.zza_2("Overread allowed size end=" + end, parcel);
    }
    // Constructor arguments do not follow id order: id 11 goes third, id 12 seventh, id 14 ninth
    // and id 10 tenth. A new field must therefore line up between the switch, this call and the
    // WakeLockEvent constructor.
    return new WakeLockEvent(j, l1, k, str1, m, list, str2, l2, n, str3, str4, f, l3, str5);
  }
  
  /**
   * Ids 3, 7 and 9 are neither written here nor read above. Any id written here needs a matching
   * case in createFromParcel, or on read it is handed to zza.a.
   */
  static void a(WakeLockEvent event, Parcel parcel)
  {
    int start = com.google.android.gms.common.internal.safeparcel.zzb.a(parcel);
    // Id 1 comes from the field a directly, while every other id uses an accessor.
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 1, event.a);
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 2, event.a());
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 4, event.c(), false);
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 5, event.f());
    com.google.android.gms.common.internal.safeparcel.zzb.b(parcel, 6, event.g(), false);
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 8, event.j());
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 10, event.d(), false);
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 11, event.b());
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 12, event.h(), false);
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 13, event.m(), false);
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 14, event.k());
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 15, event.n());
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 16, event.o());
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, 17, event.e(), false);
    // Closes the frame opened at start, so it must run after the last field is written.
    com.google.android.gms.common.internal.safeparcel.zzb.a(parcel, start);
  }
}

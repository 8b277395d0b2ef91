/*
 * Wraps bindService and unbindService around one process-wide instance that a() creates lazily
 * under a lock. The five-argument a refuses to bind when the intent names a component whose
 * package zzd.a flags, and in that case it logs a warning and returns false. Otherwise it binds
 * and, on success, derives a key for the connection. Unbinding calls unbindService first and then
 * derives the same key. The constructor fills four string lists either as empty or from
 * comma-separated values read through zzc.zza, depending on whether b() equals zzd.b.
 */
package com.google.android.gms.common.stats;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Process;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class zzb
{
  private static final Object a = new Object();
  private static zzb b;
  private static Integer h;
  private zze g;
  private final List<String> c;
  private final List<String> d;
  private final List<String> e;
  private final List<String> f;
  
  // Key built from the process id and the identity hash of the connection.
  private static String a(ServiceConnection connection)
  {
    // Puts the process id in the upper 32 bits and the connection's identity hash in the lower
    // bits, then returns the result as a decimal string. For example, pid 1234 and hash 5 give
    // 1234 * 2^32 + 5 = 5299989643269. The identity hash is per object, so two distinct connection
    // objects get distinct hashes even when they are equal.
    return String.valueOf((long) Process.myPid() << 32 | System.identityHashCode(connection));
  }
  
  private static int b()
  {
    if (h == null) {
      try
      {
        h = zzd.b;
      }
      catch (SecurityException exception)
      {
        h = zzd.b;
      }
    }
    return h;
  }
  
  /**
   * Every call takes the lock on a, so concurrent first calls still create only one instance.
   */
  public static zzb a()
  {
    synchronized (a)
    {
      if (b == null) {
        b = new zzb();
      }
      return b;
    }
  }
  
  public final void b(Context context, ServiceConnection connection)
  {
    a(connection);
  }
  
  public final void a(Context context, ServiceConnection connection, String s, Intent intent)
  {
    a(connection);
  }
  
  @SuppressLint({"UntrackedBindService"})
  public final void a(Context context, ServiceConnection connection)
  {
    context.unbindService(connection);
    a(connection);
  }
  
  private zzb()
  {
    if (b() == zzd.b)
    {
      this.c = Collections.EMPTY_LIST;
      this.d = Collections.EMPTY_LIST;
      this.e = Collections.EMPTY_LIST;
      this.f = Collections.EMPTY_LIST;
    }
    else
    {
      String s = zzc.zza.b.a();
      // A null value gives an empty list, and a non-null value is split on commas into a
      // fixed-size list. So "x,y" gives two entries, and an empty string gives one empty entry.
      this.c = s == null ? Collections.EMPTY_LIST : Arrays.asList(s.split(","));
      String s1 = zzc.zza.c.a();
      this.d = s1 == null ? Collections.EMPTY_LIST : Arrays.asList(s1.split(","));
      String s2 = zzc.zza.d.a();
      this.e = s2 == null ? Collections.EMPTY_LIST : Arrays.asList(s2.split(","));
      String s3 = zzc.zza.e.a();
      this.f = s3 == null ? Collections.EMPTY_LIST : Arrays.asList(s3.split(","));
      this.g = new zze(1024, zzc.zza.f.a().longValue());
      new zze(1024, zzc.zza.f.a().longValue());
    }
  }
  
  public final boolean a(Context context, Intent intent, ServiceConnection connection, int flags)
  {
    return a(context, context.getClass().getName(), intent, connection, flags);
  }
  
  @SuppressLint({"UntrackedBindService"})
  public final boolean a(Context context, String s, Intent intent, ServiceConnection connection, int flags)
  {
    boolean bound = false;
    ComponentName component = intent.getComponent();
    // An intent with no explicit component skips the package check and is bound directly.
    if (component != null && com.google.android.gms.common.util.zzd.a(context, component.getPackageName()))
    {
      Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
    }
    else
    {
      bound = context.bindService(intent, connection, flags);
      if (bound) {
        a(connection);
      }
    }
    return bound;
  }
}

package com.google.android.gms.common.stats;

import android.support.v4.util.SimpleArrayMap;

/**
 * Stores a long timeout (60000 by default), a size and a string-to-long map, and the two-argument
 * constructor stores size 1024 whatever maxSize is.
 */
public class zze
{
  private final int b;
  private final SimpleArrayMap<String, Long> c;
  private final long a;
  
  public zze(int maxSize, long timeoutMillis)
  {
    this.a = timeoutMillis;
    this.b = 1024;
    this.c = new SimpleArrayMap();
  }
  
  public zze()
  {
    this.a = 60000L;
    this.b = 10;
    this.c = new SimpleArrayMap(10);
  }
}

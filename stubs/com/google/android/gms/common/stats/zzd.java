// Stand-in for a Google Play Services internal (not served by any registry) that the first
// commit's connection tracker (zzb) reads: its logging level, here always off.
package com.google.android.gms.common.stats;

public final class zzd {
    /** Logging off. */
    public static final int b = 0;

    private zzd() {
    }
}

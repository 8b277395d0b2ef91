// Stand-in for a Google Play Services internal (not served by any registry) that the first
// commit's connection tracker (zzb) reads: its settings. Tracking is off (zzd.b), so none is set.
package com.google.android.gms.common.stats;

public final class zzc {
    private zzc() {
    }

    /** One setting with its default. */
    public static final class Setting<T> {
        private final T mValue;

        Setting(T value) {
            mValue = value;
        }

        /** The value. */
        public T a() {
            return mValue;
        }
    }

    public static final class zza {
        /** Ignored processes, comma separated. */
        public static final Setting<String> b = new Setting<>(null);
        /** Ignored callers, comma separated. */
        public static final Setting<String> c = new Setting<>(null);
        /** Ignored callees, comma separated. */
        public static final Setting<String> d = new Setting<>(null);
        /** Ignored services, comma separated. */
        public static final Setting<String> e = new Setting<>(null);
        /** Timeout of a tracked connection, in milliseconds. */
        public static final Setting<Long> f = new Setting<>(600000L);

        private zza() {
        }
    }
}

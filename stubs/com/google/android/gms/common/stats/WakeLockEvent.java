// Stand-in for Google Play Services' WakeLockEvent (not served by any registry): the wake lock
// record that the first commit's zzg writes to and reads from a Parcel.
package com.google.android.gms.common.stats;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Keeps one wake lock record in fields set once in the constructor, and leaves parceling to zzg:
 * writeToParcel passes itself and the parcel to zzg.a, and CREATOR, also a zzg, builds instances
 * back.
 */
public final class WakeLockEvent implements Parcelable {
    public static final Parcelable.Creator<WakeLockEvent> CREATOR = new zzg();

    final int a;
    private final long mTimeMillis;
    private final int mEventType;
    private final String mWakeLockName;
    private final int mWakeLockType;
    private final List<String> mCallingPackages;
    private final String mSecondaryWakeLockName;
    private final long mElapsedRealtime;
    private final int mDeviceState;
    private final String mEventKey;
    private final String mHostPackage;
    private final float mBeginPowerPercentage;
    private final long mTimeout;
    private final String mCodePackage;

    WakeLockEvent(int versionCode, long timeMillis, int eventType, String wakeLockName, int wakeLockType,
            List<String> callingPackages, String secondaryWakeLockName, long elapsedRealtime, int deviceState,
            String eventKey, String hostPackage, float beginPowerPercentage, long timeout, String codePackage) {
        a = versionCode;
        mTimeMillis = timeMillis;
        mEventType = eventType;
        mWakeLockName = wakeLockName;
        mWakeLockType = wakeLockType;
        mCallingPackages = callingPackages;
        mSecondaryWakeLockName = secondaryWakeLockName;
        mElapsedRealtime = elapsedRealtime;
        mDeviceState = deviceState;
        mEventKey = eventKey;
        mHostPackage = hostPackage;
        mBeginPowerPercentage = beginPowerPercentage;
        mTimeout = timeout;
        mCodePackage = codePackage;
    }

    public long a() { return mTimeMillis; }
    public int b() { return mEventType; }
    public String c() { return mWakeLockName; }
    public String d() { return mEventKey; }
    public String e() { return mCodePackage; }
    public int f() { return mWakeLockType; }
    public List<String> g() { return mCallingPackages; }
    public String h() { return mSecondaryWakeLockName; }
    public long j() { return mElapsedRealtime; }
    public int k() { return mDeviceState; }
    public String m() { return mHostPackage; }
    public float n() { return mBeginPowerPercentage; }
    public long o() { return mTimeout; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        zzg.a(this, dest);
    }
}

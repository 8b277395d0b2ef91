/*
 * Carries the outcome of one scan: a success flag and, only on success, the medication scan info;
 * the two factories fix which pairing gets built.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.squareup.otto.Produce;

/**
 * Event reporting the outcome of a scan, carrying the medication scan
 * information when the scan succeeded.
 */
public class ScanEvent {
    public boolean mSucceeded;
    public MedicationScanInfo mScanInfo;

    private ScanEvent(MedicationScanInfo info, boolean succeeded) {
        mScanInfo = info;
        mSucceeded = succeeded;
    }

    @Produce
    public static ScanEvent succeeded(Object medicationScanInfo) {
        // The argument is cast, so anything other than a MedicationScanInfo or null throws
        // ClassCastException.
        return new ScanEvent((MedicationScanInfo) medicationScanInfo, true);
    }

    @Produce
    public static ScanEvent failed() {
        return new ScanEvent(null, false);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ScanEvent{");
        sb.append("mSucceeded=").append(mSucceeded);
        sb.append(", mScanInfo=").append(mScanInfo);
        sb.append('}');
        return sb.toString();
    }
}

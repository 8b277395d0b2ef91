/*
 * Carries the scanner type and a show-information flag between screens as a JSON action-parameter
 * string, using the app's Gson instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.net.Uri;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

public final class ScannerParameters {
    @SerializedName(value = "scannerType")
    public ScannerType mScannerType;

    @SerializedName(value = "show_scan_information")
    public boolean mShowScanInformation;

    private ScannerParameters(ScannerType scannerType, boolean showScanInformation) {
        mScannerType = scannerType;
        mShowScanInformation = showScanInformation;
    }

    /**
     * Leaves show-information off unless the two-argument create is used.
     */
    private ScannerParameters(ScannerType scannerType) {
        this(scannerType, false);
    }

    public static ScannerParameters create(ScannerType scannerType) {
        return new ScannerParameters(scannerType);
    }

    public static ScannerParameters create(ScannerType scannerType, boolean showInformation) {
        return new ScannerParameters(scannerType, showInformation);
    }

    /**
     * Percent-decodes the string before parsing, so URI-escaped JSON is accepted. The JSON keys
     * are scannerType and show_scan_information.
     */
    public static ScannerParameters fromActionParameters(String parameters) {
        return GsonFactory.getCacheFactory().fromJson(Uri.decode(parameters), ScannerParameters.class);
    }

    /**
     * Produces plain JSON with the same keys, and no URI encoding is applied here.
     */
    public final String toActionParameters() {
        return GsonFactory.getCacheFactory().toJson(this);
    }
}

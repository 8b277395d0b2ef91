// Stand-in for Google Play Services' vision Barcode (not served by any registry): a barcode that
// was found, its format and its text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;
    public static final int PDF417 = 2048;

    /** The format. */
    public int format;
    /** The text it holds. */
    public String rawValue;

    public Barcode(int format, String rawValue) {
        this.format = format;
        this.rawValue = rawValue;
    }
}

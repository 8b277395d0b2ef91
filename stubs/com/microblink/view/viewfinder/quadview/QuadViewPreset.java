// Stand-in for the Microblink scanning SDK (not served by any registry): the looks of the scanning frame.
package com.microblink.view.viewfinder.quadview;

public enum QuadViewPreset {
    DEFAULT_CORNERS_FROM_SCAN_ACTIVITY, DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY
}

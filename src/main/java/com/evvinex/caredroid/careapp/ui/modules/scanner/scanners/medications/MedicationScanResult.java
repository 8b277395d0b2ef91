/*
 * Carries one preview frame and the sharpness and luminance thresholds that MedicationScanInfo
 * grades it against, plus slots for a resulting scan info or error.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

public class MedicationScanResult {

    /* -------------------------------------------------------------- */
    //region Class Members
    /*_______________________________________________________________*/

    public byte[] mCurrentFrame;
    public int mSharpnessGradeThreshold;
    public int mLuminanceGradeThreshold;
    public MedicationScanInfo mScanInfo;
    public Exception mError;

    //endregion
}

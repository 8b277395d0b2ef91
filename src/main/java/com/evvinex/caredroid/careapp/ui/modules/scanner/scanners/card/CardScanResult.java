/*
 * Mutable holder for one card scan attempt: frame bytes, any error, and the saved scan info.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

public class CardScanResult {
    public byte[] mCurrentFrame;
    public Exception mError;
    public CardScanInfo mScanInfo;
}

/*
 * Kinds of scanner that ScannerParameters can select.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

public enum ScannerType {
    MEDICATION_SCAN,
    CARD_SCAN,
    CREDIT_CARD_SCAN,
    MEDICATION_UNWARP_PROTO_SCAN,
}

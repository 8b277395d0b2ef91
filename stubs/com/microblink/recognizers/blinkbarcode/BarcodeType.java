// Stand-in for the Microblink scanning SDK (not served by any registry): the kinds of barcodes.
package com.microblink.recognizers.blinkbarcode;

public enum BarcodeType {
    CODE128, CODE39, AZTEC, DATA_MATRIX, EAN13, EAN8, ITF, QR, UPCA, UPCE
}

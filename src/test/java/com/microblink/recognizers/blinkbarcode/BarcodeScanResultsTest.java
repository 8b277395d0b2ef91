/*
 * Checks the scan result classes through their data bundles. A licence result keeps its fields,
 * raw barcode text and uncertain flag across a Parcel round trip, and prints only its decoded
 * fields. A ZXing result reads its barcode type and title from the stored type name.
 */
package com.microblink.recognizers.blinkbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvinex.caredroid.careapp.AppTestRunner;

import android.os.Parcel;

import com.microblink.recognizers.blinkbarcode.usdl.USDLScanResult;
import com.microblink.recognizers.blinkbarcode.zxing.ZXingScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The scan results a driver's licence or barcode scan hands to the scanner. */
@RunWith(AppTestRunner.class)
public class BarcodeScanResultsTest {

    @Test
    public void licenceResultSurvivesParcelAndPrintsOnlyDecodedFields() throws Exception {
        USDLScanResult result = new USDLScanResult(0, true, false);
        result.getData().putString(USDLScanResult.kCustomerFirstName, "JOHN");
        result.getData().putString("pdf417", "@ANSI 636000080002DL");
        result.getData().putString("PaymentDataType", "USDL");
        result.getData().putBoolean("uncertain", true);

        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Rewinding to 0 lets the CREATOR read from the start of what was written.
        parcel.setDataPosition(0);
        USDLScanResult copy = USDLScanResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("JOHN", copy.getField(USDLScanResult.kCustomerFirstName));
        assertEquals("@ANSI 636000080002DL", copy.getStringData());
        assertTrue(copy.isUncertain());
        // Only the named field is printed: the raw pdf417 text, the type name and the flag are
        // left out.
        assertEquals("Customer First Name: JOHN\n", copy.toString());
        assertFalse(new USDLScanResult(0, true, false).isUncertain());
    }

    @Test
    public void barcodeTypeAndTitleFollowTheStoredTypeName() throws Exception {
        ZXingScanResult result = new ZXingScanResult(0, true, false);
        // With no type name stored, the type is null and the title has no type prefix.
        assertNull(result.getBarcodeType());
        assertEquals("ZXing scan result", result.getTitle());

        result.getData().putString("PaymentDataType", "QR code");
        assertEquals(BarcodeType.QR, result.getBarcodeType());
        assertEquals("QR code (ZXing) scan result", result.getTitle());

        result.getData().putString("PaymentDataType", "qr code");
        // The type name is matched case-sensitively, so "qr code" gives no type.
        assertNull(result.getBarcodeType());
    }
}

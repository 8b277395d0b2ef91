package com.microblink.recognizers.blinkbarcode.zxing;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.IResultHolder;
import com.microblink.recognizers.blinkbarcode.BarcodeType;
import com.microblink.results.barcode.BarcodeDetailedData;

/**
 * Result class for ZXing barcode recognizer.
 *
 */
public class ZXingScanResult extends BaseRecognitionResult {

    public ZXingScanResult(long nativeContext, boolean owner, boolean isCopy) {
        super(nativeContext, owner, isCopy);
    }

    @Nullable
    public BarcodeType getBarcodeType() {
        // Maps the type name the recognizer stores under "PaymentDataType"; matching uses exact,
        // case-sensitive names, and any other name or a missing entry gives null.
        String type = getPaymentDataType();
        if("Code 128".equals(type)) {
            return BarcodeType.CODE128;
        } else if("Code 39".equals(type)) {
            return BarcodeType.CODE39;
        } else if("Aztec".equals(type)) {
            return BarcodeType.AZTEC;
        } else if("Data Matrix".equals(type)) {
            return BarcodeType.DATA_MATRIX;
        } else if("EAN 13".equals(type)) {
            return BarcodeType.EAN13;
        } else if("EAN 8".equals(type)) {
            return BarcodeType.EAN8;
        } else if("ITF".equals(type)) {
            return BarcodeType.ITF;
        } else if("QR code".equals(type)) {
            return BarcodeType.QR;
        } else if("UPC A".equals(type)) {
            return BarcodeType.UPCA;
        } else if("UPC E".equals(type)) {
            return BarcodeType.UPCE;
        }
        return null;
    }
    
    /**
     * Returns stored string data.
     * @return stored string data
     */
    @Nullable
    public String getStringData() {
        IResultHolder data = getResultHolder();
        // Holds the main decoded text; some symbols also carry extended data under a separate key.
        return data.getString("BarcodeData");
    }

    /**
     * Returns stored extended string data.
     * @return stored extended string data
     */
    @Nullable
    public String getExtendedStringData() {
        IResultHolder data = getResultHolder();
        return data.getString("BarcodeExtendedData");
    }

    /**
     * Returns raw data in ZXing detailed format if available.
     * @return raw data in ZXing detailed format or null on error
     */
    @Nullable
    public BarcodeDetailedData getRawData() {
        IResultHolder data = getResultHolder();
        // The cast assumes the parcelable under "RawBarcodeData" is a BarcodeDetailedData; null
        // comes back when the key is absent.
        return (BarcodeDetailedData) data.getParcelable("RawBarcodeData");
    }

    /**
     * Returns extended raw data in ZXing detailed format if available.
     * @return extended raw data in ZXing detailed format or null on error
     */
    @Nullable
    public BarcodeDetailedData getExtendedRawData() {
        IResultHolder data = getResultHolder();
        // Same contract as getRawData, reading from "RawBarcodeExtendedData" instead.
        return (BarcodeDetailedData) data.getParcelable("RawBarcodeExtendedData");
    }

    private String getPaymentDataType() {
        IResultHolder data = getResultHolder();
        return data.getString("PaymentDataType");
    }

    /**
     * Gets the title of the current recognition result. Title is a short description of
     * the result, which can be used to present result in the result list. It is not meant
     * to hold actual result data, but rather only a short description, such as
     * "Business card scan result" or "Passport result".
     *
     * @return title of the current recognition result
     */
    @Override
    public String getTitle() {
        // With the type present the title looks like "QR code (ZXing) scan result"; without it the
        // title falls back to a generic one.
        String paymentDataType = getPaymentDataType();
        if(paymentDataType != null) {
            return paymentDataType + " (ZXing) scan result";
        } else {
            return "ZXing scan result";
        }
    }

    @Override
    public String toString() {
        // Returns null when no "BarcodeData" entry exists, so string concatenation prints "null"
        // and direct use can throw.
        return getStringData();
    }

    /**
     * Android needs this static CREATOR field to rebuild the result from a Parcel.
     */
    public static final Parcelable.Creator<ZXingScanResult> CREATOR =
            new ZXingScanResultCreator();

    protected ZXingScanResult(Parcel in) {
        super(in);
    }
}

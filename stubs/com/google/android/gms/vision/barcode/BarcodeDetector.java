// Stand-in for Google Play Services' vision BarcodeDetector (not served by any registry): hands
// the decoding of a frame to ZXing (com.google.zxing:core).
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector {
    private final int mFormats;
    private MultiFormatReader mReader;

    private BarcodeDetector(int formats) {
        mFormats = formats;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // This stub narrows the search only when the mask is exactly PDF417 or exactly QR_CODE; a
        // combined mask such as QR_CODE | PDF417 searches every ZXing format, whereas Google's
        // detector honours each bit of the mask.
        if (formats == Barcode.PDF417) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.PDF_417));
        } else if (formats == Barcode.QR_CODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        mReader = new MultiFormatReader();
        mReader.setHints(hints);
    }

    /** Finds the barcodes in the frame, keyed by their order. */
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        if (mReader == null) {
            throw new IllegalStateException("Detector released");
        }
        ByteBuffer buffer = frame.getGrayscaleImageData().duplicate();
        buffer.rewind();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (data.length < width * height) {
            return found;
        }
        try {
            com.google.zxing.Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
            // This stub puts at most one barcode in the array, under key 0, whereas Google's
            // detector can return several barcodes from a single frame.
            found.put(0, new Barcode(toFormat(result.getBarcodeFormat()), result.getText()));
        } catch (ReaderException e) {
            // nothing found in this frame
        } finally {
            mReader.reset();
        }
        return found;
    }

    private int toFormat(BarcodeFormat format) {
        switch (format) {
            case PDF_417: return Barcode.PDF417;
            case QR_CODE: return Barcode.QR_CODE;
            default: return mFormats;
        }
    }

    /** Releases the detector. */
    public void release() {
        mReader = null;
    }

    public static class Builder {
        private int mFormats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        /** Restricts the formats to find (a mask of Barcode formats). */
        public Builder setBarcodeFormats(int formats) {
            mFormats = formats;
            return this;
        }

        /** Builds the detector. */
        public BarcodeDetector build() {
            return new BarcodeDetector(mFormats);
        }
    }
}

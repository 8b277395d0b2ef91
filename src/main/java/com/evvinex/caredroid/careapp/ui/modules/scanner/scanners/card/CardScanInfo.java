/*
 * Records one insurance card scan. Building an instance crops the current camera preview frame
 * into a JPEG image file, then writes the scan's JSON description to an info file. Both files are
 * located through the scan cache by session and scan id. The host supplies the session, preview
 * format and geometry, and the CardScanResult supplies the frame bytes. serialize() produces that
 * JSON from @Expose fields only, under their serialized names.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.graphics.Rect;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.carevision.CareVision;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class CardScanInfo
extends ScanInfo {
    /**
     * Gson leaves out null fields by default, so these string keys appear in the JSON only when a
     * value has been set.
     */
    @Expose
    @SerializedName(value="bin")
    private String mBin;
    @Expose
    @SerializedName(value="copays")
    private String mCopays;
    @Expose
    @SerializedName(value="group")
    private String mGroup;
    @Expose
    @SerializedName(value="identification")
    private String mIdentification;
    @Expose
    @SerializedName(value="member")
    private String mMember;
    @Expose
    @SerializedName(value="pbm")
    private String mPbm;
    @Expose
    @SerializedName(value="rxgroup")
    private String mRxGroup;
    @Expose
    @SerializedName(value="side")
    private Side mSide;
    /**
     * Preview buffer length reported by the host, the same value that is given to the JPEG
     * compression as the frame size.
     */
    @Expose
    @SerializedName(value="size")
    private int mSize;
    /**
     * Full preview dimensions from the host's preview size rectangle, taken before any cropping.
     */
    @Expose
    @SerializedName(value="original_width")
    private int mOriginalWidth;
    @Expose
    @SerializedName(value="original_height")
    private int mOriginalHeight;

    /**
     * All file work happens here, so an instance exists only if both the image and the info file
     * were written. Every failure, including the compression failure thrown below, is logged and
     * rethrown as a new Exception wrapping the cause.
     */
    private CardScanInfo(BaseScanCameraHost baseScanCameraHost, Side side, CardScanResult cardScanResult) throws Exception {
        // The session id comes from the host's current session and the type is fixed to
        // INSURANCE_SCAN. The inherited mSessionId and mScanId name the files below.
        super(baseScanCameraHost.getScanSessionManager().getSession().getId(), ScanInfo.ScanType.INSURANCE_SCAN);
        FileOutputStream stream = null;
        try {
            ScanCache cache = ScanCache.get(baseScanCameraHost.getScanSessionManager().getContext());
            Rect previewFrameUiRect = baseScanCameraHost.getPreviewFrameUiRect();
            Rect previewSize = baseScanCameraHost.getPreviewSize();
            this.mSide = side;
            this.mSize = baseScanCameraHost.getPreviewBufferSize();
            this.mOriginalWidth = previewSize.width();
            this.mOriginalHeight = previewSize.height();
            // The first log call runs right after startTime is taken and so reports about 0 ms;
            // the second reports the total for the image and info writes.
            long startTime = System.currentTimeMillis();
            ScanLog.format("Save save insurance scan / info @ %d ms", diffTime(startTime));
            // Crop the preview frame around the on-screen frame area and write it as JPEG
            if (CareVision.nativeCompressToJpeg(baseScanCameraHost.getPreviewFormat(), cardScanResult.mCurrentFrame, baseScanCameraHost.getPreviewBufferSize(), this.mOriginalWidth, this.mOriginalHeight, previewFrameUiRect.left - 50, previewFrameUiRect.top - 50, previewFrameUiRect.width() + 50, previewFrameUiRect.height() + 50, false, cache.getImageFileName(this.mSessionId, this.mScanId)) != CareVision.RESULT_CS_SUCCESS) {
                throw new Exception("Failed to save the scan");
            }
            // Opened only after the image was written; by now side, size and original dimensions
            // are set, so serialize() includes them.
            stream = new FileOutputStream(cache.getInfoFile(this.mSessionId, this.mScanId));
            stream.write(serialize().getBytes());
            ScanLog.format("Saved in %d ms", diffTime(startTime));
        }
        catch (Exception e) {
            ScanLog.e(e);
            throw new Exception("Failed to add the scan", e);
        }
        finally {
            // closeQuietly ignores a null stream, which happens when the failure came before the
            // info file was opened, and swallows close errors so they cannot hide the wrapped
            // exception.
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Static factory that only calls the constructor, so it performs the full image and info
     * writes and can throw.
     */
    public static CardScanInfo builder(BaseScanCameraHost baseScanCameraHost, Side side, CardScanResult cardScanResult) throws Exception {
        return new CardScanInfo(baseScanCameraHost, side, cardScanResult);
    }

    public int getOriginalHeight() {
        return this.mOriginalHeight;
    }

    public int getOriginalWidth() {
        return this.mOriginalWidth;
    }

    public Side getSide() {
        return this.mSide;
    }

    public int getSize() {
        return this.mSize;
    }

    @Override
    public String serialize() {
        GsonBuilder builder = new GsonBuilder();
        // Any field without @Expose, in this class or in ScanInfo, stays out of the JSON.
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create().toJson(this, CardScanInfo.class);
    }

    /**
     * Which side of the card the scan shows; Gson writes it by constant name, FRONT or BACK.
     */
    public enum Side {
        FRONT,
        BACK
    }

}

/*
 * Captures one medication scan as an image in the scan cache and as a JSON record. The private
 * constructor, reached through builder(), takes the preview frame from a MedicationScanResult and
 * has CareVision write the cropped picture to the cache image path and grade its quality. It sets
 * the focus and light flags against the result's thresholds, writes serialize() output to the
 * cache info file, then embeds an EXIF comment built by addMetadata. A failure before the metadata
 * step aborts construction with an Exception, while metadata failures are only reported.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.Context;
import android.graphics.Rect;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.model.ExifInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.model.ExifScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.carevision.CareVision;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ConstantConditions")
public class MedicationScanInfo extends ScanInfo {
    /* -------------------------------------------------------------- */
    //region Class Members
    /*_______________________________________________________________*/

    private static final String TAG = MedicationScanInfo.class.getSimpleName();
    /**
     * Written into the EXIF record as its version by addMetadata.
     */
    public static final int SCAN_EXIF_VERSION = 10000;
    /**
     * Used by addMetadata both as the EXIF rotation angle and as the orientation passed to
     * nativeExifAddComment.
     */
    public static final int SCAN_EXIF_ORIENTATION = 1;

    /**
     * Preview buffer size reported by the camera host, not the size of the saved file.
     */
    @Expose
    @SerializedName("size")
    private int mSize;

    @Expose
    @SerializedName("original_width")
    private int mOriginalWidth;

    @Expose
    @SerializedName("original_height")
    private int mOriginalHeight;

    /**
     * Grades returned by CareVision's quality check of the saved picture. The two flags below
     * compare the native grades with the scan result's thresholds.
     */
    @Expose
    @SerializedName("luminance_grade")
    private int mLuminanceGrade;

    @Expose
    @SerializedName("sharpness_grade")
    private int mSharpnessGrade;

    @Expose
    @SerializedName("is_focus_estimation_is_good")
    private boolean mIsFocusEstimationIsGood;

    @Expose
    @SerializedName("is_light_estimation_is_good")
    private boolean mIsLightEstimationIsGood;

    //endregion
    /* -------------------------------------------------------------- */
    //region Construction
    /*_______________________________________________________________*/

    public static MedicationScanInfo builder(BaseScanCameraHost host, MedicationScanResult result) throws Exception {
        // Thin factory over the private constructor; it throws whatever the constructor throws.
        return new MedicationScanInfo(host, result);
    }

    private MedicationScanInfo(BaseScanCameraHost cameraHost, MedicationScanResult scanResult) throws Exception {
        // Requires the host's session manager to already hold a session, because its id is the
        // session this scan is filed under.
        super(cameraHost.getScanSessionManager().getSession().getId(), ScanType.MEDICATION_SCAN);

        // Declared outside the try so the finally block can close it. closeQuietly accepts null
        // when a failure happens before the stream is opened.
        FileOutputStream stream = null;
        try {
            Context context = cameraHost.getScanSessionManager().getContext();
            ScanCache cache = ScanCache.get(context);

            Rect previewSize = cameraHost.getPreviewSize();
            Rect landscapeCrop = cameraHost.getLandscapeCropPictureRect();

            mSize = cameraHost.getPreviewBufferSize();
            mOriginalWidth = previewSize.width();
            mOriginalHeight = previewSize.height();

            long time = System.currentTimeMillis();

            ScanLog.format("Save save medication scan / info @ %d ms", diffTime(time));

            String scanPath = cache.getImageFileName(mSessionId, mScanId);
            // Native call that writes the landscape crop of the current frame to scanPath and
            // returns quality grades along with a result code.
            CareVision.ImageQuality imageQuality = CareVision.nativeTakePicture(cameraHost.getPreviewFormat(),
                                                                     scanResult.mCurrentFrame,
                                                                     cameraHost.getPreviewBufferSize(),
                                                                     mOriginalWidth, mOriginalHeight,
                                                                     landscapeCrop.left, landscapeCrop.top,
                                                                     landscapeCrop.width(), landscapeCrop.height(),
                                                                     true,
                                                                     scanPath);

            // Any result other than success becomes an exception, which the catch below logs and
            // wraps.
            if (imageQuality.mResult != CareVision.RESULT_CS_SUCCESS) {
                throw new Exception("Failed to save the scan");
            }

            mLuminanceGrade = imageQuality.getLuminanceGrade();
            mSharpnessGrade = imageQuality.getSharpnessGrade();
            // Both flags invert the native checks: a sharpness grade the library judges out of
            // focus against the result's threshold gives false here.
            mIsFocusEstimationIsGood = !CareVision.ImageQuality.isOutOfFocus(imageQuality.mSharpnessGrade, scanResult.mSharpnessGradeThreshold);
            mIsLightEstimationIsGood = !CareVision.ImageQuality.isTooDark(imageQuality.mLuminanceGrade, scanResult.mLuminanceGradeThreshold);

            // Written only after the grades and flags are set, so the info file carries their
            // final values. It shares session and scan ids with the image file.
            stream = new FileOutputStream(cache.getInfoFile(mSessionId, mScanId));
            stream.write(serialize().getBytes());

            // The cast throws ClassCastException for any other host type, which the catch turns
            // into the wrapping Exception. addMetadata reports its own failures instead of
            // throwing them.
            addMetadata(scanPath, SCAN_EXIF_VERSION, ((MedicationsScanCameraHost) cameraHost));

            ScanLog.format("Saved in %d ms", diffTime(time));
        } catch (Exception exception) {
            ScanLog.e(exception);
            throw new Exception("Failed to add the scan", exception);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    //endregion
    /* -------------------------------------------------------------- */
    //region ScanInfo implementation
    /*_______________________________________________________________*/

    @Override
    public String serialize() {
        // A fresh Gson that skips fields without @Expose, so only annotated fields such as the
        // seven here are written under their @SerializedName keys. Static TAG and constants are
        // never serialized.
        final GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create().toJson(this, MedicationScanInfo.class);
    }

    //endregion
    /* -------------------------------------------------------------- */
    //region Getters
    /*_______________________________________________________________*/

    public int getSize() {
        return mSize;
    }

    public int getOriginalWidth() {
        return mOriginalWidth;
    }

    public int getOriginalHeight() {
        return mOriginalHeight;
    }

    public int getSharpnessGrade() {
        return mSharpnessGrade;
    }

    public int getLuminanceGrade() {
        return mLuminanceGrade;
    }

    public boolean isFocusEstimationIsGood() {
        return mIsFocusEstimationIsGood;
    }

    public boolean isLightEstimationIsGood() {
        return mIsLightEstimationIsGood;
    }

    //endregion
    /* -------------------------------------------------------------- */
    //region Object overrides
    /*_______________________________________________________________*/

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MedicationScanInfo{");
        sb.append("mSize=").append(mSize);
        sb.append(", mOriginalWidth=").append(mOriginalWidth);
        sb.append(", mOriginalHeight=").append(mOriginalHeight);
        sb.append(", mSharpnessGrade=").append(mSharpnessGrade);
        sb.append(", mLuminanceGrade=").append(mLuminanceGrade);
        sb.append(", mIsFocusEstimationIsGood=").append(mIsFocusEstimationIsGood);
        sb.append(", mIsLightEstimationIsGood=").append(mIsLightEstimationIsGood);
        sb.append('}');
        return sb.toString();
    }

    //endregion
    /* -------------------------------------------------------------- */
    //region Exif handling
    /*_______________________________________________________________*/

    private void addMetadata(String scanPath, int version, MedicationsScanCameraHost cameraHost) {
        // Builds an ExifInfo from the portrait crop geometry and the camera optics, turns it into
        // JSON with the cache Gson, and has CareVision store it as a comment in the image at
        // scanPath.
        try {
            int orientation = SCAN_EXIF_ORIENTATION;
            ExifInfo exifInfo = new ExifInfo();
            exifInfo.setVersion(version);
            final ExifScanInfo scanInfo = exifInfo.getScanInfo();
            double preCropScaleX = 1.0;
            double preCropScaleY = 1.0;
            // The ROI comes from the portrait crop, whereas the picture itself was taken with the
            // landscape crop rect in the constructor.
            Rect roiRect = cameraHost.getPortraitCropPictureRect();

            exifInfo.setUserAgent(HttpExecutor.buildUserAgent(cameraHost.getContext()));
            scanInfo.setOriginalWidth(mOriginalWidth);
            scanInfo.setOriginalHeight(mOriginalHeight);
            scanInfo.setRotationAngle(orientation);
            scanInfo.setCropRoiX(roiRect.left);
            scanInfo.setCropRoiY(roiRect.top);
            scanInfo.setCropRoiWidth(roiRect.width());
            scanInfo.setCropRoiHeight(roiRect.height());
            scanInfo.setPreCropScaleX(preCropScaleX);
            scanInfo.setPreCropScaleY(preCropScaleY);
            scanInfo.setPostCropScaleX(1.0);
            scanInfo.setPostCropScaleY(1.0);
            // The host's Y view angle and Y focal length fill the X slots, and the X values fill
            // the Y slots.
            scanInfo.setViewAngleX(cameraHost.getViewAngleY());
            scanInfo.setViewAngleY(cameraHost.getViewAngleX());
            scanInfo.setNormalizedFocalLengthXFov(cameraHost.getNormalizedFocalLengthYFov());
            scanInfo.setNormalizedFocalLengthYFov(cameraHost.getNormalizedFocalLengthXFov());
            scanInfo.setLeftEdgeRoiX(cameraHost.mPortraitCropRoiLeft.left);
            scanInfo.setLeftEdgeRoiY(cameraHost.mPortraitCropRoiLeft.top);
            scanInfo.setLeftEdgeRoiWidth(cameraHost.mPortraitCropRoiLeft.width());
            scanInfo.setLeftEdgeRoiHeight(cameraHost.mPortraitCropRoiLeft.height());
            scanInfo.setRightEdgeRoiX(cameraHost.mPortraitCropRoiRight.left);
            scanInfo.setRightEdgeRoiY(cameraHost.mPortraitCropRoiRight.top);
            scanInfo.setRightEdgeRoiWidth(cameraHost.mPortraitCropRoiRight.width());
            scanInfo.setRightEdgeRoiHeight(cameraHost.mPortraitCropRoiRight.height());

            exifInfo.setDeviceInfo(PlatformUtils.collectDeviceInfo());

            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(PlatformUtils.DeviceInfo.class, new MedicationScanInfoDeviceInfoSerializer(this));
            gsonBuilder.registerTypeAdapter(ExifScanInfo.class, new MedicationScanInfoExifScanInfoSerializer(this));

            // The JSON comes from the shared cache Gson. The crop width and height passed
            // alongside it are read back from the scan info filled in above.
            String value = GsonFactory.getCacheFactory().toJson(exifInfo);
            CareVision.nativeExifAddComment(scanPath, orientation, exifInfo.getScanInfo().getCropRoiWidth(), exifInfo.getScanInfo().getCropRoiHeight(), value);
        } catch (Exception exception) {
            // Failures are reported rather than rethrown, so a scan whose image and info file were
            // written still completes, without EXIF metadata.
            CareDroidBugReport.reportWithException(TAG, "Failed to save metadata", exception);
        }
    }

    //endregion
}

/*
 * Configures the camera for medication scanning and works out where the scan frame sits in screen,
 * preview and picture coordinates. ajustCameraParameters sets focus from debug flags.
 * ajustCameraUiParameters centres a bounded framing rectangle on the screen, scales it into
 * preview coordinates, and centres a rectangle of the same size in the picture. From the preview
 * rectangle, getEdgesRoi derives two bands along opposite edges for each orientation. These bands
 * are kept in the public ROI fields and joined into the crop framing rectangles on the parameters
 * object. The focal-length helpers turn a view angle and an image size into a focal length in
 * pixels.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;

/**
 * Camera host for medication scanning: focus settings and framing / crop regions.
 */
public class MedicationsScanCameraHost extends BaseScanCameraHost {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = MedicationsScanCameraHost.class.getCanonicalName();

    /**
     * Bounds passed to ScanCameraHostUtils.findDimensionInRange when sizing the framing rectangle
     * from the screen; width and height have separate limits.
     */
    public static final int MIN_FRAME_WIDTH = 200;

    public static final int MIN_FRAME_HEIGHT = 200;

    public static final int MAX_FRAME_WIDTH = 675;

    public static final int MAX_FRAME_HEIGHT = 1200;

    // ===========================================================
    // Fields
    // ===========================================================

    // Roi (Region of interest)
    // Landscape
    public Rect mLandscapeRoiLeft = new Rect();

    /**
     * Landscape band around the preview frame's top edge, while the left field holds the
     * bottom-edge band; both are overwritten in place by each ajustCameraUiParameters call.
     */
    public Rect mLandscapeRoiRight = new Rect();

    /**
     * The same landscape bands shifted so the landscape crop framing rectangle's top-left corner
     * is the origin.
     */
    public Rect mLandscapeCropRoiLeft = new Rect();

    public Rect mLandscapeCropRoiRight = new Rect();

    // Portrait
    public Rect mPortraitRoiLeft = new Rect();

    /**
     * Portrait bands use swapped axes: the left field holds the band around the preview frame's
     * top edge and this one the band around its bottom edge.
     */
    public Rect mPortraitRoiRight = new Rect();

    /**
     * Portrait bands relative to the portrait crop framing rectangle's top-left corner.
     */
    public Rect mPortraitCropRoiLeft = new Rect();

    public Rect mPortraitCropRoiRight = new Rect();

    // ===========================================================
    // Constructors
    // ===========================================================

    public MedicationsScanCameraHost(Context context, ScanSessionManager sessionDataHolder)
    {
        super(context, sessionDataHolder);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public static void getEdgesRoi(Rect rectArea, boolean landscape, Rect left, Rect right) {
        // Band half-thickness is an eighth of the area's height in both orientations; height 400
        // gives 100 and then 50, so each band is 100 px thick.
        final float internalRoiHeight = (0.25f * rectArea.height());
        final float roiWidth = 0.5f * internalRoiHeight;

        // In portrait the axes are swapped, so the output rects take x from the area's top and
        // bottom and y from its left and right.
        final float imgLeft = (landscape) ? rectArea.left : rectArea.top;
        final float imgRight = (landscape) ? rectArea.right : rectArea.bottom;
        final float innerImgTop = (landscape) ? rectArea.top : rectArea.left;
        final float innerImgBottom = (landscape) ? rectArea.bottom : rectArea.right;

        if (landscape) {
            // Landscape example for area (100,200,500,600): left becomes (100,550,500,650) around
            // the bottom edge, and right becomes (100,150,500,250) around the top edge; band edges
            // are rounded and the long sides truncated.
            left.set((int) imgLeft, Math.round(innerImgBottom - roiWidth), (int) imgRight, Math.round(innerImgBottom + roiWidth));
            right.set((int) imgLeft, Math.round(innerImgTop - roiWidth), (int) imgRight, Math.round(innerImgTop + roiWidth));
        }
        else {
            // Portrait example for the same area: left becomes (150,100,250,500) and right becomes
            // (550,100,650,500), centred on the top and bottom values but placed on the x axis.
            left.set(Math.round(imgLeft - roiWidth), (int) innerImgTop, Math.round(imgLeft + roiWidth), (int) innerImgBottom);
            right.set(Math.round(imgRight - roiWidth), (int) innerImgTop, Math.round(imgRight + roiWidth), (int) innerImgBottom);
        }
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected boolean overrideRecommendedPreviewSize(Camera.Parameters parameters, Rect recommendedPreviewRect)
    {
        // Always returns false without reading the parameters or the recommended rect.
        return false;
    }

    @Override
    protected void ajustCameraParameters(Camera.Parameters parameters)
    {
        // Reads both focus flags from the debug preferences on every call, so their current values
        // apply each time the camera is configured; the last argument is fixed at true.
        ScanCameraHostUtils.setFocus(parameters, DebugPrefs.getExistingInstance().getBoolean("AUTO_FOCUS"),
                DebugPrefs.getExistingInstance().getBoolean("ENABLE_CONTINUOUS_FOCUS"), true);
    }

    public double getNormalizedFocalLengthXFov()
    {
        // Uses the preview width as the image dimension; the Y variant below uses the height.
        return getNormalizedFocalLengthFov(getViewAngleX(), mCameraRect.width());
    }

    public double getNormalizedFocalLengthYFov()
    {
        return getNormalizedFocalLengthFov(getViewAngleY(), mCameraRect.height());
    }

    public double getNormalizedFocalLengthFov(double viewAngle, int dimension)
    {
        // Pinhole relation f = (d / 2) / tan(angle / 2), with the angle converted from degrees; 60
        // degrees over 1920 px gives 960 / 0.577, about 1663 px. An angle of 0 makes the tangent
        // 0, and the double division returns infinity.
        return (dimension / 2.0f) / Math.tan((Math.PI / 180 * viewAngle) / 2);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    protected void ajustCameraUiParameters(CameraUiParameters parameters)
    {
        int framingRectWidth = ScanCameraHostUtils.findDimensionInRange(mScreenRect.width(), MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
        int framingRectHeight = ScanCameraHostUtils.findDimensionInRange(mScreenRect.height(), MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT);

        // Integer division centres the frame; a 675 px frame on a 1080 px wide screen gives a left
        // offset of 202, dropping the half pixel.
        int leftOffset = (mScreenRect.width() - framingRectWidth) / 2;
        int topOffset = (mScreenRect.height() - framingRectHeight) / 2;

        parameters.mPreviewFrameRect.set(leftOffset, topOffset, leftOffset + framingRectWidth,
                topOffset + framingRectHeight);
        ScanLog.d("Calculated framing rect: " + parameters.mPreviewFrameRect);

        Rect tmpRect = new Rect(parameters.mPreviewFrameRect);

        // Multiplying before dividing keeps integer precision; left 202 with a 1920 px preview
        // over a 1080 px screen becomes 202 * 1920 / 1080 = 359. The screen width and height must
        // be non-zero.
        tmpRect.left = tmpRect.left * mCameraRect.width() / mScreenRect.width();
        tmpRect.right = tmpRect.right * mCameraRect.width() / mScreenRect.width();
        tmpRect.top = tmpRect.top * mCameraRect.height() / mScreenRect.height();
        tmpRect.bottom = tmpRect.bottom * mCameraRect.height() / mScreenRect.height();

        parameters.mPreviewFrameUiRect.set(tmpRect);

        ScanLog.d("Calculated framing rect in preview: " + parameters.mPreviewFrameUiRect);

        // The picture rect keeps the unscaled frame size from the screen and is only centred
        // within the picture dimensions.
        int tmpLeftOffset = (mPictureSize.width() - framingRectWidth) / 2;
        int tmpTopOffset = (mPictureSize.height() - framingRectHeight) / 2;

        parameters.mPictureSizeUiRect
                .set(tmpLeftOffset, tmpTopOffset, tmpLeftOffset + framingRectWidth, tmpTopOffset + framingRectHeight);
        ScanLog.d("Calculated picture rect UI in preview: " + parameters.mPictureSizeUiRect);

        // Crop regions for landscape mode
        getEdgesRoi(parameters.mPreviewFrameUiRect, true, mLandscapeRoiLeft, mLandscapeRoiRight);

        // The landscape crop rect runs from the top-edge band's top-left to the bottom-edge band's
        // bottom-right, so it covers both bands; for the example area in getEdgesRoi it is
        // (100,150,500,650).
        parameters.mLandscapeCropFramingRect.left = mLandscapeRoiRight.left;
        parameters.mLandscapeCropFramingRect.top = mLandscapeRoiRight.top;
        parameters.mLandscapeCropFramingRect.right = mLandscapeRoiLeft.right;
        parameters.mLandscapeCropFramingRect.bottom = mLandscapeRoiLeft.bottom;

        mLandscapeCropRoiLeft.set(mLandscapeRoiLeft);
        // Subtracting the crop rect's origin gives band positions inside the cropped image;
        // (100,550,500,650) becomes (0,400,400,500), and the top band becomes (0,0,400,100).
        mLandscapeCropRoiLeft.left -= parameters.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiLeft.top -= parameters.mLandscapeCropFramingRect.top;
        mLandscapeCropRoiLeft.right -= parameters.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiLeft.bottom -= parameters.mLandscapeCropFramingRect.top;

        mLandscapeCropRoiRight.set(mLandscapeRoiRight);
        mLandscapeCropRoiRight.left -= parameters.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiRight.top -= parameters.mLandscapeCropFramingRect.top;
        mLandscapeCropRoiRight.right -= parameters.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiRight.bottom -= parameters.mLandscapeCropFramingRect.top;

        // Crop regions for portrait mode
        getEdgesRoi(parameters.mPreviewFrameUiRect, false, mPortraitRoiLeft, mPortraitRoiRight);

        // The portrait crop rect joins the left band's top-left with the right band's
        // bottom-right; for the same example it is (150,100,650,500), giving crop-relative bands
        // (0,0,100,400) and (400,0,500,400).
        parameters.mPortraitCropFramingRect.left = mPortraitRoiLeft.left;
        parameters.mPortraitCropFramingRect.top = mPortraitRoiLeft.top;
        parameters.mPortraitCropFramingRect.right = mPortraitRoiRight.right;
        parameters.mPortraitCropFramingRect.bottom = mPortraitRoiRight.bottom;

        mPortraitCropRoiLeft.set(mPortraitRoiLeft);
        mPortraitCropRoiLeft.left -= parameters.mPortraitCropFramingRect.left;
        mPortraitCropRoiLeft.top -= parameters.mPortraitCropFramingRect.top;
        mPortraitCropRoiLeft.right -= parameters.mPortraitCropFramingRect.left;
        mPortraitCropRoiLeft.bottom -= parameters.mPortraitCropFramingRect.top;

        mPortraitCropRoiRight.set(mPortraitRoiRight);
        mPortraitCropRoiRight.left -= parameters.mPortraitCropFramingRect.left;
        mPortraitCropRoiRight.top -= parameters.mPortraitCropFramingRect.top;
        mPortraitCropRoiRight.right -= parameters.mPortraitCropFramingRect.left;
        mPortraitCropRoiRight.bottom -= parameters.mPortraitCropFramingRect.top;
    }
}

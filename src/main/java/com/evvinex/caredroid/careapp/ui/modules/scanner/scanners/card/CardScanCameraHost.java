/*
 * Configures the camera for card scanning, choosing the preview size, focus and frame rate and
 * laying out a centered scan frame. ajustCameraUiParameters sizes the frame from mScreenRect
 * within fixed bounds and rescales it into mCameraRect coordinates. It then reuses that rectangle
 * for the picture and landscape crop areas. The static helpers convert the card size, given in
 * density-independent units, into pixels.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.annotation.NonNull;

import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;

public class CardScanCameraHost extends BaseScanCameraHost {

    // =============================================================================================
    // CONSTANTS - FIELDS
    // =============================================================================================

    private static final int MIN_FRAME_WIDTH = 240;
    /**
     * These bounds for the scan frame go to findDimensionInRange: 240 to 1200 wide and 240 to 675
     * tall, in mScreenRect units.
     */
    private static final int MIN_FRAME_HEIGHT = 240;
    private static final int MAX_FRAME_WIDTH = 1200;
    private static final int MAX_FRAME_HEIGHT = 675;

    // Card dimensions
    public static final double CARD_SIZE_WIDTH = 355;
    public static final double CARD_SIZE_HEIGHT = 211;
    /**
     * The ratio is height over width, 211 / 355 ≈ 0.594.
     */
    public static final double CARD_SIZE_RATIO = CARD_SIZE_HEIGHT / CARD_SIZE_WIDTH;

    public CardScanCameraHost(@NonNull final Context context, @NonNull final ScanSessionManager sessionManager) {
        super(context, sessionManager);
    }

    /**
     * @return the card width in pixels
     */
    public static int getCardSizeWidth(final Context context) {
        // This multiplies by the display density and truncates, so density 2.0 gives 710 px here,
        // and in getCardSizeHeight 211 * 1.5 = 316.5 becomes 316.
        return (int) (CARD_SIZE_WIDTH * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return the card height in pixels
     */
    public static int getCardSizeHeight(final Context context) {
        return (int) (CARD_SIZE_HEIGHT * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getAutoFocusInterval() {
        return 2000;
    }

    @Override
    protected boolean overrideRecommendedPreviewSize(Camera.Parameters parameters, Rect recommendedPreviewSize) {

        ScanLog.d("Recommended preview size: " + recommendedPreviewSize.toShortString());
        ScanCameraHostUtils.computeBestPreviewSizeValue(parameters, mScreenRect, recommendedPreviewSize, false);

        // The same Rect is logged before and after the call, so the computed size is read back
        // from recommendedPreviewSize rather than from a return value.
        ScanLog.d("Computed preview size: " + recommendedPreviewSize.toShortString());

        return true;
    }

    @Override
    protected void ajustCameraParameters(Camera.Parameters parameters) {

        // Auto and continuous focus follow the AUTO_FOCUS and ENABLE_CONTINUOUS_FOCUS debug
        // preferences.
        ScanCameraHostUtils.setFocus(parameters, DebugPrefs.getExistingInstance().getBoolean(
                "AUTO_FOCUS"), DebugPrefs.getExistingInstance().getBoolean(
                "ENABLE_CONTINUOUS_FOCUS"),
                /* disableExposureLock */true);

        // Best preview FPS can now be set
        ScanCameraHostUtils.setBestPreviewFPS(parameters);
    }

    @Override
    protected void ajustCameraUiParameters(final CameraUiParameters cameraUiParameters) {

        // Step 1: Compute scan frame in screen coordinates
        int frameWidth = ScanCameraHostUtils.findDimensionInRange(mScreenRect.width(), MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
        int frameHeight = ScanCameraHostUtils.findDimensionInRange(mScreenRect.height(), MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT);
        // This centers the frame: with a 1080-wide screen and a 1000-wide frame, the left offset
        // is (1080 - 1000) / 2 = 40, so the frame spans 40 to 1040.
        int leftOffset = (mScreenRect.width() - frameWidth) / 2;
        int topOffset = (mScreenRect.height() - frameHeight) / 2;
        cameraUiParameters.mPreviewFrameRect.set(leftOffset, topOffset, leftOffset + frameWidth, topOffset + frameHeight);
        ScanLog.d("Calculated framing rect: " + cameraUiParameters.mPreviewFrameRect);

        // Step 2: Compute scan frame in camera coordinates
        final Rect frameUiRect = new Rect(cameraUiParameters.mPreviewFrameRect);
        // The copy keeps mPreviewFrameRect in screen coordinates. Multiplying before dividing
        // keeps integer precision: left 40 with camera width 1920 and screen width 1080 gives 40 *
        // 1920 / 1080 = 71, whereas 1920 / 1080 alone truncates to 1. Screen width and height must
        // be non-zero here.
        frameUiRect.left = frameUiRect.left * mCameraRect.width() / mScreenRect.width();
        frameUiRect.right = frameUiRect.right * mCameraRect.width() / mScreenRect.width();
        frameUiRect.top = frameUiRect.top * mCameraRect.height() / mScreenRect.height();
        frameUiRect.bottom = frameUiRect.bottom * mCameraRect.height() / mScreenRect.height();
        cameraUiParameters.mPreviewFrameUiRect.set(frameUiRect);
        ScanLog.d("Calculated framing rect in preview: " + cameraUiParameters.mPreviewFrameUiRect);

        // The picture area is the same camera-coordinate rectangle as the preview frame.
        cameraUiParameters.mPictureSizeUiRect.set(cameraUiParameters.mPreviewFrameUiRect);
        ScanLog.d("Calculated picture rect in preview: " + cameraUiParameters.mPictureSizeUiRect);

        // Step 3: Compute landscape frame in camera coordinates
        cameraUiParameters.mLandscapeCropFramingRect.set(cameraUiParameters.mPreviewFrameUiRect);
    }
}

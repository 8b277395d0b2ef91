package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

/**
 * Camera set-up shared by the scan camera hosts: which camera, the preview and picture sizes, the
 * frame size on screen, and the focus, exposure, metering and frame-rate settings.
 */
public final class ScanCameraHostUtils {
    /**
     * About two million pixels. Larger preview sizes are skipped.
     */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;
    /**
     * Preview fps values are in thousandths of a frame per second, so this is 30 fps.
     */
    private static final int MAX_PREVIEW_FPS = 30000;

    private ScanCameraHostUtils() {
    }

    /** The first back-facing camera, or 0. */
    public static int getCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // This is also 0 when there are no cameras at all, so callers must check it against the
        // camera count.
        return 0;
    }

    /** Five eighths of the screen dimension, kept between min and max. */
    public static int findDimensionInRange(int resolution, int min, int max) {
        // Integer maths, e.g. 1080 gives 675 before clamping. If min is above max, the result is
        // min.
        int dim = 5 * resolution / 8;
        return Math.max(min, Math.min(max, dim));
    }

    public static void computeBestPreviewSizeValue(Camera.Parameters params, Rect screenRect, Rect cameraRect) {
        computeBestPreviewSizeValue(params, screenRect, cameraRect, false);
    }

    /**
     * Picks the supported preview size whose shape is closest to the screen's (taken in landscape,
     * as the sensor sees it, unless asIs), the larger one on a tie, up to 1080p; sets it in
     * cameraRect.
     */
    public static void computeBestPreviewSizeValue(Camera.Parameters params, Rect screenRect, Rect cameraRect,
            boolean asIs) {
        int screenWidth = screenRect.width();
        int screenHeight = screenRect.height();
        // A portrait screen is turned to landscape so it compares with sensor sizes. Example:
        // 1080x1920 becomes 1920x1080, ratio 1.78.
        if (!asIs && screenHeight > screenWidth) {
            int swap = screenWidth;
            screenWidth = screenHeight;
            screenHeight = swap;
        }
        // A screen of zero height falls back to a 4:3 shape.
        double screenRatio = screenHeight == 0 ? 4.0 / 3.0 : (double) screenWidth / screenHeight;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Example: 1920x1080 is kept, while 2048x1536 (about 3.1 million pixels) is
                // skipped.
                if (size.width * size.height > MAX_PREVIEW_PIXELS) {
                    continue;
                }
                double diff = Math.abs((double) size.width / size.height - screenRatio);
                // Differences within 1e-6 count as equal, so rounding noise does not decide, and
                // the larger area wins the tie.
                if (best == null || diff < bestDiff - 1e-6
                        || (Math.abs(diff - bestDiff) <= 1e-6 && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        if (best != null) {
            cameraRect.set(0, 0, best.width, best.height);
        } else {
            // With no list, or nothing under the cap, the current preview size is used. This
            // method only fills cameraRect and never sets the preview size in params.
            Camera.Size current = params.getPreviewSize();
            cameraRect.set(0, 0, current.width, current.height);
        }
    }

    /**
     * Picks the smallest supported picture size of at least minWidth x minHeight pixels in area, or
     * the largest one; sets it in the parameters and in pictureRect.
     */
    public static void computeBestPictureSizeVsSize(Camera.Parameters params, int minWidth, int minHeight, Rect pictureRect) {
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        Camera.Size best = null;
        Camera.Size largest = null;
        // Areas are computed as long so the products cannot overflow int.
        long minArea = (long) minWidth * minHeight;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                long area = (long) size.width * size.height;
                if (largest == null || area > (long) largest.width * largest.height) {
                    largest = size;
                }
                // Only the area counts, not the shape. Example: 1600x1200 meets a 1920x1000
                // minimum, since both are 1,920,000 pixels.
                if (area >= minArea && (best == null || area < (long) best.width * best.height)) {
                    best = size;
                }
            }
        }
        // With no size large enough the largest is used. With no sizes at all, nothing is set and
        // pictureRect is left unchanged.
        Camera.Size chosen = best != null ? best : largest;
        if (chosen != null) {
            params.setPictureSize(chosen.width, chosen.height);
            pictureRect.set(0, 0, chosen.width, chosen.height);
        }
    }

    /** The camera settings that matter to scanning, for logs and bug reports. */
    public static String collectStats(Camera.Parameters params) {
        if (params == null) {
            return "no camera parameters";
        }
        Camera.Size preview = params.getPreviewSize();
        Camera.Size picture = params.getPictureSize();
        return "preview=" + (preview == null ? "?" : preview.width + "x" + preview.height)
                + " picture=" + (picture == null ? "?" : picture.width + "x" + picture.height)
                + " focus=" + params.getFocusMode()
                + " scene=" + params.getSceneMode()
                + " exposure=" + params.getExposureCompensation()
                + " previewFormat=" + params.getPreviewFormat();
    }

    /** Exposure compensation: none with the light on, +1.5 stops (within range) otherwise. */
    public static void setBestExposure(Camera.Parameters params, boolean lightOn) {
        int min = params.getMinExposureCompensation();
        int max = params.getMaxExposureCompensation();
        float step = params.getExposureCompensationStep();
        // A camera with range 0..0 or no step has no compensation and is left alone.
        if ((min != 0 || max != 0) && step > 0.0f) {
            float target = lightOn ? 0.0f : 1.5f;
            // Stops are turned into steps, then clamped to the range. Example: step 0.5 gives
            // index 3, or 2 if max is 2.
            int index = Math.round(target / step);
            params.setExposureCompensation(Math.max(min, Math.min(max, index)));
        }
    }

    /** The barcode scene mode, where the camera has one. */
    public static void setBarcodeSceneMode(Camera.Parameters params) {
        List<String> modes = params.getSupportedSceneModes();
        if (modes != null && modes.contains(Camera.Parameters.SCENE_MODE_BARCODE)) {
            params.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
        }
    }

    /** Meters light on the area (camera coordinates, -1000 to 1000), where the camera can. */
    public static void setMetering(Camera.Parameters params, Rect area) {
        if (params.getMaxNumMeteringAreas() > 0) {
            // 1000 is the highest weight the API takes. With a single area, the weight does not
            // change the result.
            params.setMeteringAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
    }

    /** Focuses on the area (camera coordinates, -1000 to 1000), where the camera can. */
    public static void setFocusArea(Camera.Parameters params, Rect area) {
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
    }

    /**
     * The focus mode: continuous or triggered autofocus when autoFocus is set (continuous when
     * continuous is set and supported), else a fixed one; the exposure lock is released when
     * disableExposureLock is set.
     */
    public static void setFocus(Camera.Parameters params, boolean autoFocus, boolean continuous, boolean disableExposureLock) {
        List<String> modes = params.getSupportedFocusModes();
        String mode = null;
        if (autoFocus) {
            if (continuous) {
                // The order is the preference: continuous picture, then continuous video, then
                // triggered auto.
                mode = firstSupported(modes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                mode = firstSupported(modes, Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        // Without autofocus, or with no wanted mode supported, macro, extended depth of field,
        // then fixed are tried. If none is supported, the focus mode stays as it was.
        if (mode == null) {
            mode = firstSupported(modes, Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF,
                    Camera.Parameters.FOCUS_MODE_FIXED);
        }
        if (mode != null) {
            params.setFocusMode(mode);
        }
        // The lock is only ever released here, never set.
        if (disableExposureLock && params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(false);
        }
    }

    /** The frame-rate range with the highest rate up to 30 fps. */
    public static void setBestPreviewFPS(Camera.Parameters params) {
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        int[] best = null;
        if (ranges != null) {
            for (int[] range : ranges) {
                int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
                // The highest max up to the cap wins, and the higher min breaks a tie. Example: of
                // 15000-30000, 30000-30000 and 7000-60000, 30000-30000 is set.
                if (max <= MAX_PREVIEW_FPS && (best == null || max > best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
                        || (max == best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
                        && range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] > best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]))) {
                    best = range;
                }
            }
        }
        if (best != null) {
            params.setPreviewFpsRange(best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
    }

    /**
     * Modes are tried in the order of wanted, not the camera's order. Returns null for a null list
     * or when none is supported.
     */
    private static String firstSupported(List<String> supported, String... wanted) {
        if (supported != null) {
            for (String mode : wanted) {
                if (supported.contains(mode)) {
                    return mode;
                }
            }
        }
        return null;
    }
}

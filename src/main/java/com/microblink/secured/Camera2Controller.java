/*
 * Drives one camera through the Android Camera2 API. It picks a device from a CameraStrategy,
 * chooses a YUV preview size, runs a capture session that feeds a display surface and an
 * ImageReader, and applies zoom, metering regions, autofocus and torch. Several UI-thread calls
 * (startPreview, stopPreview, triggerAutofocus, setTorchState, setMeteringRects) post task objects
 * to a control thread shared by every instance, and reader callbacks arrive on a separate frame
 * thread. After SessionStateCallback.onConfigured sets the repeating display request, it issues
 * three single captures into the reader, and each releaseImage call requests one more until a stop
 * is requested. CameraState holds the flags these threads share, and stopPreview blocks its caller
 * until PreviewStopTask counts down a latch.
 */
package com.microblink.secured;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;

import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.accelerometer.ShakeCallback;
import com.microblink.hardware.camera.AutoFocusRequiredButNotSupportedException;
import com.microblink.hardware.camera.CameraListener;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Controller implements CameraController {

    /**
     * Supplies the Context used for system services and the normalizeZoom step in
     * cropRegionForZoom; dispose sets it to null.
     */
    @NonNull
    DeviceManager mDeviceManager;

    /**
     * Taken from the CameraThreads singleton, so every controller posts to the same thread; it
     * runs session callbacks, openCamera results, single captures and the posted tasks, and
     * dispose sets this reference to null.
     */
    @NonNull
    CameraHandlerThread cameraControlThread;

    /**
     * Only the ImageReader's image-available listener is bound to this thread's handler, so frame
     * delivery does not wait behind control work.
     */
    @NonNull
    CameraHandlerThread cameraFrameThread;

    /**
     * The constructor links this manager back to the controller; isDeviceShaking reads its shaking
     * flag and onConfigured starts it listening.
     */
    @Nullable
    protected AccelerometerManager accelerometerManager = null;

    @Nullable
    protected CameraListener cameraListener = null;

    /**
     * Source of camera type, autofocus requirement, video preset, minimum preview area and zoom
     * settings; startPreview replaces it with the strategy passed in.
     */
    @Nullable
    protected CameraStrategy cameraStrategy = null;

    /**
     * Set by openCamera to the facing actually opened, and put back to null when the requested
     * facing is missing.
     */
    @Nullable
    CameraType openedCameraType;

    /**
     * Replaced with a new FrameBuffer each time startCaptureSession builds a session.
     */
    @Nullable
    FrameBuffer frameBuffer;

    /**
     * Display target holding either a SurfaceTexture or a SurfaceHolder; startCaptureSession uses
     * the texture when it is non-null and otherwise the holder.
     */
    @Nullable
    CameraSurface cameraSurface;

    /**
     * One shared builder mutated by zoom, metering, autofocus and session setup; it targets only
     * the display surface, and the reader surface is added only briefly inside
     * buildPreviewRequest.
     */
    @Nullable
    CaptureRequest.Builder requestBuilder;

    /**
     * Built by buildPreviewRequest with both the display and reader surfaces as targets;
     * captureNextFrame submits it as a single capture so each capture puts one frame into the
     * reader.
     */
    @Nullable
    private CaptureRequest previewRequest;

    @Nullable
    CameraDevice cameraDevice;

    @Nullable
    CameraCaptureSession captureSession;

    /**
     * YUV_420_888 reader holding at most three images; it is closed by startPreview when left
     * over, by dispose, or by releaseImage after the last outstanding image once a close was
     * requested.
     */
    @Nullable
    ImageReader imageReader;

    /**
     * Replaced on every startPreview; receives the selected preview size and every caught error.
     */
    @NonNull
    ErrorCallback errorCallback;

    /**
     * Chosen by selectPreviewSize in openCamera; startCaptureSession sizes the display surface and
     * the reader to it.
     */
    @Nullable
    Size previewSize;

    /**
     * Makes dispose idempotent, which matters because finalize calls it again.
     */
    private boolean disposed = false;

    /**
     * Capability flags filled by openCamera from the selected camera's characteristics;
     * onConfigured reads the autofocus, phase-AF and stabilisation flags when building the
     * repeating request, and isFlashAvailable reports flashAvailable.
     */
    boolean flashAvailable = false;
    boolean autofocusSupported = false;
    boolean samsungPafSupported = false;
    boolean oisSupported = false;
    boolean samsungOisPictureMode = false;

    /**
     * Created once and reset by startPreview; see CameraState for which flags cross threads.
     */
    @NonNull
    CameraState cameraState = new CameraState();

    /**
     * Starts empty; kept in an AtomicReference so it can be read and swapped atomically from
     * different threads.
     */
    @NonNull
    AtomicReference<SuccessCallback> torchCallback = new AtomicReference<>(null);

    /**
     * Set through setShakeCallback, whereas shakeListener below comes from the strategy; both
     * receive every shake event.
     */
    private ShakeCallback shakeCallback = null;

    @Nullable
    private ShakeCallback shakeListener = null;

    /**
     * Active pixel array in sensor coordinates; crop regions are centred on it, so
     * cropRegionForZoom needs openCamera to have run first.
     */
    @Nullable
    Rect sensorArraySize = null;

    /**
     * Largest digital zoom factor reported by the camera; stays 0 until openCamera reads it.
     */
    float maxZoom = 0.f;
    /**
     * Current crop in sensor coordinates; null until onConfigured or setZoomLevel computes one,
     * and setMeteringRects does nothing while it is null.
     */
    @Nullable
    private Rect cropRegion = null;

    /**
     * Last regions given to setMeteringRects, in the [-1000, 1000] space mapToCropRegion expects;
     * setZoomLevel reapplies them against the new crop.
     */
    @Nullable
    Rect[] meteringRects = null;

    /**
     * Per-control region limits from openCamera; a limit of 0 means setMeteringRects never sets
     * regions for that control.
     */
    int maxAfRegions = 0;
    int maxAeRegions = 0;
    int maxAwbRegions = 0;

    /**
     * Degrees from SENSOR_ORIENTATION of the opened camera; -1 until openCamera selects one, so
     * hasSensorOrientation270 is false before that.
     */
    int sensorOrientation = -1;

    /**
     * Count of reader images not yet released; releaseImage decrements it and closes the reader
     * only when it reaches zero after a close request.
     */
    @NonNull
    AtomicInteger activeImages = new AtomicInteger(0);

    /**
     * False from the moment startCaptureSession asks for a session until onConfigured runs.
     */
    boolean sessionConfigured = false;
    /**
     * Pairs startPreview with stopPreview: a second start before a stop is ignored, and so is a
     * stop without a running preview.
     */
    private boolean previewRunning = false;

    /**
     * Each listener object is built with this controller, so device, image and capture events act
     * on these fields.
     */
    @NonNull
    CameraDevice.StateCallback deviceStateCallback = new DeviceStateListener(this);
    @NonNull
    ImageReader.OnImageAvailableListener imageListener = new ImageListener(this);
    @NonNull
    CameraCaptureSession.CaptureCallback captureCallback = new CaptureListener(this);
    @NonNull
    SessionStateCallback sessionCallback = new SessionStateCallback();

    /**
     * Checks accelerometerManager, cameraListener and cameraStrategy against null and links the
     * accelerometer manager back to this controller. Both camera threads come from the shared
     * CameraThreads singleton rather than being created per instance.
     */
    @UiThread
    public Camera2Controller(
            @NonNull DeviceManager deviceManager,
            @NonNull AccelerometerManager accelerometerManager,
            @NonNull CameraListener cameraListener,
            @NonNull CameraStrategy cameraStrategy) {
        this.mDeviceManager = deviceManager;
        this.accelerometerManager = accelerometerManager;
        this.cameraListener = cameraListener;
        this.cameraStrategy = cameraStrategy;
        this.shakeListener = cameraStrategy.shakeListener;

        if (accelerometerManager == null) {
            throw new NullPointerException("Camera manager requires accelerometer manager and camera strategy factory to be non-null");
        }

        if (cameraListener == null) {
            throw new NullPointerException("Camera delegate can't be null.");
        }

        if (cameraStrategy == null) {
            this.cameraStrategy = new CameraStrategy();
        }

        // Back-reference so the accelerometer manager can reach this controller.
        accelerometerManager.controller = this;

        // The first access to CameraThreads.INSTANCE starts both background threads; later
        // controllers reuse them.
        this.cameraControlThread = CameraThreads.INSTANCE.cameraControlThread;
        this.cameraFrameThread = CameraThreads.INSTANCE.cameraFrameThread;
    }

    @Override
    protected void finalize() throws Throwable {
        // Fallback cleanup when the object is collected; safe to repeat because dispose returns
        // early once disposed is set.
        dispose();
        super.finalize();
    }

    @Override
    @UiThread
    public final void dispose() {
        // This may be called more than once!
        if (disposed) {
            return;
        }
        // Clearing the control thread makes triggerAutofocus refuse to post, which is why it
        // checks this field for null.
        cameraControlThread = null;

        accelerometerManager = null;

        cameraStrategy = null;
        openedCameraType = null;
        mDeviceManager = null;

        // Set before the reader is closed, so a second call returns at the guard even if closing
        // throws.
        disposed = true;

        // we always close imageReader in dispose in case it wasn't closed
        if (imageReader != null) {
            Log.i(this, "Late closing ImageReader");
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    @UiThread
    public void onShakingStarted() {
        // Forwards the start event first to the strategy's listener, then to the callback from
        // setShakeCallback; either may be null.
        Log.v(this, "Shaking started");
        // pass event down
        if (shakeListener != null) {
            shakeListener.onShakingStarted();
        }
        if (shakeCallback != null) {
            shakeCallback.onShakingStarted();
        }
    }

    @Override
    @UiThread
    public void onShakingStopped() {
        // After both listeners hear the stop, autofocus is re-triggered; triggerAutofocus only
        // logs when autofocus is unsupported or the session is closed.
        Log.v(this, "Shaking stopped");
        // signal that shaking has stopped
        if (shakeListener != null) {
            shakeListener.onShakingStopped();
        }
        if (shakeCallback != null) {
            shakeCallback.onShakingStopped();
        }

        // trigger autofocus
        triggerAutofocus();
    }

    @Override
    @UiThread
    public final void setShakeCallback(@Nullable ShakeCallback shakeCallback) {
        this.shakeCallback = shakeCallback;
    }

    @Override
    @UiThread
    public final void setZoomLevel(float zoomLevel) {
        // Without a live session there is no builder to change, so zoom requests made before
        // onConfigured are dropped. The new crop only affects requests built after it is set;
        // setMeteringRects then remaps the stored regions into the new crop and posts
        // MeteringTask.
        if (requestBuilder != null && captureSession != null) {
            cropRegion = cropRegionForZoom(zoomLevel);
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            setMeteringRects(meteringRects); // update metering rectangles to new crop region
        }
    }

    @Override
    @UiThread
    public final void startPreview(@NonNull final DeviceManager deviceManager, @NonNull final CameraStrategy strategy, @NonNull CameraController.ErrorCallback cb) {
        // A repeated call is ignored until stopPreview clears previewRunning.
        if (previewRunning) {
            Log.i(this, "Start preview has already been called. Ignoring this call!");
            return;
        }
        // A reader left from an earlier session is closed here so startCaptureSession can create a
        // new one.
        if (imageReader != null) {
            Log.i(this, "Detected non-closed ImageReader from previous session. Closing it");
            imageReader.close();
            imageReader = null;
        }

        Log.i(this, "Camera2Manager.startPreview");
        previewRunning = true;
        this.errorCallback = cb;
        this.cameraStrategy = strategy;
        // reset() replaces every atomic flag with a new object, so the posted start task sees
        // defaults: continuousAfActive true, the other flags false, state 0.
        cameraState.reset();
        // The actual opening happens on the control thread inside PreviewStartTask; this method
        // returns at once.
        cameraControlThread.post(new PreviewStartTask(this));
    }

    // creates the image reader and the capture session for the preview surface
    final void startCaptureSession() {
        // previewStarting blocks a second session request until onConfigured or onConfigureFailed
        // clears it.
        if (cameraState.previewStarting) {
            Log.i(this, "Preview is already starting... Ignoring this call...");
            return;
        }
        // All three come from earlier steps: the device from the open callback, the surface from
        // the view callbacks, the size from openCamera; if any is missing the call only logs and
        // returns.
        if (cameraDevice == null || cameraSurface == null || previewSize == null) {
            Log.w(this, "Cannot start preview. CameraDevice: {}, CameraSurface: {}, PreviewSize: {}", cameraDevice, cameraSurface, previewSize);
            return;
        }
        try {
            cameraState.previewStarting = true;
            Surface surface;
            if (cameraSurface.surfaceTexture != null) {
                // The display buffer is forced to the preview size so the display surface and the
                // reader receive frames of the same dimensions.
                cameraSurface.surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                surface = new Surface(cameraSurface.surfaceTexture);
            } else {
                Log.d(this, "Setting surface holder fixed size to {}", previewSize);
                cameraSurface.surfaceHolder.setFixedSize(previewSize.getWidth(), previewSize.getHeight());
                surface = cameraSurface.surfaceHolder.getSurface();
            }
            // maxImages is 3, the same number of captures onConfigured issues at start, so the
            // reader never has to hold more images than it allows as long as each is released.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 3);
            imageReader.setOnImageAvailableListener(imageListener, cameraFrameThread.getHandler());
            frameBuffer = new FrameBuffer();
            List<Surface> outputs = new ArrayList<>();
            outputs.add(surface);
            outputs.add(imageReader.getSurface());
            // The preview template targets only the display surface here; the reader is added per
            // capture in buildPreviewRequest.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(surface);
            sessionConfigured = false;
            // Session state callbacks are delivered on the control thread, where the other camera
            // work also runs.
            cameraDevice.createCaptureSession(outputs, sessionCallback, cameraControlThread.getHandler());
        } catch (CameraAccessException e) {
            cameraState.previewStarting = true;
            // Access failures while building the session go to errorCallback instead of being
            // thrown.
            errorCallback.onError(e);
        }
    }

    // selects the camera requested by the strategy, reads its capabilities and opens it
    final void openCamera() {
        // compareAndSet lets only one open proceed while openInProgress is set; stopPreview reads
        // the same flag to ask for closing right after the open finishes.
        if (!cameraState.openInProgress.compareAndSet(false, true)) {
            Log.i(this, "Camera is already being opened.");
            return;
        }
        CameraManager cameraManager = (CameraManager) mDeviceManager.mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            String frontCameraId = null;
            String backCameraId = null;
            int frontOrientation = -1;
            int backOrientation = -1;
            // Keeps the first front and the first back camera in list order and ignores external
            // ones. A camera missing LENS_FACING or SENSOR_ORIENTATION throws a RuntimeException,
            // which the catch clauses below do not handle, so it leaves this method.
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == null) {
                    throw new RuntimeException("Device returned null for lens facing of camera '" + cameraId
                            + "'. This is a bug in device, as it does not implement Camera API as it is supposed to.");
                }
                if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    if (frontCameraId == null) {
                        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                        if (orientation == null) {
                            throw new RuntimeException("Device returned null for sensor orientation of camera '" + cameraId
                                    + "'. This is a bug in device, as it does not implement Camera API as it is supposed to.");
                        }
                        frontOrientation = orientation;
                        Log.i(this, "Front facing orientation is {}", frontOrientation);
                        frontCameraId = cameraId;
                    } else {
                        Log.w(this, "Handling multiple front cameras currently not supported! Will use the first found '{}'", frontCameraId);
                    }
                } else if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    if (backCameraId == null) {
                        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                        if (orientation == null) {
                            throw new RuntimeException("Device returned null for sensor orientation of camera '" + cameraId
                                    + "'. This is a bug in device, as it does not implement Camera API as it is supposed to.");
                        }
                        backOrientation = orientation;
                        Log.i(this, "Back facing orientation is {}", backOrientation);
                        backCameraId = cameraId;
                    } else {
                        Log.w(this, "Handling multiple back cameras currently not supported. Will use the first found '{}'", backCameraId);
                    }
                }
            }

            String selectedCameraId;
            // CAMERA_DEFAULT prefers the back camera and falls back to the front; for example, a
            // device with only a front camera opens it with frontOrientation. Explicit types throw
            // when that facing is absent, and any other type leaves the id null.
            if (cameraStrategy.cameraType == CameraType.CAMERA_DEFAULT) {
                if (backCameraId != null) {
                    openedCameraType = CameraType.CAMERA_BACKFACE;
                    sensorOrientation = backOrientation;
                    selectedCameraId = backCameraId;
                } else {
                    openedCameraType = CameraType.CAMERA_FRONTFACE;
                    sensorOrientation = frontOrientation;
                    selectedCameraId = frontCameraId;
                }
                if (selectedCameraId == null) {
                    openedCameraType = null;
                    throw new RuntimeException("Device does not have cameras!");
                }
            } else if (cameraStrategy.cameraType == CameraType.CAMERA_BACKFACE) {
                openedCameraType = CameraType.CAMERA_BACKFACE;
                sensorOrientation = backOrientation;
                if (backCameraId == null) {
                    openedCameraType = null;
                    throw new RuntimeException("Device does not have back facing camera!");
                }
                selectedCameraId = backCameraId;
            } else if (cameraStrategy.cameraType == CameraType.CAMERA_FRONTFACE) {
                openedCameraType = CameraType.CAMERA_FRONTFACE;
                sensorOrientation = frontOrientation;
                if (frontCameraId == null) {
                    openedCameraType = null;
                    throw new RuntimeException("Device does not have front facing camera!");
                }
                selectedCameraId = frontCameraId;
            } else {
                selectedCameraId = null;
            }

            Log.i(this, "Selected camera ID is {}", selectedCameraId);
            if (selectedCameraId == null) {
                throw new RuntimeException("Unable to select camera. External cameras are currently not supported.");
            }

            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(selectedCameraId);
            // A minimum focus distance of exactly 0 marks a fixed-focus lens; a missing value
            // counts as focusable.
            Float minimumFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            boolean fixedFocus;
            if (minimumFocusDistance != null) {
                Log.v(this, "Minimum focus distance: {}", minimumFocusDistance);
                fixedFocus = minimumFocusDistance.floatValue() == 0.0f;
            } else {
                fixedFocus = false;
            }

            // Mandatory values (active array, max zoom, region limits, flash info) throw when
            // absent, so later code can rely on them being set.
            sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (sensorArraySize == null) {
                throw new RuntimeException("Unable to obtain sensor active array size. This is a bug in device!");
            }
            Log.i(this, "Sensor active array size: {}x{}", sensorArraySize.width(), sensorArraySize.height());

            Float maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            if (maxDigitalZoom == null) {
                throw new RuntimeException("Unable to obtain max digital zoom value. This is a bug in device!");
            }
            maxZoom = maxDigitalZoom;
            Log.i(this, "Maximum digital zoom: {}", maxZoom);

            autofocusSupported = !fixedFocus;

            // Stabilisation is marked supported only when the modes list contains
            // LENS_OPTICAL_STABILIZATION_MODE_ON.
            int[] stabilizationModes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            if (stabilizationModes != null) {
                for (int mode : stabilizationModes) {
                    if (mode == CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                        oisSupported = true;
                        break;
                    }
                }
            }
            Log.i(this, "Optical image stabilisation supported: {}", oisSupported);

            // Vendor-specific keys are queried only after the vendor check. Reading an unknown key
            // throws IllegalArgumentException, which is caught and logged. The picture-mode flag
            // is set when the advertised mode list contains 0.
            if (DeviceVendor.isSamsung()) {
                try {
                    Boolean phaseAfAvailable = characteristics.get(SamsungCharacteristicsKeys.PHASE_AF_AVAILABLE);
                    if (phaseAfAvailable != null) {
                        samsungPafSupported = phaseAfAvailable;
                    }
                } catch (IllegalArgumentException e) {
                    Log.i(this, "Unable to query device for PAF availability");
                    samsungPafSupported = false;
                }
                Log.i(this, "Samsung Phase AF supported: {}", samsungPafSupported);

                try {
                    int[] oisModes = characteristics.get(SamsungCharacteristicsKeys.OIS_AVAILABLE_MODES);
                    if (oisModes != null) {
                        for (int mode : oisModes) {
                            if (mode == 0) {
                                samsungOisPictureMode = true;
                                break;
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    Log.i(this, "Unable to query device for OIS operation mode availability");
                    samsungPafSupported = false;
                }
                Log.i(this, "Samsung optical image stabilisation picture mode supported: {}", samsungOisPictureMode);
            }

            Integer afRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            Integer aeRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
            Integer awbRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
            if (afRegions == null || aeRegions == null || awbRegions == null) {
                throw new RuntimeException("Unable to obtain max number of regions for AF, AE and AWB. This is a bug in device!");
            }
            maxAfRegions = afRegions;
            maxAeRegions = aeRegions;
            maxAwbRegions = awbRegions;
            Log.i(this, "Max AF regions: {}, Max AE regions: {}, Max AWB regions: {}", maxAfRegions, maxAeRegions, maxAwbRegions);

            Boolean flashInfoAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (flashInfoAvailable == null) {
                throw new RuntimeException("Unable to obtain information about LED torch availability. This is a bug in device!");
            }
            flashAvailable = flashInfoAvailable;

            Log.i(this, "Camera has fixed lens: {}", fixedFocus);
            // A fixed lens with autofocusRequired set stops the open here, before any device is
            // opened.
            if (fixedFocus && cameraStrategy.autofocusRequired) {
                throw new AutoFocusRequiredButNotSupportedException("Autofocus is required, but not supported on this device");
            }
            Log.i(this, "Camera sensor orientation is {}", sensorOrientation);

            // The size is chosen and reported before opening, so the listener knows the frame
            // dimensions before any frame arrives.
            previewSize = selectPreviewSize(characteristics, mDeviceManager.mContext);
            errorCallback.onPreviewSizeSelected(previewSize.getWidth(), previewSize.getHeight());

            Log.i(this, "Opening camera '{}'", selectedCameraId);
            // The outcome arrives through deviceStateCallback on the control thread, not as a
            // return value.
            cameraManager.openCamera(selectedCameraId, deviceStateCallback, cameraControlThread.getHandler());
        } catch (CameraAccessException e) {
            errorCallback.onError(e);
        } catch (NullPointerException e) {
            Log.e(this, e, "Camera2 API not supported on this device: {}", DeviceManager.getDeviceDescription());
            errorCallback.onError(e);
        } catch (SecurityException e) {
            // SecurityException from openCamera is logged as missing camera permission and passed
            // on.
            Log.e(this, e, "User has not granted permission to use camera!");
            errorCallback.onError(e);
        }
    }

    @UiThread
    public static boolean isHardwareLevelSupported(@NonNull Context ctx, @NonNull CameraType cameraType) throws CameraAccessException {
        CameraManager mCameraManager = (CameraManager) ctx.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);

        if (mCameraManager == null) {
            Log.e(Camera2Controller.class, "Cannot obtain camera manager from context!");
            return false;
        }

        String selectedCameraId = null;
        selectedCameraId = findCameraId(mCameraManager, cameraType);

        if (selectedCameraId == null) {
            Log.e(Camera2Controller.class, "Cannot obtain information for camera type {}", cameraType);
            return false;
        }

        CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(selectedCameraId);

        Integer hwSupportLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

        if (hwSupportLevel == null) {
            Log.d(Camera2Controller.class, "Supported hardware level is 'null'");
            return false;
        }

        Log.d(Camera2Controller.class, "Camera 2 supported HW level is '{}'", hwSupportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL ? "full" : (hwSupportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED? "limited" : "legacy"));

        // legacy hardware level is not supported
        return hwSupportLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    @UiThread
    public static boolean hasAutofocusCamera(@NonNull Context ctx, @NonNull CameraType cameraType) {
        CameraManager cameraManager = (CameraManager) ctx.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            Log.e(Camera2Controller.class, "Cannot obtain camera manager from context!");
            return false;
        }
        boolean hasAf = true;
        try {
            final String cameraId = findCameraId(cameraManager, cameraType);
            if (cameraId == null) {
                Log.e(Camera2Controller.class, "Cannot obtain information for camera type {}", cameraType);
                return false;
            }
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            Float minimumFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);

            boolean fixedFocus = false;
            if (minimumFocusDistance != null) {
                Log.i(Camera2Controller.class, "{} minimum focus distance: {}", cameraType, minimumFocusDistance);
                fixedFocus = minimumFocusDistance.floatValue() == 0.0f;
            }

            if (fixedFocus) {
                hasAf = false;
            }

        } catch (CameraAccessException e) {
            return false;
        }
        return hasAf;
    }

    @UiThread
    private static String findCameraId(@NonNull CameraManager cameraManager, @NonNull CameraType cameraType) {
        String deviceCameraId = null;
        String[] cameraIds = null;
        String backCameraId = null;
        String frontCameraId = null;

        try {
            cameraIds = cameraManager.getCameraIdList();
        } catch (AssertionError e) {
            Log.w(Camera2Controller.class, "There was assertion error when calling getCameraIdList. This is probably a bug in device!");
            return null;
        } catch (NullPointerException e) {
            Log.w(Camera2Controller.class, "There was a NullPointerException when calling getCameraIdList. This is probably a bug in device!");
            return null;
        } catch (NumberFormatException e) {
            Log.w(Camera2Controller.class, "There was a NumberFormatException when calling getCameraIdList. This is probably a bug in device!");
            return null;
        } catch (Throwable e) {
            Log.w(Camera2Controller.class, e, "There was unhandled exception when calling getCameraIdList. This is probably a bug in device!");
            return null;
        }

        CameraCharacteristics cameraCharacteristics;
        for (String cameraId : cameraIds) {
            try {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

                Integer lensFacingBoxed = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacingBoxed == null) {
                    Log.w(Camera2Controller.class, "Obtained null value for lens facing info. This is a bug in device!");
                    return null;
                }
                int lensFacing = lensFacingBoxed.intValue();

                if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    if (frontCameraId != null) {
                        Log.w(Camera2Controller.class, "Handling multiple front cameras currently not supported! Will use the first found '{}'", frontCameraId);
                    } else {
                        frontCameraId = cameraId;
                    }
                } else if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    if (backCameraId == null) {
                        backCameraId = cameraId;
                    } else {
                        Log.w(Camera2Controller.class, "Handling multiple back cameras currently not supported. Will use the first found '{}'", backCameraId);
                    }
                }
            } catch (CameraAccessException e) {
                Log.e(Camera2Controller.class, e, "Unable to access camera with ID " + cameraId + ". Skipping it...");
                continue;
            } catch (AssertionError e) {
                Log.w(Camera2Controller.class, "There was assertion error when calling getCameraCharacteristics. This is probably a bug in device!");
                return null;
            } catch (NullPointerException e) {
                Log.w(Camera2Controller.class, "There was a NullPointerException when calling getCameraCharacteristics. This is probably a bug in device!");
                return null;
            } catch (NumberFormatException e) {
                Log.w(Camera2Controller.class, "There was a NumberFormatException when calling getCameraCharacteristics. This is probably a bug in device!");
                return null;
            } catch (Throwable e) {
                Log.w(Camera2Controller.class, e, "There was unhandled exception when calling getCameraCharacteristics. This is probably a bug in device!");
                return null;
            }
        }

        // prepare camera ID based on desired camera and given camera IDs
        if (cameraType == CameraType.CAMERA_DEFAULT) {
            if (backCameraId != null) {
                deviceCameraId = backCameraId;
            } else {
                deviceCameraId = frontCameraId;
            }
        } else if (cameraType == CameraType.CAMERA_BACKFACE) {
            deviceCameraId = backCameraId;
        } else if (cameraType == CameraType.CAMERA_FRONTFACE) {
            deviceCameraId = frontCameraId;
        } else {
            deviceCameraId = null;
        }

        return deviceCameraId;
    }

    // expects zoom level in range from 0 to 1, where 0 means that there is no zoom and 1 indicates
    // maximum zoom supported by this camera
    private Rect cropRegionForZoom(float ratio) {
        // normalize zoom level using device manager
        ratio = mDeviceManager.normalizeZoom(ratio);
        if (ratio < 0) {
            ratio = 0;
        }
        if (ratio > 1.0f) {
            ratio = 1.0f;
        }
        // calculate zoom factor from interval [1..maxZoom]
        float zoomFactor = 1.f + ratio * (maxZoom - 1.f);

        int zoomedSizeX = Math.round(sensorArraySize.width() / (zoomFactor * 2.f));
        int zoomedSizeY = Math.round(sensorArraySize.height() / (zoomFactor * 2.f));
        int left = sensorArraySize.centerX() - zoomedSizeX;
        int right = sensorArraySize.centerX() + zoomedSizeX;
        int top = sensorArraySize.centerY() - zoomedSizeY;
        int bottom = sensorArraySize.centerY() + zoomedSizeY;
        return new Rect(left, top, right, bottom);
    }

    /**
     * Throws unless YUV_420_888 output exists, then starts from the first listed size. The
     * max-available preset picks the largest area, keeping the earlier size on ties. Other presets
     * pick the lowest compatibilityScore against a target built from the preset's ideal height and
     * an aspect ratio.
     */
    private Size selectPreviewSize(@NonNull CameraCharacteristics characteristics, @NonNull Context ctx) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            throw new RuntimeException("Unable to obtain scaler stream configuration map. This is a bug in device!");
        }

        boolean succ = false;
        for (int supportedFormat : map.getOutputFormats()) {
            if (supportedFormat == ImageFormat.YUV_420_888) {
                succ = true;
                break;
            }
        }
        if (!succ) {
            throw new RuntimeException("Expected preview format not supported!");
        }

        Size[] supportedSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        Size selectedSize = supportedSizes[0];

        if (cameraStrategy.videoPreset == VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE) {
            Log.i(this, "Attempting to use highest possible resolution!");
            int maxArea = selectedSize.getHeight() * selectedSize.getWidth();
            for (int i = 1; i < supportedSizes.length; ++i) {
                Log.d(this, "Available preview size is {}", supportedSizes[i]);
                int area = supportedSizes[i].getWidth() * supportedSizes[i].getHeight();
                if (area > maxArea) {
                    selectedSize = supportedSizes[i];
                    maxArea = area;
                }
            }
        } else {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);

            // Taking max over min makes the ratio independent of whether the display is portrait
            // or landscape: a 1080x1920 display gives 1920/1080, about 1.778.
            int maxDimension = Math.max(displaySize.x, displaySize.y);
            int minDimension = Math.min(displaySize.x, displaySize.y);
            double expectedRatio;
            if (cameraStrategy.videoPreset == VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT) {
                // preserve aspect ratio
                expectedRatio = (double) maxDimension / (double) minDimension;
            } else {
                // 16:9
                expectedRatio = 16.0 / 9.0;
            }
            Log.i(this, "Expected camera frame aspect ratio is {}", expectedRatio);

            // The ideal height is the short side of the target, and the long side is derived from
            // the ratio. Example: ideal height 1080 with ratio 16/9 gives 1920, so wantedArea is
            // 2,073,600.
            int minWidth = cameraStrategy.videoPreset.getIdealHeight();
            long maxWidth = Math.round(minWidth * expectedRatio);

            Log.i(this, "Attempting to choose resolution most similar to {}x{} (screen is {}x{})", maxWidth, minWidth, maxDimension, minDimension);
            long wantedArea = (long) minWidth * maxWidth;

            // choose the resolution closest to the wanted area and aspect ratio
            double minCompatibility = compatibilityScore(selectedSize, expectedRatio, wantedArea);
            for (int i = 1; i < supportedSizes.length; ++i) {
                Log.d(this, "Available preview size is {}", supportedSizes[i]);
                double compatibility = compatibilityScore(supportedSizes[i], expectedRatio, wantedArea);
                Log.v(this, "Compatibility for size {} is {}", supportedSizes[i], compatibility);
                // Strict less-than keeps the earlier size when scores tie; if every size scores
                // infinity, the first listed size stays selected.
                if (compatibility < minCompatibility) {
                    selectedSize = supportedSizes[i];
                    minCompatibility = compatibility;
                }
            }
        }
        Log.i(this, "For preset {}, selected preview size is {}", cameraStrategy.videoPreset, selectedSize);
        Log.i(this, "Output stall duration is {}", map.getOutputStallDuration(ImageFormat.YUV_420_888, selectedSize));
        Log.i(this, "Output min frame duration is {}", map.getOutputMinFrameDuration(ImageFormat.YUV_420_888, selectedSize));

        return selectedSize;
    }

    final void buildPreviewRequest() {
        // this cannot be used when the image reader is closed
        ImageReader reader = imageReader;
        if (reader != null) {
            requestBuilder.addTarget(reader.getSurface());
            previewRequest = requestBuilder.build();
            requestBuilder.removeTarget(reader.getSurface());
        }
    }

    /**
     * Submits one single capture of previewRequest on the control thread with no capture callback.
     * Any exception is logged and swallowed, so that capture is simply not issued.
     */
    private void captureNextFrame() {
        try {
            if (captureSession != null) {
                Log.v(this, "Capturing another frame for recognition. Currently alive images: {}", activeImages.get());
                captureSession.capture(previewRequest, null, cameraControlThread.getHandler());
            } else {
                Log.v(this, "Session is already closed. Cannot capture another frame for recognition.");
            }
        } catch (Exception e) {
            Log.e(this, e, "Failed to capture frame for recognition");
        }
    }

    @Override
    @UiThread
    public final void triggerAutofocus() {
        // The null check on cameraControlThread covers a call after dispose; in every failure case
        // the method only logs.
        if (autofocusSupported) {
            if (requestBuilder == null || captureSession == null || cameraControlThread == null) {
                Log.w(this, "Cannot trigger autofocus. Camera session is closed!");
                return;
            }
            cameraControlThread.post(new AutofocusTask(this));
        } else {
            Log.w(this, "Autofocus not supported, unable to trigger it");
        }
    }

    final void resumeContinuousAutofocus() {
        // Cancels any pending AF trigger and returns to continuous-picture AF. It rebuilds
        // previewRequest so later single captures carry the same settings, then replaces the
        // repeating request. Failures, including a null builder or session, are only logged.
        try {
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            buildPreviewRequest();
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, cameraControlThread.getHandler());
            cameraState.continuousAfActive.set(true);
        } catch (Exception e) {
            Log.w(this, e, "Failed to resume continuous autofocus");
        }
    }

    @Override
    @UiThread
    public final void setTorchState(final boolean turnOn, final SuccessCallback callback) {
        // Without a session the call returns silently and the callback is not invoked; otherwise
        // TorchTask runs on the control thread.
        if (requestBuilder == null || captureSession == null) {
            return;
        }
        cameraControlThread.post(new TorchTask(this, turnOn, callback));
    }

    /**
     * Lower is better. Sizes with area at or below minPreviewArea get infinity. The score is
     * |area/wantedArea - 1| * 1200 plus |width/height - expectedRatio| * 1100. Against 1920x1080
     * at 16/9: 1920x1080 scores 0, 1280x720 scores about 0.556*1200 = 667, and 1440x1080 scores
     * 300 + 0.444*1100, about 789.
     */
    private double compatibilityScore(final Size size, final double expectedRatio, final long wantedArea) {
        if (size.getHeight() * size.getWidth() <= cameraStrategy.minPreviewArea) {
            return Double.POSITIVE_INFINITY;
        }
        double wantedSize = Math.abs(((double) size.getWidth() * (double) size.getHeight() / ((double) wantedArea)) - 1) * 1200;
        double ratio = Math.abs(((double) size.getWidth() / (double) size.getHeight()) - expectedRatio) * 1100;
        return wantedSize + ratio;
    }

    @Override
    @UiThread
    public final void stopPreview() {
        // Only the first stop after a start does any work.
        if (!previewRunning) {
            Log.i(this, "Stop preview has already been called. Ignoring this call!");
            return;
        } else {
            previewRunning = false;
        }

        // If the open is still running, closeRequested makes onConfigured return before starting
        // any requests.
        if (cameraState.openInProgress.get()) {
            Log.i(this, "Camera should be closed immediately after opening...");
            cameraState.closeRequested.set(true);
        }

        // stopRequested stops releaseImage from requesting new captures while images drain.
        cameraState.stopRequested.set(true);
        Log.i(this, "Camera2Manager.stopPreview");
        // The caller, normally the UI thread, blocks until PreviewStopTask counts the latch down
        // on the control thread; an interrupt only ends the wait early.
        final CountDownLatch latch = new CountDownLatch(1);
        cameraControlThread.post(new PreviewStopTask(this, latch));
        try {
            Log.i(this, "Waiting for camera preview to stop...");
            latch.await();
            Log.i(this, "Camera preview has stopped.");
        } catch (InterruptedException e) {
            Log.w(this, e, "Interrupted while waiting for camera preview to stop");
        }
    }

    @Override
    public final boolean isSessionActive() {
        // True only when state is 4 or 2; reset() sets it to 0, so this reads false until another
        // value is stored.
        int cameraState = this.cameraState.state;
        return cameraState == 4 || cameraState == 2;
    }

    @Override
    public final boolean isFlashAvailable() {
        return flashAvailable;
    }

    @Override
    @Nullable
    public final Boolean isAutofocusSupported() {
        // Three-valued: null until afSupportKnown is set, which reset() clears, and then the flag
        // openCamera computed.
        return cameraState.afSupportKnown.get() ? Boolean.valueOf(autofocusSupported) : null;
    }

    @Override
    public final boolean isDeviceShaking() {
        return accelerometerManager.shaking.get();
    }

    private Rect mapToCropRegion(final Rect region) {
        // map from [-1000, 1000] to [0, 1]
        float nLeft = ((float) (region.left + 1000)) / 2000.f;
        float nRight = ((float) (region.right + 1000)) / 2000.f;
        float nTop = ((float) (region.top + 1000)) / 2000.f;
        float nBottom = ((float) (region.bottom + 1000)) / 2000.f;

        // normalized values are mapped into the crop region in sensor coordinates
        int left = cropRegion.left + Math.round(nLeft * cropRegion.width());
        int right = cropRegion.left + Math.round(nRight * cropRegion.width());
        int top = cropRegion.top + Math.round(nTop * cropRegion.height());
        int bottom = cropRegion.top + Math.round(nBottom * cropRegion.height());

        return new Rect(left, top, right, bottom);
    }

    @Override
    public final void setMeteringRects(final Rect[] meteringRects) {
        // Regions passed before a session and crop exist are dropped without being stored.
        if (requestBuilder == null || captureSession == null || cropRegion == null) {
            return;
        }

        MeteringRectangle[] afRects = null, aeRects = null, awbRects = null;
        // Each array holds min(count, limit) entries and the loop fills only those indices. An
        // empty input array therefore sets empty arrays. A null input leaves the arrays null,
        // which installs one DONT_CARE rectangle over the crop for each control whose limit is
        // above zero.
        if (meteringRects != null) {
            if (maxAfRegions > 0) {
                afRects = new MeteringRectangle[meteringRects.length < maxAfRegions ? meteringRects.length : maxAfRegions];
            }
            if (maxAeRegions > 0) {
                aeRects = new MeteringRectangle[meteringRects.length < maxAeRegions ? meteringRects.length : maxAeRegions];
            }
            if (maxAwbRegions > 0) {
                awbRects = new MeteringRectangle[meteringRects.length < maxAwbRegions ? meteringRects.length : maxAwbRegions];
            }

            for (int i = 0; i < meteringRects.length; ++i) {
                if (i < maxAfRegions) {
                    afRects[i] = new MeteringRectangle(mapToCropRegion(meteringRects[i]), MeteringRectangle.METERING_WEIGHT_MAX);
                }
                if (i < maxAeRegions) {
                    aeRects[i] = new MeteringRectangle(mapToCropRegion(meteringRects[i]), MeteringRectangle.METERING_WEIGHT_MAX);
                }
                if (i < maxAwbRegions) {
                    awbRects[i] = new MeteringRectangle(mapToCropRegion(meteringRects[i]), MeteringRectangle.METERING_WEIGHT_MAX);
                }
            }
        }

        if (afRects != null) { // setting valid AF rectangle
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, afRects);
        } else if (maxAfRegions > 0) { // using disabled AF rectangle
            MeteringRectangle[] disabledRects = new MeteringRectangle[]{new MeteringRectangle(cropRegion, MeteringRectangle.METERING_WEIGHT_DONT_CARE)};
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, disabledRects);
        }
        if (aeRects != null) { // setting valid AE rectangle
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, aeRects);
        } else if (maxAeRegions > 0) { // using disabled AE rectangle
            MeteringRectangle[] disabledRects = new MeteringRectangle[]{new MeteringRectangle(cropRegion, MeteringRectangle.METERING_WEIGHT_DONT_CARE)};
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, disabledRects);
        }
        if (awbRects != null) { // setting valid AWB rectangle
            requestBuilder.set(CaptureRequest.CONTROL_AWB_REGIONS, awbRects);
        } else if (maxAwbRegions > 0) { // using disabled AWB rectangle
            MeteringRectangle[] disabledRects = new MeteringRectangle[]{new MeteringRectangle(cropRegion, MeteringRectangle.METERING_WEIGHT_DONT_CARE)};
            requestBuilder.set(CaptureRequest.CONTROL_AWB_REGIONS, disabledRects);
        }

        // Stored so setZoomLevel can remap the same regions later; MeteringTask is posted to the
        // control thread.
        this.meteringRects = meteringRects;
        cameraControlThread.post(new MeteringTask(this));
    }

    @Override
    public final CameraType getOpenedCameraType() {
        return this.openedCameraType;
    }

    @Override
    public final boolean hasSensorOrientation270() {
        // Compares with exactly 270, so it is false before a camera is opened, when
        // sensorOrientation is still -1.
        return sensorOrientation == 270;
    }

    public final void releaseImage(@NonNull Image image) {
        // Closes the image before decrementing, so the reader only closes once no image is still
        // open. When the count reaches zero with a close requested, the reader is closed.
        // Otherwise, unless a stop was requested, one new capture replaces the released image,
        // keeping the number in flight at the three seeded by onConfigured.
        image.close();
        int activeImageCount = activeImages.decrementAndGet();
        Log.v(this, "[close] Active images: {}", activeImageCount);
        if (activeImageCount == 0 && cameraState.imageReaderCloseRequested.get()) {
            Log.i(this, "Closing image reader");
            ImageReader reader = imageReader;
            if (reader != null) {
                reader.close();
                imageReader = null;
            }
        } else {
            if (cameraState.stopRequested.get() == false) {
                captureNextFrame();
            }
        }
    }

    /**
     * Enum singleton whose constructor runs once, on first access, and starts both named
     * background threads; later instances share them for the life of the process.
     */
    enum CameraThreads {
        INSTANCE;

        @Nullable
        CameraHandlerThread cameraControlThread;
        @Nullable
        CameraHandlerThread cameraFrameThread;

        CameraThreads() {
            BackgroundThread cameraControlThread = new BackgroundThread("Camera2Control");
            cameraControlThread.start();
            this.cameraControlThread = cameraControlThread;

            BackgroundThread cameraFrameThread = new BackgroundThread("Camera2Frame");
            cameraFrameThread.start();
            this.cameraFrameThread = cameraFrameThread;
        }
    }

    /**
     * Callbacks arrive on the control thread because startCaptureSession passes that handler.
     */
    final class SessionStateCallback extends CameraCaptureSession.StateCallback {

        @Override
        public final void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.i(Camera2Controller.this, "CameraCapture session has been configured");
            // The session is stored and sessionConfigured set even when setup then bails out, so
            // later checks see the session object.
            captureSession = cameraCaptureSession;
            cameraState.previewStarting = false;
            sessionConfigured = true;

            // Setup is skipped when stopPreview asked for an immediate close while the camera was
            // still opening.
            if (cameraDevice == null || captureSession == null || cameraState.closeRequested.get()) {
                // device closed in the meantime, bailing out
                return;
            }
            try {
                requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

                // Continuous-picture AF is used only when openCamera found a focusable lens;
                // otherwise AF is switched off.
                if (autofocusSupported) {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                } else {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                }

                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);

                if (samsungPafSupported) {
                    Log.d(Camera2Controller.this, "Activating Samsung Phase AF");
                    requestBuilder.set(SamsungCaptureKeys.PHASE_AF_MODE, 1);
                }

                if (oisSupported) {
                    Log.d(Camera2Controller.this, "Activating optical image stabilisation");
                    requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                    if (samsungOisPictureMode) {
                        Log.d(Camera2Controller.this, "Activating Samsung picture mode for optical image stabilisation");
                        requestBuilder.set(SamsungCaptureKeys.OIS_PICTURE_MODE, 0);
                    }
                }

                // With applyInitialZoom, a zoom of exactly 0 becomes 0.2, written back into the
                // strategy so it stays for later sessions.
                if (cameraStrategy.applyInitialZoom && cameraStrategy.zoomLevel == 0.f) {
                    // this overrides zoom level 0.f if applyInitialZoom is set to true
                    cameraStrategy.zoomLevel = 0.2f;
                }
                // use requested level
                cropRegion = cropRegionForZoom(cameraStrategy.zoomLevel);
                Log.i(Camera2Controller.this, "Initial zoom level: {}", cameraStrategy.zoomLevel);
                requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);

                // The repeating request feeds only the display; reader frames come from single
                // captures.
                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, cameraControlThread.getHandler());
                cameraState.focusLocked = false;
                if (accelerometerManager != null) {
                    accelerometerManager.startListening();
                }

                // Built after all settings above, so single captures use the same controls as the
                // display stream.
                buildPreviewRequest();

                // Three captures match the reader's maxImages; after this, each releaseImage asks
                // for one more.
                for (int i = 0; i < 3; ++i) {
                    captureNextFrame();
                }
            } catch (CameraAccessException e) {
                Log.e(Camera2Controller.this, e, "Failed to start capturing frames");
                errorCallback.onError(e);
            } catch (IllegalStateException e) {
                Log.wtf(Camera2Controller.this, e, "Camera session was just created and is already invalid?!?");
                errorCallback.onError(e);
            }
        }

        @Override
        public final void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.e(Camera2Controller.this, "Failed to configure capture session");
            captureSession = null;
            cameraDevice.close();
            cameraDevice = null;
            cameraState.previewStarting = false;
            sessionConfigured = false;
            errorCallback.onError(new RuntimeException("Failed to configure camera capture session"));
        }

        @Override
        public final void onReady(@NonNull CameraCaptureSession session) {
            super.onReady(session);
            Log.d(Camera2Controller.this, "Session is now ready");
        }

        @Override
        public final void onActive(@NonNull CameraCaptureSession session) {
            super.onActive(session);
            Log.d(Camera2Controller.this, "Session is now active");
        }

        @Override
        public final void onClosed(@NonNull CameraCaptureSession session) {
            super.onClosed(session);
            Log.d(Camera2Controller.this, "Session is now closed");
        }
    }

    @Override
    public final TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return new SurfaceTextureCallback(this);
    }

    @Override
    public final SurfaceHolder.Callback getSurfaceHolderCallback() {
        return new SurfaceHolderCallback(this);
    }

    /**
     * Flags shared by the UI, control and frame threads; cross-thread ones are atomics. reset()
     * swaps in new atomic objects instead of setting the old ones, so code holding an earlier
     * reference keeps seeing the old value.
     */
    final class CameraState {
        public AtomicBoolean closeRequested;
        boolean previewStarting;
        public int state;
        public boolean focusLocked;
        public AtomicInteger imageCounter;
        @NonNull
        public AtomicBoolean sessionClosed;
        public AtomicBoolean continuousAfActive; // whether continuous autofocus is active
        AtomicBoolean stopRequested;
        AtomicBoolean imageReaderCloseRequested; // close image reader once all images are released
        AtomicBoolean openInProgress;
        AtomicBoolean afSupportKnown;

        public CameraState() {
            reset();
        }

        /**
         * Defaults after a reset: every boolean flag false except continuousAfActive, state 0,
         * image counter 0.
         */
        public final void reset() {
            afSupportKnown = new AtomicBoolean(false);
            openInProgress = new AtomicBoolean(false);
            imageReaderCloseRequested = new AtomicBoolean(false);
            previewStarting = false;
            sessionClosed = new AtomicBoolean(false);
            continuousAfActive = new AtomicBoolean(true);
            state = 0;
            imageCounter = new AtomicInteger(0);
            closeRequested = new AtomicBoolean(false);
            stopRequested = new AtomicBoolean(false);
        }
    }

}

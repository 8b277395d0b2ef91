/*
 * Hosts a camera scanning screen and returns its results to the caller. onCreate reads intent
 * extras and builds the RecognizerView through createRecognizerView, which in turn calls the
 * subclass hook onConfigureRecognizerView. It then stacks the view, a splash overlay and a
 * permission overlay in one FrameLayout, and calls the subclass addChildViews. The lifecycle
 * methods forward to the recognizer view and keep activityState, which decides whether dialogs are
 * shown and whether torch and metering setup runs. Callbacks from the view (metadata, autofocus,
 * size, preview, errors, scan done) update the overlay widgets and status text. Scan results go
 * back through setResult followed by finish.
 */
package com.microblink.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.points.PointsDetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.geometry.Rectangle;
import com.microblink.hardware.camera.AutoFocusRequiredButNotSupportedException;
import com.microblink.hardware.camera.CameraResolutionTooSmallException;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.ImageListener;
import com.microblink.library.R;
import com.microblink.locale.LanguageUtils;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.metadata.TextMetadata;
import com.microblink.recognition.FeatureNotSupportedException;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognition.RecognizerError;
import com.microblink.recognition.ResourceManager;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.secured.FocusRectangleView;
import com.microblink.secured.NativeLibraryLoader;
import com.microblink.secured.captureSession;
import com.microblink.util.CameraPermissionManager;
import com.microblink.util.Log;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.NonLandscapeOrientationNotSupportedException;
import com.microblink.view.NotSupportedReason;
import com.microblink.view.OnActivityFlipListener;
import com.microblink.view.OnSizeChangedListener;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.view.recognition.DetectionStatus;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.PointSetView;
import com.microblink.view.viewfinder.quadview.QuadViewManager;
import com.microblink.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.view.viewfinder.quadview.QuadViewPreset;

import java.util.Timer;
import java.util.TimerTask;

/**
 * In order to create camera overlay in activity that will be used for document scanning you should extend BaseScanActivity
 * and implement onConfigureRecognizerView and addChildViews methods.
 */
public abstract class BaseScanActivity extends Activity implements MetadataListener,
        CameraEventsListener, OnActivityFlipListener, OnSizeChangedListener,
        OrientationAllowedListener, ScanResultListener {
    /**
     * Intent extra keys. onScanningDone writes results under EXTRAS_RECOGNITION_RESULTS. The other
     * keys are read in onCreate or createRecognizerView when the scan is set up.
     */
    public static final String EXTRAS_RECOGNITION_RESULTS = "EXTRAS_RECOGNITION_RESULTS";
    public static final String EXTRAS_RECOGNITION_SETTINGS = "EXTRAS_RECOGNITION_SETTINGS";
    public static final String EXTRAS_HELP_INTENT = "EXTRAS_HELP_INTENT";
    public static final String EXTRAS_LICENSEE = "EXTRAS_LICENSEE";
    public static final String EXTRAS_LICENSE_KEY = "EXTRAS_LICENSE_KEY";
    public static final String EXTRAS_BEEP_RESOURCE = "EXTRAS_BEEP_RESOURCE";
    public static final String EXTRAS_IMAGE_LISTENER = "EXTRAS_IMAGE_LISTENER";
    public static final String EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE = "EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE";
    public static final String EXTRAS_SHOW_FOCUS_RECTANGLE = "EXTRAS_SHOW_FOCUS_RECTANGLE";
    public static final String EXTRAS_ROTATE_ROI = "EXTRAS_ROTATE_ROI";
    public static final String EXTRAS_ROI = "EXTRAS_ROI";
    public static final String EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING = "EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING";
    public static final String EXTRAS_CAMERA_TYPE = "EXTRAS_CAMERA_TYPE";
    public static final String EXTRAS_CAMERA_ASPECT_MODE = "EXTRAS_CAMERA_ASPECT_MODE";

    /**
     * These four keys are read in onCreate only. Each missing boolean key gives false, and each
     * missing parcelable key gives null.
     */
    public static final String EXTRAS_CAMERA_VIDEO_PRESET = "EXTRAS_CAMERA_VIDEO_PRESET";
    public static final String EXTRAS_USE_LEGACY_CAMERA_API = "EXTRAS_USE_LEGACY_CAMERA_API";
    public static final String EXTRAS_IMAGE_METADATA_SETTINGS = "EXTRAS_IMAGE_METADATA_SETTINGS";
    public static final String EXTRAS_ALLOW_PINCH_TO_ZOOM = "EXTRAS_ALLOW_PINCH_TO_ZOOM";

    /**
     * auxiliary enum which describes activity state
     */
    enum ActivityState {
        /**
         * The lifecycle methods set these values: onCreate sets CREATED, onResume RESUMED, onPause
         * STARTED, onStop CREATED again, and onDestroy DESTROYED. The dialogs and the
         * preview-start setup check them before touching the UI.
         */
        DESTROYED, CREATED, STARTED, RESUMED
    }

    /**
     * Starts at -1, but onCreate overwrites it with 0 when the beep key is missing. Only a value
     * above 0 creates the SoundPool, so both -1 and 0 mean no beep.
     */
    private int beepResourceId = -1;
    private SoundPool soundPool;
    /**
     * Stays -1 until a beep sample is loaded, and is reset to -1 when onDestroy releases the pool.
     * soundNotification checks this value.
     */
    private int soundId = -1;
    protected Button mHelpButton = null;
    protected Button mBackButton = null;
    protected Button mTorchButton = null;
    /**
     * Mirrors the torch state last sent through setCameraTorchState. Each preview start in the
     * RESUMED state resets it to false, together with the button label.
     */
    boolean torchEnabled = false;
    protected TextView mStatusTextView = null;
    protected TextView mDebugStatus = null;
    protected QuadViewManager mQuadViewManager = null;
    protected PointSetView mPointSetView = null;
    protected ViewGroup mLayout = null;
    /**
     * Created together with the activity object, so posted runnables run on the thread that built
     * the activity. Callbacks that may arrive on other threads use it to change views.
     */
    protected Handler mHandler = new Handler();
    /**
     * Null when creation failed in onCreate and again after onDestroy. onResume takes null to mean
     * scanning cannot run and shows the NoRecognizers dialog.
     */
    RecognizerView recognizerView;
    private FrameLayout rootLayout = null;

    /**
     * Set to null when the fade-out animation ends. After that, onResume no longer makes the
     * splash visible again.
     */
    View splashView = null;
    protected FocusRectangleView mRectView = null;
    /**
     * Set from extras in createRecognizerView. addChildViews(recognizerView, resource) reads it
     * when deciding whether to add a FocusRectangleView, so it must be set before that call.
     */
    protected boolean mShowFocusRectangle = false;
    /**
     * Replaced by the parcelable from extras in createRecognizerView, or by a fresh instance when
     * that extra is absent. getDefaultOrientation reads its recognizer array.
     */
    protected RecognitionSettings mRecognitionSettings = new RecognitionSettings();

    protected Intent mHelpIntent;
    /**
     * Set when the activity asks to be recreated in landscape, or when finishing is delayed
     * through finishAndWaitForAnimation. isFinishing combines it with the platform flag.
     */
    private boolean mFinishing = false;
    private CameraPermissionManager cameraPermissionManager;
    private ActivityState activityState = ActivityState.DESTROYED;

    /**
     * mLayout must already be inflated, so call this after addChildViews(recognizerView,
     * resource). The text is filled later by DisplayDebugTextRunnable from TextMetadata.
     */
    protected void initDebugStatus() {
        mDebugStatus = new TextView(this);
        mDebugStatus.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mDebugStatus.setBackgroundResource(R.drawable.rounded_border);
        mDebugStatus.setPadding(6, 6, 6, 6);
        mDebugStatus.setTextColor(getResources().getColor(R.color.statusForeground));
        mDebugStatus.setTextSize(14);
        mDebugStatus.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER;
        mLayout.addView(mDebugStatus, params);
    }

    /**
     * Plays at full volume on both channels, priority 1, no loop, normal rate. Does nothing when
     * no beep was configured or when onDestroy has already released the pool.
     */
    protected void soundNotification() {
        if (soundPool != null && soundId != -1) {
            soundPool.play(soundId, 1, 1, 1, 0, 1f);
        }
    }

    /**
     * Read from EXTRAS_IMAGE_LISTENER in onCreate. Only when it is non-null are image metadata
     * settings put into mMetadataSettings, and onMetadataAvailable forwards images to it.
     */
    protected ImageListener mImageListener = null;

    /**
     * createRecognizerView sets its detection and debug flags, and onCreate adds the image
     * settings. Both happen before setMetadataListener hands it to the view.
     */
    protected MetadataSettings mMetadataSettings = new MetadataSettings();

    /**
     * Called when the activity is first created.
     */

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The state is recorded before super.onCreate. The language configuration is applied
        // before any layout is inflated, so inflated views pick up localized strings.
        activityState = ActivityState.CREATED;

        LanguageUtils.setLanguageConfiguration(getResources());

        super.onCreate(savedInstanceState);
        Log.i(this, "onCreate: {}", this);
        Log.d(this, "My instance is: {}", this.getClass().getName());
        Log.setApplicationContext(getApplicationContext());

        // create and add to view an auto adjusting layout
        rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rootLayout.setVisibility(View.VISIBLE);

        // Created before the recognizer view so that its ask-permission overlay can be stacked on
        // top of the other views below.
        cameraPermissionManager = new CameraPermissionManager(this);

        // createRecognizerView throws NullPointerException when the intent has no extras (its
        // first line dereferences them) or when the recognizer settings array is null, empty or
        // all nulls.
        try {
            // create RecognizerView and pass it settings
            recognizerView = createRecognizerView(getIntent().getExtras());
        } catch (NullPointerException npe) {
            // The return happens before setContentView, so the activity stays without content.
            // onResume then shows the NoRecognizers dialog because recognizerView is null.
            recognizerView = null;
            return;
        } catch (NonLandscapeOrientationNotSupportedException e) {
            // On API 11 and above the activity locks landscape and recreates itself. mFinishing
            // makes isFinishing true, so onResume skips the dialog. On older APIs mFinishing stays
            // false, and onResume shows the NoRecognizers dialog instead.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.recreate();
                mFinishing = true;
            }
            recognizerView = null;
            return;
        }

        // Defaults used when the intent carries no extras. The values read from extras below
        // replace them.
        CameraType cameraType = CameraType.CAMERA_DEFAULT;
        boolean optimizeCameraForNearScan = false;
        int splashLayoutResource = 0;
        CameraAspectMode cameraAspectMode = CameraAspectMode.ASPECT_FILL;
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // A missing key gives 0, which leaves the beep disabled because the check below needs
            // a value above 0.
            beepResourceId = extras.getInt(EXTRAS_BEEP_RESOURCE, 0);

            mHelpIntent = extras.getParcelable(EXTRAS_HELP_INTENT);

            splashLayoutResource = extras.getInt(EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE, 0);
            optimizeCameraForNearScan = extras.getBoolean(EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING, false);

            // These two values are applied to the view only after the splash is inflated, together
            // with the other camera setters.
            cameraType = extras.getParcelable(EXTRAS_CAMERA_TYPE);
            cameraAspectMode = extras.getParcelable(EXTRAS_CAMERA_ASPECT_MODE);

            VideoResolutionPreset videoResolutionPreset = extras.getParcelable(EXTRAS_CAMERA_VIDEO_PRESET);
            recognizerView.setVideoResolutionPreset(videoResolutionPreset);

            boolean forceLegacyCameraApi = extras.getBoolean(EXTRAS_USE_LEGACY_CAMERA_API, false);
            recognizerView.setForceUseLegacyCamera(forceLegacyCameraApi);

            boolean rotateRoI = extras.getBoolean(EXTRAS_ROTATE_ROI, false);
            Rectangle roi = extras.getParcelable(EXTRAS_ROI);
            // Passes the optional region of interest and whether it should rotate with the device.
            // The pinch-to-zoom flag defaults to false.
            recognizerView.setScanningRegion(roi, rotateRoI);
            recognizerView.setPinchToZoomAllowed(extras.getBoolean(EXTRAS_ALLOW_PINCH_TO_ZOOM, false));

            String licenseKey = extras.getString(EXTRAS_LICENSE_KEY);
            String licensee = extras.getString(EXTRAS_LICENSEE);
            // Uses the one-argument form when no licensee is given. An invalid key is only logged,
            // and setup continues.
            try {
                if (licensee == null) {
                    recognizerView.setLicenseKey(licenseKey);
                } else {
                    recognizerView.setLicenseKey(licenseKey, licensee);
                }
            } catch (InvalidLicenceKeyException e) {
                Log.e(this, e, "INVALID LICENCE KEY");
            }

            // get image listener from intent if trying to extract image
            mImageListener = extras.getParcelable(EXTRAS_IMAGE_LISTENER);
            if(mImageListener != null) {
                // default image settings are used if none were given
                MetadataSettings.ImageMetadataSettings imageSettings = extras.getParcelable(EXTRAS_IMAGE_METADATA_SETTINGS);
                // When no image settings are supplied, the defaults enable the current video
                // frame, the dewarped image, the successful scan frame and every debug image.
                if(imageSettings == null) {
                    imageSettings = new MetadataSettings.ImageMetadataSettings();
                    imageSettings.setCurrentVideoFrameEnabled(true);
                    imageSettings.setDewarpedImageEnabled(true);
                    imageSettings.setSuccessfulScanFrameEnabled(true);
                    MetadataSettings.ImageMetadataSettings.DebugImageMetadataSettings debugSettings = new MetadataSettings.ImageMetadataSettings.DebugImageMetadataSettings();
                    debugSettings.setAll(true);
                    imageSettings.setDebugImageMetadataSettings(debugSettings);
                }
                mMetadataSettings.setImageMetadataSettings(imageSettings);
            }

        }

        // create an overlay layout that will be used as a splash screen
        splashView = getLayoutInflater().inflate(splashLayoutResource == 0 ? R.layout.camera_splash : splashLayoutResource, null);
        if (splashView != null) {
            splashView.setVisibility(View.VISIBLE);
        }

        // getDefaultOrientation may return null, either when the native library is not loaded or
        // when no recognizer requires landscape.
        recognizerView.setInitialOrientation(getDefaultOrientation());
        recognizerView.setCameraType(cameraType);
        recognizerView.setOptimizeCameraForNearScan(optimizeCameraForNearScan);
        recognizerView.setAspectMode(cameraAspectMode);
        recognizerView.setOrientationAllowedListener(this);
        // By this point mMetadataSettings holds the detection flag, possibly the debug flag, and
        // possibly the image settings. The view receives the settings already filled.
        recognizerView.setMetadataListener(this, mMetadataSettings);
        recognizerView.setOnSizeChangedListener(this);
        recognizerView.setCameraEventsListener(this);
        recognizerView.setOnActivityFlipListener(this);

        // first add recognizer view
        rootLayout.addView(recognizerView);
        // and then splash layout
        if (splashView != null) {
            rootLayout.addView(splashView);
        }

        View askPermissionOverlay = cameraPermissionManager.getAskPermissionOverlay();

        if (askPermissionOverlay != null) {
            rootLayout.addView(askPermissionOverlay);
        }
        // create is called only after every setter and listener above, so the view starts with its
        // final configuration.
        recognizerView.create();

        setContentView(rootLayout);

        // The subclass adds its overlays after setContentView, once the recognizer view is created
        // and attached.
        addChildViews(recognizerView);

        if (beepResourceId > 0) {
            // One simultaneous stream on the music audio stream. soundId keeps the handle that
            // soundNotification plays.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(this, beepResourceId, 1);
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Runtime permission answers are handed to the manager that made the request in
        // onCameraPermissionDenied.
        cameraPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected final void onResume() {
        // The language is reapplied here because getString calls below read localized resources.
        LanguageUtils.setLanguageConfiguration(getResources());
        super.onResume();
        activityState = ActivityState.RESUMED;
        Log.i(this, "onResume: {}, finishing: {}", this, isFinishing());
        if (recognizerView != null) {
            recognizerView.resume();
            // Shows the splash again while the camera restarts. onCameraPreviewStarted fades it
            // out, and this stops once the fade has set splashView to null.
            if (splashView != null) {
                splashView.setVisibility(View.VISIBLE);
            }
            if (mStatusTextView != null) {
                // Resets the status text to the Align prompt on every resume. Subclasses must
                // assign mStatusTextView themselves, because addChildViews does not.
                displayMessageImmediately(getString(R.string.Align));
            }
            if (mHelpButton != null) {
                // setHelpButtonEnabled also reads mTorchButton's layout params, so a subclass that
                // sets mHelpButton needs mTorchButton inflated too.
                setHelpButtonEnabled(mHelpIntent != null);
            }
        } else {
            // Skips the dialog while the activity is recreating or finishing, so a landscape
            // recreate does not flash an error.
            if (!isFinishing()) {
                showNotSupportedDialog(getString(R.string.NoRecognizers));
            }
        }
    }

    @Override
    protected final void onPause() {
        // STARTED here means visible but no longer in the foreground. Error dialogs may still show
        // in this state, but torch and metering setup will not run.
        super.onPause();
        activityState = ActivityState.STARTED;
        Log.i(this, "onPause: {}", this);
        if (recognizerView != null) {
            recognizerView.pause();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // After onStop the state returns to CREATED, so no dialog is shown until the next onStart
        // and onResume.
        activityState = ActivityState.CREATED;
        Log.i(this, "onStop: {}", this);
        if (recognizerView != null) {
            recognizerView.stop();
        }
    }

    /**
     * The platform calls this only for configuration changes the activity handles itself. The view
     * is updated first, then the quad overlay, then the point set with the view's new host
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(this, "onConfigurationChanged: {}", this);
        if (recognizerView != null) {
            recognizerView.changeConfiguration(newConfig);
            if (mQuadViewManager != null) {
                mQuadViewManager.configurationChanged(recognizerView, newConfig);
            }
            if (mPointSetView != null) {
                mPointSetView.setHostActivityOrientation(recognizerView.getHostScreenOrientation());
            }
        }
    }

    /**
     * Keeps the overlays in step when the view reports a flip. The current resource configuration
     * is used, because no new Configuration is passed in.
     */
    @Override
    public void onActivityFlip() {
        if (mQuadViewManager != null) {
            mQuadViewManager.configurationChanged(recognizerView, getResources().getConfiguration());
        }
        if (mPointSetView != null) {
            mPointSetView.setHostActivityOrientation(recognizerView.getHostScreenOrientation());
        }
    }

    @Override
    protected final void onDestroy() {
        // Destroys the view and releases the beep before unloading every resource held by the
        // ResourceManager singleton.
        super.onDestroy();
        activityState = ActivityState.DESTROYED;
        Log.i(this, "onDestroy: {}", this);
        if (recognizerView != null) {
            recognizerView.destroy();
            recognizerView = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundId = -1;
        }
        ResourceManager.INSTANCE.unloadAllResources();
    }

    /**
     * Subclasses may override this. If both this and createPointSetView return null,
     * finishAndWaitForAnimation finishes immediately.
     */
    protected QuadViewManager createQuadView(RecognizerView recognizerView) {
        return QuadViewManagerFactory.createQuadViewFromPreset(recognizerView, QuadViewPreset.DEFAULT_CORNERS_FROM_SCAN_ACTIVITY);
    }

    /**
     * Built with a null attribute set and the view's current host orientation.
     * onConfigurationChanged and onActivityFlip keep that orientation updated.
     */
    protected PointSetView createPointSetView(RecognizerView recognizerView) {
        return new PointSetView(this, null, recognizerView.getHostScreenOrientation());
    }

    /**
     * The inflated layout must contain defaultBackButton and defaultTorchButton, because both are
     * dereferenced at once. The torch button stays hidden until a preview start in the RESUMED
     * state finds torch support.
     */
    protected void addChildViews(final RecognizerView recognizerView, int resource) {
        mLayout = (ViewGroup) getLayoutInflater().inflate(resource, null);
        mQuadViewManager = createQuadView(recognizerView);
        mPointSetView = createPointSetView(recognizerView);
        // use default back button implementation
        mBackButton = (Button) mLayout.findViewById(R.id.defaultBackButton);
        mBackButton.setText(R.string.mbHome);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTorchButton = (Button) mLayout.findViewById(R.id.defaultTorchButton);
        mTorchButton.setVisibility(View.GONE);
        // Child order: the point set view first, then the optional focus rectangle, then the
        // inflated layout last. The layout is the only child added with true.
        if (mPointSetView != null) {
            recognizerView.addChildView(mPointSetView, false);
        }
        if (mShowFocusRectangle) {
            Log.i(this, "Enabling focus rectangle view");
            mRectView = new FocusRectangleView(this);
            recognizerView.addChildView(mRectView, false);
        }
        recognizerView.addChildView(mLayout, true);
    }

    /**
     * Posting through mHandler lets detection and autofocus callbacks change the status text from
     * outside the UI thread.
     */
    protected void postDisplayMessage(final CharSequence message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                displayMessageImmediately(message);
            }
        });
    }

    protected void displayMessageImmediately(final CharSequence message) {
        // A null message or a missing status view is ignored. Text equal to the current one is not
        // set again.
        if (mStatusTextView != null && message != null) {
            if (!mStatusTextView.getText().equals(message)) {
                mStatusTextView.setText(message);
            }
        }
    }

    /**
     * Before finishing an animation is executed on overlay views.
     * After finished is executed, the activity is actually finished.
     */
    protected void finishAndWaitForAnimation() {
        // With no overlay to animate, the activity finishes at once. Otherwise mFinishing makes
        // isFinishing report true right away, and a timer task calls finish on the timer thread
        // and then cancels the timer, so finish is called only once.
        if (mQuadViewManager == null && mPointSetView == null) {
            super.finish();
        } else {
            mFinishing = true;
            final Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    BaseScanActivity.super.finish();
                    timer.cancel();
                }

            }, 0, 100);
        }
    }

    @Override
    public boolean isFinishing() {
        // True from the moment a recreate or delayed finish is requested, before the platform's
        // own flag turns true.
        return mFinishing || super.isFinishing();
    }

    @Override
    public boolean isOrientationAllowed(Orientation orientation) {
        // When the default orientation is landscape, only the two landscape orientations are
        // allowed. For example, LANDSCAPE_RIGHT default with PORTRAIT gives false. A portrait or
        // null default allows every orientation.
        Orientation defaultOrientation = getDefaultOrientation();
        if (defaultOrientation == Orientation.ORIENTATION_LANDSCAPE_LEFT
                || defaultOrientation == Orientation.ORIENTATION_LANDSCAPE_RIGHT) {

            if (orientation == Orientation.ORIENTATION_LANDSCAPE_LEFT
                    || orientation == Orientation.ORIENTATION_LANDSCAPE_RIGHT) {
                return true;
            } else {
                return false;
            }

        }
        return true;
    }

    /**
     * Hiding the help button uses INVISIBLE, so it still takes its space. The torch button is
     * moved to the top-right corner and needs FrameLayout params.
     */
    protected void setHelpButtonEnabled(boolean enable) {
        if (enable) {
            mHelpButton.setVisibility(View.VISIBLE);
        } else {
            mHelpButton.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTorchButton.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            mTorchButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only the listed statuses change the text, and any other status leaves the current message.
     * FAIL shows the same Align prompt as onResume.
     */
    protected void displayDetectionStatus(DetectionStatus detectionStatus) {
        if (mStatusTextView != null) {
            if (detectionStatus == DetectionStatus.SUCCESS) {
                postDisplayMessage(getString(R.string.Processing));
            } else if (detectionStatus == DetectionStatus.FAIL) {
                postDisplayMessage(getString(R.string.Align));
            } else if (detectionStatus == DetectionStatus.CAMERA_TOO_HIGH) {
                postDisplayMessage(getString(R.string.CameraTooHigh));
            } else if (detectionStatus == DetectionStatus.PARTIAL_OBJECT) {
                postDisplayMessage(getString(R.string.PartialDetected));
            } else if (detectionStatus == DetectionStatus.CAMERA_AT_ANGLE) {
                postDisplayMessage(getString(R.string.CameraAtAngle));
            } else if (detectionStatus == DetectionStatus.CAMERA_TOO_NEAR) {
                postDisplayMessage(getString(R.string.CameraTooNear));
            }
        }
    }

    /**
     * Routes each metadata kind. Text goes to the debug view through the handler. Detection
     * results drive the quad or point overlay and the status text. Images are passed to
     * mImageListener.
     */
    @Override
    public void onMetadataAvailable(final Metadata metadata) {
        if (metadata instanceof TextMetadata) {
            String textMetadata = ((TextMetadata) metadata).getText();
            mHandler.post(new DisplayDebugTextRunnable(textMetadata));
        } else if (metadata instanceof DetectionMetadata) {
            DetectorResult detectorResult = ((DetectionMetadata) metadata).getDetectionResult();
            // No detection at all moves the quad back to its default place, clears the points and
            // shows the FAIL message.
            if (detectorResult == null) {
                if (mQuadViewManager != null) {
                    mQuadViewManager.animateQuadToDefaultPosition();
                }
                if (mPointSetView != null) {
                    mPointSetView.setPointsDetectionResult(null);
                }
                displayDetectionStatus(DetectionStatus.FAIL);
            } else if (detectorResult instanceof PointsDetectorResult) {
                if (mPointSetView != null) {
                    mPointSetView.setPointsDetectionResult((PointsDetectorResult) detectorResult);
                }
                displayDetectionStatus(detectorResult.getDetectionStatus());
            } else if (detectorResult instanceof QuadDetectorResult) {
                if (mQuadViewManager != null) {
                    mQuadViewManager.animateQuadToDetectionPosition((QuadDetectorResult) detectorResult);
                }
                displayDetectionStatus(detectorResult.getDetectionStatus());
                if (mPointSetView != null) {
                    mPointSetView.setPointsDetectionResult(null);
                }
            }
        } else if(metadata instanceof ImageMetadata) {
            // Image metadata is enabled in onCreate only when mImageListener was given, which is
            // what allows this direct call.
            mImageListener.onImageAvailable(((ImageMetadata) metadata).getImage());
        }
    }

    /**
     * The message is posted, and both overlays are reset as for a missing detection.
     */
    @Override
    public void onAutofocusFailed() {
        postDisplayMessage(getString(R.string.AutofocusFail));
        if (mQuadViewManager != null) {
            mQuadViewManager.animateQuadToDefaultPosition();
        }
        if (mPointSetView != null) {
            mPointSetView.setPointsDetectionResult(null);
        }
    }

    @Override
    public void onAutofocusStopped(Rect[] rects) {
        if (rects == null) {
            Log.i(this, "Autofocus stopped with focusing areas being null");
        } else {
            Log.i(this, "Autofocus stopped");
            for (int i = 0; i < rects.length; i++) {
                Log.d(this, "Focus area: {}", rects[i]);
            }
        }
        if (mRectView != null) {
            mRectView.setRectangles(null);
        }
    }

    @Override
    public void onAutofocusStarted(Rect[] rects) {
        if (rects == null) {
            Log.i(this, "Autofocus started with focusing areas being null");
        } else {
            Log.i(this, "Autofocus started");
            for (int i = 0; i < rects.length; i++) {
                Log.d(this, "Focus area: {}", rects[i]);
            }
        }
        if (mRectView != null) {
            mRectView.setRectangles(rects);
        }
    }

    @TargetApi(23)
    @Override
    public void onCameraPermissionDenied() {
        cameraPermissionManager.askForCameraPermission();
    }

    @Override
    public void onSizeChanged(int w, int h) {
        Log.d(this, "[onSizeChanged] Width:{}, Height:{}", w, h);
        int sideMargin = (int) (w * 0.07);
        int vertMargin = (int) (h * 0.07);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sideMargin = (int) (h * 0.07);
            vertMargin = (int) (w * 0.07);
        }
        if (mHelpButton != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHelpButton.getLayoutParams();
            // Layout params are reset only when a margin actually differs. Each setLayoutParams
            // requests a new layout that can trigger this callback again.
            if (lp.rightMargin != sideMargin || lp.topMargin != vertMargin) {
                lp.setMargins(sideMargin, vertMargin, sideMargin, vertMargin);
                mHelpButton.setLayoutParams(lp);
            }
        }
        if (mBackButton != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBackButton.getLayoutParams();
            if (lp.leftMargin != sideMargin || lp.topMargin != vertMargin) {
                lp.setMargins(sideMargin, vertMargin, sideMargin, vertMargin);
                mBackButton.setLayoutParams(lp);
            }
        }
        if (mTorchButton != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTorchButton.getLayoutParams();
            if (lp.leftMargin != sideMargin || lp.topMargin != vertMargin) {
                lp.setMargins(sideMargin, vertMargin, sideMargin, vertMargin);
                mTorchButton.setLayoutParams(lp);
            }
        }
        if (mStatusTextView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStatusTextView.getLayoutParams();
            if (lp.bottomMargin != vertMargin) {
                // Above API level 7 the status text gets side margins. On level 7 and below its
                // horizontal margins are zero.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
                    lp.setMargins(sideMargin, vertMargin, sideMargin, vertMargin);
                } else {
                    lp.setMargins(0, vertMargin, 0, vertMargin);
                }

                mStatusTextView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onCameraPreviewStarted() {
        // first we start animation and hide splash screen
        if (splashView != null && splashView.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    splashView.setVisibility(View.GONE);
                    // recycle resources immediately
                    splashView = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            splashView.startAnimation(alphaAnimation);
            // Metering areas are set only while resumed, and only together with this first splash
            // fade.
            if (activityState == ActivityState.RESUMED) {
                recognizerView.setMeteringAreas(new Rectangle[]{new Rectangle(0.33f, 0.33f, 0.33f, 0.33f)}, true);
            }
        }

        // Torch setup runs only when resumed and the camera supports a torch. Each run shows the
        // button in the off state and attaches a new listener.
        if (activityState == ActivityState.RESUMED) {
            // then we set the torch button handler behavior
            if (recognizerView.isCameraTorchSupported()) {
                if (mTorchButton != null) {
                    mTorchButton.setVisibility(View.VISIBLE);
                    mTorchButton.setText(R.string.mbLightOff);
                    mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightoff, 0, 0, 0);
                    torchEnabled = false;
                    mTorchButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the stored state and sends it to the camera, then shows the
                            // label and icon that match the new state.
                            torchEnabled = !torchEnabled;
                            recognizerView.setCameraTorchState(torchEnabled);

                            if (torchEnabled) {
                                mTorchButton.setText(R.string.mbLightOn);
                                mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lighton, 0, 0, 0);
                            } else {
                                mTorchButton.setText(R.string.mbLightOff);
                                mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightoff, 0, 0, 0);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * No action is needed when the preview stops.
     */
    @Override
    public void onCameraPreviewStopped() {
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof CameraResolutionTooSmallException) {
            Log.e(this, throwable, "Camera resolution too low!");
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.mbWarningTitle);
            dialog.setMessage(getString(R.string.FeatureUnsuportedDevice));
            dialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            dialog.setCancelable(false);
            if (activityState == ActivityState.RESUMED) {
                dialog.show();
            }
        } else if (throwable instanceof RecognizerError) {
            Log.e(this, throwable, "There was an error starting a native recognizer. Reason: {}", throwable.getMessage());
            showInitErrorDialog();
        } else if (throwable instanceof UnsatisfiedLinkError) {
            Log.e(this, throwable, "Native library not loaded!");
            showInitErrorDialog();
        } else if (throwable instanceof AutoFocusRequiredButNotSupportedException) {
            Log.e(this, throwable, "Autofocus required, but not supported!");
            showNotSupportedDialog(getNotSupportedMessage(NotSupportedReason.NO_AUTOFOCUS_CAMERA));
        } else if (throwable instanceof FeatureNotSupportedException) {
            // The exception's own reason selects the message. A reason outside the switch gives a
            // null message.
            showNotSupportedDialog(getNotSupportedMessage(((FeatureNotSupportedException) throwable).getReason()));
        } else if (throwable instanceof SecurityException) {
            Log.e(this, throwable, "Camera permission not given!");
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.mbWarningTitle);
            dialog.setMessage(getString(R.string.mbCameraNotAllowed));
            dialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            dialog.setCancelable(false);
            if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
                dialog.show();
            }
        } else {
            Log.e(this, throwable, "Camera not ready!");
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.mbWarningTitle);
            dialog.setMessage(getString(R.string.mbCameraNotReady));
            dialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            dialog.setCancelable(false);
            if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
                dialog.show();
            }
        }
    }

    /**
     * Processor architecture, blacklisted device and no camera all map to the same device message.
     * Any reason not listed returns null.
     */
    private String getNotSupportedMessage(NotSupportedReason reason) {
        String retVal = null;
        switch (reason) {
            case CUSTOM_UI_FORBIDDEN:
                retVal = getString(R.string.CustomUIForbidden);
                break;
            case INVALID_LICENSE_KEY:
                retVal = getString(R.string.InvalidLicense);
                break;
            case UNSUPPORTED_ANDROID_VERSION:
                retVal = getString(R.string.FeatureUnsuportedAndroidVersion);
                break;
            case NO_AUTOFOCUS_CAMERA:
                retVal = getString(R.string.FeatureUnsuportedAutofocus);
                break;
            case UNSUPPORTED_PROCESSOR_ARCHITECTURE: // fall-through
            case BLACKLISTED_DEVICE: // fall-through
            case NO_CAMERA:
                retVal = getString(R.string.FeatureUnsuportedDevice);
                break;
            default:
                retVal = null;
        }
        return retVal;
    }

    /**
     * Shared by onResume and onError. The dialog is skipped when the activity is neither RESUMED
     * nor STARTED.
     */
    private void showNotSupportedDialog(String message) {
        Log.e(this, "Not supported reason: {}", message);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.mbWarningTitle);
        dialog.setMessage(message);
        dialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.setCancelable(false);
        if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
            dialog.show();
        }
    }

    /**
     * Used for native recognizer errors and for a native library that failed to load. It follows
     * the same show rule as the not-supported dialog.
     */
    private void showInitErrorDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.mbWarningTitle);
        dialog.setMessage(getString(R.string.mbErrorInitializing));
        dialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.setCancelable(false);
        if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
            dialog.show();
        }
    }

    /**
     * @return important to know whether to create Portrait or Landscape recognizer view
     */
    protected Orientation getDefaultOrientation() {

        // Returns null when the native library is not loaded. Otherwise it returns LANDSCAPE_RIGHT
        // as soon as any non-null recognizer requires landscape, and null when none does.
        // isOrientationAllowed calls it on every check.
        if (!NativeLibraryLoader.isNativeLibraryLoaded()) {
            Log.w(this, "It seems that lib{}.so has not been loaded!", captureSession.libraryNames[0]);
            return null;
        }

        RecognizerSettings[] sett = mRecognitionSettings.getRecognizerSettingsArray();
        if (sett != null) {
            for (RecognizerSettings s : sett) {
                if (s == null) {
                    continue;
                }
                if (s.requiresLandscapeMode()) {
                    return Orientation.ORIENTATION_LANDSCAPE_RIGHT;
                }
            }
        } else {
            Log.e(this, "Settings array is null! This configuration is not supported anymore. Will set default orientation to activity default.");
        }

        return null;
    }

    /**
     * Subclasses add their overlays here, typically through addChildViews(recognizerView,
     * resource). It runs after setContentView.
     */
    protected abstract void addChildViews(RecognizerView recognizerView);

    /**
     * Called last in createRecognizerView, after settings and the scan listener are set, so the
     * subclass can change anything set before it.
     */
    protected abstract void onConfigureRecognizerView(RecognizerView recognizerView, Bundle extras);

    protected RecognizerView createRecognizerView(Bundle extras) {
        // Dereferences extras at once, so a missing extras bundle throws the NullPointerException
        // that onCreate catches.
        mShowFocusRectangle = extras.getBoolean(EXTRAS_SHOW_FOCUS_RECTANGLE, false);
        recognizerView = new RecognizerView(this);

        mRecognitionSettings = extras.getParcelable(EXTRAS_RECOGNITION_SETTINGS);
        if (mRecognitionSettings == null) {
            mRecognitionSettings = new RecognitionSettings();
        }

        recognizerView.setRecognitionSettings(mRecognitionSettings);

        RecognizerSettings[] settArray = mRecognitionSettings.getRecognizerSettingsArray();
        // Validates the array and throws NullPointerException on purpose, so onCreate takes its
        // failure path. For {null, null}, nullSettings=2 equals length 2 and it throws; {null, s}
        // passes.
        if (settArray == null || settArray.length == 0) {
            throw new NullPointerException("Recognizer settings array cannot be null nor empty!");
        }
        int nullSettings = 0;
        for (RecognizerSettings s : settArray) {
            if (s == null) {
                nullSettings++;
            }
        }
        if (nullSettings == settArray.length) {
            throw new NullPointerException("At least one element in recognizer settings array must be non-null!");
        }

        recognizerView.setScanResultListener(this);

        // Debug metadata is allowed only for a non-zero recognition mode. Detection metadata is
        // always allowed, because it drives the quad and point overlays.
        if (mRecognitionSettings.getRecognitionMode() != 0) {
            mMetadataSettings.setDebugMetadataAllowed(true);
        }
        mMetadataSettings.setDetectionMetadataAllowed(true);

        onConfigureRecognizerView(recognizerView, extras);
        return recognizerView;
    }

    // called when processing is finished
    @Override
    public void onScanningDone(RecognitionResults results) {
        // Beeps and shows the outcome, then pauses scanning so no further results arrive.
        // Non-empty results are returned with RESULT_OK after the overlay-aware finish. Otherwise
        // it returns RESULT_CANCELED and finishes at once.
        soundNotification();
        switch (results.getRecognitionType()) {
            case SUCCESSFUL:
                displayMessageImmediately(getString(R.string.FullRecognition));
                break;
            case PARTIAL:
                displayMessageImmediately(getString(R.string.PartialRecognition));
                break;
            case UNSUCCESSFUL:
                displayMessageImmediately(getString(R.string.NoRecognition));
                break;
        }

        // pause recognition when you have results
        Intent intent = new Intent();
        recognizerView.pauseScanning();
        BaseRecognitionResult[] rawResults = results.getRecognitionResults();
        // A null or zero-length result array counts as nothing scanned, even when the recognition
        // type was SUCCESSFUL or PARTIAL.
        if (rawResults != null && rawResults.length > 0) {
            intent.putExtra(EXTRAS_RECOGNITION_RESULTS, results);
            setResult(Activity.RESULT_OK, intent);
            finishAndWaitForAnimation();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * @return current recognizerView used on scan activity
     */
    protected final RecognizerView getRecognizerView() {
        // Null before onCreate assigns it, after a failed creation, and after onDestroy.
        return recognizerView;
    }

    /**
     * a runnable that displays debug text on debug status text view.
     */
    private class DisplayDebugTextRunnable implements Runnable {

        /**
         * Holds the text given at post time, so a later metadata callback cannot change what this
         * runnable shows. run ignores the text when initDebugStatus was never called.
         */
        private String mTextMetadata;

        /**
         * creates DisplayDebugTextRunnable with given text metadata
         *
         * @param textMetadata text to be displayed in debug status text view
         */
        DisplayDebugTextRunnable(String textMetadata) {
            this.mTextMetadata = textMetadata;
        }

        @Override
        public void run() {
            if (mDebugStatus != null) {
                mDebugStatus.setText(mTextMetadata);
            }
        }

    }

}

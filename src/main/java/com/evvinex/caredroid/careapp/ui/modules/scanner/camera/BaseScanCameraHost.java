package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.CameraServiceEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.PictureTransaction;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.SimpleCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.AmbientLightEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.FocusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.ShakeEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Camera host for the scanner: sizes the preview and picture, keeps autofocus looping, and turns
 * light and accelerometer readings into bus events. Sensors are registered in the constructor, so
 * destroy() must be called to unregister them.
 */
public abstract class BaseScanCameraHost extends SimpleCameraHost implements SensorEventListener
{
   private static final String TAG = BaseScanCameraHost.class.getSimpleName();

   /**
    * Shake detection tuning. Times are in milliseconds; FORCE_THRESHOLD is compared against the
    * scaled speed computed in onSensorChanged.
    */
   private static final int FORCE_THRESHOLD = 200;
   private static final int TIME_THRESHOLD = 100;
   private static final int SHAKE_TIMEOUT = 500;
   private static final int SHAKE_DURATION = 1000;
   private static final int SHAKE_COUNT = 2;

   private long mLastForce;
   private long mLastTime;
   private long mLastShake;
   /**
    * With -1 as the starting value, the first accelerometer sample is measured against a sum of
    * -3, so it can count as a shake on its own.
    */
   private float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;
   private int mShakeCount = 0;

   private SensorManager mSensorManager;
   private Sensor mLightSensor;
   private Sensor mAccelerometerSensor;
   /**
    * Static lock, so it is shared by every host instance and not only this one.
    */
   private static final Object sSensorsLock = new Object();

   protected final DisplayMetrics mMetrics;
   private boolean mFocusing;
   private AsyncTaskCompat<?,?,?> mOutstandingTask;

   /**
    * Reference to the camera view java pod
    */
   private WeakReference<CameraView> mCameraViewWeakRef;
   /**
    * Delay before calling autofocus again on the same view
    */
   private long mFocusInterval;

   /**
    * List of values that can automatically call an autofocus internally
    */
   public static final Collection<String> FOCUS_MODES_CALLING_AF = new ArrayList<String>(2);

   /** Lock guarding the autofocus state */
   private static final Object sAutoFocusLock = new Object();

   protected Context mContext;
   private ScanSessionManager mScanSessionManager;
   private Camera.Parameters mParameters;

   /** Authorized rect for the camera zoom/crop */
   protected final Rect mCameraRect;
   /** Rect of the screen, pre-computed for convenience */
   protected final Rect mScreenRect;

   /** Captured image size, pre-computed for convenience */
   protected final Rect mPictureSize;

   /** True to attempt an auto focus. False otherwise */
   protected boolean mUseAutoFocus;

   /** Preview format used by the camera */
   public int mPreviewFormat;
   /** Preview buffer size required by the camera */
   public int mPreviewBufferSize;

   /** Direct buffer collection used in the preview data callback in a direct android buffer context */
   private Map<byte[],ByteBuffer> mByteBufferMapping = new HashMap<byte[],ByteBuffer>();

   /** Heap buffer used in the preview data callback in heap buffer context */
   byte[] mHeapPreviewBuffer;

   /** Specific UI states parameters of the camera */
   public final CameraUiParameters mCameraUiParameters;

   /**
    * Constructor
    *
    * @param context App context
    * @param scanSessionManager An object to communicate with current scan session
    */
   public BaseScanCameraHost(final Context context, final ScanSessionManager scanSessionManager)
   {
      super(context);
      // Keeps the application context so the host does not hold on to an activity.
      mContext = context.getApplicationContext();
      mScanSessionManager = scanSessionManager;

      // Must run before mScreenRect is built, because the screen rect is taken from these metrics.
      mMetrics = UiUtils.getRealDisplayMetrics(mContext);

      mFocusInterval = getAutoFocusInterval();
      mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

      mCameraRect = new Rect();
      mScreenRect = new Rect(0, 0, mMetrics.widthPixels, mMetrics.heightPixels);
      mPictureSize = new Rect();
      mCameraUiParameters = new CameraUiParameters();

      // Registers this object as a sensor listener while construction is still in progress. Any
      // field read by onSensorChanged has to be assigned above this call.
      startDeviceSensors();
   }

   static
   {
      // Camera modes the can possibly do auto focus themselves.
      FOCUS_MODES_CALLING_AF.add(Camera.Parameters.FOCUS_MODE_AUTO);
      FOCUS_MODES_CALLING_AF.add(Camera.Parameters.FOCUS_MODE_MACRO);
   }

   //region Getters

   public Context getContext()
   {
      return mContext;
   }

   public ScanSessionManager getScanSessionManager()
   {
      return mScanSessionManager;
   }

   public int getAutoFocusInterval()
   {
      // Read once in the constructor and kept in mFocusInterval; a later change to the preference
      // does not affect a host that already exists.
      return DebugPrefs.getExistingInstance().getInt("AUTO_FOCUS_INTERVAL_MS");
   }

   public int getPreviewFormat() { return mPreviewFormat; }

   public Rect getPreviewSize() { return mCameraRect; }

   public int getPreviewBufferSize() { return mPreviewBufferSize; }

   /**
    * Returns the preview frame in absolute coords after the call of adjustPreviewParameters().
    */
   public Rect getPreviewFrameRect() { return mCameraUiParameters.mPreviewFrameRect; }

   /** Preview frame rect in the camera preview's coordinates after adjustPreviewParameters() */
   public Rect getPreviewFrameUiRect() { return mCameraUiParameters.mPreviewFrameUiRect; }

   /** Crop rect for reviewing a landscape picture */
   public Rect getLandscapeCropPictureRect() { return mCameraUiParameters.mLandscapeCropFramingRect; }

   /** Crop rect for reviewing a portrait picture */
   public Rect getPortraitCropPictureRect() { return mCameraUiParameters.mPortraitCropFramingRect; }

   /**
    * @return The visible portion of the camera
    */
   public Rect getCameraRect() { return mCameraRect; }

   /**
    * @return The usable screen rect
    */
   public Rect getScreenRect()
   {
      return mScreenRect;
   }

   /** @return the captured picture size */
   public Rect getPictureSize() { return mPictureSize; }

   public Map<byte[],ByteBuffer> getByteBufferMapping() { return mByteBufferMapping; }

   //endregion

   /** Allocates and returns the buffer required for the heap preview callbacks */
   public byte[] getHeapPreviewBuffer()
   {
      // Allocated once and then reused. mPreviewBufferSize must already be set, or the array is
      // created with zero length and stays that way.
      if(mHeapPreviewBuffer == null)
      {
         mHeapPreviewBuffer = new byte[mPreviewBufferSize];
      }
      return mHeapPreviewBuffer;
   }

   /** Allocates and link a direct preview data buffer linked by reference in preview callbacks
    *  cf. mByteBufferMapping
    * @return data buffer required for a direct android preview data callback
    * */
   public byte[] getAndLinkDirectByteBuffer()
   {
      // The size is only set after adjustPreviewParameters succeeds; until then it is 0 and
      // allocating would be meaningless.
      if(mPreviewBufferSize <= 0)
      {
         throw new IllegalStateException("Preview buffer size is invalid; the initialization is probably in progress (wait for the StatusEvent)");
      }
      final ByteBuffer buffer = ByteBuffer.allocateDirect(mPreviewBufferSize);
      // array() is called on a direct buffer; each returned array is stored as a map key so
      // preview callbacks can find their ByteBuffer. Byte arrays use identity hashing, so only the
      // same array instance finds its entry.
      final byte[] data = buffer.array();
      final byte[] key = data;

      mByteBufferMapping.put(key, buffer);
      return data;
   }

   public void destroy()
   {
      if(mCameraViewWeakRef != null && mCameraViewWeakRef.get() != null)
      {
         stopAutoFocus(mCameraViewWeakRef.get());
      }
      // Sensors are unregistered after autofocus is stopped; after this call no more shake or
      // light events are posted.
      System.gc();
      stopDeviceSensors();
   }

   //region Auto-Focus

   public Camera.Parameters getParameters() { return mParameters; }

   /**
    * @return the horizontal angle of view in degrees
    */
   public float getViewAngleX()
   {
      // Throws if called before adjustPreviewParameters has set mParameters.
      return mParameters.getHorizontalViewAngle();
   }

   /**
    * @return the vertical angle of view in degrees
    */
   public float getViewAngleY()
   {
      return mParameters.getVerticalViewAngle();
   }

   /**
    * Start the auto-focus
    *
    * @param cameraView the pod attach to the camera
    */
   public void startAutoFocus(final CameraView cameraView)
   {
      synchronized(sAutoFocusLock)
      {
         // The view is held weakly so a pending AutoFocusTask cannot keep it alive. A new
         // reference replaces the previous one on each call.
         mCameraViewWeakRef = new WeakReference<CameraView>(cameraView);
         if(mUseAutoFocus)
         {
            // The task that called in here has finished its wait, so the slot is cleared; this
            // lets autoFocusAgainLater schedule the next task.
            mOutstandingTask = null;
            // mFocusing prevents a second autoFocus request while one is already in progress;
            // onAutoFocus or stopAutoFocus resets it.
            if(!mFocusing)
            {
               mFocusing = true;

               try
               {
                  if(mCameraViewWeakRef.get() != null)
                  {
                     mCameraViewWeakRef.get().autoFocus();
                  }
               }
               catch(RuntimeException e)
               {
                  ScanLog.w("Unexpected exception while focusing", e);
                  mFocusing = false;

                  // retry later
                  autoFocusAgainLater();
               }
            }
         }
      }
   }

   /**
    * Stop the auto-focus, also clear our pending focus flag
    * @param cameraView CameraView java pod to stop focus for. Might be null.
    */
   public void stopAutoFocus(CameraView cameraView)
   {
      synchronized(sAutoFocusLock)
      {
         if(mCameraViewWeakRef != null)
         {
            // Clearing the reference makes a pending AutoFocusTask find null and stop without
            // refocusing.
            mCameraViewWeakRef.clear();
            if(mUseAutoFocus)
            {
               mFocusing = false;
               cancelAutoFocusTask();

               if(cameraView != null)
               {
                  try
                  {
                     cameraView.cancelAutoFocus();
                  }
                  catch(RuntimeException e)
                  {
                     ScanLog.w("Unexpected exception while cancelling mFocusing", e);

                  }
               }
            }
         }
      }
   }

   /**
    * Add a delay before reactivating auto focus
    */
   private void autoFocusAgainLater()
   {
      synchronized(sAutoFocusLock)
      {
         // Keeps at most one delayed refocus task in flight.
         if(mOutstandingTask == null)
         {
            AutoFocusTask task = new AutoFocusTask();
            try
            {
               task.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR);
               // Only recorded once execution was accepted; after a rejection the slot stays null
               // so a later call can try again.
               mOutstandingTask = task;
            }
            catch(RejectedExecutionException e)
            {
               ScanLog.w("Could not request auto focus", e);
            }
         }
      }
   }

   /**
    * Cancel the autofocus task
    */
   private void cancelAutoFocusTask()
   {
      synchronized(sAutoFocusLock)
      {
         if(mOutstandingTask != null)
         {
            // cancel(true) interrupts the sleep in doInBackground.
            if(mOutstandingTask.getStatus() != AsyncTaskCompat.Status.FINISHED)
            {
               mOutstandingTask.cancel(true);
            }
            mOutstandingTask = null;
         }
      }
   }

   //endregion

   @Override
   public boolean useFrontFacingCamera()
   {
      return false;
   }

   @Override
   public boolean useSingleShotMode()
   {
      return false;
   }

   @Override
   protected boolean scanSavedImage()
   {
      return (false);
   }

   @Override
   public void saveImage(PictureTransaction xact, byte[] image)
   {
   }

   @Override
   public void saveImage(PictureTransaction xact, Bitmap bitmap)
   {
   }

   /**
    * For autofocus, schedule a delayed new auto focus
    */
   @TargetApi(16)
   @Override
   public void onAutoFocus(boolean success, Camera camera)
   {
      // Posted whether or not auto-refocus is enabled. When it is enabled, the next focus is
      // scheduled after mFocusInterval, which makes the loop continuous.
      EventProvider.getBus().post(FocusEvent.isFocused(success));
      if(mUseAutoFocus)
      {
         mFocusing = false;
         autoFocusAgainLater();
      }
   }

   @Override
   public void onSensorChanged(SensorEvent event)
   {
      synchronized(sSensorsLock)
      {
         if(event.sensor == mAccelerometerSensor)
         {
            long now = System.currentTimeMillis();

            // More than SHAKE_TIMEOUT ms since the last strong movement resets the count, so the
            // movements that make up one shake must follow each other closely.
            if((now - mLastForce) > SHAKE_TIMEOUT)
            {
               mShakeCount = 0;
            }

            // Samples are processed at most once every TIME_THRESHOLD ms; the ones in between are
            // dropped and do not update the last values.
            if((now - mLastTime) > TIME_THRESHOLD)
            {
               long diff = now - mLastTime;
               // Change in the summed x+y+z, divided by the elapsed ms and multiplied by 10000.
               // For example, a change of 3 over 150 ms gives 3/150*10000 = 200, which is not
               // above FORCE_THRESHOLD.
               float speed = Math.abs(event.values[0] + event.values[1] + event.values[2] - mLastX - mLastY - mLastZ) / diff * 10000;
               if(speed > FORCE_THRESHOLD)
               {
                  // Needs SHAKE_COUNT strong samples, and at most one shake event is posted per
                  // SHAKE_DURATION ms.
                  if((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION))
                  {
                     mLastShake = now;
                     mShakeCount = 0;
                     EventProvider.getBus().post(ShakeEvent.shakeEvent(speed));
                  }
                  mLastForce = now;
               }
               else
               {
                  EventProvider.getBus().post(ShakeEvent.notShaking(speed));
               }
               mLastTime = now;
               mLastX = event.values[0];
               mLastY = event.values[1];
               mLastZ = event.values[2];
            }
         }
         else if(event.sensor == mLightSensor)
         {
            EventProvider.getBus().post(AmbientLightEvent.ambientLightChanged(event.values[0]));
         }
      }
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy)
   {
   }

   /**
    * Called back when the Camera object is ready fo autofocus
    */
   @Override
   public void autoFocusAvailable()
   {

      ScanLog.v("autoFocusAvailable()");
      // Check the user's focus preferences
      String mode = mParameters.getFocusMode();
      // Auto-refocus is used only when the preference is on and the current focus mode is one that
      // needs explicit autoFocus calls. Continuous modes fall outside this.
      mUseAutoFocus = DebugPrefs.getExistingInstance().getBoolean("AUTO_FOCUS") && FOCUS_MODES_CALLING_AF.contains(mode);
      // Sent after the preview parameters are applied; getAndLinkDirectByteBuffer relies on this
      // ordering.
      EventProvider.getBus().post(StatusEvent.ready(this));
   }

   @Override
   public void autoFocusUnavailable()
   {
      ScanLog.v("autoFocusAvailable()");
      EventProvider.getBus().post(StatusEvent.shutdown(this));
   }

   @Override
   public void onCameraFail(CameraHost.FailureReason reason)
   {
      ScanLog.e("onCameraFail()");
      super.onCameraFail(reason);
      // UNKNOWN is treated as the camera being busy. Reasons not listed below post no event.
      if(reason == CameraHost.FailureReason.UNKNOWN)
      {
         EventProvider.getBus().post(CameraServiceEvent.cameraBusy(new Exception("Error to initialize camera. Busy")));
      }
      else if(reason == CameraHost.FailureReason.NO_CAMERAS_REPORTED)
      {
         EventProvider.getBus().post(CameraServiceEvent.cameraNotAvailable());
      }
      else if(reason == CameraHost.FailureReason.START_PREVIEW_FAILED)
      {
         EventProvider.getBus().post(CameraServiceEvent.cameraStartPreviewFailed(null));
      }
   }

   ////////////////////////////////////////////////////////////////////////////////////

   @Override
   public boolean mirrorFFC()
   {
      return false;
   }

   ////////////////////////////////////////////////////////////////////////////////////

   //region CamParams

   protected abstract boolean overrideRecommendedPreviewSize(Camera.Parameters parameters, Rect recommendedPreview);

   protected abstract void ajustCameraParameters(Camera.Parameters parameters);

   protected abstract void ajustCameraUiParameters(CameraUiParameters cameraUiParams);

   /**
    * Computes the preview and picture sizes and applies the scan parameters to the camera,
    * falling back to safe-mode parameters if the camera rejects them.
    */
   @Override
   public Camera.Parameters adjustPreviewParameters(Camera.Parameters params)
   {
      /* Save the camera state */
      String savedParams = (params == null) ? null : params.flatten();

      // From the ScreenRect and the screen aspect ratio, we compute the corresponding best visible camera rect (zoom + crop).
      ScanCameraHostUtils.computeBestPreviewSizeValue(params, mScreenRect, mCameraRect);

      // Check if we can override the camera size
      CZDeviceProfile manufacturerProfile = CZDeviceProfile.getInstance(mContext);
      if(manufacturerProfile != null && manufacturerProfile.isForcedPreviewSize())
      {
         // A forced size from the device profile wins over both the computed rect and the subclass
         // override.
         mCameraRect.set(0, 0, manufacturerProfile.getForcedPreviewWidth(), manufacturerProfile.getForcedPreviewHeight());
      }
      else
      {
         // ask concrete class to recommend the preview size
         Rect recommendedPreview = new Rect(mCameraRect);

         boolean overrided = overrideRecommendedPreviewSize(params, recommendedPreview);
         if(overrided)
         {
            mCameraRect.set(recommendedPreview);
         }
      }
      // Throws if params is null, even though savedParams allows for a null value.
      params.setPreviewSize(mCameraRect.width(), mCameraRect.height());

      // Override camera picture size
      if(manufacturerProfile != null && manufacturerProfile.isForcedPictureSize())
      {
         mPictureSize.set(0, 0, manufacturerProfile.getForcedPictureWidth(), manufacturerProfile.getForcedPictureHeight());
      }
      else
      {
         // Minimum picture dimensions handed to the picture size chooser.
         final int minWidth = 1600;
         final int minHeight = 1600;
         ScanCameraHostUtils.computeBestPictureSizeVsSize(params, minWidth, minHeight, mPictureSize);
      }

      // Runs after mCameraRect and mPictureSize are final, so subclasses can derive the UI rects
      // from them.
      ajustCameraUiParameters(mCameraUiParameters);


      try
      {
         // Order matters: common scan settings first, then subclass tweaks, then the base host,
         // whose returned value is kept.
         setDesiredCameraParameters(params, false);
         ajustCameraParameters(params);
         mParameters = super.adjustPreviewParameters(params);
      }
      catch(RuntimeException e)
      {
         ScanLog.w("Camera rejected parameters. Setting only minimal safe-mode parameters");
         ScanLog.w("Resetting to saved camera params: " + savedParams);

         if(savedParams != null)
         {
            try
            {
               // Restores the state taken before any change and applies only safe-mode settings,
               // which skips every optional tweak.
               params.unflatten(savedParams);
               setDesiredCameraParameters(params, true);
               mParameters = super.adjustPreviewParameters(params);
            }
            catch(RuntimeException e1)
            {
               CareDroidBugReport.setCustomString("device_info", ScanCameraHostUtils.collectStats(params));
               CareDroidBugReport.reportWithException(TAG, "Camera rejected even safe-mode parameters! No configuration", e1);
               CareDroidBugReport.removeCustomString("device_info");
            }
         }
      }

      // Null when both attempts failed. In that case mPreviewBufferSize is left unchanged, so it
      // is 0 on first use.
      if(mParameters == null)
      {
         ScanLog.d(ScanCameraHostUtils.collectStats(mParameters));
         CareDroidBugReport.setCustomString("device_info", ScanCameraHostUtils.collectStats(params));
         CareDroidBugReport.reportException(new Exception("No camera configuration at all!"));
         CareDroidBugReport.removeCustomString("device_info");
      }
      else
      {
         mPreviewFormat = ImageFormat.NV21;
         mParameters.setPreviewFormat(mPreviewFormat);

         // NV21 uses 12 bits per pixel. For example, 1280x720 gives 12/8*921600 = 1382400 bytes.
         mPreviewBufferSize = (int) (ImageFormat.getBitsPerPixel(mPreviewFormat) / 8.0f * ((float) mCameraRect.width() * mCameraRect.height()));
      }

      return (mParameters);

   }

   /**
    * Applies exposure, scene mode, metering and focus area settings, unless in safe mode.
    */
   private static void setDesiredCameraParameters(final Camera.Parameters params, boolean safeMode)
   {
      if(!safeMode)
      {
         if(DebugPrefs.getExistingInstance().getBoolean("ENABLE_EXPOSURE"))
         {
            ScanCameraHostUtils.setBestExposure(params, false);
         }


         if(DebugPrefs.getExistingInstance().getBoolean("ENABLE_BARCODE_DECODER"))
         {
            ScanCameraHostUtils.setBarcodeSceneMode(params);
         }

         final int area = DebugPrefs.getExistingInstance().getInt("METERING_AREA_PER_1000");
         // Square centered on the frame, in the camera's -1000..1000 area coordinates. For
         // example, 100 covers the middle tenth in each axis.
         Rect af = new Rect(-area, -area, area, area);


         if(DebugPrefs.getExistingInstance().getBoolean("ENABLE_METERING"))
         {
            ScanCameraHostUtils.setMetering(params, af);
         }

         if(DebugPrefs.getExistingInstance().getBoolean("ENABLE_FOCUS_AREA"))
         {
            ScanCameraHostUtils.setFocusArea(params, af);
         }
      }
   }

   //endregion

   private void startDeviceSensors()
   {
      // Ambient light sensor
      mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
      if(mLightSensor != null)
      {
         mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
      }
      mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      if(mAccelerometerSensor != null)
      {
         // The game rate delivers samples often enough for the 100 ms shake sampling.
         mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
      }
   }

   private void stopDeviceSensors()
   {
      if(mLightSensor != null)
      {
         mSensorManager.unregisterListener(this, mLightSensor);
         mLightSensor = null;
      }
      if(mAccelerometerSensor != null)
      {
         mSensorManager.unregisterListener(this, mAccelerometerSensor);
         mAccelerometerSensor = null;
      }
   }

   //region Class

   /**
    * Task waiting the autofocus interval in another thread, then restarting the auto focus
    */
   private final class AutoFocusTask extends AsyncTaskCompat<Object,Object,Object>
   {
      /**
       * Runs on a pool thread. startAutoFocus takes the autofocus lock, which keeps it ordered
       * against stopAutoFocus.
       */
      private BaseScanCameraHost host = BaseScanCameraHost.this;

      private AutoFocusTask()
      {
         super();
      }

      @Override
      protected final Object doInBackground(final Object... params)
      {
         PlatformUtils.sleepQuietly(host.mFocusInterval);
         // Null once stopAutoFocus has cleared the reference during the wait, which ends the
         // refocus loop.
         if(host.mCameraViewWeakRef.get() != null)
         {
            host.startAutoFocus(host.mCameraViewWeakRef.get());
         }
         return null;
      }
   }

   public static final class CameraUiParameters
   {
      //region Specific UI states of the camera
      public final Rect mPictureSizeUiRect;
      public final Rect mPreviewFrameRect;
      public final Rect mLandscapeCropFramingRect;
      public final Rect mPortraitCropFramingRect;
      public final Rect mPreviewFrameUiRect;
      //endregion

      public CameraUiParameters()
      {
         mPictureSizeUiRect = new Rect();
         mPreviewFrameRect = new Rect();
         mLandscapeCropFramingRect = new Rect();
         mPortraitCropFramingRect = new Rect();

         mPreviewFrameUiRect = new Rect();
      }

   }

   //endregion

}

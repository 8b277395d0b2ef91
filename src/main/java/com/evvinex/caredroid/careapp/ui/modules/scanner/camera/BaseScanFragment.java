package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHostProvider;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;

/**
 * Camera fragment for scanning. It holds the host, view and camera handle, and passes results on
 * through ScanCallback.
 */
public abstract class BaseScanFragment extends CameraFragment
{
   //region Constants

   private static final String TAG = BaseScanFragment.class.getCanonicalName();

   //endregion

   //region Interface

   /** Callback interface of the scan fragment used to communicate information from the fragment. */
   public interface ScanCallback extends ModuleCallback, CameraHostProvider
   {

      void onFinishActionAsked(final Uri previousUri);

      /** Ask for the curent scan session to be finished due to cancellation of the whole scan. */
      void onFinishCancelledAsked(final Uri previousUri);

      void onFinishAsked(final ScannerEvent.ScannerResults scannerResults);

      void onFinishActionAsked(final Uri previousUri, final ScannerEvent.ScannerResults scannerResults);

      /**
       * No-op callback used whenever no real callback is attached, so callers never need to check
       * for null.
       */
      public static final ScanCallback FALLBACK = new ScanCallback()
      {

         @Override
         public final CameraHost getCameraHost()
         {
            // Returning null here leaves mCameraHost null, and unsetCamera would then fail.
            return null;
         }

         @Override
         public final void onModuleActionAsked(final Uri previousUri)
         {
         }

         @Override
         public final void onFinishActionAsked(final Uri previousUri)
         {
         }

         @Override
         public final void onFinishAsked(final ScannerEvent.ScannerResults scannerResults)
         {
         }

         @Override
         public final void onFinishCancelledAsked(final Uri previousUri)
         {
         }

         @Override
         public final void onFinishActionAsked(final Uri previousUri,
                                               final ScannerEvent.ScannerResults scannerResults)
         {
         }
      };

   }

   //endregion

   //region Fields

   /** Fragment callback */
   public ScanCallback mScanCallback;
   /** Java pod camera host */
   protected BaseScanCameraHost mCameraHost;
   /** Java pod camera */
   protected CameraView mCameraView;
   /** Camera handle */
   protected Camera mCamera;
   /** Is the scan fragment initialized? */
   protected boolean mInitialized;
   /** Is the fragment paused */
   protected boolean mIsPaused = false;
   //endregion

   {
      // Set in an instance initializer so the field is never null, even before setScanCallback is
      // called.
      mScanCallback = ScanCallback.FALLBACK;
   }

   //region Fragment

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The callback must be set before onCreate; otherwise the fallback supplies no host.
      mCameraHost = (BaseScanCameraHost) mScanCallback.getCameraHost();
   }

   @Override
   public void onPause()
   {
      super.onPause();
      mIsPaused = true;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      mIsPaused = false;
   }

   //endregion

   //region Getters

   /**
    * {@inheritDoc}
    */
   @Override
   public Uri getUri()
   {
      // Returns Uri.EMPTY instead of null when there are no arguments.
      return (getArguments() != null ? (Uri) getArguments().getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG) : Uri.EMPTY);
   }

   //endregion

   //region Setters

   /**
    * Set the current activity callback.<br/>
    * Allows to communicate through current activity.
    *
    * @param scanCallback current activity callback
    */
   public void setScanCallback(final ScanCallback scanCallback)
   {
      mScanCallback = (scanCallback == null ? ScanCallback.FALLBACK : scanCallback);
   }

   //endregion

   //region Abstract

   /** Called when the scan session is cancelled completely. */
   public abstract Uri onScanSessionCancelled();

   /** Called when the cancellation of the scan session is confirmed. */
   public abstract Uri onScanSessionCancelConfirmed();

   /** Called when the scan session continues instead of being cancelled. */
   public abstract void onScanSessionCancelContinued();

   /** @return ScannerResults */
   public ScannerEvent.ScannerResults getScannerResults() { return (null); }

   //endregion

   //region Events

   /**
    * Called when the back button is pressed.
    *
    * @return <code>true</code> if the back button event is handled here
    */
   public boolean onBackPressed()
   {
      return (false);
   }

   //endregion

   //region AbstractCameraFragment

   protected void setupCamera(final CameraView cameraView)
   {
      try
      {
         mCameraView = cameraView;
         mCamera = mCameraView.getCamera();
         // Clears any one-shot callback left from an earlier session.
         setCameraCallback(null);
      }
      catch(final Exception e)
      {
         CareDroidBugReport.reportWithException(TAG, "Failed to setupCamera()", e);
      }

   }

   /**
    * Clears the initialized flag first, stops focusing, then removes both kinds of preview
    * callback.
    */
   protected void unsetCamera()
   {
      mInitialized = false;
      mCameraHost.stopAutoFocus(mCameraView);
      setCameraCallback(null);
      setCameraCallbackWithBuffer(null);
   }

   /**
    * Does nothing when there is no camera, and camera errors are only logged, so this can be
    * called during teardown.
    */
   protected void setCameraCallback(final Camera.PreviewCallback cb)
   {
      if(mCamera != null)
      {
         try
         {
            mCamera.setOneShotPreviewCallback(cb);
         }
         catch(final Exception e)
         {
            ScanLog.e("setCameraCallback()", e);
         }
      }
   }

   protected void setCameraCallbackWithBuffer(final Camera.PreviewCallback cb)
   {
      if(mCamera != null)
      {
         try
         {
            mCamera.setPreviewCallbackWithBuffer(cb);
         }
         catch(final Exception e)
         {
            ScanLog.e("setCameraCallbackWithBuffer()", e);
         }
      }
   }

   //endregion

}

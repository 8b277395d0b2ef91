/*
 * Turns a camera frame into a saved medication scan: process puts the frame and the sharpness and
 * luminance quality thresholds on a fresh MedicationScanResult and hands it to the current scan
 * session, which returns the scan info. When the FilterStep base class calls finished or
 * cancelled, the call is forwarded to the Callback given at build time, or to a no-op fallback
 * when none was given. Exceptions thrown while saving are stored on the result instead of being
 * thrown further.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.carevision.CareVision;

/**
 * Save the scan
 */
public class MedicationScanSaveFilterStep extends FilterStep<MedicationScanResult> {

	// ================================================================================================================
	// INTERFACE
	// ================================================================================================================

	public interface Callback {
		/**
		 * No-op callback used when the builder receives null, so finished and cancelled can call
		 * mCallback without a null check.
		 */
		Callback FALLBACK = new Callback() {

			@Override
			public final void onSavePictureDone(MedicationScanResult medicationScanResult) {}

			@Override
			public final void onSavePictureCancelled() {}
		};

		/**
		 * Send back the save result
		 *
		 * @param medicationScanResult
		 */
		void onSavePictureDone(MedicationScanResult medicationScanResult);

		/**
		 * The processing has been cancelled
		 */
		void onSavePictureCancelled();
	}

	// ================================================================================================================
	// MEMBERS
	// ================================================================================================================

	MedicationScanSaveFilterStep.Callback mCallback;

	private final int mSharpnessGradeThreshold;
	private final int mLuminanceGradeThreshold;

	// ================================================================================================================
	// CONSTRUCTOR
	// ================================================================================================================

	private MedicationScanSaveFilterStep(BaseScanCameraHost cameraHost, MedicationScanSaveFilterStep.Callback callback) {
		super(cameraHost);
		DebugPrefs.getExistingInstance();
		// Both thresholds are read once here and copied onto every result this step produces.
		mSharpnessGradeThreshold = CareVision.ImageQuality.getSharpnessGradeThreshold();
		mLuminanceGradeThreshold = CareVision.ImageQuality.getLuminanceGradeThreshold();
		mCallback = (callback != null) ? callback : MedicationScanSaveFilterStep.Callback.FALLBACK;
	}

	// ================================================================================================================
	// STATIC
	// ================================================================================================================

	public static MedicationScanSaveFilterStep builder(BaseScanCameraHost cameraHost, MedicationScanSaveFilterStep.Callback callback) {
		// The only way to create the step, since the constructor is private; a null callback is
		// accepted and replaced by FALLBACK.
		return new MedicationScanSaveFilterStep(cameraHost, callback);
	}

	// ================================================================================================================
	// FILTER STEP
	// ================================================================================================================

	@Override
	protected MedicationScanResult process(byte[] data) {
		final MedicationScanResult result = new MedicationScanResult();
		try {
			// With no active session the result comes back empty: no frame, thresholds, scan info
			// or error.
			final ScanSession session = mCameraHost.getScanSessionManager().getSession();
			if (session != null) {
				result.mCurrentFrame = data;
				result.mSharpnessGradeThreshold = mSharpnessGradeThreshold;
				result.mLuminanceGradeThreshold = mLuminanceGradeThreshold;
				// The result is filled before it is passed in, so the session sees the frame and
				// thresholds; the session's return value becomes the scan info.
				result.mScanInfo = session.addMedicationScan(mCameraHost, result);
			}
		} catch (Exception e) {
			// Any failure, including one while getting the session, ends up in mError with the
			// scan info cleared, so readers of the result must check mError.
			result.mError = e;
			result.mScanInfo = null;
		}
		return result;
	}

	@Override
	protected void finished(MedicationScanResult result) {
		mCallback.onSavePictureDone(result);
	}

	@Override
	protected void cancelled() {
		mCallback.onSavePictureCancelled();
	}

	@Override
	public void terminate() {}
}

/*
 * Feeds camera preview frames to a shared MicroBlink Recognizer set up for US driver license
 * barcodes and reports outcomes through a Callback. process only stores the raw frame on one
 * reused result object; finished turns that NV21 frame into a landscape image and starts
 * recognition when the recognizer is READY. The recognizer then reports back through
 * onScanningDone with results, onMetadataAvailable with detection quadrilaterals for drawing the
 * barcode outline, and onRecognizerError on failure. The recognizer is static, so the first
 * constructor call sets it up and it lives until terminate releases it. Static helpers pick USDL
 * results out of a recognition result array.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.directApi.DirectApiErrorListener;
import com.microblink.directApi.Recognizer;
import com.microblink.geometry.Point;
import com.microblink.geometry.Quadrilateral;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.Image;
import com.microblink.image.ImageBuilder;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkbarcode.usdl.USDLRecognizerSettings;
import com.microblink.recognizers.blinkbarcode.usdl.USDLScanResult;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.recognition.ScanResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans US driver license barcodes from camera frames
 */
public class USDLBarcodeFilterStep extends FilterStep<USDLBarcodeFilterStep.MicroBlinkResult> implements DirectApiErrorListener, MetadataListener, ScanResultListener {

	// ================================================================================================================
	// CONSTANTS
	// ================================================================================================================

	private static final String TAG = USDLBarcodeFilterStep.class.getSimpleName();

	private static final boolean LOG = false;

	// ================================================================================================================
	// INTERFACE
	// ================================================================================================================

	public interface Callback {
		/**
		 * No-op implementation used when the builder gets null, so the listener methods can call
		 * mCallback unconditionally.
		 */
		Callback FALLBACK = new Callback() {

			@Override
			public void onUSDLBarcodeAnalysisDone(final boolean success, final MicroBlinkResult result) {}

			@Override
			public void onUSDLBarcodeAnalysisResetBarcodePosition() {}

			@Override
			public void onUSDLBarcodeAnalysisUpdateBarcodePosition(final RectF boundsInView) {}

			@Override
			public void onUSDLBarcodeAnalysisCancelled() {}
		};

		/**
		 * Barcode analyzer done
		 *
		 * @param success
		 * @param result
		 */
		void onUSDLBarcodeAnalysisDone(boolean success, MicroBlinkResult result);


		/**
		 * Local rect, in view referential, for current bar code (bounds text)
		 *
		 * @param boundsInView in view referential
		 */
		void onUSDLBarcodeAnalysisUpdateBarcodePosition(final RectF boundsInView);

		/**
		 * Remove all previous reactangle from canvas
		 */
		void onUSDLBarcodeAnalysisResetBarcodePosition();

		/**
		 * The processing has been cancelled
		 */
		void onUSDLBarcodeAnalysisCancelled();
	}

	// ================================================================================================================
	// RESULT
	// ================================================================================================================

	public static class MicroBlinkResult extends FilterResult {

		/**
		 * Set by onScanningDone on success only; it stays null until the first success and later
		 * failures do not clear it.
		 */
		private RecognitionResults mResults;

		public RecognitionResults getResults() {
			return mResults;
		}

		public void setResults(final RecognitionResults results) {
			mResults = results;
		}
	}

	// ================================================================================================================
	// MEMBERS :: SCANNER
	// ================================================================================================================

	private static Recognizer sRecognizer;

	// ================================================================================================================
	// MEMBERS :: INTERMEDIATE
	// ================================================================================================================

	private final RectF mLocalCameraRect = new RectF();
	/**
	 * One object reused for every position update: the same RectF is passed to the callback and
	 * overwritten on the next detection, so a receiver that keeps it should copy it.
	 */
	private final RectF mCurrentBarcodeRect = new RectF();
	private final PointF mProjection = new PointF();

	// ================================================================================================================
	// MEMBERS
	// ================================================================================================================

	private MicroBlinkResult mMicroBlinkResult = new MicroBlinkResult();
	private Callback mCallback = Callback.FALLBACK;

	// ================================================================================================================
	// CONSTRUCTOR
	// ================================================================================================================

	private USDLBarcodeFilterStep(BaseScanCameraHost cameraHost, Callback callback) {
		super(cameraHost);
		mCallback = (callback != null) ? callback : Callback.FALLBACK;
		final Context context = cameraHost.getContext();
		mLocalCameraRect.set(0, 0, mCameraHost.getCameraRect().right, mCameraHost.getCameraRect().bottom);
		mProjection.set(cameraHost.getScreenRect().width() / mLocalCameraRect.width(), cameraHost.getScreenRect().height() / mLocalCameraRect.height());
		// For the moment, only use USDL scanner
		try {
			// The recognizer is shared by all instances and configured only when none exists, so
			// only the instance that creates it is passed to setMetadataListener and initialize;
			// later instances still get scan results because finished passes this to
			// recognizeImage.
			if (sRecognizer == null) {
				sRecognizer = Recognizer.getSingletonInstance();
				sRecognizer.setLicenseKey(context, "YOUR_MICROBLINK_LICENSE_KEY");

				// enable image metadata produced during the scan
				final MetadataSettings mds = new MetadataSettings();

				// configure bar code recognizer
				final USDLRecognizerSettings dataMatrixSettings;
				final RecognitionSettings recognitionSettings;
				dataMatrixSettings = new USDLRecognizerSettings();
				dataMatrixSettings.setScan1DBarcodes(false);

				// create recognition settings and attach to the recognition settings
				recognitionSettings = new RecognitionSettings();
				// The settings come from getRecognizerSettingsArray, which builds its own USDL
				// settings with 1D barcodes turned off.
				recognitionSettings.setRecognizerSettingsArray(getRecognizerSettingsArray());

				// create metadata setting
				final MetadataSettings.ImageMetadataSettings ims = new MetadataSettings.ImageMetadataSettings();

				// successful scan frame image will be returned
				ims.setSuccessfulScanFrameEnabled(true);
				// dewarped document image will be returned
				ims.setDewarpedImageEnabled(true);
				// frame that is currently being analyzed will be returned
				ims.setCurrentVideoFrameEnabled(true);

				// Detection metadata is what drives the barcode outline updates in
				// onMetadataAvailable.
				mds.setDetectionMetadataAllowed(true);

				mds.setImageMetadataSettings(ims);
				mds.setOcrMetadataAllowed(true);
				sRecognizer.setMetadataListener(this, mds);

				// initialize Recognizer instance
				sRecognizer.initialize(context, recognitionSettings, this);
			}
		} catch (Exception e) {
			// Setup failures are reported and swallowed, so construction still succeeds; finished
			// starts recognition only when the recognizer reports READY.
			CareDroidBugReport.reportWithException(TAG, "Failed to initialize the bar code recognizer lib", e);
		}
	}

	// ================================================================================================================
	// STATIC
	// ================================================================================================================

	public static USDLBarcodeFilterStep builder(BaseScanCameraHost cameraHost, Callback callback) {
		return new USDLBarcodeFilterStep(cameraHost, callback);
	}

	// ================================================================================================================
	// RAW DATA
	// ================================================================================================================

	public static String getRawDataIfExists(final BaseRecognitionResult[] results) {
		// Returns the string data of the first USDL result not marked uncertain; uncertain USDL
		// results and other result types are skipped, and an empty array gives null. A null array
		// throws NullPointerException from the loop.
		for (final BaseRecognitionResult result : results) {
			if ((result instanceof USDLScanResult) && !((USDLScanResult) result).isUncertain()) {
				return ((USDLScanResult) result).getStringData();
			}
		}
		return null;
	}

	// ================================================================================================================
	// USDL BARCODE SCAN (=DRIVER LICENSE)
	// ================================================================================================================

	public static USDLScanResult getUSDLBarcodeResult(final BaseRecognitionResult[] results) {
		// Unlike getRawDataIfExists, this returns the first USDL result even when it is uncertain,
		// or null when there is none.
		USDLScanResult output = null;
		for (final BaseRecognitionResult result : results) {
			if (result instanceof USDLScanResult) {
				output = (USDLScanResult) result;
				break;
			}
		}
		return output;
	}

	// ================================================================================================================
	// BAR CODE RECOGNITION
	// ================================================================================================================

	private static RecognizerSettings[] getRecognizerSettingsArray() {

		// Builds a one-element array holding a USDL recognizer setting with 1D barcode scanning
		// disabled.
		final USDLRecognizerSettings usdlSettings = new USDLRecognizerSettings();
		usdlSettings.setScan1DBarcodes(false);
		final List<RecognizerSettings> settings = new ArrayList<RecognizerSettings>();
		usdlSettings.requiresLandscapeMode();
		settings.add(usdlSettings);
		return settings.toArray(new RecognizerSettings[settings.size()]);
	}

	// ================================================================================================================
	// FILTER
	// ================================================================================================================

	@Override
	protected MicroBlinkResult process(byte[] data) {
		// No decoding happens here: the frame is stored on the single shared result object, which
		// is returned for every frame, so each call overwrites the previous frame.
		mMicroBlinkResult.setFrame(data);
		return mMicroBlinkResult;
	}

	@Override
	protected void finished(MicroBlinkResult result) {
		// Frames that arrive while the recognizer is missing or not READY are dropped without any
		// callback.
		if ((sRecognizer != null) && (sRecognizer.getCurrentState() == Recognizer.State.READY)) {
			// The frame is read as NV21 at the preview size held by the base class, in
			// landscape-left orientation.
			final Image image = ImageBuilder.buildImageFromCamera1NV21Frame(result.mFrame, mPreviewWidth, mPreviewHeight, Orientation.ORIENTATION_LANDSCAPE_LEFT, null);
			// This step is the result listener, so the outcome arrives in onScanningDone and not
			// here.
			sRecognizer.recognizeImage(image, this);
		}
	}

	/**
	 * Cancellation is not forwarded, so this step does not call onUSDLBarcodeAnalysisCancelled.
	 */
	@Override
	protected void cancelled() { }

	@Override
	public void terminate() {
		// Clearing the static field affects every instance, since they share it; the next step
		// constructed creates and configures a fresh recognizer.
		if (sRecognizer != null) {
			sRecognizer.terminate();
			sRecognizer = null;
		}
	}

	// ================================================================================================================
	// RECOGNIZER :: LISTENERS
	// ================================================================================================================

	@Override
	public void onScanningDone(@Nullable RecognitionResults results) {
		// Success needs at least one recognition result; a null results object, a null array or an
		// empty array all count as failure.
		final boolean success = (results != null && results.getRecognitionResults() != null && (results.getRecognitionResults().length > 0));
		if (success) {
			mMicroBlinkResult.setResults(results);
			mCallback.onUSDLBarcodeAnalysisDone(true, mMicroBlinkResult);
		} else {
			// On failure the callback still gets the shared result, whose results are null or left
			// over from an earlier success.
			mCallback.onUSDLBarcodeAnalysisDone(false, mMicroBlinkResult);
		}

	}

	@Override
	public void onMetadataAvailable(Metadata metadata) {
		// Only detection metadata is handled; the image and OCR metadata enabled in the
		// constructor are ignored here.
		if (metadata instanceof DetectionMetadata) {
			DetectorResult dr = ((DetectionMetadata) metadata).getDetectionResult();
			if (dr == null) {
				// A null detection result means no barcode is in view, so the callback clears any
				// outline already drawn.
				mCallback.onUSDLBarcodeAnalysisResetBarcodePosition();
			} else {
				if (dr instanceof QuadDetectorResult) {
					Quadrilateral displayLocation = ((QuadDetectorResult) dr).getDisplayLocation();
					if (displayLocation != null) {
						Point upperLeft = displayLocation.getUpperLeft();
						Point upperRight = displayLocation.getUpperRight();
						Point lowerRight = displayLocation.getLowerRight();

						// The quadrilateral is reduced to an axis-aligned rectangle using the
						// upper-left corner, the upper-right x and the lower-right y, and the
						// lower-left corner is ignored; for example UL (100,50), UR (400,60), LR
						// (410,200) give left 100, top 50, right 400, bottom 200.
						mCurrentBarcodeRect.set(upperLeft.getX(), upperLeft.getY(), upperRight.getX(), lowerRight.getY());
						mCallback.onUSDLBarcodeAnalysisUpdateBarcodePosition(mCurrentBarcodeRect);
					}
				}
			}
		}

	}

	// ================================================================================================================
	// RECOGNIZER :: ERROR
	// ================================================================================================================

	@Override
	public void onRecognizerError(Throwable t) {

		final Exception exception;
		// The decoder message is appended when present; a null throwable or a null or empty
		// message gives the plain text.
		if (t != null && !TextUtils.isEmpty(t.getMessage())) {
			exception = new Exception(String.format("Barcode decoder failure %s", t.getMessage()));
		} else {
			exception = new Exception("Barcode decoder failure");
		}
		// Errors are only reported; the callback is not told about them.
		CareDroidBugReport.reportException(exception);
	}

}

/*
 * Scans barcodes in a camera view and hands the recognition results back to the calling activity,
 * optionally after the user confirms them in a dialog. The base activity first calls
 * onConfigureRecognizerView with the intent extras, which sets mShowDialog, and then addChildViews
 * to build the overlay. When recognition completes, onScanningDone pauses scanning and either
 * finishes at once or shows a dialog. From the dialog the user can return the results, copy them
 * to the clipboard and return them, or resume scanning. Every path that returns data goes through
 * setResultAndFinish.
 */
package com.microblink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.microblink.library.R;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.secured.FocusRectangleView;
import com.microblink.util.Log;
import com.microblink.view.BaseCameraView;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.PointSetView;
import com.microblink.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.view.viewfinder.quadview.QuadViewPreset;

/**
 * Activity which enables scanning of various barcodes. Activity can concurrently scan for multiple barcodes.
 * Activity uses following intent extras:
 * <ul>
 *     <li>
 *         {@link #EXTRAS_SHOW_DIALOG_AFTER_SCAN} - set boolean to show dialog with recognized data after scanning. Default is true.
 *     </li>
 * </ul>
 */
public class Pdf417ScanActivity extends BaseScanActivity implements ScanResultListener{

    /**
     * default result code for this activity
     */
	public static final int RESULT_OK = Activity.RESULT_OK;

    /**
     * result code indicating that data has been copied to clipboard
     */
	public static final int RESULT_OK_DATA_COPIED = Activity.RESULT_FIRST_USER + 1;

    /**
     * Boolean flag for showing scanned data in a dialog after scanning
     */
	public static final String EXTRAS_SHOW_DIALOG_AFTER_SCAN = "EXTRAS_SHOW_DIALOG_AFTER_SCAN";

    // show dialog flag (if true, activity shows a dialog with scanning results, otherwise it finishes with result RESULT_OK)
    protected boolean mShowDialog = true;

	/**
	 * Adds the overlay views on top of {@link RecognizerView}.
	 * @param recognizerView instance of {@link RecognizerView} to which the views are added.
	 */
    @Override
	protected void addChildViews( RecognizerView recognizerView ) {
		// The overlay is inflated with no parent because it is attached later through
		// recognizerView.addChildView, which lets the recognizer view handle its rotation.
		mLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.default_barcode_camera_overlay, null);


        mQuadViewManager = QuadViewManagerFactory.createQuadViewFromPreset(recognizerView, QuadViewPreset.DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY);

        // The point set view is built for the host screen orientation and added below as
        // non-rotatable, so its coordinates are not turned a second time.
        mPointSetView = new PointSetView(this, null, recognizerView.getHostScreenOrientation());

        mBackButton = (Button)mLayout.findViewById(R.id.defaultBackButton);
        // The back button is relabelled and routed to onBackPressed, so tapping it gives the same
        // RESULT_CANCELED finish as the hardware back key.
        mBackButton.setText(R.string.mbHome);
        mBackButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		} );
        
        mTorchButton = (Button)mLayout.findViewById(R.id.defaultTorchButton);

		// torch button is not used here, so it is hidden
        mTorchButton.setVisibility(View.GONE);

        // The recognition mode taken from the settings picks the quad animation length: mode 2
        // makes corner moves instant (0 ms), and any other mode animates them over 150 ms.
        int mode = recognizerView.getRecognitionSettings().getRecognitionMode();
        if(mode == 2){
            mQuadViewManager.setAnimationDuration(0L);
        } else {
            mQuadViewManager.setAnimationDuration(150L);
        }

        // Every mode other than 0 also starts the inherited debug status display.
        if ( mode != 0 ) {
			initDebugStatus();
		}

        // The inflated layout rotates with the device, while the point set view and focus
        // rectangle below are added as non-rotatable.
        recognizerView.addChildView( mLayout, /* rotatable */true );

        recognizerView.addChildView(mPointSetView, /* rotatable */ false);

        if (mShowFocusRectangle) {
            Log.i(this, "Enabling focus rectangle view");
        	mRectView = new FocusRectangleView(this);
        	recognizerView.addChildView(mRectView, false);
        }
	}

    @Override
    protected void onConfigureRecognizerView(RecognizerView recognizerView, Bundle extras) {
        // Without extras mShowDialog keeps its default of true. With extras but no
        // EXTRAS_SHOW_DIALOG_AFTER_SCAN key, getBoolean also falls back to true.
        if(extras != null) {
            mShowDialog = extras.getBoolean(EXTRAS_SHOW_DIALOG_AFTER_SCAN, true);
        }
    }


	@Override
	public void onBackPressed() {
		// Cancels with a null data intent, so the caller receives RESULT_CANCELED and no results.
		setResult(Activity.RESULT_CANCELED, null);
        finish();
	}


	/**
	 * Finish activity with setting result obtained in scanResult object and with given result code
	 * @param scanResult result object which will be sent as result
     * @param resultCode code of result which will be returned by activity
	 */
	protected void setResultAndFinish( RecognitionResults scanResult, int resultCode ) {
		Intent intent = new Intent();

        // The given resultCode is used only when at least one result exists. For example,
        // RESULT_OK_DATA_COPIED (RESULT_FIRST_USER + 1, which is 2) with a null or empty array
        // still finishes with RESULT_CANCELED.
        BaseRecognitionResult[] barcodeResults = scanResult.getRecognitionResults();
        if(barcodeResults != null && barcodeResults.length > 0){
		    // The whole RecognitionResults object is placed under the key
		    // "EXTRAS_RECOGNITION_RESULTS", which the caller must read back with that exact key.
		    intent.putExtra("EXTRAS_RECOGNITION_RESULTS", scanResult);
		    setResult(resultCode, intent);
		    // Only the success path waits for the finishing animation; the cancel path calls
		    // finish directly.
		    finishAndWaitForAnimation();
        } else {
		    setResult(Activity.RESULT_CANCELED);
            finish();
        }
	}

	@Override
	public void onScanningDone( final RecognitionResults scanResult ) {
        // Scanning is paused before any branch, so no further results arrive while the dialog is
        // open. Cancel resumes scanning, and the other buttons finish the activity.
        soundNotification();

        RecognizerView recognizerView = getRecognizerView();
        if( recognizerView != null ) {
            recognizerView.pauseScanning();
        }

        // With the dialog turned off, results are returned at once and the checks below are
        // skipped.
        if ( !mShowDialog ) {
            setResultAndFinish(scanResult, RESULT_OK);
            return;
        }

		// No dialog is shown once the activity is finishing or the camera view is not RESUMED. In
		// those cases scanning stays paused and nothing is returned from this call.
		if (isFinishing()) {
			return;
		}

        // don't show dialog if we are notified of scanning result when camera view is not resumed
        if(getRecognizerView().getCameraViewState() != BaseCameraView.CameraViewState.RESUMED) {
            return;
        }

        final BaseRecognitionResult[] resArray = scanResult.getRecognitionResults();

        Log.d(this, "Number of elements in data array: {}", resArray.length);

        // A single result gets its own title and text, and any other count gets a combined list.
        // An empty array also falls into the list branch with an empty message, and Use then
        // finishes with RESULT_CANCELED.
        if(resArray.length == 1) {
            final BaseRecognitionResult barcodeResult = resArray[0];

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle(barcodeResult.getTitle())
                    .setMessage(barcodeResult.toString())
                    .setPositiveButton(R.string.PPUse, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Use returns every result with RESULT_OK, not only the one shown.
                            setResultAndFinish(scanResult, RESULT_OK);
                        }
                    })
                    .setNegativeButton(R.string.PPCancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel closes the dialog and restarts scanning in the same activity,
                            // leaving the result unset.
                            getRecognizerView().resumeScanning(true);
                        }
                    })
                    .setNeutralButton(R.string.Copy, new DialogInterface.OnClickListener() {

                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String label = barcodeResult.getTitle();
                            String text = barcodeResult.toString();

                            // From Honeycomb on, the clip carries the result title as its label.
                            // The older text ClipboardManager accepts only the text.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
                            } else {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(text);
                            }

                            Toast.makeText(getApplicationContext(), R.string.Copied, Toast.LENGTH_SHORT).show();
                            // After copying, the activity still finishes and returns the results,
                            // but with RESULT_OK_DATA_COPIED so the caller can tell the data was
                            // copied.
                            setResultAndFinish(scanResult, RESULT_OK_DATA_COPIED);
                        }
                    })
                    .create();
            // This call replaces the builder's setCancelable(true), so back or an outside touch
            // cannot close the dialog and the user must pick one of the three buttons.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // Each entry is written as "title: text" followed by a blank line. For example,
            // results titled A and B give "A: …\n\nB: …\n\n".
            StringBuilder sb = new StringBuilder();
            for(BaseRecognitionResult result : resArray) {
                sb.append(result.getTitle());
                sb.append(": ");
                sb.append(result.toString());
                sb.append("\n\n");
            }

            // The text is built once and kept final, so the copy handler reuses exactly the
            // message shown in the dialog.
            final String text = sb.toString();

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle(R.string.ResultList)
                    .setMessage(text)
                    .setPositiveButton(R.string.PPUse, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            setResultAndFinish(scanResult, RESULT_OK);
                        }
                    })
                    .setNegativeButton(R.string.PPCancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getRecognizerView().resumeScanning(true);
                        }
                    })
                    .setNeutralButton(R.string.Copy, new DialogInterface.OnClickListener() {

                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // The list clip is labelled with the ResultList string rather than
                                // any single result title.
                                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.ResultList), text));
                            } else {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(text);
                            }

                            Toast.makeText(getApplicationContext(), R.string.Copied, Toast.LENGTH_SHORT).show();
                            // The list branch mirrors the single-result branch, returning all
                            // results flagged as copied.
                            setResultAndFinish(scanResult, RESULT_OK_DATA_COPIED);
                        }
                    })
                    .create();

            // The list dialog is likewise made non-cancelable, so one of its buttons must decide
            // whether to return the results or resume scanning.
            dialog.setCancelable(false);
            dialog.show();


        }
    }

}

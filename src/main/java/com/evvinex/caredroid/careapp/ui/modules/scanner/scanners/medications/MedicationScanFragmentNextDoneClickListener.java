/*
 * Handles the dialog choice to finish. It wraps the collected results as the tags of one
 * medication scan result, passes them with an optional exit URI to the fragment's scan callback,
 * and closes the dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.DialogInterface;
import android.net.Uri;

import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;

import java.util.ArrayList;

class MedicationScanFragmentNextDoneClickListener implements DialogInterface.OnClickListener {
    private MedicationScanFragment fragment;
    /**
     * A raw list used as the result's tags. The same list object is passed to the result builder.
     */
    private ArrayList results;

    MedicationScanFragmentNextDoneClickListener(MedicationScanFragment fragment, ArrayList results) {
        this.fragment = fragment;
        this.results = results;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The URI stays null unless the fragment has parameters with an exit URI set.
        Uri uri = null;
        if(fragment.mParameters != null && fragment.mParameters.mExitModuleResultUri != null) {
            uri = fragment.mParameters.mExitModuleResultUri;
        }
        ScannerResult scannerResult = new ScannerResult.Builder(ScannerType.MEDICATION_SCAN).setTags(results).build();
        ScannerEvent.ScannerResults scannerResults = new ScannerEvent.ScannerResults();
        scannerResults.add(scannerResult);

        // The callback runs before the dialog is dismissed.
        fragment.mScanCallback.onFinishActionAsked(uri, scannerResults);
        dialog.dismiss();
    }
}

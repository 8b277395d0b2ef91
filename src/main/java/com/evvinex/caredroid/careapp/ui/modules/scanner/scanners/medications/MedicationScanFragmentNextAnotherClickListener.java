/*
 * Handles the dialog choice to scan another item. It resets the fragment's steps, starts a new
 * medication scan session for the fragment's activity, and records an analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.DialogInterface;

import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;

class MedicationScanFragmentNextAnotherClickListener implements DialogInterface.OnClickListener {
    private MedicationScanFragment fragment;

    MedicationScanFragmentNextAnotherClickListener(MedicationScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The steps are reset before the new session starts, so the fragment is back at its first
        // step when the session begins.
        fragment.resetSteps();

        ScanSessionManager.get(fragment.getActivity()).startSession(ScanSession.Type.MEDICATION_SCAN);

        Analytics.getInstance().trackFeature("Medication scans", "Scan Initiated");
    }
}

/*
 * This is a debounced click listener for the scan button: each click that
 * DebouncingOnClickListener lets through goes, with its view, to the fragment's
 * onScanMedicationsClickAsked, which handles the camera permission.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MedicationsScanPromoteFragmentScanMedicationsClickListener extends DebouncingOnClickListener {
  private MedicationsScanPromoteFragment fragment;

  MedicationsScanPromoteFragmentScanMedicationsClickListener(
      MedicationsScanPromoteFragment_ViewBinding target,
      MedicationsScanPromoteFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override public void doClick(View view) {
    fragment.onScanMedicationsClickAsked(view);
  }
}

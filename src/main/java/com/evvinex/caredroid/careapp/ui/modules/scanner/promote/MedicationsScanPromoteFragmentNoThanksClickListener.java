/*
 * This is a debounced click listener for the no-thanks button that forwards each accepted click to
 * the fragment's onScanMedicationsNoThanksClickAsked; DebouncingOnClickListener drops clicks
 * repeated in quick succession.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MedicationsScanPromoteFragmentNoThanksClickListener extends DebouncingOnClickListener {
  private MedicationsScanPromoteFragment fragment;

  MedicationsScanPromoteFragmentNoThanksClickListener(
      MedicationsScanPromoteFragment_ViewBinding target,
      MedicationsScanPromoteFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override public void doClick(View view) {
    fragment.onScanMedicationsNoThanksClickAsked();
  }
}

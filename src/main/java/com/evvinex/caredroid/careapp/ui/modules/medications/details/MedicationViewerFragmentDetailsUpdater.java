/*
 * Runnable step that asks the given MedicationViewerFragment to resolve its content and stores the
 * returned flag in that fragment's mChanged field.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import com.evvinex.caredroid.careapp.utils.RunnableExt;

class MedicationViewerFragmentDetailsUpdater
implements RunnableExt {
    private MedicationViewerFragment fragment;

    MedicationViewerFragmentDetailsUpdater(MedicationViewerFragment medicationViewerFragment) {
        this.fragment = medicationViewerFragment;
    }

    @Override
    public void run() throws Exception {
        this.fragment.mChanged = this.fragment.propagateResolveContent();
    }
}

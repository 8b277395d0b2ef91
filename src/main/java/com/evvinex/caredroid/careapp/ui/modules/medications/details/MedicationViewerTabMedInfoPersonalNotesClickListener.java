/*
 * Forwards a debounced tap on the personal-notes empty-state view to the medication info tab's
 * shared edit handler. It passes the tapped view along, so that handler receives which view was
 * touched.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MedicationViewerTabMedInfoPersonalNotesClickListener extends DebouncingOnClickListener {
    private MedicationViewerTabMedInfo medInfo;

    MedicationViewerTabMedInfoPersonalNotesClickListener(MedicationViewerTabMedInfo_ViewBinding viewbinding, MedicationViewerTabMedInfo target) {
        this.medInfo = target;
    }

    @Override
    public void doClick(View view) {
        medInfo.onTapToEditClicked(view);
    }
}

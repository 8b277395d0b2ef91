/*
 * Forwards a debounced tap on the what-it's-for empty-state view to the same edit handler the
 * personal-notes listener uses. It hands over the tapped view, so the handler receives which of
 * the two was tapped.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MedicationViewerTabMedInfoWhatItsForClickListener extends DebouncingOnClickListener {
    private MedicationViewerTabMedInfo medInfo;

    MedicationViewerTabMedInfoWhatItsForClickListener(MedicationViewerTabMedInfo_ViewBinding viewbinding, MedicationViewerTabMedInfo target) {
        this.medInfo = target;
    }

    @Override
    public void doClick(View view) {
        medInfo.onTapToEditClicked(view);
    }
}

package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

class AdherenceFragmentClosure7 implements View.OnClickListener {
    private final AdherenceFragment fragment;

    AdherenceFragmentClosure7(AdherenceFragment adherenceFragment) {
        this.fragment = adherenceFragment;
    }

    @Override
    public void onClick(View view) {
        // The click is forwarded straight to the fragment without checking whether it still has a
        // view.
        this.fragment.close();
    }
}

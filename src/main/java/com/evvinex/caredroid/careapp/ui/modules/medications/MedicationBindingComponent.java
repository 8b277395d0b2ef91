/*
 * Supplies the medication edit screens with the shared MedicationEditFragmentConstraintBinder
 * instance, fetched once when the component is created.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import com.evvinex.caredroid.careapp.ui.modules.common.DefaultBindingComponent;

public class MedicationBindingComponent extends DefaultBindingComponent {

    private MedicationEditFragmentConstraintBinder mBindingAdapter = MedicationEditFragmentConstraintBinder.getInstance();

    @Override
    public MedicationEditFragmentConstraintBinder getBindingAdapter() {
        return mBindingAdapter;
    }
}

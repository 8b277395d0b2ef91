/*
 * Data binding for the fragment_module_medication_edit layout: it looks up 54 views once, exposes
 * them as final fields, and on each binding pass gives 13 of them a fixed "locked by pharmacy"
 * visibility constraint. The constructor resolves views through mapBindings, slots 0 to 13 from
 * binding tags in the layout and slots 14 to 53 from the id table filled in the static block, then
 * calls invalidateAll so the first pass is scheduled. executeBindings reads and clears mDirtyFlags
 * and passes each constrained view to MedicationEditFragmentConstraintBinder, which records the
 * rule in its shared singleton list rather than changing the view itself. The binding declares no
 * variables and observes no fields, so within this class only invalidateAll marks it dirty.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class MedicationEditBinder extends ViewDataBinding {
    /**
     * The layout has no included sub-layouts, so mapBindings receives null for the include table.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to the binding slot its view fills when the view carries no binding tag;
     * these slots, 14 to 53, continue after the tagged slots 0 to 13, and the total of 54 must
     * match the count passed to mapBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.module_medication_edit_scroll_root, 14);
        sViewsWithIds.put(R.id.module_medication_edit_locked_header_contact_pharmacist, 15);
        sViewsWithIds.put(R.id.module_medication_edit_take_photos_card, 16);
        sViewsWithIds.put(R.id.module_medication_edit_take_photos_pict, 17);
        sViewsWithIds.put(R.id.module_medication_edit_take_photos_label, 18);
        sViewsWithIds.put(R.id.module_medication_edit_name_container, 19);
        sViewsWithIds.put(R.id.module_medication_edit_name_edit, 20);
        sViewsWithIds.put(R.id.module_medication_edit_dosage_container, 21);
        sViewsWithIds.put(R.id.module_medication_edit_dosage_edit, 22);
        sViewsWithIds.put(R.id.module_medication_edit_infos_card, 23);
        sViewsWithIds.put(R.id.module_medication_edit_instruction_edit, 24);
        sViewsWithIds.put(R.id.module_medication_edit_what_is_for_container, 25);
        sViewsWithIds.put(R.id.module_medication_edit_what_is_for_edit, 26);
        sViewsWithIds.put(R.id.module_medication_edit_who_prescribe_it_edit, 27);
        sViewsWithIds.put(R.id.module_medication_edit_where_you_get_it_edit, 28);
        sViewsWithIds.put(R.id.module_medication_edit_phone_edit, 29);
        sViewsWithIds.put(R.id.module_medication_edit_property_effective_spinner, 30);
        sViewsWithIds.put(R.id.module_medication_edit_property_allergic_spinner, 31);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_remarks_edit_container, 32);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_remarks_edit, 33);
        sViewsWithIds.put(R.id.module_medication_edit_property_expire_on_date_picker_container, 34);
        sViewsWithIds.put(R.id.module_medication_edit_property_expire_on_date_picker, 35);
        sViewsWithIds.put(R.id.module_medication_edit_property_start_date_container, 36);
        sViewsWithIds.put(R.id.module_medication_edit_property_start_date_picker, 37);
        sViewsWithIds.put(R.id.module_medication_edit_property_end_date_picker_container, 38);
        sViewsWithIds.put(R.id.module_medication_edit_property_end_date_picker, 39);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_number_container, 40);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_number_edit, 41);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_date_picker_container, 42);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_date_picker, 43);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_quantity_container, 44);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_quantity_edit, 45);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_refills_left_container, 46);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_refills_left_edit, 47);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_refill_expires_on_date_picker_container, 48);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_refill_expires_on_date_picker, 49);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_refill_ordered_on_date_picker_container, 50);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_refill_ordered_on_date_picker, 51);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_refill_when_last_filled_date_picker_container, 52);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_refill_when_last_filled_date_picker, 53);
    }

    public MedicationEditBinder(DataBindingComponent bindingComponent, View root) {
        // The 0 passed to the super constructor is the number of observed local fields, which
        // matches onFieldChange never reporting a change.
        super(bindingComponent, root, 0);
        // mapBindings walks the inflated tree once and returns 54 slots: a view listed in
        // sViewsWithIds lands at its mapped index and a tagged view at the index in its tag, so
        // every cast below depends on the layout and this id table agreeing.
        Object[] bindings = mapBindings(bindingComponent, root, 54, sIncludes, sViewsWithIds);
        // Slot 0 is the root RelativeLayout; it is stored both as rootLayout and as
        // moduleMedicationEditControlView, so both fields refer to the same view.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clearing the tag on each tagged view (slots 0 to 13) removes the marker the layout used
        // to place it in its slot; views found by id carry no such marker and their tags are left
        // alone.
        this.rootLayout.setTag(null);
        this.moduleMedicationEditControlView = (View) bindings[0];
        this.moduleMedicationEditControlView.setTag(null);
        this.moduleMedicationEditDosageContainer = (TextInputLayout) bindings[21];
        this.moduleMedicationEditDosageEdit = (ClearEditText) bindings[22];
        this.moduleMedicationEditGeneralCard = (android.widget.LinearLayout) bindings[3];
        this.moduleMedicationEditGeneralCard.setTag(null);
        this.moduleMedicationEditInfosCard = (android.widget.LinearLayout) bindings[23];
        this.moduleMedicationEditInstructionContainer = (TextInputLayout) bindings[4];
        this.moduleMedicationEditInstructionContainer.setTag(null);
        this.moduleMedicationEditInstructionEdit = (ClearEditText) bindings[24];
        this.moduleMedicationEditLockedHeaderContactPharmacist = (SpannableTextView) bindings[15];
        this.moduleMedicationEditLockedHeaderDescription = (TextView) bindings[2];
        this.moduleMedicationEditLockedHeaderDescription.setTag(null);
        this.moduleMedicationEditLockedRoot = (LinearLayout) bindings[1];
        this.moduleMedicationEditLockedRoot.setTag(null);
        this.moduleMedicationEditNameContainer = (TextInputLayout) bindings[19];
        this.moduleMedicationEditNameEdit = (AutoCompleteTextView) bindings[20];
        this.moduleMedicationEditPhoneEdit = (ClearEditText) bindings[29];
        this.moduleMedicationEditPhoneEditContainer = (TextInputLayout) bindings[7];
        this.moduleMedicationEditPhoneEditContainer.setTag(null);
        this.moduleMedicationEditPrescriptionCard = (android.widget.LinearLayout) bindings[11];
        this.moduleMedicationEditPrescriptionCard.setTag(null);
        this.moduleMedicationEditPrescriptionCard2 = (android.widget.LinearLayout) bindings[12];
        this.moduleMedicationEditPrescriptionCard2.setTag(null);
        this.moduleMedicationEditPrescriptionDatePicker = (DatePickerView) bindings[43];
        this.moduleMedicationEditPrescriptionDatePickerContainer = (TextInputLayout) bindings[42];
        this.moduleMedicationEditPrescriptionNumberContainer = (TextInputLayout) bindings[40];
        this.moduleMedicationEditPrescriptionNumberEdit = (ClearEditText) bindings[41];
        this.moduleMedicationEditPrescriptionQuantityContainer = (TextInputLayout) bindings[44];
        this.moduleMedicationEditPrescriptionQuantityEdit = (ClearEditText) bindings[45];
        this.moduleMedicationEditPrescriptionRefillExpiresOnDatePicker = (DatePickerView) bindings[49];
        this.moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer = (TextInputLayout) bindings[48];
        this.moduleMedicationEditPrescriptionRefillOrderedOnDatePicker = (DatePickerView) bindings[51];
        this.moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer = (TextInputLayout) bindings[50];
        this.moduleMedicationEditPrescriptionRefillWhenLastFilledDatePicker = (DatePickerView) bindings[53];
        this.moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer = (TextInputLayout) bindings[52];
        this.moduleMedicationEditPrescriptionRefillsLeftContainer = (TextInputLayout) bindings[46];
        this.moduleMedicationEditPrescriptionRefillsLeftEdit = (ClearEditText) bindings[47];
        this.moduleMedicationEditPrescriptionRemarksEdit = (ClearEditText) bindings[33];
        this.moduleMedicationEditPrescriptionRemarksEditContainer = (TextInputLayout) bindings[32];
        this.moduleMedicationEditPropertyActiveCheck = (CheckBox) bindings[10];
        this.moduleMedicationEditPropertyActiveCheck.setTag(null);
        this.moduleMedicationEditPropertyAllergicSpinner = (CZTextInputLayoutSpinner) bindings[31];
        this.moduleMedicationEditPropertyAllergicSpinnerContainer = (TextInputLayout) bindings[9];
        this.moduleMedicationEditPropertyAllergicSpinnerContainer.setTag(null);
        this.moduleMedicationEditPropertyEffectiveSpinner = (CZTextInputLayoutSpinner) bindings[30];
        this.moduleMedicationEditPropertyEffectiveSpinnerContainer = (TextInputLayout) bindings[8];
        this.moduleMedicationEditPropertyEffectiveSpinnerContainer.setTag(null);
        this.moduleMedicationEditPropertyEndDatePicker = (DatePickerView) bindings[39];
        this.moduleMedicationEditPropertyEndDatePickerContainer = (TextInputLayout) bindings[38];
        this.moduleMedicationEditPropertyExpireOnDatePicker = (DatePickerView) bindings[35];
        this.moduleMedicationEditPropertyExpireOnDatePickerContainer = (TextInputLayout) bindings[34];
        this.moduleMedicationEditPropertyStartDateContainer = (TextInputLayout) bindings[36];
        this.moduleMedicationEditPropertyStartDatePicker = (DatePickerView) bindings[37];
        this.moduleMedicationEditScrollRoot = (android.widget.ScrollView) bindings[14];
        this.moduleMedicationEditTakePhotosCard = (android.widget.FrameLayout) bindings[16];
        this.moduleMedicationEditTakePhotosLabel = (TextView) bindings[18];
        this.moduleMedicationEditTakePhotosPict = (android.widget.ImageView) bindings[17];
        this.moduleMedicationEditWhatIsForContainer = (TextInputLayout) bindings[25];
        this.moduleMedicationEditWhatIsForEdit = (ClearEditText) bindings[26];
        this.moduleMedicationEditWhereYouGetItContainer = (TextInputLayout) bindings[6];
        this.moduleMedicationEditWhereYouGetItContainer.setTag(null);
        // The three AutoCompleteTextView fields (name, who prescribed it, where it was obtained)
        // are the inputs that can show a suggestion drop-down; the other text inputs are
        // ClearEditText.
        this.moduleMedicationEditWhereYouGetItEdit = (AutoCompleteTextView) bindings[28];
        this.moduleMedicationEditWhoPrescribeItContainer = (TextInputLayout) bindings[5];
        this.moduleMedicationEditWhoPrescribeItContainer.setTag(null);
        this.moduleMedicationEditWhoPrescribeItEdit = (AutoCompleteTextView) bindings[27];
        this.moduleMedicationViewerTabManagedByCz = (TextView) bindings[13];
        this.moduleMedicationViewerTabManagedByCz.setTag(null);
        // setRootTag stores this binding on the root view so DataBindingUtil can find the binding
        // again from that view.
        setRootTag(root);
        // Narrows the dirty flags from their all-ones start value to bit 0, the only bit
        // executeBindings tests, and schedules the first binding pass through requestRebind.
        invalidateAll();
    }

    /**
     * Sets the single dirty bit under the instance lock and asks the base class to schedule
     * executeBindings; repeated calls before that pass set the same bit again, so they collapse
     * into one pass.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports pending work whenever any dirty bit is set; after construction this stays true until
     * the first executeBindings clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so every variable id is rejected with false and the value
     * is ignored.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * With zero observed fields there is nothing to react to, and returning false requests no
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock before any work, so an invalidateAll
        // that arrives during the pass sets the bit again and triggers another pass instead of
        // being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Bit 0 is the only flag, so any pass it covers applies the whole block. Example: the
        // constructor sets 0x1, 0x1 & 0x1 is nonzero, all 13 calls run, and mDirtyFlags is already
        // 0 when they finish.
        if ((dirtyFlags & 0x1L) != 0) {

            // Each call registers a "locked_by_pharmacy" constraint with a literal value instead
            // of setting visibility here: the general, instruction, contact, property and
            // prescription views get false, and the locked header, its description and the
            // managed-by text get true. Every pass repeats the registration, and the constraint
            // binder merges a repeat into a matching list entry when it finds one. Because these
            // calls throw for a view without an id, each of these 13 views needs an android:id in
            // the layout.
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditGeneralCard, false);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditInstructionContainer, false);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditLockedHeaderDescription, true);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditLockedRoot, true);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPhoneEditContainer, false);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPrescriptionCard, false);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPrescriptionCard2, false);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPropertyActiveCheck, false);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPropertyAllergicSpinnerContainer, false);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPropertyEffectiveSpinnerContainer, false);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditWhereYouGetItContainer, false);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditWhoPrescribeItContainer, false);
            MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationViewerTabManagedByCz, true);
        }
    }
    /**
     * Inflates with the default binding component; the four-argument overload does the work.
     */
    public static MedicationEditBinder inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * With a parent given, DataBindingUtil inflates the layout and creates the binding;
     * attachToRoot decides whether the new view is added to root, and the cast assumes the layout
     * resolves to this binding class.
     */
    public static MedicationEditBinder inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (MedicationEditBinder)android.databinding.DataBindingUtil.inflate(inflater, com.evvinex.caredroid.careapp.R.layout.fragment_module_medication_edit, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates without a parent, using the default binding component.
     */
    public static MedicationEditBinder inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and no attachment and then goes through bind, so the tag check there
     * also guards this path.
     */
    public static MedicationEditBinder inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.evvinex.caredroid.careapp.R.layout.fragment_module_medication_edit, null, false), bindingComponent);
    }
    public static MedicationEditBinder bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * The view must carry exactly this layout tag; any other tag, including null, throws before a
     * binding is created. Example: a view inflated from another layout has a different tag and
     * fails here with that tag in the message.
     */
    public static MedicationEditBinder bind(android.view.View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_module_medication_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MedicationEditBinder(bindingComponent, view);
    }

    /**
     * The same view as moduleMedicationEditControlView, kept private for the binding's own use.
     */
    private final RelativeLayout rootLayout;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x1 before
     * any pass; after construction every read and write happens inside synchronized (this).
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Each view field is assigned once in the constructor from its slot; fields in slots 14 to 53
     * are found through sViewsWithIds, and those in slots 1 to 13 through layout tags are exactly
     * the ones given a constraint in executeBindings.
     */
    public final View moduleMedicationEditControlView;
    public final TextInputLayout moduleMedicationEditDosageContainer;
    public final ClearEditText moduleMedicationEditDosageEdit;
    public final LinearLayout moduleMedicationEditGeneralCard;
    public final LinearLayout moduleMedicationEditInfosCard;
    public final TextInputLayout moduleMedicationEditInstructionContainer;
    public final ClearEditText moduleMedicationEditInstructionEdit;
    public final SpannableTextView moduleMedicationEditLockedHeaderContactPharmacist;
    public final TextView moduleMedicationEditLockedHeaderDescription;
    public final LinearLayout moduleMedicationEditLockedRoot;
    public final TextInputLayout moduleMedicationEditNameContainer;
    public final AutoCompleteTextView moduleMedicationEditNameEdit;
    public final ClearEditText moduleMedicationEditPhoneEdit;
    public final TextInputLayout moduleMedicationEditPhoneEditContainer;
    public final LinearLayout moduleMedicationEditPrescriptionCard;
    public final LinearLayout moduleMedicationEditPrescriptionCard2;
    public final DatePickerView moduleMedicationEditPrescriptionDatePicker;
    public final TextInputLayout moduleMedicationEditPrescriptionDatePickerContainer;
    public final TextInputLayout moduleMedicationEditPrescriptionNumberContainer;
    public final ClearEditText moduleMedicationEditPrescriptionNumberEdit;
    public final TextInputLayout moduleMedicationEditPrescriptionQuantityContainer;
    public final ClearEditText moduleMedicationEditPrescriptionQuantityEdit;
    public final DatePickerView moduleMedicationEditPrescriptionRefillExpiresOnDatePicker;
    public final TextInputLayout moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer;
    public final DatePickerView moduleMedicationEditPrescriptionRefillOrderedOnDatePicker;
    public final TextInputLayout moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer;
    public final DatePickerView moduleMedicationEditPrescriptionRefillWhenLastFilledDatePicker;
    public final TextInputLayout moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer;
    public final TextInputLayout moduleMedicationEditPrescriptionRefillsLeftContainer;
    public final ClearEditText moduleMedicationEditPrescriptionRefillsLeftEdit;
    public final ClearEditText moduleMedicationEditPrescriptionRemarksEdit;
    public final TextInputLayout moduleMedicationEditPrescriptionRemarksEditContainer;
    /**
     * The active checkbox (slot 10) receives a locked_by_pharmacy constraint of false, not one
     * under the "active" key.
     */
    public final CheckBox moduleMedicationEditPropertyActiveCheck;
    public final CZTextInputLayoutSpinner moduleMedicationEditPropertyAllergicSpinner;
    public final TextInputLayout moduleMedicationEditPropertyAllergicSpinnerContainer;
    public final CZTextInputLayoutSpinner moduleMedicationEditPropertyEffectiveSpinner;
    public final TextInputLayout moduleMedicationEditPropertyEffectiveSpinnerContainer;
    public final DatePickerView moduleMedicationEditPropertyEndDatePicker;
    public final TextInputLayout moduleMedicationEditPropertyEndDatePickerContainer;
    public final DatePickerView moduleMedicationEditPropertyExpireOnDatePicker;
    public final TextInputLayout moduleMedicationEditPropertyExpireOnDatePickerContainer;
    public final TextInputLayout moduleMedicationEditPropertyStartDateContainer;
    public final DatePickerView moduleMedicationEditPropertyStartDatePicker;
    public final ScrollView moduleMedicationEditScrollRoot;
    public final FrameLayout moduleMedicationEditTakePhotosCard;
    public final TextView moduleMedicationEditTakePhotosLabel;
    public final ImageView moduleMedicationEditTakePhotosPict;
    public final TextInputLayout moduleMedicationEditWhatIsForContainer;
    public final ClearEditText moduleMedicationEditWhatIsForEdit;
    public final TextInputLayout moduleMedicationEditWhereYouGetItContainer;
    public final AutoCompleteTextView moduleMedicationEditWhereYouGetItEdit;
    public final TextInputLayout moduleMedicationEditWhoPrescribeItContainer;
    public final AutoCompleteTextView moduleMedicationEditWhoPrescribeItEdit;
    /**
     * Slot 13, one of the three views bound with locked_by_pharmacy true, together with the locked
     * root and its header description.
     */
    public final TextView moduleMedicationViewerTabManagedByCz;
}

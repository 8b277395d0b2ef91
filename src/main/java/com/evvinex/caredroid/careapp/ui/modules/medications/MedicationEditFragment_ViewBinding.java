/*
 * Wires the medication edit fragment to its layout. The constructor looks up each view in the
 * source hierarchy by resource id and stores it in a field of the target fragment. It also hooks
 * focus changes of the where-you-get-it field and clicks on the take-photos card to the fragment's
 * handler methods. unbind undoes this: it clears every field it set and detaches both listeners,
 * reaching the listener views through references held here because the fragment's own fields are
 * nulled first.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

/**
 * The anonymous listeners below capture target, so the bound views hold a reference to the
 * fragment until unbind detaches them.
 */
public class MedicationEditFragment_ViewBinding<T extends MedicationEditFragment> extends BaseEditFragment_ViewBinding<T> {
  /**
   * Kept apart from the fragment's field so unbind can still remove the click listener after
   * mTakePhotosBtonRoot has been set to null.
   */
  private View viewTakePhotosCard;

  /**
   * Same role for the focus listener; it holds the same view as mWhereYouGetEdit.
   */
  private View viewWhereYouGetEdit;

  /**
   * Runs on the main thread because it touches views. A required lookup throws
   * IllegalStateException when the id is absent from source, and the quoted description names the
   * field, and the handler where there is one, in that message. A typed lookup or castView also
   * throws when the view is not of the requested class.
   */
  @UiThread
  public MedicationEditFragment_ViewBinding(final T target, View source) {
    // Binds the fields declared by the base edit fragment before the medication-specific ones
    // below.
    super(target, source);

    // Reused for the two views that get listeners, since each is needed both as a field value and
    // as a listener host.
    View view;
    target.mScrollRootView = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_scroll_root, "field 'mScrollRootView'", ScrollView.class);
    target.mGeneralCardView = Utils.findRequiredView(source, R.id.module_medication_edit_general_card, "field 'mGeneralCardView'");
    target.mInfoCardView = Utils.findRequiredView(source, R.id.module_medication_edit_infos_card, "field 'mInfoCardView'");
    target.mPrescriptionCardView = Utils.findRequiredView(source, R.id.module_medication_edit_prescription_card, "field 'mPrescriptionCardView'");
    target.mPrescriptionCard2View = Utils.findRequiredView(source, R.id.module_medication_edit_prescription_card_2, "field 'mPrescriptionCard2View'");
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_name_edit, "field 'mNameEdit'", AutoCompleteTextView.class);
    target.mDosageEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_dosage_edit, "field 'mDosageEdit'", ClearEditText.class);
    target.mInstructionEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_instruction_edit, "field 'mInstructionEdit'", ClearEditText.class);
    target.mWhatIsForEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_what_is_for_edit, "field 'mWhatIsForEdit'", ClearEditText.class);
    target.mWhoPrescribeEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_who_prescribe_it_edit, "field 'mWhoPrescribeEdit'", AutoCompleteTextView.class);
    // One lookup serves both the field and the focus listener, so the description mentions both
    // and a missing view is reported against each.
    view = Utils.findRequiredView(source, R.id.module_medication_edit_where_you_get_it_edit, "field 'mWhereYouGetEdit' and method 'onWhereDidYouGetEditFocusChanged'");
    target.mWhereYouGetEdit = Utils.castView(view, R.id.module_medication_edit_where_you_get_it_edit, "field 'mWhereYouGetEdit'", AutoCompleteTextView.class);
    viewWhereYouGetEdit = view;
    // Each gain or loss of focus is forwarded to the fragment with the view and its new focus
    // state.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onWhereDidYouGetEditFocusChanged(p0, p1);
      }
    });
    target.mPhoneEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_phone_edit, "field 'mPhoneEdit'", ClearEditText.class);
    target.mExpireOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_expire_on_date_picker, "field 'mExpireOnPicker'", DatePickerView.class);
    target.mStartOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_start_date_picker, "field 'mStartOnPicker'", DatePickerView.class);
    target.mEndOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_end_date_picker, "field 'mEndOnPicker'", DatePickerView.class);
    target.mActiveCheck = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_active_check, "field 'mActiveCheck'", CheckBox.class);
    target.mNumberEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_number_edit, "field 'mNumberEdit'", ClearEditText.class);
    target.mPrescribedOnDatePicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_date_picker, "field 'mPrescribedOnDatePicker'", DatePickerView.class);
    target.mQuantityEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_quantity_edit, "field 'mQuantityEdit'", ClearEditText.class);
    target.mRefillLeftEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refills_left_edit, "field 'mRefillLeftEdit'", ClearEditText.class);
    target.mRefillExpireOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refill_expires_on_date_picker, "field 'mRefillExpireOnPicker'", DatePickerView.class);
    target.mRefillOrderedOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refill_ordered_on_date_picker, "field 'mRefillOrderedOnPicker'", DatePickerView.class);
    target.mWhenLastFilledPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refill_when_last_filled_date_picker, "field 'mWhenLastFilledPicker'", DatePickerView.class);
    target.mRemarksEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_remarks_edit, "field 'mRemarksEdit'", ClearEditText.class);
    target.mEffectiveSpinner = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_effective_spinner, "field 'mEffectiveSpinner'", CZTextInputLayoutSpinner.class);
    target.mAllergicSpinner = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_allergic_spinner, "field 'mAllergicSpinner'", CZTextInputLayoutSpinner.class);
    // The whole card is the click target, not only the image inside it, and it is stored as a
    // plain View.
    view = Utils.findRequiredView(source, R.id.module_medication_edit_take_photos_card, "field 'mTakePhotosBtonRoot' and method 'onTakePhotosCardClicked'");
    target.mTakePhotosBtonRoot = view;
    viewTakePhotosCard = view;
    // A debouncing listener ignores rapid repeat clicks, so a quick double tap does not call
    // onTakePhotosCardClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakePhotosCardClicked();
      }
    });
    target.mTakePhotosBton = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_take_photos_pict, "field 'mTakePhotosBton'", ImageView.class);
    target.mLockedHeaderDescription = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_locked_header_description, "field 'mLockedHeaderDescription'", TextView.class);
    target.mLockedHeaderContactPharmacist = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_locked_header_contact_pharmacist, "field 'mLockedHeaderContactPharmacist'", SpannableTextView.class);
    target.mLockedRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_locked_root, "field 'mLockedRoot'", LinearLayout.class);
  }

  /**
   * Call once. A second call would throw NullPointerException when removing the listeners, because
   * the held views are nulled at the end of this method.
   */
  @Override
  public void unbind() {
    // Read before super.unbind() so the fragment's fields can still be cleared, whatever the base
    // class does with its own target reference.
    MedicationEditFragment target = this.target;

    super.unbind();

    // Nulling every field lets the discarded view hierarchy be garbage collected while the
    // fragment instance itself lives on.
    target.mScrollRootView = null;
    target.mGeneralCardView = null;
    target.mInfoCardView = null;
    target.mPrescriptionCardView = null;
    target.mPrescriptionCard2View = null;
    target.mNameEdit = null;
    target.mDosageEdit = null;
    target.mInstructionEdit = null;
    target.mWhatIsForEdit = null;
    target.mWhoPrescribeEdit = null;
    target.mWhereYouGetEdit = null;
    target.mPhoneEdit = null;
    target.mExpireOnPicker = null;
    target.mStartOnPicker = null;
    target.mEndOnPicker = null;
    target.mActiveCheck = null;
    target.mNumberEdit = null;
    target.mPrescribedOnDatePicker = null;
    target.mQuantityEdit = null;
    target.mRefillLeftEdit = null;
    target.mRefillExpireOnPicker = null;
    target.mRefillOrderedOnPicker = null;
    target.mWhenLastFilledPicker = null;
    target.mRemarksEdit = null;
    target.mEffectiveSpinner = null;
    target.mAllergicSpinner = null;
    target.mTakePhotosBtonRoot = null;
    target.mTakePhotosBton = null;
    target.mLockedHeaderDescription = null;
    target.mLockedHeaderContactPharmacist = null;
    target.mLockedRoot = null;

    // Listeners are detached through the held views because the fragment's fields were nulled
    // above; this also drops each listener's captured reference to the fragment.
    viewWhereYouGetEdit.setOnFocusChangeListener(null);
    viewWhereYouGetEdit = null;
    viewTakePhotosCard.setOnClickListener(null);
    viewTakePhotosCard = null;
  }
}

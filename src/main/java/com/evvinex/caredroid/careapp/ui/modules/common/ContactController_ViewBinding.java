/*
 * Connects a ContactController to the views of its contact edit layout and later releases them.
 * The constructor finds each view by id in source, checks its type and stores it in the matching
 * field of target. It also attaches listeners that pass clicks, long presses and touches on the
 * birth date views and the more fields button to target's handler methods. The three private
 * fields keep the views that carry listeners so unbind can detach them. unbind must be called
 * once, after the constructor, and nulls every field the constructor set.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SectionedFormView;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;

/**
 * The type parameter lets a subclass of ContactController be bound by the same code; target is
 * kept until unbind so its fields can be cleared.
 */
public class ContactController_ViewBinding<T extends ContactController> implements Unbinder {
  protected T target;

  /**
   * Raw view of the more fields button, kept only so unbind can remove its click listener.
   */
  private View viewMoreFields;

  /**
   * Raw birth date container view, kept so unbind can remove its click, long-click and touch
   * listeners.
   */
  private View viewBirthDatePickerContainer;

  /**
   * Raw birth date edit view, kept so unbind can remove its long-click and touch listeners.
   */
  private View viewBirthDatePicker;

  /**
   * Must run on the UI thread, and the layout under source must already contain every id looked up
   * here.
   */
  @UiThread
  public ContactController_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws, with the quoted description in its message, if the
    // id is missing from source or the view has another type. A layout change that drops or
    // retypes a view therefore fails here rather than later as a null field.
    target.mCalledContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_called_container, "field 'mCalledContainer'", TextInputLayout.class);
    target.mFullNameContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_full_name_container, "field 'mFullNameContainer'", TextInputLayout.class);
    target.mCompanyNameContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_company_name_container, "field 'mCompanyNameContainer'", TextInputLayout.class);
    target.mDescriptionContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_description_container, "field 'mDescriptionContainer'", TextInputLayout.class);
    // The container is looked up once as a plain View and then cast, because the same object fills
    // the field and also receives three listeners. The description lists all four uses, so an
    // error for a missing id names each of them.
    view = Utils.findRequiredView(source, R.id.module_contact_edit_birth_date_picker_container, "field 'mBirthDatePickerContainer', method 'onBirthDateClicked', method 'onBirthDateLongClick', and method 'onBirthDateFieldTouched'");
    target.mBirthDatePickerContainer = Utils.castView(view, R.id.module_contact_edit_birth_date_picker_container, "field 'mBirthDatePickerContainer'", TextInputLayout.class);
    viewBirthDatePickerContainer = view;
    // DebouncingOnClickListener ignores clicks that follow the first too closely, so a quick
    // double tap calls onBirthDateClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthDateClicked();
      }
    });
    // The boolean from onBirthDateLongClick tells Android whether the long press was consumed;
    // true stops a click from also firing when the finger lifts.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onBirthDateLongClick();
      }
    });
    // The touch listener sees each event before the view's own handling. If
    // onBirthDateFieldTouched returns true, the view skips that event, so the click and long-click
    // listeners above don't fire for that gesture.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onBirthDateFieldTouched(p0, p1);
      }
    });
    target.mAllergiesContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_allergies_container, "field 'mAllergiesContainer'", TextInputLayout.class);
    target.mConditionsContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_conditions_container, "field 'mConditionsContainer'", TextInputLayout.class);
    target.mBloodTypeContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_blood_type_container, "field 'mBloodTypeContainer'", TextInputLayout.class);
    target.mGenderContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_gender_container, "field 'mGenderContainer'", TextInputLayout.class);
    target.mEmailHomeContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_home_container, "field 'mEmailHomeContainer'", TextInputLayout.class);
    target.mEmailWorkContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_work_container, "field 'mEmailWorkContainer'", TextInputLayout.class);
    target.mPhoneHomeContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_home_container, "field 'mPhoneHomeContainer'", TextInputLayout.class);
    target.mPhoneWorkContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_work_container, "field 'mPhoneWorkContainer'", TextInputLayout.class);
    target.mPhoneCellContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_cell_container, "field 'mPhoneCellContainer'", TextInputLayout.class);
    target.mFaxContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_fax_caontainer, "field 'mFaxContainer'", TextInputLayout.class);
    target.mAddressContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_address_container, "field 'mAddressContainer'", TextInputLayout.class);
    target.mFaithReligionContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_faith_religion_container, "field 'mFaithReligionContainer'", TextInputLayout.class);
    target.mSsnContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_ssn_container, "field 'mSsnContainer'", TextInputLayout.class);
    target.mWebsiteContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_website_container, "field 'mWebsiteContainer'", TextInputLayout.class);
    target.mRemarksContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_remarks_container, "field 'mRemarksContainer'", TextInputLayout.class);
    target.mBelovedsRoot = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_beloveds_root, "field 'mBelovedsRoot'", LinearLayout.class);
    // Bound as a plain View with no type check, so any view type with this id is accepted.
    target.mImportRoot = Utils.findRequiredView(source, R.id.module_contact_edit_import_root, "field 'mImportRoot'");
    target.mCalledEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_called_edit, "field 'mCalledEdit'", ClearEditText.class);
    target.mFullNameEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_full_name_edit, "field 'mFullNameEdit'", ClearEditText.class);
    target.mCompanyNameEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_company_name_edit, "field 'mCompanyNameEdit'", ClearEditText.class);
    target.mDescriptionEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_description_edit, "field 'mDescriptionEdit'", ClearEditText.class);
    target.mEmailHomeEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_home_edit, "field 'mEmailHomeEdit'", ClearEditText.class);
    target.mEmailWorkEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_work_edit, "field 'mEmailWorkEdit'", ClearEditText.class);
    target.mPhoneHomeEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_home_edit, "field 'mPhoneHomeEdit'", ClearEditText.class);
    target.mPhoneCellEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_cell_edit, "field 'mPhoneCellEdit'", ClearEditText.class);
    target.mPhoneWorkEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_work_edit, "field 'mPhoneWorkEdit'", ClearEditText.class);
    target.mPhoneFaxEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_fax_edit, "field 'mPhoneFaxEdit'", ClearEditText.class);
    // The address field is found as AddressEditText rather than ClearEditText, so the controller's
    // field must be declared with a type that accepts it.
    target.mAddressEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_address_edit, "field 'mAddressEdit'", AddressEditText.class);
    target.mWebsiteEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_website_edit, "field 'mWebsiteEdit'", ClearEditText.class);
    target.mRemarksEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_remarks_edit, "field 'mRemarksEdit'", ClearEditText.class);
    // The birth date edit gets the same long-press and touch forwarding as its container but no
    // click listener of its own.
    view = Utils.findRequiredView(source, R.id.module_contact_edit_birth_date_picker, "field 'mBirthDatePicker', method 'onBirthDateLongClick', and method 'onBirthDateFieldTouched'");
    target.mBirthDatePicker = Utils.castView(view, R.id.module_contact_edit_birth_date_picker, "field 'mBirthDatePicker'", ClearEditText.class);
    viewBirthDatePicker = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onBirthDateLongClick();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onBirthDateFieldTouched(p0, p1);
      }
    });
    target.mSsnEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_ssn_edit, "field 'mSsnEdit'", ClearEditText.class);
    // Blood type and gender are bound as CZTextInputLayoutSpinner views, separate from their
    // TextInputLayout containers bound above.
    target.mBloodSpinner = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_blood_type_spinner, "field 'mBloodSpinner'", CZTextInputLayoutSpinner.class);
    target.mGenderSpinner = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_gender_spinner, "field 'mGenderSpinner'", CZTextInputLayoutSpinner.class);
    target.mAllergiesEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_allergies_edit, "field 'mAllergiesEdit'", ClearEditText.class);
    target.mConditionsEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_conditions_edit, "field 'mConditionsEdit'", ClearEditText.class);
    target.mFaithReligionEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_faith_religion_edit, "field 'mFaithReligionEdit'", ClearEditText.class);
    target.mBelovedsSelector = Utils.findRequiredViewAsType(source, R.id.view_beloveds_selector, "field 'mBelovedsSelector'", SpinnerPatch.class);
    target.mEmailSection = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_section, "field 'mEmailSection'", SectionedFormView.class);
    target.mPhoneSection = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_section, "field 'mPhoneSection'", SectionedFormView.class);
    // Same pattern as the birth date container: one lookup, a cast into mMoreFieldsBtn, and the
    // raw view kept for unbind.
    view = Utils.findRequiredView(source, R.id.more_fields, "field 'mMoreFieldsBtn' and method 'onMoreFieldsClicked'");
    target.mMoreFieldsBtn = Utils.castView(view, R.id.more_fields, "field 'mMoreFieldsBtn'", TextView.class);
    viewMoreFields = view;
    // Debounced like the birth date click, so a double tap calls onMoreFieldsClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreFieldsClicked();
      }
    });
    target.mMoreSection = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_more_section, "field 'mMoreSection'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_content, "field 'mScrollView'", ScrollView.class);
    target.mMainRoot = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_main_root, "field 'mMainRoot'", RelativeLayout.class);
    // Another untyped lookup; any view type with this id is accepted.
    target.mDummyBottomView = Utils.findRequiredView(source, R.id.module_contact_edit_dummy_bottom, "field 'mDummyBottomView'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws here instead of failing on the already nulled listener views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field set by the constructor stops the controller from holding views after
    // their layout is gone. A field set by the constructor but left out of this list would keep
    // its view alive.
    target.mCalledContainer = null;
    target.mFullNameContainer = null;
    target.mCompanyNameContainer = null;
    target.mDescriptionContainer = null;
    target.mBirthDatePickerContainer = null;
    target.mAllergiesContainer = null;
    target.mConditionsContainer = null;
    target.mBloodTypeContainer = null;
    target.mGenderContainer = null;
    target.mEmailHomeContainer = null;
    target.mEmailWorkContainer = null;
    target.mPhoneHomeContainer = null;
    target.mPhoneWorkContainer = null;
    target.mPhoneCellContainer = null;
    target.mFaxContainer = null;
    target.mAddressContainer = null;
    target.mFaithReligionContainer = null;
    target.mSsnContainer = null;
    target.mWebsiteContainer = null;
    target.mRemarksContainer = null;
    target.mBelovedsRoot = null;
    target.mImportRoot = null;
    target.mCalledEdit = null;
    target.mFullNameEdit = null;
    target.mCompanyNameEdit = null;
    target.mDescriptionEdit = null;
    target.mEmailHomeEdit = null;
    target.mEmailWorkEdit = null;
    target.mPhoneHomeEdit = null;
    target.mPhoneCellEdit = null;
    target.mPhoneWorkEdit = null;
    target.mPhoneFaxEdit = null;
    target.mAddressEdit = null;
    target.mWebsiteEdit = null;
    target.mRemarksEdit = null;
    target.mBirthDatePicker = null;
    target.mSsnEdit = null;
    target.mBloodSpinner = null;
    target.mGenderSpinner = null;
    target.mAllergiesEdit = null;
    target.mConditionsEdit = null;
    target.mFaithReligionEdit = null;
    target.mBelovedsSelector = null;
    target.mEmailSection = null;
    target.mPhoneSection = null;
    target.mMoreFieldsBtn = null;
    target.mMoreSection = null;
    target.mScrollView = null;
    target.mMainRoot = null;
    target.mDummyBottomView = null;

    // The anonymous listeners capture target, so removing them cuts the link from the views back
    // to the controller. Every listener set in the constructor is removed: three on the container,
    // two on the edit and one on the button.
    viewBirthDatePickerContainer.setOnClickListener(null);
    viewBirthDatePickerContainer.setOnLongClickListener(null);
    viewBirthDatePickerContainer.setOnTouchListener(null);
    viewBirthDatePickerContainer = null;
    viewBirthDatePicker.setOnLongClickListener(null);
    viewBirthDatePicker.setOnTouchListener(null);
    viewBirthDatePicker = null;
    viewMoreFields.setOnClickListener(null);
    viewMoreFields = null;

    // Clearing target last marks the binding as released, which is what the null check at the
    // start of unbind tests.
    this.target = null;
  }
}

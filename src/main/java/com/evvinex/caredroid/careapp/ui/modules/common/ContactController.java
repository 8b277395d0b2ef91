/*
 * Binds an edit form for a contact and its dossier to its views, copying values from Contact and
 * Dossier models into text fields and spinners and back into draft objects. The constructor wires
 * the email and phone sections to this controller and attaches phone-number formatting watchers,
 * and unbind removes those watchers before the base class unbinds. refreshContactFields and
 * refreshDossierFields fill the form, while fillContactDraftFromFields and
 * fillDossierDraftFromFields read it back. The birth date is kept as a string in mBirthDate, shown
 * in medium format, and edited through a DatePickerDialog whose onDateSet callback updates both.
 * Section expand and collapse events are sent to Analytics, tagged with the module type given
 * through setAnalyticsModuleType.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.utils.SimpleSingleTapConfirmation;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SectionedFormView;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.Calendar;

import org.joda.time.LocalDate;
import org.json.JSONObject;

/**
 * Serves as the date picker's callback and as the listener for both sectioned forms, so picked
 * dates and section toggles come back into this controller.
 */
public class ContactController extends BaseConstraintViewController<Contact>
        implements DatePickerDialog.OnDateSetListener, SectionedFormView.SectionInteractionListener {

    public static final String TAG = ContactController.class.getSimpleName();

    /**
     * Taken from the item view; used for string lookups, the date picker dialog, the gesture
     * detector and the delayed keyboard.
     */
    private final Context mContext;
    /**
     * Created on the first touch of the birth date field and reused afterwards.
     */
    private GestureDetector mGestureDetector;
    /**
     * The birth date written into the dossier; the picker field only shows a formatted copy. It is
     * null until a dossier is loaded or a date is picked, and may be empty when the dossier has
     * none.
     */
    private String mBirthDate;

    /**
     * The last dialog shown, kept so that opening the picker again dismisses the previous one
     * first.
     */
    private DatePickerDialog mDatePickerDialog;
    /**
     * Records whether the full name field was empty before the current refresh, so the keyboard
     * only opens for a form that starts without a name.
     */
    private boolean mFirstFieldWasEmpty;
    //Phone Listener
    private PhoneNumberFormattingTextWatcher mPhoneHomeTextWatcher;
    /**
     * Each phone field has its own watcher instance, and these references let unbind remove
     * exactly the instances added in the constructor.
     */
    private PhoneNumberFormattingTextWatcher mPhoneCellTextWatcher;
    private PhoneNumberFormattingTextWatcher mPhoneWorkTextWatcher;
    private PhoneNumberFormattingTextWatcher mPhoneFaxTextWatcher;

    /**
     * Module type attached to every section analytics event; it stays null until
     * setAnalyticsModuleType is called.
     */
    private String mAnalyticsModuleType;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_import_root)
    public View mImportRoot;

    @BindView(R.id.module_contact_edit_content)
    ScrollView mScrollView;

    @BindView(R.id.module_contact_edit_main_root)
    RelativeLayout mMainRoot;

    /**
     * Target of the delayed refocus after the extra fields are revealed.
     */
    @BindView(R.id.module_contact_edit_dummy_bottom)
    View mDummyBottomView;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_called_container)
    public TextInputLayout mCalledContainer;

    @BindView(R.id.module_contact_edit_called_edit)
    public ClearEditText mCalledEdit;


    @SuppressWarnings("unused")
    @BindView(R.id.view_beloveds_selector)
    public SpinnerPatch mBelovedsSelector;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_beloveds_root)
    public LinearLayout mBelovedsRoot;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_full_name_container)
    public TextInputLayout mFullNameContainer;

    @BindView(R.id.module_contact_edit_full_name_edit)
    public ClearEditText mFullNameEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_company_name_container)
    public TextInputLayout mCompanyNameContainer;

    @BindView(R.id.module_contact_edit_company_name_edit)
    public ClearEditText mCompanyNameEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_description_container)
    public TextInputLayout mDescriptionContainer;

    @BindView(R.id.module_contact_edit_description_edit)
    public ClearEditText mDescriptionEdit;


    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_birth_date_picker_container)
    public TextInputLayout mBirthDatePickerContainer;

    @BindView(R.id.module_contact_edit_birth_date_picker)
    public ClearEditText mBirthDatePicker;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_allergies_container)
    public TextInputLayout mAllergiesContainer;

    @BindView(R.id.module_contact_edit_allergies_edit)
    public ClearEditText mAllergiesEdit;


    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_conditions_container)
    public TextInputLayout mConditionsContainer;

    @BindView(R.id.module_contact_edit_conditions_edit)
    public ClearEditText mConditionsEdit;


    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_blood_type_container)
    public TextInputLayout mBloodTypeContainer;

    /**
     * Blood type is read back with getSelectedItem, while the gender spinner below is read with
     * getSelectedDataItem.
     */
    @BindView(R.id.module_contact_edit_blood_type_spinner)
    public CZTextInputLayoutSpinner mBloodSpinner;


    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_gender_container)
    public TextInputLayout mGenderContainer;

    @BindView(R.id.module_contact_edit_gender_spinner)
    public CZTextInputLayoutSpinner mGenderSpinner;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_email_home_container)
    public TextInputLayout mEmailHomeContainer;

    @BindView(R.id.module_contact_edit_email_home_edit)
    public ClearEditText mEmailHomeEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_email_work_container)
    public TextInputLayout mEmailWorkContainer;

    @BindView(R.id.module_contact_edit_email_work_edit)
    public ClearEditText mEmailWorkEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_phone_home_container)
    public TextInputLayout mPhoneHomeContainer;

    @BindView(R.id.module_contact_edit_phone_home_edit)
    public ClearEditText mPhoneHomeEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_phone_work_container)
    public TextInputLayout mPhoneWorkContainer;

    @BindView(R.id.module_contact_edit_phone_work_edit)
    public ClearEditText mPhoneWorkEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_phone_cell_container)
    public TextInputLayout mPhoneCellContainer;

    @BindView(R.id.module_contact_edit_phone_cell_edit)
    public ClearEditText mPhoneCellEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_fax_caontainer)
    public TextInputLayout mFaxContainer;

    @BindView(R.id.module_contact_edit_fax_edit)
    public ClearEditText mPhoneFaxEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_address_container)
    public TextInputLayout mAddressContainer;

    @BindView(R.id.module_contact_edit_address_edit)
    public AddressEditText mAddressEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_faith_religion_container)
    public TextInputLayout mFaithReligionContainer;

    @BindView(R.id.module_contact_edit_faith_religion_edit)
    public ClearEditText mFaithReligionEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_ssn_container)
    public TextInputLayout mSsnContainer;

    @BindView(R.id.module_contact_edit_ssn_edit)
    public ClearEditText mSsnEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_website_container)
    public TextInputLayout mWebsiteContainer;

    @BindView(R.id.module_contact_edit_website_edit)
    public ClearEditText mWebsiteEdit;

    @SuppressWarnings("unused")
    @BindView(R.id.module_contact_edit_remarks_container)
    public TextInputLayout mRemarksContainer;

    @BindView(R.id.module_contact_edit_remarks_edit)
    public ClearEditText mRemarksEdit;

    /**
     * Hidden once tapped; the extra section it reveals is then animated in.
     */
    @BindView(R.id.more_fields)
    TextView mMoreFieldsBtn;

    @BindView(R.id.module_contact_edit_more_section)
    LinearLayout mMoreSection;

    @BindView(R.id.module_contact_edit_email_section)
    SectionedFormView mEmailSection;

    @BindView(R.id.module_contact_edit_phone_section)
    SectionedFormView mPhoneSection;

    /**
     * Runs whether a date was set or the dialog was cancelled, so the birth date container loses
     * focus in both cases. The null check guards against the dialog closing when the view is no
     * longer bound.
     */
    private DialogInterface.OnDismissListener mDatePickerDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mBirthDatePickerContainer != null) {
                mBirthDatePickerContainer.clearFocus();
            }
        }
    };

    public ContactController(View itemView) {
        // The bound view fields are used directly after this call, so they must already be bound
        // when the base constructor returns.
        super(itemView);
        mContext = itemView.getContext();
        // Hint animation stays off while the form is set up and is turned on in
        // refreshContactFields after the texts are filled, so filling the fields in code does not
        // animate the floating hints.
        setHintAnimation(false);
        // Both sections report toggles to onExpanded and onCollapsed here, each labelled with its
        // own analytics field name.
        mEmailSection.setListener(this);
        mEmailSection.setAnalyticsField("Email");
        mPhoneSection.setListener(this);
        mPhoneSection.setAnalyticsField("Phone");

        // PhoneNumberFormattingTextWatcher keeps state for the text it formats, so each field gets
        // a separate instance instead of a shared one.
        mPhoneHomeTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneCellTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneWorkTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneFaxTextWatcher = new PhoneNumberFormattingTextWatcher();

        mPhoneHomeEdit.addTextChangedListener(mPhoneHomeTextWatcher);
        mPhoneCellEdit.addTextChangedListener(mPhoneCellTextWatcher);
        mPhoneWorkEdit.addTextChangedListener(mPhoneWorkTextWatcher);
        mPhoneFaxEdit.addTextChangedListener(mPhoneFaxTextWatcher);
    }

    @Override
    public void unbind() {
        // Removes the same watcher instances that were added, before the base class releases its
        // bindings.
        mPhoneHomeEdit.removeTextChangedListener(mPhoneHomeTextWatcher);
        mPhoneCellEdit.removeTextChangedListener(mPhoneCellTextWatcher);
        mPhoneWorkEdit.removeTextChangedListener(mPhoneWorkTextWatcher);
        mPhoneFaxEdit.removeTextChangedListener(mPhoneFaxTextWatcher);
        super.unbind();
    }

    /**
     * True if any of the three name-like fields passes ValidationUtils.isFieldIsValid. The checks
     * stop at the first field that passes, so a called name alone is enough.
     */
    public boolean hasNameEntered() {
        return ValidationUtils.isFieldIsValid(mCalledEdit)
                || ValidationUtils.isFieldIsValid(mFullNameEdit)
                || ValidationUtils.isFieldIsValid(mCompanyNameEdit);
    }

    /**
     * Sets the hint text and the hint style on each form container. It is called from
     * refreshContactFields, after the field texts are set.
     */
    private void setHints() {
        mCalledContainer.setHint(mContext.getString(R.string.module_contact_edit_called));
        mFullNameContainer.setHint(mContext.getString(R.string.module_contact_edit_full_name));
        mCompanyNameContainer.setHint(mContext.getString(R.string.module_contact_edit_company_name));
        mDescriptionContainer.setHint(mContext.getString(R.string.module_contact_edit_description));
        mBirthDatePickerContainer.setHint(mContext.getString(R.string.module_contact_edit_birth_date));

        mAllergiesContainer.setHint(mContext.getString(R.string.module_contact_edit_allergies));
        mConditionsContainer.setHint(mContext.getString(R.string.module_contact_edit_conditions));
        mBloodTypeContainer.setHint(mContext.getString(R.string.module_contact_edit_blood_type));
        mGenderContainer.setHint(mContext.getString(R.string.module_contact_edit_gender));

        mEmailHomeContainer.setHint(mContext.getString(R.string.module_contact_edit_email_home));
        mEmailWorkContainer.setHint(mContext.getString(R.string.module_contact_edit_email_work));
        mPhoneHomeContainer.setHint(mContext.getString(R.string.module_contact_edit_phone_home));
        mPhoneWorkContainer.setHint(mContext.getString(R.string.module_contact_edit_phone_work));
        mPhoneCellContainer.setHint(mContext.getString(R.string.module_contact_edit_phone_cell));
        mFaxContainer.setHint(mContext.getString(R.string.module_contact_edit_phone_fax));

        mAddressContainer.setHint(mContext.getString(R.string.module_contact_edit_address));

        mFaithReligionContainer.setHint(mContext.getString(R.string.module_contact_edit_faith));
        mSsnContainer.setHint(mContext.getString(R.string.module_contact_edit_ssn_edit));
        mWebsiteContainer.setHint(mContext.getString(R.string.module_contact_edit_website));
        mRemarksContainer.setHint(mContext.getString(R.string.module_contact_edit_remarks));

        mCalledContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mFullNameContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mCompanyNameContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mDescriptionContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mBirthDatePickerContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);


        mAllergiesContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mConditionsContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mBloodTypeContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mGenderContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);

        mEmailHomeContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mEmailWorkContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mPhoneHomeContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mPhoneWorkContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mPhoneCellContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mFaxContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mAddressContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);

        mFaithReligionContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mSsnContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mWebsiteContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);
        mRemarksContainer.setHintTextAppearance(R.style.MaterialForms_TextAppearance);

    }

    /**
     * Turns the floating hint animation on or off for each form container at once.
     */
    private void setHintAnimation(boolean animate) {
        mCalledContainer.setHintAnimationEnabled(animate);
        mFullNameContainer.setHintAnimationEnabled(animate);
        mCompanyNameContainer.setHintAnimationEnabled(animate);
        mDescriptionContainer.setHintAnimationEnabled(animate);
        mBirthDatePickerContainer.setHintAnimationEnabled(animate);

        mAllergiesContainer.setHintAnimationEnabled(animate);
        mConditionsContainer.setHintAnimationEnabled(animate);
        mBloodTypeContainer.setHintAnimationEnabled(animate);
        mGenderContainer.setHintAnimationEnabled(animate);

        mEmailHomeContainer.setHintAnimationEnabled(animate);
        mEmailWorkContainer.setHintAnimationEnabled(animate);
        mPhoneHomeContainer.setHintAnimationEnabled(animate);
        mPhoneWorkContainer.setHintAnimationEnabled(animate);
        mPhoneCellContainer.setHintAnimationEnabled(animate);
        mFaxContainer.setHintAnimationEnabled(animate);
        mAddressContainer.setHintAnimationEnabled(animate);

        mFaithReligionContainer.setHintAnimationEnabled(animate);
        mSsnContainer.setHintAnimationEnabled(animate);
        mWebsiteContainer.setHintAnimationEnabled(animate);
        mRemarksContainer.setHintAnimationEnabled(animate);
    }

    /**
     * Fills the contact fields from the given contact.
     *
     * @param contact contact data
     */
    public void refreshContactFields(Contact contact) {
        // Read before any setText call, so it reflects the form as it was before this refresh.
        mFirstFieldWasEmpty = TextUtils.isEmpty(mFullNameEdit.getTrimmedText());
        // Only the contact fields are filled here; birth date, SSN, spinners and medical fields
        // come from refreshDossierFields.
        mCalledEdit.setText(contact.getCalledBy());
        mFullNameEdit.setText(contact.getFullName());
        mCompanyNameEdit.setText(contact.getCompanyName());
        mDescriptionEdit.setText(contact.getDescription());
        mPhoneCellEdit.setText(contact.getPhoneNumberCell());
        mPhoneHomeEdit.setText(contact.getPhoneNumberHome());
        mPhoneWorkEdit.setText(contact.getPhoneNumberWork());
        mPhoneFaxEdit.setText(contact.getPhoneNumberFax());
        mEmailHomeEdit.setText(contact.getEmailAddressHome());
        mEmailWorkEdit.setText(contact.getEmailAddressWork());
        mAddressEdit.setText(contact.getAddress());
        mWebsiteEdit.setText(contact.getWebsite());
        mRemarksEdit.setText(contact.getRemarks());

        // Hints are applied after the texts and before animation is re-enabled, so the first
        // layout of filled fields shows no animation.
        setHints();
        setHintAnimation(true);

        //Display Scroll View on fully loading.
        mScrollView.setVisibility(View.VISIBLE);

        // The keyboard opens only if the name was empty both before and after the refresh. For
        // example, a new contact with no full name gets focus and the keyboard on the name
        // container, while an existing contact with a name does not.
        if (mFirstFieldWasEmpty && TextUtils.isEmpty(mFullNameEdit.getTrimmedText())) {
            mFirstFieldWasEmpty = false;
            ViewUtils.showKeyboardDelayed(mContext, mFullNameContainer);
        }
    }

    /**
     * Fills the dossier fields from the given dossier.
     *
     * @param dossier contact detail data
     */
    public void refreshDossierFields(Dossier dossier) {
        // Null or empty values blank the field. Any other value is parsed by Joda's LocalDate and
        // shown in medium format, and a string LocalDate cannot parse throws.
        mBirthDate = dossier.getBirthDate();
        if (TextUtils.isEmpty(mBirthDate)) {
            mBirthDatePicker.setText("");
        } else {
            mBirthDatePicker.setText(DateUtils.formatMediumDate(new LocalDate(mBirthDate)));
        }
        mSsnEdit.setText(dossier.getSsn());
        // Blood type and gender are given to their spinners as stored values and read back from
        // the spinners when the draft is filled.
        mBloodSpinner.setSelection(dossier.getBloodType());
        mAllergiesEdit.setText(dossier.getAllergies());
        mConditionsEdit.setText(dossier.getConditions());
        mFaithReligionEdit.setText(dossier.getFaith());
        mGenderSpinner.setSelection(dossier.getGender());
    }

    /**
     * Filled contact draft values.
     *
     * @param contact data
     */
    public void fillContactDraftFromFields(Contact contact) {
        // All text values are trimmed before being stored in the contact draft.
        contact.setCalledBy(mCalledEdit.getTrimmedText());
        // The best name is copied from the called-by value written just above, so it follows the
        // trimmed text and not the contact's old value.
        contact.setBestName(contact.getCalledBy());
        contact.setFullName(mFullNameEdit.getTrimmedText());
        contact.setCompanyName(mCompanyNameEdit.getTrimmedText());
        contact.setDescription(mDescriptionEdit.getTrimmedText());
        contact.setPhoneNumberCell(mPhoneCellEdit.getTrimmedText());
        contact.setPhoneNumberHome(mPhoneHomeEdit.getTrimmedText());
        contact.setPhoneNumberWork(mPhoneWorkEdit.getTrimmedText());
        contact.setPhoneNumberFax(mPhoneFaxEdit.getTrimmedText());
        contact.setEmailAddressHome(mEmailHomeEdit.getTrimmedText());
        contact.setEmailAddressWork(mEmailWorkEdit.getTrimmedText());
        contact.setAddress(mAddressEdit.getTrimmedText());
        contact.setWebsite(mWebsiteEdit.getTrimmedText());
        contact.setRemarks(mRemarksEdit.getTrimmedText());

        // Called each time the draft is filled, whether or not any field changed, using the
        // contact's person local id.
        CareDroidPicasso.invalidateAvatar(contact.getPersonLocalId());
    }

    /**
     * Filled dossier draft values.
     */
    public void fillDossierDraftFromFields(Dossier dossier) {
        // Written as held, so it may be null or empty when no date was loaded or picked.
        dossier.setBornOn(mBirthDate);
        dossier.setSsn(mSsnEdit.getTrimmedText());
        dossier.setBloodType(mBloodSpinner.getSelectedItem());
        dossier.setAllergies(mAllergiesEdit.getTrimmedText());
        dossier.setConditions(mConditionsEdit.getTrimmedText());
        dossier.setFaith(mFaithReligionEdit.getTrimmedText());
        dossier.setGender(mGenderSpinner.getSelectedDataItem());
    }

    /**
     * Receives the DatePicker's zero-based month as is. Picking 5 March 1980 gives year 1980,
     * month 2, day 5, which is stored through formatIsoDate and then parsed back into a LocalDate
     * to build the medium-format display text.
     */
    private void updateDate(int year, int month, int day) {
        mBirthDate = DateUtils.formatIsoDate(DateUtils.createDateTime(year, month, day));
        final String formattedDate = DateUtils.formatMediumDate(new LocalDate(mBirthDate));
        mBirthDatePicker.setText(formattedDate);
        // Moves focus off the picker field once the new date is shown.
        mBirthDatePickerContainer.clearFocus();
    }

    /**
     * Opens a single date picker. It dismisses any earlier dialog and moves focus onto the birth
     * date container, then starts from the stored birth date or, when none is set, from today.
     */
    @OnClick(R.id.module_contact_edit_birth_date_picker)
    public void onBirthDateClicked() {
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
        }
        mBirthDatePickerContainer.clearFocus();
        mBirthDatePickerContainer.requestFocus();
        Calendar calendar = Calendar.getInstance();
        // When no birth date is stored, the Calendar.getInstance value means the picker opens on
        // the current date.
        if (mBirthDate != null) {
            calendar = DateUtils.parseCalendar(mBirthDate);
        }
        final int year = calendar.get(Calendar.YEAR);
        final int monthOfYear = calendar.get(Calendar.MONTH);
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // Passing this as the listener routes the chosen date to onDateSet.
        mDatePickerDialog = new DatePickerDialog(mContext, this, year, monthOfYear, dayOfMonth);
        mDatePickerDialog.setOnDismissListener(mDatePickerDismissListener);
        mDatePickerDialog.show();
        // Called after show(), when the dialog's buttons exist.
        CareDroidTheme.applyButtonColors(mDatePickerDialog);
    }

    /**
     * Returns true for every touch on the picker field and its container, so these views never
     * handle the touch themselves. The picker opens only when the gesture detector confirms a
     * single tap.
     */
    @OnTouch({R.id.module_contact_edit_birth_date_picker, R.id.module_contact_edit_birth_date_picker_container})
    public boolean onBirthDateFieldTouched(View v, MotionEvent event) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(mContext, new SimpleSingleTapConfirmation());
        }
        if (mGestureDetector.onTouchEvent(event)) {
            onBirthDateClicked();
        }
        return true;
    }

    /**
     * A long press opens the same picker, and returning true marks the long click as handled.
     */
    @OnLongClick({R.id.module_contact_edit_birth_date_picker, R.id.module_contact_edit_birth_date_picker_container})
    public boolean onBirthDateLongClick() {
        onBirthDateClicked();
        return true;
    }

    /**
     * DatePickerDialog callback; the values go to updateDate unchanged.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        updateDate(year, monthOfYear, dayOfMonth);
    }

    /**
     * Hides the more-fields button and animates the extra section in, using the section's current
     * height. It then scrolls to the bottom and refocuses the dummy bottom view, both delayed, so
     * they run after the section has started to appear.
     */
    @OnClick(R.id.more_fields)
    public void onMoreFieldsClicked() {
        ViewUtils.EditorAnimator.getInstance().hide(mMoreFieldsBtn);
        ViewUtils.EditorAnimator.getInstance().animateIn(mMoreSection, mMoreSection.getHeight(), null);
        ViewUtils.scrollToBottomDelayed(mScrollView);
        ViewUtils.refocusDelayed(mDummyBottomView);
    }

    /**
     * Reported with the field name of the section that was expanded.
     */
    @Override
    public void onExpanded(String field) {
        trackSectionInteraction(field, "Expand");
    }

    /**
     * Reported with the field name of the section that was collapsed.
     */
    @Override
    public void onCollapsed(String field) {
        trackSectionInteraction(field, "Collapse");
    }

    /**
     * Builds the event properties as Action (Expand or Collapse) and Field, then tracks a "Feature
     * used" module event. The module type is null if setAnalyticsModuleType has not been called
     * yet.
     */
    private void trackSectionInteraction(String field, String action) {
        JSONObject properties = new JSONObject();
        Analytics.put(properties, "Action", action);
        Analytics.put(properties, "Field", field);
        Analytics.getInstance().trackModuleEvent("Feature used", mAnalyticsModuleType, properties);
    }

    /**
     * Should be called before the user toggles a section, because trackSectionInteraction reads
     * this value each time.
     */
    public void setAnalyticsModuleType(String mode) {
        mAnalyticsModuleType = mode;
    }
}

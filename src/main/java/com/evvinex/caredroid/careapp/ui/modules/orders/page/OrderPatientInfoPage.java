/*
 * A branching wizard page that holds patient details, medications, allergies, special instructions
 * and SSN in the page data Bundle, each under a key built from this class's canonical name. The
 * fragment it creates gets the page URI and key and works with this data. The page is complete
 * only when getMissingDataKeys returns an empty set and VALIDATION_KEY holds a non-empty string.
 * VALIDATION_KEY is also the branch choice key, so the same stored value picks the branch
 * BranchPage follows. saveMedications notifies the model of the change, while the other save
 * methods only write to the Bundle.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.page;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderPatientInfoFragment;
import com.evvinex.caredroid.pods.wizardpager.model.BranchPage;
import com.evvinex.caredroid.pods.wizardpager.model.ModelCallbacks;
import com.evvinex.caredroid.pods.wizardpager.model.ReviewItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OrderPatientInfoPage extends BranchPage {

    /**
     * Every key below comes from Authorities.buildKey with this canonical class name plus a field
     * name.
     */
    public static final String TAG = OrderPatientInfoPage.class.getCanonicalName();

    public static final String FIRST_NAME_KEY = Authorities.buildKey(TAG, "firstName");
    public static final String LAST_NAME_KEY = Authorities.buildKey(TAG, "lastName");
    public static final String ADDRESS_LINE_1_KEY = Authorities.buildKey(TAG, "addressLine1");
    public static final String ADDRESS_LINE_2_KEY = Authorities.buildKey(TAG, "addressLine2");
    public static final String STATE_KEY = Authorities.buildKey(TAG, "state");
    public static final String CITY_KEY = Authorities.buildKey(TAG, "city");
    public static final String ZIPCODE_KEY = Authorities.buildKey(TAG, "zipcode");
    public static final String PREGNANT_KEY = Authorities.buildKey(TAG, "pregnant");
    public static final String GENDER_KEY = Authorities.buildKey(TAG, "gender");
    public static final String BIRTHDAY_KEY = Authorities.buildKey(TAG, "birthday");
    public static final String TERMS_ACCEPTED_KEY = Authorities.buildKey(TAG, "terms");
    public static final String PHONE_KEY = Authorities.buildKey(TAG, "phoneNumber");
    public static final String SSN_KEY = Authorities.buildKey(TAG, "ssn");
    public static final String DELIVERY_INFO_SUGGESTION_KEY = Authorities.buildKey(TAG, "deliveryInfoSuggestion");

    /**
     * getMissingDataKeys reads this flag with a default of true, so medications stay required
     * unless the flag is stored as false.
     */
    public static final String MEDICATION_REQUIRED = Authorities.buildKey(TAG, "medicationRequired");
    public static final String MEDICATIONS_KEY = Authorities.buildKey(TAG, "medications");
    public static final String ALLERGIES_KEY = Authorities.buildKey(TAG, "allergies");
    public static final String SPECIAL_INSTRUCTIONS_KEY = Authorities.buildKey(TAG, "other");

    public static final String VALIDATION_SUCCEEDED = "validation_succeeded";
    public static final String VALIDATION_FAILED = "validation_failed";
    /**
     * isCompleted checks only that some non-empty string is stored here, while getBranchChoiceKey
     * hands the same key to BranchPage for the branch choice.
     */
    public static final String VALIDATION_KEY = Authorities.buildKey(TAG, "serverValidation");

    private final String mNextButtonText;

    public OrderPatientInfoPage(Uri uri, ModelCallbacks callbacks,
            String formTitle, String pageTitle, String nextButtonText) {
        super(uri, callbacks, formTitle, pageTitle);

        mNextButtonText = nextButtonText;
    }

    @Override
    public Fragment createFragment() {
        return OrderPatientInfoFragment.newInstance(mUri, getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
    }

    @Override
    public boolean isCompleted() {
        // Example: every required field is filled and the terms are accepted, but nothing is
        // stored under VALIDATION_KEY, so this is false and the page stays incomplete.
        boolean isValidationSuccessful = !TextUtils.isEmpty(getData().getString(
                VALIDATION_KEY));
        return getMissingDataKeys().isEmpty() && isValidationSuccessful;
    }

    @Override
    public boolean isNextButtonEnabled() {
        return true;
    }

    @Override
    public String getNextButtonText() {
        return mNextButtonText;
    }

    @Override
    protected String getBranchChoiceKey() {
        return VALIDATION_KEY;
    }

    public void saveMedications(MedicationList medications, boolean isStripPackaging) {
        // Every medication in the list gets the same strip-packaging flag before the list is
        // stored. A null list skips the loop but still stores null, which getMissingDataKeys
        // counts as missing when medication is required.
        if (medications != null) {
            Iterator<Medication> medicationIterator = medications.iterator();
            while (medicationIterator.hasNext()) {
                medicationIterator.next().mIsStripPackaging = isStripPackaging;
            }
        }
        getData().putParcelable(MEDICATIONS_KEY, medications);
        // Only this save method notifies the model, so listeners see medication changes but not
        // writes from the three setters below.
        notifyDataChanged();
    }

    /**
     * This and the next two setters only write to the Bundle and do not call notifyDataChanged.
     */
    public void saveAllergies(String allergies) {
        getData().putString(ALLERGIES_KEY, allergies);
    }

    public void saveSpecialInstructions(String specialInstructions) {
        getData().putString(SPECIAL_INSTRUCTIONS_KEY, specialInstructions);
    }

    public void saveSSN(String ssn) {
        getData().putString(SSN_KEY, ssn);
    }

    /**
     * Builds a new set of the keys of required fields that are absent or empty. Address, gender,
     * pregnancy, SSN, allergies and instructions are never checked. Example: first name and
     * birthday are empty, the terms are accepted and MEDICATION_REQUIRED is false, so the result
     * is {FIRST_NAME_KEY, BIRTHDAY_KEY}.
     */
    public Set<String> getMissingDataKeys() {
        final Bundle data = getData();
        final String firstName = data.getString(FIRST_NAME_KEY);
        final String lastName = data.getString(LAST_NAME_KEY);
        final String birthday = data.getString(BIRTHDAY_KEY);
        final String phoneNumber = data.getString(PHONE_KEY);
        // A missing entry reads as false, so the terms count as not accepted until the value is
        // stored as true.
        final boolean areTermsAccepted = data.getBoolean(TERMS_ACCEPTED_KEY, false);
        final MedicationList medications = (MedicationList) getData().getParcelable(MEDICATIONS_KEY);
        final boolean isMedicationRequired = getData().getBoolean(MEDICATION_REQUIRED, true);

        Set<String> missingFields = new HashSet<>();
        if (TextUtils.isEmpty(firstName)) {
            missingFields.add(FIRST_NAME_KEY);
        }
        if (TextUtils.isEmpty(lastName)) {
            missingFields.add(LAST_NAME_KEY);
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            missingFields.add(PHONE_KEY);
        }
        if (TextUtils.isEmpty(birthday)) {
            missingFields.add(BIRTHDAY_KEY);
        }
        if (!areTermsAccepted) {
            missingFields.add(TERMS_ACCEPTED_KEY);
        }
        // An empty list counts as missing in the same way as null.
        if (isMedicationRequired && (medications == null || medications.isEmpty())) {
            missingFields.add(MEDICATIONS_KEY);
        }

        return missingFields;
    }
}

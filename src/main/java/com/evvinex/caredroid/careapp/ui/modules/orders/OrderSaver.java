/*
 * Saves the order wizard's progress. The static saveOrder overloads wrap the current page list in
 * a CreateOrUpdateOrder task and hand it, with a saver id, to the shared content edit queue. When
 * the task runs, it loads the patient's order for the offer and walks each page's Bundle in
 * sequence, copying any values that are present onto that order. Where two pages carry the same
 * key, the later page's value wins. It then gathers scan session ids and identification card ids
 * from the pages and from an optional consolidated scan, writes the order through the syncable DAO
 * and notifies listeners.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import java.sql.SQLException;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderPatientInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderScanCardInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderScanCreditCardInfoPage;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.pods.wizardpager.model.Page;

import java.util.ArrayList;
import java.util.List;

public class OrderSaver {

    public static final String TAG = OrderSaver.class.getSimpleName();

    /**
     * Id handed to the edit queue by the overload that takes no saver id.
     */
    public static final long ORDER_SAVER_DEFAULT_ID = Authorities.loaderId(TAG, "defaultSaver");

    public static void saveOrder(Uri uri, List<Page> currentPageSequence, String offerName) {
        saveOrder(ORDER_SAVER_DEFAULT_ID, uri, currentPageSequence, offerName);
    }

    /**
     * Passes a null abandoned page, and run assigns that field unconditionally, so saving through
     * this overload clears any abandoned page already stored on the order.
     */
    public static void saveOrder(long saverId, Uri uri, List<Page> currentPageSequence, String offerName) {
        Content.getInstance().getEdit().perform(saverId, new CreateOrUpdateOrder(uri, currentPageSequence, offerName, null));
    }

    public static void saveOrder(long saverId, Uri uri, List<Page> currentPageSequence, String offerName, String abandonedPage) {
        Content.getInstance().getEdit().perform(saverId, new CreateOrUpdateOrder(uri, currentPageSequence, offerName, abandonedPage));
    }

    /**
     * Only the page list reference is kept, and the Bundles are read when run executes, so the
     * save reflects the pages' data at run time rather than when the task was queued.
     */
    public static class CreateOrUpdateOrder implements RunnableExt {

        private final List<Page> mCurrentPageSequence;
        private final Uri mUri;
        private final String mOfferName;
        private final String mAbandonedPage;
        private final Content mContent;

        public CreateOrUpdateOrder(Uri uri, List<Page> currentPageSequence, String offerName, String abandonedPage) {
            mUri = uri;
            mContent = Content.getInstance();
            mCurrentPageSequence = currentPageSequence;
            mOfferName = offerName;
            mAbandonedPage = abandonedPage;
        }

        @Override
        public void run() throws SQLException {
            // A null or empty sequence saves nothing and sends no change notification.
            if (mCurrentPageSequence == null || mCurrentPageSequence.isEmpty()) {
                return;
            }
            long patientId = ModuleUri.getPersonId(mUri);

            final OrderDao orderDao = (OrderDao) mContent.getSyncableDao(Order.class, true);
            // The order returned here is changed in place and saved, so any field that no page
            // supplies keeps the value it already had.
            final Order order = OrderQuery.getOrder(patientId, true, mOfferName);
            // Starts true and changes only when a page carries INSURANCE_PROVIDED_KEY; the last
            // such page wins, and a stored null is written to the order as null.
            Boolean insuranceProvided = true;
            List<String> pendingScanSessionIds = new ArrayList<String>();
            List<String> identificationCardIds = new ArrayList<String>();
            for (Page page : mCurrentPageSequence) {
                Bundle bundle = page.getData();
                if (bundle.containsKey(OrderPatientInfoPage.FIRST_NAME_KEY)) {
                    order.mFirstName = bundle.getString(OrderPatientInfoPage.FIRST_NAME_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.LAST_NAME_KEY)) {
                    order.mLastName = bundle.getString(OrderPatientInfoPage.LAST_NAME_KEY);
                }
                // Runs on every page whatever the Bundle holds, so the order's email is always
                // replaced by the session email whenever at least one page exists.
                order.mEmail = SessionController.getInstance().getEmail();
                if (bundle.containsKey(OrderPatientInfoPage.ADDRESS_LINE_1_KEY)) {
                    order.mDeliveryStreet = bundle.getString(OrderPatientInfoPage.ADDRESS_LINE_1_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.ADDRESS_LINE_2_KEY)) {
                    order.mDeliveryStreet2 = bundle.getString(OrderPatientInfoPage.ADDRESS_LINE_2_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.CITY_KEY)) {
                    order.mDeliveryCity = bundle.getString(OrderPatientInfoPage.CITY_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.STATE_KEY)) {
                    String deliveryState = bundle.getString(OrderPatientInfoPage.STATE_KEY);
                    // Only non-empty values are upper-cased, for example "ca" becomes "CA"; a null
                    // or empty state is stored as it is.
                    if (!TextUtils.isEmpty(deliveryState))
                        deliveryState = deliveryState.toUpperCase();
                    order.mDeliveryState = deliveryState;
                }
                if (bundle.containsKey(OrderPatientInfoPage.ZIPCODE_KEY)) {
                    order.mDeliveryZipCode = bundle.getString(OrderPatientInfoPage.ZIPCODE_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.BIRTHDAY_KEY)) {
                    order.mBirthdate = bundle.getString(OrderPatientInfoPage.BIRTHDAY_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.GENDER_KEY)) {
                    order.mGender = bundle.getString(OrderPatientInfoPage.GENDER_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.PREGNANT_KEY)) {
                    // The boxed Boolean lets an unanswered question stay null rather than turning
                    // into false.
                    order.mIsPregnant = (Boolean) bundle.getSerializable(OrderPatientInfoPage.PREGNANT_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.MEDICATIONS_KEY)) {
                    // The page's list replaces the order's list, but first it is merged with the
                    // stored medications and marked as strip packaged.
                    order.mMedicationList = updateMedicationFields(order, (MedicationList) bundle.getParcelable(OrderPatientInfoPage.MEDICATIONS_KEY), true);
                }
                if (bundle.containsKey(OrderPatientInfoPage.ALLERGIES_KEY)) {
                    order.mAllergies = bundle.getString(OrderPatientInfoPage.ALLERGIES_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.SPECIAL_INSTRUCTIONS_KEY)) {
                    order.mSpecialInstructions = bundle.getString(OrderPatientInfoPage.SPECIAL_INSTRUCTIONS_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.TERMS_ACCEPTED_KEY)) {
                    // A single acceptance value sets all four consent flags, so they are always
                    // stored equal.
                    boolean termsAccepted = bundle.getBoolean(OrderPatientInfoPage.TERMS_ACCEPTED_KEY);
                    order.mAutorefillUnderstood = termsAccepted;
                    order.mChildSafetyConsent = termsAccepted;
                    order.mPharmacyTosAccepted = termsAccepted;
                    order.mControlledMedicationsConsent = termsAccepted;
                }
                if (bundle.containsKey(OrderPatientInfoPage.DELIVERY_INFO_SUGGESTION_KEY)) {
                    order.mDeliveryInfoSuggestion = bundle.getParcelable(OrderPatientInfoPage.DELIVERY_INFO_SUGGESTION_KEY);
                }
                // Reset on each page, unlike insuranceProvided. It becomes false only when this
                // page's INSURANCE_PROVIDED_KEY holds an explicit false. Example: a page with the
                // value false has its scan session id and card id skipped; a page with null or
                // true has them collected.
                boolean isInsurance = true;
                if (bundle.containsKey(OrderScanCardInfoPage.INSURANCE_PROVIDED_KEY)) {
                    insuranceProvided = (Boolean) bundle.getSerializable(OrderScanCardInfoPage.INSURANCE_PROVIDED_KEY);
                    isInsurance = insuranceProvided != null && !insuranceProvided ? false : true;
                }
                if (bundle.containsKey(OrderScanCardInfoPage.SCAN_SESSION_ID_KEY) && isInsurance) {
                    pendingScanSessionIds.add(bundle.getString(OrderScanCardInfoPage.SCAN_SESSION_ID_KEY));
                }
                if (bundle.containsKey(OrderScanCardInfoPage.IDENTIFICATION_CARD_ID_KEY) && isInsurance) {
                    identificationCardIds.add(bundle.getString(OrderScanCardInfoPage.IDENTIFICATION_CARD_ID_KEY));
                }
                if (bundle.containsKey(OrderScanCreditCardInfoPage.CC_NONCE_KEY)) {
                    String ccNonce = bundle.getString(OrderScanCreditCardInfoPage.CC_NONCE_KEY);
                    order.mCreditCardToken = ccNonce;
                }
                if (bundle.containsKey(OrderPatientInfoPage.PHONE_KEY)) {
                    order.mDeliveryPhoneNumber = bundle.getString(OrderPatientInfoPage.PHONE_KEY);
                }
                if (bundle.containsKey(OrderPatientInfoPage.SSN_KEY)) {
                    order.mSsnLast4 = bundle.getString(OrderPatientInfoPage.SSN_KEY);
                }
                // This only ever sets mComplete to true. Any other validation value leaves an
                // order that was already marked complete still complete.
                if (bundle.containsKey(OrderPatientInfoPage.VALIDATION_KEY)) {
                    String validation = bundle.getString(OrderPatientInfoPage.VALIDATION_KEY);
                    if (TextUtils.equals(validation, "validation_succeeded")) {
                        order.mComplete = true;
                    }
                }
            }
            // completion is read only when useConsolidatedScan is true, because the && in the next
            // condition stops evaluation early.
            CardsCompletion completion = (CardsCompletion) ModuleUri.getParcelableArguments(mUri, "cardCompletion");
            // Both scans must be complete, and only the first card of each list is used.
            if (ModuleUri.getBooleanArgument(mUri, "useConsolidatedScan", false) && completion.isInsuranceCardScanCompleted() && completion.isDriverLicenseCardScanCompleted()) {
                Card insuranceCard = completion.mCards.get(0);
                Card driverLicenseCard = completion.mDriversLicenseCards.get(0);

                String insuranceCardId = insuranceCard.getId();
                String driverLicenseCardId = driverLicenseCard.getId();
                // A card with an empty id is tracked by its client scan session id; a card with an
                // id goes into the identification card list instead.
                if (TextUtils.isEmpty(insuranceCardId)) {
                    pendingScanSessionIds.add(insuranceCard.mClientSessionId);
                } else {
                    identificationCardIds.add(insuranceCardId);
                }
                if (TextUtils.isEmpty(driverLicenseCardId)) {
                    pendingScanSessionIds.add(driverLicenseCard.mClientSessionId);
                } else {
                    identificationCardIds.add(driverLicenseCardId);
                }
            }
            // Always overwritten, so a null value clears the stored abandoned page.
            order.mAbandonedPage = mAbandonedPage;
            // Clearing before adding makes both id lists match exactly what this save collected,
            // instead of piling up across repeated saves.
            order.clearIdentificationCardIds();
            order.addIdentificationCardIds(identificationCardIds);
            order.clearPendingScanSessionIds();
            order.addPendingScanSessionIds(pendingScanSessionIds);
            order.mInsuranceProvided = insuranceProvided;
            // Writes first and notifies afterward, so observers reload data that has already been
            // stored.
            orderDao.createOrUpdate(order);
            orderDao.notifyContentChanges();
        }

        /**
         * Returns the incoming list changed in place, or null if either argument is null. For each
         * medication, the stored order medications with the same id fill in filledBy and
         * filledByPhone only where the page's value is empty. Example: a page medication with
         * filledBy "" and a stored "Dr A" ends with "Dr A"; a non-empty page value is kept. Each
         * medication then gets the strip packaging flag.
         */
        private MedicationList updateMedicationFields(Order pOrder, MedicationList pMedicationList, boolean pIsStripPackaging) {
            final MedicationList medicationList;
            if (pMedicationList == null || pOrder == null) {
                medicationList = null;
            } else {
                medicationList = pMedicationList;
                for (Medication currentMedication : medicationList) {
                    // If the order has no stored list yet, only the strip packaging flag is
                    // applied.
                    if (pOrder.mMedicationList != null) {
                        for (Medication orderMedication : pOrder.mMedicationList) {
                            if (TextUtils.equals(orderMedication.getId(), currentMedication.getId())) {
                                String currentAllergiesFilledBy = currentMedication.getFilledBy();
                                String orderAllergiesFilledBy = orderMedication.getFilledBy();
                                if (TextUtils.isEmpty(currentAllergiesFilledBy) && !TextUtils.isEmpty(orderAllergiesFilledBy)) {
                                    currentMedication.setFilledBy(orderAllergiesFilledBy);
                                }
                                String currentAllergiesFilledByPhone = currentMedication.getFilledByPhone();
                                String orderAllergiesFilledByPhone = orderMedication.getFilledByPhone();
                                if (TextUtils.isEmpty(currentAllergiesFilledByPhone) && !TextUtils.isEmpty(orderAllergiesFilledByPhone)) {
                                    currentMedication.setFilledByPhone(orderAllergiesFilledByPhone);
                                }
                            }
                        }
                    }

                    currentMedication.mIsStripPackaging = pIsStripPackaging;
                }

            }
            return medicationList;
        }
    }
}

/*
 * Drives the order wizard for one person and offer described by the module URI. A flag in that URI
 * picks either the all-meds-ordered model or the regular order model. Next and leave-flow actions
 * both start an OrderSaver save tagged with one of two loader ids. When the matching
 * ContentOperationEvent arrives on the Otto bus, onContentOperation either advances the wizard or
 * closes the module. The review fragment shown at the end, its analytics page value and the extra
 * analytics properties all come from the URI flags and the data stored in the current page
 * sequence.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderPatientInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderReviewAddNewMedsFragment;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderReviewCompleteFragment;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderReviewSorryCharlieFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.pods.wizardpager.model.AbstractWizardModel;
import com.evvinex.caredroid.pods.wizardpager.model.Page;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONObject;

@ModuleFragment(action = "edit", name = "native_order")
public class OrderFragment extends BaseOrderFragment {

    /**
     * Argument and parameter names looked up in the module URI by this fragment's helpers.
     */
    public interface Parameters {
        String MEDICATION_LOCAL_ID = "medicationLocalId";
        String IS_NEW_PATIENT = "isNewPatient";
        String ALL_MEDS_ORDERED = "allMedsOrdered";
        String OFFER_NAME = "offerName";
        String USE_CONSOLIDATED_SCAN = "useConsolidatedScan";
        String CARD_COMPLETION = "cardCompletion";
        String ORDER = "order";
    }

    public static final String TAG = OrderFragment.class.getSimpleName();

    /**
     * Two distinct loader ids tag the save started by Next and the save started by leaving the
     * flow, so onContentOperation can tell which save finished and whether to advance or close.
     */
    private static final long ORDER_SAVE_AND_GO_NEXT_ID = Authorities.loaderId(TAG, "orderSaverNext");
    private static final long ORDER_SAVE_AND_CLOSE_ID = Authorities.loaderId(TAG, "orderSaverClose");

    private String mOfferName;

    public static OrderFragment newInstance(Uri uri) {
        OrderFragment fragment = new OrderFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(arguments);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOfferName = ModuleUri.getParameter(getUri(), Parameters.OFFER_NAME);
        mIsNewPatient = isNewPatient();
    }

    @Override
    protected AbstractWizardModel getWizardModel() {
        // When the URI's ALL_MEDS_ORDERED flag is set, the wizard has only the marketing page;
        // otherwise the regular order pages are used.
        return isAllMedsOrdered()
                ? new OrderAllMedsOrderedWizardModel(getActivity(), getUri())
                : new OrderWizardModel(getActivity(), getUri());
    }

    private boolean isAllMedsOrdered() {
        return ModuleUri.getBooleanArgument(getUri(), Parameters.ALL_MEDS_ORDERED, false);
    }

    private boolean isNewPatient() {
        return ModuleUri.getBooleanArgument(getUri(), Parameters.IS_NEW_PATIENT, false);
    }

    private CardsCompletion getCardCompletion() {
        return ModuleUri.getParcelableArguments(getUri(), Parameters.CARD_COMPLETION);
    }

    @Override
    protected String getAnalyticsOfferType() {
        String offerType;
        // TextUtils.equals accepts null, so a missing offer name falls through to the generic
        // "Pharmacy" type.
        if (TextUtils.equals(mOfferName, "offer_26")) {
            offerType = "Pharmacy packaging";
        } else if (TextUtils.equals(mOfferName, "offer_26_refill")) {
            offerType = "Pharmacy refill";
        } else {
            offerType = "Pharmacy";
        }
        return offerType;
    }

    @Override
    protected String getAnalyticsOfferName() {
        return mOfferName;
    }

    @Override
    protected void onLeaveFlowClicked() {
        // Only a current page implementing AbandonedPage supplies the value saved with the
        // abandoned order; any other page passes null.
        String abandonedPageValue = (getCurrentFragment() instanceof AbandonedPage)
                ? ((AbandonedPage) getCurrentFragment()).getAbandonedPageValue()
                : null;
        // The module is not closed here: closing waits until the save reports back through
        // onContentOperation with ORDER_SAVE_AND_CLOSE_ID.
        saveOrder(ORDER_SAVE_AND_CLOSE_ID, abandonedPageValue);
    }

    @Override
    protected void onNextButtonClicked() {
        saveOrder(ORDER_SAVE_AND_GO_NEXT_ID);
    }

    @Override
    protected String getReviewFragmentAnalyticsPageValue() {
        String pageValue;
        // The checks run in the same order as in getReviewFragment, so the reported page value
        // names the review fragment that is shown: all meds ordered wins over validation, and a
        // failed validation gives "Sorry Charlie".
        if (isAllMedsOrdered()) {
            pageValue = "No Orderable Medications";
        } else if (isValidationSucceeded()) {
            pageValue = "Done";
        } else {
            pageValue = "Sorry Charlie";
        }
        return pageValue;
    }

    @Override
    public Fragment getReviewFragment() {
        // Sorry Charlie is the default, replaced only when all meds were already ordered or a page
        // recorded a successful validation.
        BaseFragment fragment = new OrderReviewSorryCharlieFragment();
        if (isAllMedsOrdered()) {
            fragment = OrderReviewAddNewMedsFragment.newInstance(getUri());
        } else if (isValidationSucceeded()) {
            fragment = OrderReviewCompleteFragment.newInstance(getUri());
        }
        return fragment;
    }

    @Override
    protected void getOfferInteractionAdditionalsProperties(String pageValue, JSONObject additionals) {
        // These strings must match the page values produced by getReviewFragmentAnalyticsPageValue
        // for the patient data below to be added.
        boolean isDone = TextUtils.equals("Done", pageValue);
        boolean isSorryCharlie = TextUtils.equals("Sorry Charlie", pageValue);

        //add the insurance card completion data state
        CardsCompletion cardCompletion = getCardCompletion();
        // The ID card status is added only when the URI carries card completion data; the two scan
        // flags map to four labels, e.g. an insurance scan without a license scan gives "Insurance
        // and No drivers license".
        if (cardCompletion != null) {
            if (cardCompletion.isInsuranceCardScanCompleted() && cardCompletion.isDriverLicenseCardScanCompleted()) {
                Analytics.put(additionals, "ID card status", "Insurance and drivers license");
            } else if (cardCompletion.isInsuranceCardScanCompleted()) {
                Analytics.put(additionals, "ID card status", "Insurance and No drivers license");
            } else if (cardCompletion.isDriverLicenseCardScanCompleted()) {
                Analytics.put(additionals, "ID card status", "No insurance and drivers license");
            } else {
                Analytics.put(additionals, "ID card status", "No insurance and No drivers license");
            }
        }

        if (isDone || isSorryCharlie) {
            //iterate over the pages to get the patient data
            String state = "";
            // Pages are scanned in sequence order and a later page's value replaces an earlier
            // one, but a null medication list keeps the previous count, e.g. 3 meds on one page
            // followed by a null list stays 3.
            int medCount = 0;
            for (Page page : mWizardModel.getCurrentPageSequence()) {
                Bundle pageData = page.getData();
                if (pageData.containsKey(OrderPatientInfoPage.MEDICATIONS_KEY)) {
                    MedicationList medList = pageData.getParcelable(OrderPatientInfoPage.MEDICATIONS_KEY);
                    medCount = (medList != null) ? medList.size() : medCount;
                }
                if (pageData.containsKey(OrderPatientInfoPage.STATE_KEY)) {
                    state = pageData.getString(OrderPatientInfoPage.STATE_KEY);
                }
            }
            Analytics.put(additionals, "Patient med count", Integer.valueOf(medCount));
            // The state is omitted when no page stored one or the stored value is empty, while the
            // med count is always added, as 0 if no page had medications.
            if (!TextUtils.isEmpty(state)) {
                Analytics.put(additionals, "Patient state", state);
            }
        }
    }

    @Override
    public int getPreviouslyOrderedMedsCount() {
        Order order = ModuleUri.getParcelableArguments(getUri(), Parameters.ORDER);
        // Returns 0 when the URI holds no order argument.
        return order != null ? order.getPreviouslyOrderedMedicationIds().size() : 0;
    }

    /**
     * Requests a sync for the URI's person, then asks the host to perform the close-and-send edit
     * action on native_order with originalUri as the module result; the leave-flow path passes
     * null.
     */
    @Override
    public void onExitAsked(Uri originalUri) {
        // Request a sync for the person before closing
        UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), new Integer[]{Integer.valueOf(48)});

        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend()
                .withModuleResultUri(originalUri).forPerson(getUri()).on("native_order").build());
    }

    @Subscribe
    public void onContentOperation(ContentOperationEvent op) {
        // Events are handled only when ensureView returns true, and only this fragment's two save
        // loader ids cause an action; any other loader id is ignored.
        if (ensureView()) {
            long opLoaderId = op.getLoaderId();
            if (opLoaderId == ORDER_SAVE_AND_GO_NEXT_ID) {
                onPreMoveToNextPage();
            } else if (opLoaderId == ORDER_SAVE_AND_CLOSE_ID) {
                onExitAsked(null);
            }
        }
    }

    private boolean isValidationSucceeded() {
        boolean isValidated = false;
        // True if any page in the current sequence stored "validation_succeeded" under the
        // validation key; once set it stays true, so a later page without that value cannot reset
        // it.
        for (Page page : mWizardModel.getCurrentPageSequence()) {
            isValidated = page.getData().containsKey(OrderPatientInfoPage.VALIDATION_KEY)
                    && TextUtils.equals("validation_succeeded", page.getData()
                            .getString(OrderPatientInfoPage.VALIDATION_KEY))
                    ? true
                    : isValidated;
        }
        return isValidated;
    }

    @Override
    public void onPageChanged(Fragment fromFragment, Fragment toFragment) {
        super.onPageChanged(fromFragment, toFragment);

        // The title falls back to an empty string, so a page without a toolbar title clears the
        // previous title instead of keeping it.
        String title = "";
        if (toFragment instanceof WizardPageListener) {
            WizardPageListener listener = (WizardPageListener) toFragment;
            String toolbarTitle = listener.getToolbarTitle();
            if (!TextUtils.isEmpty(toolbarTitle)) {
                title = toolbarTitle;
            }
        }
        // Reaching either the complete or the Sorry Charlie review runs
        // ScanSessionTransferService.processScanSessions and a sync; the add-new-meds review does
        // neither.
        if (toFragment instanceof OrderReviewCompleteFragment
                || toFragment instanceof OrderReviewSorryCharlieFragment) {
            ScanSessionTransferService.processScanSessions(getActivity());
            sync();
        }
        mToolbar.setTitle(title);
    }

    private void saveOrder(long loaderId) {
        saveOrder(loaderId, null);
    }

    private void saveOrder(long loaderId, String abandonedValue) {
        // Create an order based on this offer and pages
        List<Page> pages = mWizardModel.getCurrentPageSequence();

        // hasSaveTask keeps a second save with the same loader id from starting while one exists,
        // e.g. when Next is tapped twice before the first save reports back.
        Content.getInstance().getEdit();

        // Check if save task already exists
        if (!Content.Edit.hasSaveTask(loaderId)) {
            // Save the order
            OrderSaver.saveOrder(loaderId, getUri(), pages, mOfferName, abandonedValue);
        }
    }

}

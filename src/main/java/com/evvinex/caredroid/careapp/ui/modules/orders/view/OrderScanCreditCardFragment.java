/*
 * Runs one wizard page where the user scans a credit card and, if asked, turns it into a Braintree
 * payment nonce. A tap asks the parent module to start the scan. The result comes back as a
 * ScannerEvent on the event bus and fills mCreditCard and mCreditCardScanned, and refreshView uses
 * these two fields to switch between scan mode and info mode. With Braintree on, the card is
 * tokenized right away if a token is cached; otherwise a token is fetched through ApiService
 * first. Results reach the wizard through the page's data bundle (DONE, nonce and submit flag).
 * The parent fragment must be both a PageFragmentCallback and a ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.PaymentController;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.events.ui.BraintreePaymentEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.service.ApiService;
import com.evvinex.caredroid.careapp.service.api.BraintreeServicesApi;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderScanCreditCardInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.utils.BraintreeUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.wizardpager.ui.PageFragmentCallback;
import com.evvinex.caredroid.pods.wizardpager.ui.WizardPageListener;
import com.squareup.otto.Subscribe;

import io.card.payment.CreditCard;

/**
 * A fragment that attempts to scan a credit card.
 */
public class OrderScanCreditCardFragment extends BaseFragment implements WizardPageListener {

    /**
     * Used as a namespace for Authorities.buildKey and buildId, so the Braintree arg key and the
     * ApiService request id are tied to this class.
     */
    private static final String TAG = OrderScanCreditCardFragment.class.getCanonicalName();

    /** Arg that specifies the page key */
    private static final String ARG_KEY = "key";

    /** State key for the credit card information */
    private static final String KEY_CC_INFO = "ccInfo";

    /** State key telling whether a credit card was scanned */
    private static final String KEY_CC_SCANNED = "ccScanned";

    /** Arg telling whether Braintree should be used */
    private static final String USE_BRAINTREE_KEY = Authorities.buildKey(TAG, "useBraintree");

    /** The token reference number for the braintree api loader */
    private static final long API_SERVICE_TOKEN = Authorities.buildId(TAG, "braintreeTokenApiLoader");

    /**
     * These views are read right after super.onCreateView in onCreateView, so they must be bound
     * by the time that call returns.
     */
    @BindView(android.R.id.title)
    TextView mTitle;

    @BindView(R.id.module_order_refill_credit_card_sub_title)
    TextView mSubTitle;

    @BindView(R.id.module_order_refill_credit_card_scan_mode)
    View mCreditCardScanMode;

    @BindView(R.id.module_order_refill_credit_card_info_mode)
    View mCreditCardInfoMode;

    @BindView(R.id.module_order_refill_credit_card_info_mode_cc_value)
    TextView mCreditCardCCValue;

    @BindView(R.id.module_order_refill_credit_card_info_mode_expiration_value)
    TextView mCreditCardExpirationValue;

    /** The credit card information */
    public CreditCard mCreditCard;

    /** A boolean that indicates if the credit card was scanned */
    public boolean mCreditCardScanned;

    /**
     * Page model for this step, looked up by mKey in onCreate. Its data bundle is the only channel
     * through which this fragment reports DONE, the Braintree nonce and the submit flag.
     */
    private OrderScanCreditCardInfoPage mPage;

    /**
     * Set from the parent fragment in onAttach and cleared in onDetach, so it is only usable while
     * the fragment is attached.
     */
    private PageFragmentCallback mCallbacks;

    private boolean mUseBraintree;

    /**
     * Never null: setCallback swaps a null callback for the no-op Fallback, so calls on it need no
     * null check.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    private String mKey;

    /**
     * Packs the page key, the module URI (read later through getUri to find the person and entity)
     * and the Braintree switch into the arguments, which survive recreation.
     */
    public static OrderScanCreditCardFragment newInstance(Uri uri, String key, boolean useBraintree) {
        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        args.putBoolean(USE_BRAINTREE_KEY, useBraintree);

        final OrderScanCreditCardFragment fragment = new OrderScanCreditCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // Depends on onAttach having already set mCallbacks from the parent. The Android lifecycle
        // calls onAttach before onCreate, so this holds.
        mPage = (OrderScanCreditCardInfoPage) mCallbacks.onGetPage(mKey);
        mUseBraintree = args.getBoolean(USE_BRAINTREE_KEY);

        // A parent that is not a ModuleCallback throws ClassCastException here, while a null
        // parent falls back to the no-op callback.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mTitle.setText(mPage.getTitle());
        final String subTitle = mPage.getSubTitle();
        // The subtitle is hidden when the page returns null or an empty string, so no blank line
        // is left in the layout.
        if (!TextUtils.isEmpty(subTitle)) {
            mSubTitle.setText(subTitle);
            mSubTitle.setVisibility(View.VISIBLE);
        } else {
            mSubTitle.setVisibility(View.GONE);
        }

        // On first creation there is no saved state, so the card stays null and the flag false,
        // and refreshView shows scan mode.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CC_INFO)) {
                mCreditCard = savedInstanceState.getParcelable(KEY_CC_INFO);
            }
            if (savedInstanceState.containsKey(KEY_CC_SCANNED)) {
                mCreditCardScanned = savedInstanceState.getBoolean(KEY_CC_SCANNED);
            }
        }

        refreshView();
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_order_refill_scan_credit_card;
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the redacted number and the expiry month and year are saved; the other three card
        // values are passed as null. A card restored from this state therefore never holds the
        // full number.
        outState.putParcelable(KEY_CC_INFO, mCreditCard == null ? null
                : new CreditCard(mCreditCard.getRedactedCardNumber(), mCreditCard.expiryMonth, mCreditCard.expiryYear, null, null, null));
        outState.putBoolean(KEY_CC_SCANNED, mCreditCardScanned);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the parent fragment is not a PageFragmentCallback.
        mCallbacks = (PageFragmentCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The pager reports page visibility through menu visibility, so the keyboard is hidden
        // each time this page becomes the visible one.
        if (menuVisible) {
            hideKeyboard();
        }
    }

    @OnClick(R.id.module_order_refill_credit_card_scan_root)

    public void onCreditCardScanClickAsked() {
        // The fragment does not launch a scanner itself. It builds a scan-credit-card action URI
        // for the person and entity taken from its own URI and hands it to the module callback;
        // the scan result comes back later as a ScannerEvent.
        mCallback.onModuleActionAsked(ModuleUri.performActionScanCreditCard()
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(ModuleUri.getEntityName(getUri()))
                .build());
    }

    @Subscribe
    public void onScannerInfoReceived(final ScannerEvent event) {
        // Only the first result is looked at. A result that is not a valid credit-card scan leaves
        // the state unchanged, but the keyboard is still hidden.
        if (event != null && ensureView()) {
            if (!event.results.isEmpty()) {
                final ScannerResult scannerResult = event.results.get(0);
                if (scannerResult.type == ScannerType.CREDIT_CARD_SCAN && scannerResult.isValidCreditCard()) {
                    mCreditCardScanned = true;
                    mCreditCard = scannerResult.creditCard;

                    if (mUseBraintree) {
                        // The progress dialog stays up until onBraintreeNonceReceived runs or the
                        // token fetch fails; both paths hide it.
                        showProgressDialog(false, R.string.module_order_refill_credit_card_info_validating_credit_card);

                        // A cached token lets tokenizing start at once. Otherwise the token is
                        // fetched first, and processCreditCard runs from onBraintreeTokenSynced
                        // when the fetch finishes.
                        if (BraintreeUtils.hasBraintreeToken(getActivity())) {
                            processCreditCard();
                        } else {
                            fetchBrainTreeToken();
                        }
                    }

                    // Switches to info mode and writes DONE into the page data even while the
                    // Braintree nonce is still pending.
                    refreshView();
                }
                hideKeyboard();
            }
        }
    }

    private void hideKeyboard() {
        // Sets the window's soft-input mode to hidden and also asks for a delayed hide, so the
        // keyboard goes away even if it is already showing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ViewUtils.hideKeyboardDelayed(getActivity());
    }

    /**
     * Processes a credit card using Braintree API
     */
    private void processCreditCard() {
        final String token = BraintreeUtils.getBraintreeToken(getActivity());

        // Reads the cached token each time it runs. The fragment then waits for the outcome as a
        // BraintreePaymentEvent in onBraintreeNonceReceived.
        PaymentController.getInstance().tokenizeCard(token, mCreditCard, true);
    }

    /**
     * Fetches the braintree token using a service
     */
    private void fetchBrainTreeToken() {
        // The request is tagged with API_SERVICE_TOKEN, which onBraintreeTokenSynced matches
        // against each event's remote id.
        if (ensureView()) {
            final Intent intent = ApiService.Builder.newBuilder(getActivity())
                    .withGeneralApi(BraintreeServicesApi.class)
                    .withToken(API_SERVICE_TOKEN)
                    .build();
            getActivity().startService(intent);
        }
    }

    @Subscribe
    public void onBraintreeTokenSynced(final ApiServiceEvent event) {
        // Events from other ApiService requests have a different remote id and are ignored. A null
        // result counts as success.
        if (event.getRemoteId() == API_SERVICE_TOKEN) {
            final boolean succeeded = CareDroidException.isNull(event.getResult());
            // 100 marks a finished request
            if (event.getProgress() == 100) {
                if (succeeded) {
                    processCreditCard();
                } else {
                    hideProgressDialog();
                    handleBraintreeFailure();
                }
            }
        }
    }

    /**
     * Goes back to scan mode and removes any stored nonce, so the wizard cannot use a nonce that
     * belongs to a rejected card.
     */
    private void handleBraintreeFailure() {
        mCreditCard = null;
        mCreditCardScanned = false;
        mPage.getData().remove(OrderScanCreditCardInfoPage.CC_NONCE_KEY);
        mPage.notifyDataChanged();
        toastCreditCardError();
        refreshView();
    }

    @Subscribe
    public void onBraintreeNonceReceived(final BraintreePaymentEvent event) {
        if (event != null && ensureView()) {
            hideProgressDialog();

            String nonce = null;
            // Only SUCCESS gives a nonce. Any other result, or a success with empty data, leads to
            // handleBraintreeFailure.
            switch (event.result) {
                case SUCCESS:
                    nonce = event.successData;
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(nonce)) {
                // Store the nonce in the page data so the wizard can retrieve it
                mPage.getData().putString(OrderScanCreditCardInfoPage.CC_NONCE_KEY, nonce);
                mPage.notifyDataChanged();
            } else {
                handleBraintreeFailure();
            }
        }
    }

    private void toastCreditCardError() {
        final int errorResId;
        // An offline device gets the network message; any other failure gets the generic card
        // error.
        if (!NetworkController.getInstance().isConnected()) {
            errorResId = R.string.module_order_refill_network_error;
        } else {
            errorResId = R.string.module_order_refill_delivery_creditcard_error;
        }
        CareDroidToast.showTextResource(getActivity(), errorResId, CareDroidToast.Style.ALERT);
    }

    /**
     * Refresh the fragment view according to the actual credit card state.
     */
    private void refreshView() {
        // mCreditCard must be non-null whenever the flag is true; both are set together in
        // onScannerInfoReceived and cleared together in handleBraintreeFailure.
        if (mCreditCardScanned) {
            // Populates the views
            mCreditCardCCValue.setText(mCreditCard.getRedactedCardNumber());
            // The month is zero-padded to two digits and the year is printed as stored; for
            // example, month 3 shows as "03".
            mCreditCardExpirationValue.setText(String.format("%02d/%d", mCreditCard.expiryMonth, mCreditCard.expiryYear));

            // Notify that the model has done its job
            mPage.getData().putString(OrderScanCreditCardInfoPage.DONE, "done");
            mPage.notifyDataChanged();
        }

        // The two modes are exclusive: exactly one of the scan view and the info view is visible.
        mCreditCardScanMode.setVisibility(!mCreditCardScanned ? View.VISIBLE : View.GONE);
        mCreditCardInfoMode.setVisibility(!mCreditCardScanned ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onNextButtonClicked() {
        // Returning true keeps the wizard on this page. It moves on only when the page reports the
        // card processed, and in that case the submit flag is written to the page data first.
        boolean preventMovingToNextPage = true;
        final boolean creditCardProcessed = mPage.isCreditCardProcessed();
        if (creditCardProcessed) {
            // Notify that the model has done its job
            mPage.getData().putBoolean(OrderScanCreditCardInfoPage.CREDIT_CARD_SUBMIT_KEY, true);
            mPage.notifyDataChanged();

            preventMovingToNextPage = false;
        } else {
            CareDroidToast.showTextResource(getActivity(), R.string.module_order_refill_delivery_creditcard_submit_error, CareDroidToast.Style.ALERT);
        }

        return preventMovingToNextPage;
    }

    @Override
    public boolean onMoveToNextPage() {
        return false;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.module_order_refill_credit_card_title);
    }
}

/*
 * Runs a web-based flow inside a single WebView shared through WebFlowViewController and answers
 * JavaScript bridge calls from that page with native actions: card, driver's license, medication
 * and credit-card scans, contact picking and care-relationship creation. A bridge call arrives in
 * onOfferWebViewEventReceived, which stores its callback id and method name and then usually asks
 * the parent module to open another screen. That screen's result comes back as an Otto event to
 * one of the @Subscribe handlers, which reply through mJavaScriptBridge using the stored callback
 * id. Because those two fields are shared, a newer bridge call replaces the pending one, and
 * results are matched against the latest method name. The page itself opens only after a person
 * has been loaded and the controller's prefetch has finished; exitFlow then marks the fragment as
 * exiting so that onDestroyView releases the WebView.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import java.sql.SQLException;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.PaymentController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.network.NetworkStatusChangeEvent;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.events.ui.BraintreePaymentEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.serializer.ContactSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.DossierSerializer;
import com.evvinex.caredroid.careapp.service.ApiService;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.BraintreeServicesApi;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsBraintreeNonce;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureCardImages;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureDriverLicense;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureMedications;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCareFor;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsContact;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsGetContext;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsLoadState;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.BraintreeUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import io.card.payment.CreditCard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@ModuleFragment(action = "edit", name = "web_flow")
public class WebFlowFragment extends BaseFragment implements ModuleCallback, WebFlowViewController.WebViewPrefetchCallback {

    public static final String TAG = WebFlowFragment.class.getCanonicalName();

    /**
     * A URL containing this substring that starts loading after an exit has been requested causes
     * the shared page to be blanked.
     */
    private static final String HOOK_WVJBSCHEME = "wvjbscheme";

    /**
     * Key under which the Parcelable Parameters are read from the fragment's module URI.
     */
    public static final String PARAMETERS = Authorities.buildArgumentKey(TAG, "parameters");

    /**
     * Remote id given to the Braintree token ApiService request; onBraintreeTokenSynced ignores
     * ApiServiceEvents with any other id.
     */
    private static final long API_SERVICE_TOKEN = Authorities.buildUniqueId(TAG, "braintreeTokenApiLoader");
    /**
     * Id that both queues the card-data lookup on the content edit queue and identifies its
     * ContentOperationEvent in onContentRestored.
     */
    private static final long BARCODE_DECODED_DATA_LOADER_ID = Authorities.buildUniqueId(TAG, "barcodeDecodedDataLoader");

    /**
     * Bundle keys for the flow person and the pending bridge callback, which are written in
     * onSaveInstanceState and read back in onCreate and onCreateView.
     */
    private static final String KEY_FLOW_PERSON_LOCAL_ID = Authorities.buildKey(TAG, "flowPersonLocalId");
    private static final String KEY_FLOW_PERSON_SERVER_ID = Authorities.buildKey(TAG, "flowPersonServerId");
    private static final String KEY_CALLBACK_METHOD_NAME = Authorities.buildKey(TAG, "callbackMethodName");
    private static final String KEY_CALLBACK_METHOD_ID = Authorities.buildKey(TAG, "callbackId");

    @BindView(R.id.module_offer_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.module_offer_swipe_refresh)
    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    /**
     * Taken from WebFlowViewController, not inflated; it is added to the refresh layout in
     * onCreateView and removed in onDestroyView, so the same instance can outlive this view.
     */
    WebView mOfferView;

    /**
     * Attached to the controller's shared WebViewClient while this view exists, and detached in
     * onDestroyView.
     */
    private final WebViewClientCallbacks mOffersWebViewClient = new WebViewClientCallbacksAdapter() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            // Touches the refresh layout only when ensureView() passes, because the shared client
            // may report page events when this fragment has no view.
            if (ensureView()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // While no exit is pending, a page start shows the refresh spinner; once exitFlow has
            // run, a start whose URL contains the bridge scheme makes the controller load its
            // blank page.
            if (ensureView() && !mExitAsked) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else if (mExitAsked && !TextUtils.isEmpty(url) && url.contains(HOOK_WVJBSCHEME)) {
                WebFlowViewController.getInstance().blankPage();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Requests for the two hosted font files are answered from local assets; every other
            // request, and a failed asset open that yields null, falls through to the default
            // handling, which loads from the network.
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("static.cdn.example/assets/fonts/Gotham-Book")) {
                    return getWebFontResource("Gotham-Book.otf");
                } else if (url.contains("static.cdn.example/assets/fonts/Gotham-Medium")) {
                    return getWebFontResource("Gotham-Medium.otf");
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
    };

    private final WebChromeClientCallbacks mOffersWebChromeClient = new WebChromeClientCallbacksAdapter() {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // The page title is applied only while the toolbar title is empty, so it never
            // replaces an existing title.
            if (ensureView() && TextUtils.isEmpty(mToolbar.getTitle())) {
                mToolbar.setTitle(title);
            }
        }

    };

    /**
     * Starts as Fallback.INSTANCE, and setCallback maps null to the same value, so mCallback is
     * never null when forwarding.
     */
    private ModuleCallback mCallback = Fallback.INSTANCE;

    private Parameters mParameters;
    private String mOfferName;
    private AndroidJavaScriptBridge mJavaScriptBridge;

    /**
     * Tracks CareForTask instances, so isRunning can block duplicates and onDestroy can cancel
     * them.
     */
    private EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    /**
     * Both maps are sent to the page in the getContext reply; onCreateView replaces them when the
     * ciuri is valid.
     */
    private HashMap<String, Object> mAnalyticsProperties;
    private HashMap<String, Object> mGetContextParameters;
    /**
     * Local id of the person created by a care request; 0 means none. getSelectedPersonId uses it
     * instead of the URI person when the flow provides the person id.
     */
    private long mFlowPersonLocalId;
    private String mFlowPersonServerId;
    /**
     * Set from the first non-null person passed to onSegmentPeopleLoaded; after that, later calls
     * are ignored.
     */
    private Person mSelectedPerson;
    /**
     * Name and id of the most recent bridge call; native results are matched against the name and
     * answered to the id.
     */
    private String mCallbackMethodName;
    private int mCallbackMethodId;
    /**
     * Set by exitFlow; it decides whether onPageStarted blanks the page and whether onDestroyView
     * releases the WebView or only clears the prefetch callback.
     */
    private boolean mExitAsked;
    private BarcodeDecodedDataLoader mBarcodeDecodedDataLoader;
    private BraintreeTokenSyncHelper mBraintreeTokenSyncHelper;
    private CareForTask mCareForTask;
    private View mContent;

    public WebFlowFragment() {
    }

    /**
     * Retained across configuration changes, so fields such as the pending callback id and running
     * tasks are kept and onCreate is not repeated for those changes.
     */
    public static WebFlowFragment newInstance(Uri uri) {
        WebFlowFragment fragment = new WebFlowFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates empty context maps, takes the bridge from the shared controller, binds the
        // card-data loader to content() and reads Parameters from the fragment URI; mOfferName
        // stays null without parameters.
        mAnalyticsProperties = new HashMap<>();
        mGetContextParameters = new HashMap<>();
        mJavaScriptBridge = WebFlowViewController.getInstance().getJavaScriptBridge();
        mBarcodeDecodedDataLoader = new BarcodeDecodedDataLoader(content());
        mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), PARAMETERS);
        mOfferName = mParameters != null ? mParameters.mOfferName : null;
        // Restores the flow person ids only when re-created from saved state; a fresh start uses 0
        // and null.
        if (savedInstanceState != null) {
            mFlowPersonLocalId = savedInstanceState.getLong(KEY_FLOW_PERSON_LOCAL_ID);
            mFlowPersonServerId = savedInstanceState.getString(KEY_FLOW_PERSON_SERVER_ID);
        } else {
            mFlowPersonLocalId = 0;
            mFlowPersonServerId = null;
        }
        super.onCreate(savedInstanceState);
        // A null parent becomes Fallback through setCallback; a parent that does not implement
        // ModuleCallback fails the cast with ClassCastException.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resolves the parent again once the activity exists; a null parent leaves the earlier
        // callback in place.
        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getLayoutId(), and the toolbar and refresh layout used below
        // must be bound by this call.
        mContent = super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            // Uses the current field values as defaults, so missing keys keep what the retained
            // fragment already holds.
            mCallbackMethodName = savedInstanceState.getString(KEY_CALLBACK_METHOD_NAME, mCallbackMethodName);
            mCallbackMethodId = savedInstanceState.getInt(KEY_CALLBACK_METHOD_ID, mCallbackMethodId);
        }

        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());

        // The navigation icon leaves the flow directly, while onToolbarBackPressed and
        // onBackButtonPressed hand control to the page.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFlow();
            }
        });

        // With the layout locked, its refreshing state comes only from the page-start and
        // page-finish callbacks above.
        mSwipeRefreshLayout.setLocked(true);

        // Acquires the controller's single shared WebView, which may already hold a prefetched
        // page, and attaches this fragment's client callbacks to it.
        mOfferView = WebFlowViewController.getInstance().aquireWebView();

        WebFlowViewController.getInstance().attachWebViewClientCallbacks(mOffersWebViewClient);
        WebFlowViewController.getInstance().attachWebChromeClientCallbacks(mOffersWebChromeClient);

        mSwipeRefreshLayout.addView(mOfferView);

        // The current time is formatted as a UTC ISO string for the people property.
        String lastOfferSeenAt = DateUtils.formatUtcIsoTime(System.currentTimeMillis());
        Analytics.getInstance().setPeopleProperty("Last offer seen at", lastOfferSeenAt);

        // Manage Analytics properties for utm params and rest of ciuri query parameters
        Uri ciUri = mParameters != null ? mParameters.mCiuri : null;
        // Only a valid ciuri replaces the maps: utm pairs go to the analytics properties, followed
        // by the super properties and the flow-type tweak, with later puts overwriting equal keys,
        // and the other query pairs become the getContext parameters.
        if (ModuleCiUri.isValid(ciUri)) {
            List<PairCompat<String, String>> utmProperties = ModuleCiUri.getUtmProperties(ciUri);
            List<PairCompat<String, String>> getContextProperties = ModuleCiUri.getNonUtmParams(ciUri);
            mAnalyticsProperties = new HashMap<>();
            mAnalyticsProperties.putAll(buildMapFromPairList(utmProperties));
            mAnalyticsProperties.putAll(Analytics.getInstance().getSuperPropertiesMap());
            mAnalyticsProperties.put("Test: Pharmacy Flow Type", Analytics.sTweakPharmacyFlowType.get());
            mGetContextParameters = buildMapFromPairList(getContextProperties);
        }

        return mContent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_offer;
    }

    /**
     * Copies each pair into a new map, with the last pair winning on duplicate keys; for example
     * [(a,1),(a,2)] gives {a=2}, and an empty list gives an empty map.
     */
    private HashMap<String, Object> buildMapFromPairList(List<PairCompat<String, String>> pairCompats) {
        HashMap<String, Object> objectObjectHashMap = new HashMap<>();
        for (PairCompat<String, String> pairCompat : pairCompats) {
            objectObjectHashMap.put(pairCompat.first, pairCompat.second);
        }
        return objectObjectHashMap;
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentUserLoaded(Person selectedUser) {
    }

    /**
     * Serializes the person's contact and dossier, when present, under "contact_attributes" and
     * "dossier_attributes", stores them as "person" in the getContext parameters and only then
     * starts loading the page. A null person leaves mSelectedPerson null, so a later call can
     * still fill it.
     */
    @Override
    public void onSegmentPeopleLoaded(Person selectedPerson) {
        if (ensureView() && mSelectedPerson == null) {
            mSelectedPerson = selectedPerson;
            if (mSelectedPerson != null) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Contact.class, new ContactSerializer(true, true));
                gsonBuilder.registerTypeAdapter(Dossier.class, new DossierSerializer(true, true));
                Gson gson = gsonBuilder.create();
                JsonObject jsonObject = new JsonObject();
                if (mSelectedPerson.getContact() != null) {
                    jsonObject.add("contact_attributes", gson.toJsonTree(mSelectedPerson.getContact()));
                }
                if (mSelectedPerson.getDossier() != null) {
                    jsonObject.add("dossier_attributes", gson.toJsonTree(mSelectedPerson.getDossier()));
                }
                mGetContextParameters.put("person", jsonObject);
                checkAndLoadUrl();
            }
        }
    }

    /**
     * Without a pending exit, only the prefetch callback is cleared and the WebView stays
     * acquired; after exitFlow it is released. In both cases the callbacks are detached and the
     * WebView is removed from this layout, because a View can have only one parent and the view
     * may be added again elsewhere.
     */
    @Override
    public void onDestroyView() {
        if (mOfferView != null) {
            if (!mExitAsked) {
                WebFlowViewController.getInstance().clearPrefetchCallback();
            } else {
                WebFlowViewController.getInstance().releaseWebView();
            }
            WebFlowViewController.getInstance().removeWebViewClientCallbacks(mOffersWebViewClient);
            WebFlowViewController.getInstance().removeWebChromeClientCallbacks(mOffersWebChromeClient);
            mSwipeRefreshLayout.removeView(mOfferView);
        }
        PaymentController.getInstance().disconnect();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels any CareForTask still tracked, so its result is not delivered after the fragment
        // is gone.
        mTracker.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_CALLBACK_METHOD_NAME, mCallbackMethodName);
        outState.putInt(KEY_CALLBACK_METHOD_ID, mCallbackMethodId);
        outState.putLong(KEY_FLOW_PERSON_LOCAL_ID, mFlowPersonLocalId);
        super.onSaveInstanceState(outState);
    }

    /**
     * The hardware back button is consumed whenever a bridge exists and is reported to the page as
     * "leftButtonTapped", which decides what happens next.
     */
    @Override
    public boolean onBackButtonPressed() {
        if (mJavaScriptBridge != null) {
            mJavaScriptBridge.dispatch("leftButtonTapped", AndroidJavaScriptBridge.Return.class, new AndroidJavaScriptBridge.Return(), true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Toolbar back is reported to the page as "rightButtonTapped" and is consumed whenever a
     * bridge exists.
     */
    @Override
    public boolean onToolbarBackPressed() {
        if (mJavaScriptBridge != null) {
            mJavaScriptBridge.dispatch("rightButtonTapped", AndroidJavaScriptBridge.Return.class, new AndroidJavaScriptBridge.Return(), true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onModuleActionAsked(Uri forwardedUri) {
        mCallback.onModuleActionAsked(forwardedUri);
    }

    @Override
    public void onWebViewPrefetchComplete() {
        if (ensureView()) {
            hideProgressDialog();
            WebFlowViewController.getInstance().clearPrefetchCallback();
            loadWebViewOffer();
        }
    }

    @Subscribe
    public void onNetworkStatusChangeEvent(NetworkStatusChangeEvent event) {
        if (event.connected && ensureView()) {
            // content types to sync once the network is back
            UiUtils.sync(getActivity(), getSelectedPersonId(), new Integer[]{32, 38});
        }
    }

    /**
     * Changes only location.hash through a javascript: URL, so the prefetched document stays
     * loaded and routes to the offer. For example, the offer "x" sets the hash to "x", and a null
     * name is formatted as the text null.
     */
    private void loadWebViewOffer() {
        mOfferView.loadUrl(String.format("javascript:(function() {document.location.hash='%s';}) ()", mOfferName));
    }

    @Subscribe
    public void onOfferWebViewEventReceived(AndroidJavaScriptBridge.Event event) {
        final WebFlowOptions options = (WebFlowOptions) event.mOptions;
        String methodName = event.mMethodName;
        mCallbackMethodId = event.mCallbackMethodId;
        mCallbackMethodName = methodName;

        if (methodName != null) {
            switch (methodName) {
            case "braintreePaymentMethodNonce": {
                // Opens a credit-card scan; the result returns through onScannerInfoReceived as
                // CREDIT_CARD_SCAN while the pending name is still braintreePaymentMethodNonce.
                onModuleActionAsked(ModuleUri.performActionScanCreditCard().forPerson(getSelectedPersonId()).on("web_flow").build());
                break;
            }
            case "captureCreditCard": {
                // This method is deprecated; calls from the web view are reported.
                CareDroidBugReport.reportWithException(TAG, "Web flow attempt to use a deprecated method", new Exception("captureCreditCard is missing"));
                break;
            }
            case "getContext": {
                // Replies with the analytics properties, auth token, selected person id, session
                // person id, context parameters, tracking id and user agent. The selected person
                // id is sent as null when the flow provides the person id.
                mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsGetContext.class, WebFlowJsGetContext.create(
                        mAnalyticsProperties,
                        SessionController.getInstance().getAuthToken(),
                        isPersonIdProvidedByFlow() ? null : mSelectedPerson.getId(),
                        SessionController.getInstance().getPersonId(),
                        mGetContextParameters,
                        Analytics.getInstance().getLocalTrackingId(),
                        HttpExecutor.buildUserAgent(getActivity())), true);
                break;
            }
            case "openCIURLPath": {
                if (!TextUtils.isEmpty(options.mPath)) {
                    // Splits the path and skips empty pieces. For example, "/a//b/" splits into
                    // "", "a", "", "b" (String.split drops trailing empties), and only a and b
                    // become segments. The flow is then closed with the built ciuri as its result.
                    String[] segments = options.mPath.split("/");
                    ModuleCiUri builder = ModuleCiUri.newBuilder();
                    for (String segmentName : segments) {
                        if (!TextUtils.isEmpty(segmentName)) {
                            builder.segment(segmentName);
                        }
                    }

                    Uri uri = ModuleUri.performActionCiUri(builder.build().toString()).forPerson(getSelectedPersonId()).build();
                    exitFlow(uri);
                }
                break;
            }
            case "stateChange": {
                // Only the state "complete" tracks a completed offer and syncs; other states are
                // ignored.
                if (TextUtils.equals(options.mState, "complete")) {
                    Analytics.getInstance().trackOfferCompletedExternal();
                    sync("native_order");
                }
                break;
            }
            case "closeViewController": {
                exitFlow();
                break;
            }
            case "openNativeBrowser": {
                // With close set, the flow is closed first, and the URL is opened in the external
                // browser in either case.
                if (options.mClose) {
                    exitFlow();
                }
                IntentUtils.openWebUrl((Context) getActivity(), options.mUrl);
                break;
            }
            case "setUIText": {
                if (!TextUtils.isEmpty(options.mTitle)) {
                    if (mToolbar != null) {
                        mToolbar.setTitle(options.mTitle);
                    }
                }
                break;
            }
            case "loadState": {
                // Returns whatever the page last stored through saveState in the shared
                // controller.
                mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsLoadState.class, WebFlowJsLoadState.create(WebFlowViewController.getInstance().loadState()));
                break;
            }
            case "saveState": {
                WebFlowViewController.getInstance().saveState(options.mState);
                break;
            }
            case "setBeloved": {
                // Stores the server id only when the value is present; a missing or empty id keeps
                // the previous one.
                if (options != null && !TextUtils.isEmpty(options.mBelovedId)) {
                    mFlowPersonServerId = options.mBelovedId;
                }
                break;
            }
            // Only one CareForTask runs at a time; a request made while one is running gets no
            // reply.
            case "careForSelf": {
                if (options != null && !TextUtils.isEmpty(options.mName)) {
                    if (!mTracker.isRunning(mCareForTask)) {
                        mCareForTask = new CareForTask(getActivity(), mTracker, mCallbackMethodId);
                        mCareForTask.executeParallel(new Beloveds.CareParameters[]{new Beloveds.SelfCareParameters(options.mName)});
                    }
                }
                break;
            }
            case "careForSomeoneElse": {
                if (options != null && !TextUtils.isEmpty(options.mName)) {
                    if (!mTracker.isRunning(mCareForTask)) {
                        mCareForTask = new CareForTask(getActivity(), mTracker, mCallbackMethodId);
                        mCareForTask.executeParallel(new Beloveds.CareParameters[]{new Beloveds.SomeoneCareParameters(options.mName, false, true)});
                    }
                }
                break;
            }
            case "captureCardImages": {
                // default is front and back
                final boolean captureFrontOnly = options.mFrontOnly != null ? options.mFrontOnly.booleanValue() : false;
                onModuleActionAsked(ModuleUri.performActionScanCard().withParcelableArgument(CardScannersParameters.builder()
                                .withScannerParameters(CardScannerParameters.builder()
                                                .cardLabel(options.mLabel)
                                                .frontTitle(options.mFrontHint)
                                                .backTitle(options.mBackHint)
                                                .scanSide(captureFrontOnly ? CardScannerParameters.ScannerSide.FRONT_ONLY : CardScannerParameters.ScannerSide.BOTH_SIDES)
                                                .build()
                                ).build(), CardScanFragment.KEY_CARD_SCANNER_PARAMS)
                                .withParameter("permission_rationale_type", 3)
                                .forPerson(getSelectedPersonId()).on("web_flow").build()
                );
                break;
            }
            case "captureDriverLicense": {
                // Uses a fixed card label and always captures both sides; the rationale type
                // differs from captureCardImages.
                onModuleActionAsked(ModuleUri.performActionScanCard().withParcelableArgument(CardScannersParameters.builder()
                                .withScannerParameters(CardScannerParameters.builder("Driver's License")
                                                .frontTitle(options.mFrontHint)
                                                .backTitle(options.mBackHint)
                                                .scanSide(CardScannerParameters.ScannerSide.BOTH_SIDES)
                                                .build()
                                ).build(), CardScanFragment.KEY_CARD_SCANNER_PARAMS)
                                .withParameter("permission_rationale_type", 4)
                                .forPerson(getSelectedPersonId()).on("web_flow").build()
                );
                break;
            }
            case "captureMedications": {
                onModuleActionAsked(ModuleUri.performActionScanMedication().forPerson(getSelectedPersonId()).on("flow").build());
                break;
            }
            case "chooseContact": {
                // The picker is targeted with this fragment's TAG, and onResourcePickerEvent
                // accepts only events carrying that tag.
                onModuleActionAsked(ModuleUri.performActionPicker(
                                ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_NAME).withTarget(WebFlowFragment.TAG))
                        .forPerson(getSelectedPersonId()).on("web_flow").build());
                break;
            }
            default:
                mJavaScriptBridge.dispatchVoid(mCallbackMethodId);
                break;
            }
        }
    }

    /**
     * Skips the request while a lookup is already queued, so its fields are not changed mid-run.
     * cardData is reset so a previous result cannot be reported for the new session.
     */
    private void reloadBarcodeDecodedDataLoader(String clientSessionId) {
        if (!Content.getInstance().getEdit().hasLoadTask(BARCODE_DECODED_DATA_LOADER_ID)) {
            mBarcodeDecodedDataLoader.clientSessionId = clientSessionId;
            mBarcodeDecodedDataLoader.cardData = null;
            Content.getInstance().getEdit().perform(BARCODE_DECODED_DATA_LOADER_ID, mBarcodeDecodedDataLoader);
        }
    }

    @Subscribe
    public void onContentRestored(@Nullable ContentOperationEvent event) {
        if (event != null && event.getLoaderId() == BARCODE_DECODED_DATA_LOADER_ID) {
            String clientSessionID = mBarcodeDecodedDataLoader.clientSessionId;
            String status = "canceled";
            CardData cardData = null;
            if (event.isSuccess() && mBarcodeDecodedDataLoader.cardData != null) {
                status = "succeeded";
                cardData = mBarcodeDecodedDataLoader.cardData;
            }
            dispatchCaptureDriversLicenseCallback(true, clientSessionID, status, cardData);
        }
    }

    /**
     * Loads the offer at once if the prefetch has finished; otherwise it starts the prefetch if
     * needed and registers for onWebViewPrefetchComplete, which loads the offer later.
     */
    private void checkAndLoadUrl() {
        // Resume invoking the delegate method
        if (WebFlowViewController.getInstance().isPrefetchComplete()) {
            loadWebViewOffer();
        } else {
            if (!WebFlowViewController.getInstance().isPrefetchStarted()) {
                WebFlowViewController.getInstance().loadPrefetchUrl(true);
            }
            WebFlowViewController.getInstance().setPrefetchCallback(this);
        }

    }

    /**
     * Runs on the content edit queue. The fragment sets clientSessionId and clears cardData before
     * queuing it, and onContentRestored reads cardData afterwards.
     */
    private final class BarcodeDecodedDataLoader implements RunnableExt {

        public CardData cardData;
        public String clientSessionId;
        private final Content content;

        public BarcodeDecodedDataLoader(Content content) {
            this.content = content;
        }

        @Override
        public final void run() throws SQLException {
            // An empty session id or no matching card leaves cardData null; otherwise the data of
            // the first Card with that client_session_id is kept.
            if (!TextUtils.isEmpty(clientSessionId)) {
                Card card = content.getDao(Card.class).queryBuilder().where().eq("client_session_id", clientSessionId).queryForFirst();
                if (card != null) {
                    cardData = card.mCardData;
                }
            }
        }

    }

    /**
     * Returns false when no parameters were passed.
     */
    private boolean isPersonIdProvidedByFlow() {
        return mParameters != null && mParameters.isPersonIdProvidedByFlow();
    }

    /**
     * The bridge-level status comes only from the flag, while the payload carries the given
     * status, session id and card data; for example, onContentRestored passes true, so its bridge
     * status is always "succeeded".
     */
    private void dispatchCaptureDriversLicenseCallback(boolean hasBarcodeDecodedDataLoader, String clientSessionId, String status, CardData cardData) {
        String finalStatus = hasBarcodeDecodedDataLoader ? "succeeded" : "canceled";
        mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsCaptureDriverLicense.class, WebFlowJsCaptureDriverLicense.create(clientSessionId, status, cardData), finalStatus);
    }

    private void exitFlow() {
        exitFlow(null);
    }

    /**
     * Builds a cancelled-close action with an optional result URI, runs the requested post-exit
     * sync and restarts the prefetch for the next use. mExitAsked is set before the parent is
     * asked to close, so an onDestroyView caused by that request releases the WebView.
     */
    private void exitFlow(Uri uri) {
        ModuleUri eventUri = ModuleUri.performActionEditCloseCancelled();
        if (uri != null) {
            eventUri = eventUri.withModuleResultUri(uri);
        }
        if (mParameters != null && mParameters.mPostSyncContentTypes != null && mParameters.mPostSyncContentTypes.size() > 0) {
            UiUtils.sync(getActivity(), getSelectedPersonId(), mParameters.getPostSyncContentTypesAsArray());
        }
        WebFlowViewController.getInstance().loadPrefetchUrl(true);
        mExitAsked = true;
        onModuleActionAsked(eventUri.forPerson(getSelectedPersonId()).on("web_flow").build());
    }

    /**
     * Uses the locally created flow person when the flow provides the id (0 until a care request
     * succeeds); otherwise it uses the person in the fragment URI.
     */
    private long getSelectedPersonId() {
        return isPersonIdProvidedByFlow() ? mFlowPersonLocalId : ModuleUri.getPersonId(getUri());
    }

    /**
     * The opened asset stream is handed to the response and read by the WebView. If opening fails,
     * the error is reported and null is returned, so the request falls back to the network.
     */
    final WebResourceResponse getWebFontResource(String fontName) {
        WebResourceResponse webFontResourceResponse = null;
        try {
            InputStream stream = getResources().getAssets().open(fontName);
            webFontResourceResponse = new WebResourceResponse("application/octet-stream", "UTF-8", stream);
        } catch (IOException exception) {
            CareDroidBugReport.reportWithException(TAG, "Could not load the font from " + fontName, exception);
        }
        return webFontResourceResponse;
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        if (event.hasTargetTag(TAG) && !event.isCancelled()) {
            if (event.isProcessed()) {
                switch (event.getType()) {
                case CONTACT: {
                    Contact contact = ResourceContact.map((ResourceContact) event.getResource());
                    mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsContact.class, WebFlowJsContact.create(contact.getBestName(), contact.getAddress()), true);
                    break;
                }
                default:
                    break;
                }
            } else if (event.isFailed()) {
                hideProgressDialog();
                CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT);
            }
        }
    }

    @Subscribe
    public void onScannerInfoReceived(ScannerEvent event) {
        if (event != null && !event.results.isEmpty()) {
            ScannerResult result = event.results.get(0);
            boolean hasSuccess = result.scanIds != null && !result.scanIds.isEmpty();
            switch (result.type) {
            case CARD_SCAN: {
                // For card images, the session id is recorded and sent straight back. For a
                // driver's license, success first looks up the decoded card data and replies from
                // onContentRestored, while failure replies "canceled" at once.
                if (TextUtils.equals(mCallbackMethodName, "captureCardImages")) {
                    String status = hasSuccess ? "succeeded" : "canceled";
                    WebFlowViewController.getInstance().addCaptureCardImagesCallbackId(result.sessionId);
                    mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsCaptureCardImages.class, WebFlowJsCaptureCardImages.create(result.sessionId), status);
                } else if (TextUtils.equals(mCallbackMethodName, "captureDriverLicense")) {
                    WebFlowViewController.getInstance().addCaptureDriverLicenseCallbackId(result.sessionId);
                    if (hasSuccess) {
                        reloadBarcodeDecodedDataLoader(result.sessionId);
                    } else {
                        dispatchCaptureDriversLicenseCallback(false, result.sessionId, "canceled", null);
                    }
                }
                break;
            }
            case CREDIT_CARD_SCAN: {
                // A valid card is tokenized directly when a Braintree token is already stored;
                // otherwise the token is synced first and the card is held in the helper. An
                // invalid card replies "canceled". The nonce itself arrives later through
                // onBraintreeNonceReceived.
                if (!TextUtils.isEmpty(mCallbackMethodName)) {
                    switch (mCallbackMethodName) {
                    case "braintreePaymentMethodNonce":
                        ViewUtils.hideKeyboardDelayed(getActivity());
                        if (result.isValidCreditCard()) {
                            if (BraintreeUtils.hasBraintreeToken(getActivity())) {
                                processCreditCard(result.creditCard);
                            } else {
                                mBraintreeTokenSyncHelper = new BraintreeTokenSyncHelper(getActivity(), result.creditCard);
                                mBraintreeTokenSyncHelper.startTokenSync();
                            }
                        } else {
                            dispatchBraintreeNonce(null, null, "canceled");
                        }
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
            case MEDICATION_SCAN: {
                mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsCaptureMedications.class, WebFlowJsCaptureMedications.create(event));
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Keeps the scanned card until the token sync finishes, and holds the application context
     * instead of the activity.
     */
    private static class BraintreeTokenSyncHelper {

        private final Context context;
        public final CreditCard creditCard;

        public BraintreeTokenSyncHelper(Context context, CreditCard creditCard) {
            this.context = context.getApplicationContext();
            this.creditCard = creditCard;
        }

        public final void startTokenSync() {
            // Starts ApiService with API_SERVICE_TOKEN as its id, so onBraintreeTokenSynced can
            // recognize the result.
            Intent intent = ApiService.Builder.newBuilder(this.context).withGeneralApi(BraintreeServicesApi.class).withToken(API_SERVICE_TOKEN).build();
            this.context.startService(intent);
        }

    }

    private void processCreditCard(CreditCard creditCard) {
        // Tokenizes the card with the stored token; the outcome comes back as a
        // BraintreePaymentEvent.
        PaymentController.getInstance().tokenizeCard(BraintreeUtils.getBraintreeToken(getActivity()), creditCard, false);
    }

    @Subscribe
    public void onBraintreeTokenSynced(ApiServiceEvent event) {
        if (event.getRemoteId() == API_SERVICE_TOKEN) {
            boolean success = CareDroidException.isNull(event.getResult());
            if (event.getProgress() == 100 && success && mBraintreeTokenSyncHelper != null) {
                processCreditCard(mBraintreeTokenSyncHelper.creditCard);
                mBraintreeTokenSyncHelper = null;
            } else if (!success) {
                mBraintreeTokenSyncHelper = null;
                dispatchBraintreeNonce(null, event.getResult().getMessage(), "error");
            }
        }
    }

    @Subscribe
    public void onBraintreeNonceReceived(BraintreePaymentEvent event) {
        if (event != null) {
            String status = null;
            String errorMessage = null;
            String nonce = null;
            switch (event.result) {
            case SUCCESS:
                nonce = event.successData;
                status = "succeeded";
                break;
            case CANCELLED:
                errorMessage = event.errorMessage;
                status = "canceled";
                break;
            case ERROR:
            case WTF:
                errorMessage = event.errorMessage;
                status = "error";
                break;
            default:
                break;
            }
            dispatchBraintreeNonce(nonce, errorMessage, status);
        }
    }

    private void dispatchBraintreeNonce(@Nullable String nonce, @Nullable String errorMessage, String status) {
        mJavaScriptBridge.dispatch(mCallbackMethodId, WebFlowJsBraintreeNonce.class, WebFlowJsBraintreeNonce.create(nonce, errorMessage), status);
    }


    /**
     * Maps null to Fallback.INSTANCE, so forwarding never needs a null check.
     */
    public void setCallback(ModuleCallback callback) {
        mCallback = callback != null ? callback : Fallback.INSTANCE;
    }

    /**
     * Parcelable flow options. writeToParcel and the Parcel constructor must keep the same field
     * order: flag byte, content-type list, offer name, ciuri.
     */
    public static final class Parameters implements Parcelable {
        private boolean mPersonIdProvidedByFlow;
        private List<Integer> mPostSyncContentTypes;
        private String mOfferName;
        private Uri mCiuri;

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {

            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }

        };

        public Parameters() {
            mPersonIdProvidedByFlow = false;
            mPostSyncContentTypes = new ArrayList<>();
        }

        protected Parameters(Parcel in) {
            // A byte of 1 is read as true and anything else as false, matching the 1 or 0 written
            // in writeToParcel.
            mPersonIdProvidedByFlow = in.readByte() == 1;
            mPostSyncContentTypes = new ArrayList<>();
            in.readList(this.mPostSyncContentTypes, Integer.class.getClassLoader());
            mOfferName = in.readString();
            mCiuri = in.readParcelable(Uri.class.getClassLoader());
        }

        public final boolean isPersonIdProvidedByFlow() {
            return mPersonIdProvidedByFlow;
        }

        public final List<Integer> getPostSyncContentTypes() {
            return mPostSyncContentTypes;
        }

        /**
         * Copies into an array sized exactly to the list; an empty list gives an empty array.
         */
        public final Integer[] getPostSyncContentTypesAsArray() {
            Integer[] contentTypes = new Integer[mPostSyncContentTypes.size()];
            return mPostSyncContentTypes.toArray(contentTypes);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (mPersonIdProvidedByFlow ? 1 : 0));
            dest.writeList(mPostSyncContentTypes);
            dest.writeString(mOfferName);
            dest.writeParcelable(mCiuri, flags);
        }

        /**
         * Mutates a single Parameters instance, and build returns that same instance, so builder
         * calls made after build still change the built object.
         */
        public static class Builder {

            private Parameters mParameters;

            public Builder() {
                mParameters = new Parameters();
            }

            public Builder withContentType(Integer contentType) {
                mParameters.mPostSyncContentTypes.add(contentType);
                return this;
            }

            /**
             * A null or empty argument leaves the list unchanged.
             */
            public Builder withContentTypes(Integer... contentTypes) {
                if (contentTypes != null && contentTypes.length > 0) {
                    mParameters.mPostSyncContentTypes.addAll(Arrays.asList(contentTypes));
                }
                return this;
            }

            public Builder withOfferName(String offerName) {
                mParameters.mOfferName = offerName;
                return this;
            }

            public Builder withCiuri(Uri ciuri) {
                mParameters.mCiuri = ciuri;
                return this;
            }

            public Builder withPersonIdProvidedByFlow(boolean relateToSelectedPerson) {
                mParameters.mPersonIdProvidedByFlow = relateToSelectedPerson;
                return this;
            }

            public Parameters build() {
                return mParameters;
            }
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Adopts the given instance itself, not a copy, so later builder calls modify it; null
         * starts from fresh defaults.
         */
        public static Builder buildUpon(Parameters params) {
            Builder builder = newBuilder();
            if (params != null) {
                builder.mParameters = params;
            }
            return builder;
        }

    }

    /**
     * Keeps its own callback id, so the reply goes to the call that started it even after newer
     * bridge calls overwrite mCallbackMethodId.
     */
    private final class CareForTask extends AuthenticatedAsyncTask {

        private WebFlowFragment fragment;
        private final int callbackMethodId;

        public CareForTask(Activity activity, EnhancedAsyncTask.Tracker tracker, int callbackMethodId) {
            super(activity, tracker);
            fragment = WebFlowFragment.this;
            this.callbackMethodId = callbackMethodId;
        }

        @Override
        protected final Object run(Object... parameters) {
            return loadCareForPerson((Beloveds.CareParameters[]) parameters);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Person person = (Person) result;
            if (fragment.mJavaScriptBridge != null) {
                fragment.mJavaScriptBridge.dispatch(
                        callbackMethodId,
                        WebFlowJsCareFor.class,
                        WebFlowJsCareFor.create(person != null ? person.getId() : null),
                        person != null ? "succeeded" : "error"
                );
                if (person != null) {
                    SyncService.requestUserSync((Context) getActivity());
                }
            }
        }

        /**
         * Returns null without an activity or a network connection. Otherwise it copies the
         * session user, marks the contact as already set up, creates the care relation through
         * Beloveds.care, pushes it to the server according to the parameter type, and returns the
         * person reloaded by local id. Only the first parameter is used.
         */
        private Person loadCareForPerson(Beloveds.CareParameters... parameters) {
            Person flowPerson = null;
            Contact contact;
            Content content = Content.getInstance();
            if (getActivity() != null && NetworkController.getInstance().isConnected()) {
                try {
                    Person userPerson = SessionApi.copyPersonWithDetails(content,
                            OrmLiteUtils.findPersonByStringId(SessionController.getInstance().getPersonId()));
                    contact = userPerson.getContact();
                    if (contact != null) {
                        contact.setIsAlreadySetup(true);
                    }
                    fragment.mFlowPersonLocalId = Beloveds.care((Context) getActivity(), content, userPerson, parameters[0]);
                    // A local id of 0 from Beloveds.care ends the request with null, before any
                    // server call.
                    if (fragment.mFlowPersonLocalId == 0) {
                        return null;
                    }
                    flowPerson = OrmLiteUtils.findPersonById(fragment.mFlowPersonLocalId);
                    flowPerson = SessionApi.copyPersonWithDetails(content, flowPerson);
                    // We sync the data we proceeded to save
                    switch (parameters[0].getType()) {
                    // Type 0 updates self-care on the server and type 2 creates the beloved; any
                    // other type makes no server call.
                    case 0:
                        BelovedsApi.updateBelovedSelfCare(SessionController.getInstance().getScopedSession(), flowPerson, true);
                        break;
                    case 2:
                        BelovedsApi.createBeloved(SessionController.getInstance().getScopedSession(), flowPerson);
                        break;
                    default:
                        break;
                    }
                    // We consider the return person as the one being cared for
                    return OrmLiteUtils.findPersonById(fragment.mFlowPersonLocalId);
                } catch (Exception exception) {
                    // Roll back the person created by the failed care request
                    try {
                        // On failure the flow person id goes back to 0 so getSelectedPersonId
                        // stops using it. The loaded person is unmarked as beloved and clean and
                        // saved again, and an error during this rollback is reported without being
                        // rethrown.
                        fragment.mFlowPersonLocalId = 0;
                        if (flowPerson != null) {
                            flowPerson.setIsBeloved(false);
                            flowPerson.setIsDirty(false);
                            flowPerson.setDirtyFields(null);
                            Content.getInstance().getDao(Person.class).update(flowPerson);
                        }
                    } catch (Exception rollbackException) {
                        CareDroidBugReport.reportWithException(TAG, "Care task failed", rollbackException);
                    }
                }
            }
            return null;
        }

    }

}

/*
 * Keeps one shared WebView that loads the server's flow page ahead of time and hands it to
 * screens. The singleton owns the view, its settings, a router that fans WebViewClient and
 * WebChromeClient events out to attached callbacks, and a JavaScript bridge. Page and progress
 * callbacks move mPrefetchState from STARTED to COMPLETE once the prefetch URL has loaded, then
 * notify a weakly held callback. While the view exists the controller listens on the event bus: a
 * successful card sync with pending capture ids runs CardsLoader, and the loaded cards are matched
 * to those ids and reported to the page.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.network.NetworkStatusChangeEvent;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureCardImagesCompleted;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureDriverLicenseCompleted;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WebFlowViewController {

    //<editor-fold desc="Fields">

    private static final String TAG = WebFlowViewController.class.getSimpleName();

    public static final String DATABASES_DIR = "databases";
    public static final String APPCACHE_DIR = "appcache";

    /**
     * Joined to the configured domain with a slash, so a domain D gives the prefetch URL D +
     * "/prefetch/".
     */
    private static final String PREFETCH_ENDPOINT = "prefetch/";
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, the limit handed to setAppCacheMaxSize.
     */
    private static final int APP_CACHE_MAX_SIZE = 20 * 1024 * 1024; // 20MB

    private final Context mContext;

    private final AndroidJavaScriptBridge mJavaScriptBridge;
    private final WebFlowClientRouter mWebOfferClientRouter;
    private final CardsLoader mCardsLoader;

    /**
     * Id under which CardsLoader is queued; onContentRestored ignores content events that carry
     * any other id.
     */
    private static final long INSURANCE_LOADER_ID = Authorities.loaderId(TAG, "insuranceCardLoader");
    /**
     * Client session ids the page is waiting on; being sets, adding the same id twice keeps one
     * entry, and each entry is removed once its card is reported.
     */
    private final HashSet<String> mCaptureCardImagesSessionIds = new HashSet<>();
    private final HashSet<String> mCaptureDriversLicenseSessionIds = new HashSet<>();

    private final WebChromeClientCallbacks mWebChromeClient = new WebChromeClientCallbacks() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Completes on 100% progress or an already finished page, but only while the view
            // shows the prefetch URL, so other pages in the shared view never complete it; unlike
            // onPageFinished this path does not check isPrefetchComplete, so the callback can fire
            // again.
            if ((newProgress == 100 || mPageFinished) && TextUtils.equals(view.getUrl(), mPrefetchUrl)) {
                onPrefetchComplete();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return false;
        }
    };

    private final WebViewClientCallbacks mWebViewClientCallbacks = new WebViewClientCallbacks() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return null;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cleared at each page start so the progress handler cannot act on the finished flag
            // left by the previous page.
            mPageFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Set before the URL check so any later progress event for this page also counts it as
            // finished.
            mPageFinished = true;
            // The isPrefetchComplete guard stops a repeated finish for the prefetch URL from
            // notifying the callback a second time.
            if (TextUtils.equals(view.getUrl(), mPrefetchUrl) && !isPrefetchComplete()) {
                onPrefetchComplete();
            }
        }
    };

    /**
     * Shared by both anonymous callbacks: true from onPageFinished until the next onPageStarted.
     */
    boolean mPageFinished;
    /**
     * Weak, so a screen that registers itself is not kept alive by the singleton; notifications
     * stop once the referent is cleared or collected.
     */
    private WeakReference<WebViewPrefetchCallback> mCallback;
    /**
     * Built once in the constructor; later domain changes in settings are not picked up by this
     * instance.
     */
    final String mPrefetchUrl;
    private boolean mWebViewInUse;
    private WebView mWebView;
    /**
     * Holds one of the PrefetchState constants; its int default of 0 equals NEVER_FETCHED.
     */
    private int mPrefetchState;

    private static final String WEB_FLOW_VIEW_CONTROLLER_PREFS = CareDroidAuthorities.getName("web_flow_view_controller_prefs");
    private static final String WEB_FLOW_VIEW_CONTROLLER_PREF_STATE = Authorities.keyName(TAG, "web_flow_state");
    private final SharedPreferences mPrefs;
    private final String mAppCachePath;
    private final String mDatabasesPath;

    //</editor-fold>

    //<editor-fold desc="Init">

    private WebFlowViewController(Context context) {
        super();
        mContext = context;
        mPrefetchUrl = SettingsController.getInstance().getDomain() + "/" + PREFETCH_ENDPOINT;
        mJavaScriptBridge = AndroidJavaScriptBridge.create();
        // getDir creates these private directories if absent; applySettings later points app cache
        // and database storage at them.
        mAppCachePath = mContext.getDir(APPCACHE_DIR, Context.MODE_PRIVATE).getPath();
        mDatabasesPath = mContext.getDir(DATABASES_DIR, Context.MODE_PRIVATE).getPath();
        mPrefs = context.getSharedPreferences(WEB_FLOW_VIEW_CONTROLLER_PREFS, Context.MODE_PRIVATE);
        mWebOfferClientRouter = new WebFlowClientRouter();
        mCardsLoader = new CardsLoader();
    }

    //</editor-fold>

    //<editor-fold desc="Singleton methods">

    private static final Object sLock = new Object();

    private static WebFlowViewController sInstance;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static WebFlowViewController createInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new WebFlowViewController(context);
            }
            return sInstance;
        }
    }

    /**
     * Throws IllegalStateException until createInstance has run once.
     */
    public static WebFlowViewController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Must call createInstance() first");
            }
            return sInstance;
        }
    }

    //</editor-fold>

    //<editor-fold desc="Methods" default="private">

    public void onCreateWebview() {
        // A fresh view on the stored context; the view's clients are the router's own, and this
        // controller's callbacks join the router's lists like any attached callback.
        mWebView = new WebView(mContext);
        applySettings(mWebView);
        mWebView.setWebViewClient(mWebOfferClientRouter.mWebViewClient);
        mWebView.setWebChromeClient(mWebOfferClientRouter.mWebChromeClient);
        mWebOfferClientRouter.addWebViewClientCallbacks(mWebViewClientCallbacks);
        mWebOfferClientRouter.addWebChromeClientCallbacks(mWebChromeClient);
        // Calls made by the page's JavaScript come back as bus events with their options parsed.
        mJavaScriptBridge.attach(mWebView, new WebFlowOptions());
        // Bus handlers below therefore run only between onCreateWebview and onDestroyWebview.
        EventProvider.getBus().register(this);
    }

    /**
     * Reverses onCreateWebview and does nothing when no view exists; capture session ids, the
     * prefetch callback and externally attached router callbacks all survive it.
     */
    public void onDestroyWebview() {
        if (mWebView != null) {
            EventProvider.getBus().unregister(this);
            mJavaScriptBridge.detach();
            mWebOfferClientRouter.removeWebViewClientCallbacks(mWebViewClientCallbacks);
            mWebOfferClientRouter.removeWebChromeClientCallbacks(mWebChromeClient);
            mWebView.destroy();
            mWebView = null;
            // Reset so the next prefetch starts from scratch on the new view.
            mPrefetchState = PrefetchState.NEVER_FETCHED;
        }
    }

    /**
     * Leaves the current page for an empty one.
     */
    public void blankPage() {
        if (mWebView != null) {
            // The resulting onPageStarted clears mPageFinished, and the prefetch URL check no
            // longer matches.
            mWebView.loadUrl("about:blank");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applySettings(WebView webView) {
        // Default caching here; loadPrefetchUrl may switch a view to LOAD_NO_CACHE, which then
        // stays in force for every later load until the next prefetch sets it again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Page requests carry the same user agent string that HttpExecutor builds for this
        // context.
        String userAgent = HttpExecutor.buildUserAgent(mContext);
        webView.getSettings().setUserAgentString(userAgent);

        // App cache, databases and DOM storage persist in the private directories resolved in the
        // constructor.
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        //noinspection deprecation
        webView.getSettings().setAppCacheMaxSize(APP_CACHE_MAX_SIZE);
        webView.getSettings().setAppCachePath(mAppCachePath);
        webView.getSettings().setDatabasePath(mDatabasesPath);

    }

    public void loadPrefetchUrl() {
        loadPrefetchUrl(false);
    }

    /**
     * Loads the flow page of the server; the prefetch completes once that page has finished
     * loading.
     */
    public void loadPrefetchUrl(boolean forceNetwork) {
        // Lazily creates the view, which also registers the bus handlers, when it was never made
        // or has been destroyed.
        if (mWebView == null) {
            onCreateWebview();
        }
        // Marked STARTED before loading; COMPLETE arrives later and asynchronously from the page
        // and progress callbacks.
        mPrefetchState = PrefetchState.STARTED;
        // forceNetwork true selects LOAD_NO_CACHE so the page comes from the server; false uses
        // the normal cache rules.
        mWebView.getSettings().setCacheMode(forceNetwork ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        mWebView.loadUrl(mPrefetchUrl);
    }

    /**
     * Invoked from both client callbacks when the prefetch URL has loaded.
     */
    final void onPrefetchComplete() {
        mPrefetchState = PrefetchState.COMPLETE;
        // Skips notification when no callback was set or its referent was cleared or collected.
        if (mCallback != null && mCallback.get() != null) {
            mCallback.get().onWebViewPrefetchComplete();
        }
    }

    private boolean isPrefetchEnabled() {
        return false;
    }

    public void setPrefetchCallback(WebViewPrefetchCallback callback) {
        mCallback = new WeakReference<>(callback);
    }

    /**
     * Clears the referent but keeps the reference object, so onPrefetchComplete finds null and
     * skips notifying.
     */
    public void clearPrefetchCallback() {
        if (mCallback != null) {
            mCallback.clear();
        }
    }

    public boolean isPrefetchComplete() {
        return mPrefetchState == PrefetchState.COMPLETE;
    }

    public boolean isPrefetchStarted() {
        return mPrefetchState == PrefetchState.STARTED;
    }

    /**
     * Returns the same instance each time, keeping its loaded page and prefetch state; removing it
     * from any previous parent lets the caller add it to a new layout.
     */
    public WebView aquireWebView() {
        if (mWebView == null) {
            onCreateWebview();
        }
        mWebViewInUse = true;
        ViewParent parent = mWebView.getParent();
        boolean isParentViewGroup = parent != null && parent instanceof ViewGroup;
        if (isParentViewGroup) {
            ((ViewGroup) parent).removeView(mWebView);
        }
        return mWebView;
    }

    /**
     * Only drops the prefetch callback; the view stays alive and attached, and only
     * onDestroyWebview destroys it.
     */
    public void releaseWebView() {
        mWebViewInUse = false;
        clearPrefetchCallback();
    }

    //</editor-fold>

    //<editor-fold desc="Public methods">

    public AndroidJavaScriptBridge getJavaScriptBridge() {
        return mJavaScriptBridge;
    }

    /**
     * The id is later compared with each card's mClientSessionId in onContentRestored.
     */
    public void addCaptureCardImagesCallbackId(String cardClientSessionId) {
        mCaptureCardImagesSessionIds.add(cardClientSessionId);
    }

    public void addCaptureDriverLicenseCallbackId(String cardClientSessionId) {
        mCaptureDriversLicenseSessionIds.add(cardClientSessionId);
    }

    //</editor-fold>

    //<editor-fold desc="Saving state">

    public String loadState() {
        // Returns an empty string when nothing was saved or after resetState.
        return mPrefs.getString(WEB_FLOW_VIEW_CONTROLLER_PREF_STATE, "");
    }

    public void saveState(final String state) {
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // loadState right after sees the new value.
        mPrefs.edit().putString(WEB_FLOW_VIEW_CONTROLLER_PREF_STATE, state).apply();
    }

    public void resetState() {
        mPrefs.edit().remove(WEB_FLOW_VIEW_CONTROLLER_PREF_STATE).apply();
    }

    //</editor-fold>

    //<editor-fold desc="Event handlers">

    @Subscribe
    public void onNetworkStatusChangeEvent(final NetworkStatusChangeEvent event) {
        // All three must hold: prefetch enabled, connection present and no fetch since the view
        // was created; the load then bypasses the cache.
        if (isPrefetchEnabled() && event.connected && mPrefetchState == PrefetchState.NEVER_FETCHED) {
            loadPrefetchUrl(true);
        }
    }

    @Subscribe
    public void onSyncInsuranceCardsStatusChanged(final CardsSyncEvent event) {
        // Progress 100 marks the sync as finished, and a null result counts as success.
        final boolean isSyncComplete = event.getProgress() == 100;
        final boolean syncSuccessful = CareDroidException.isNull(event.getResult());
        // True when either capture set still holds an id.
        final boolean hasPendingCaptureCardSessionIds = !mCaptureCardImagesSessionIds.isEmpty() || !mCaptureDriversLicenseSessionIds.isEmpty();

        // Reload insurance card loader only when sync is successful and capture session ids are pending
        if (isSyncComplete && syncSuccessful && hasPendingCaptureCardSessionIds) {
            reloadInsuranceCardLoader();
        }
    }

    private void reloadInsuranceCardLoader() {
        Content.getInstance().getEdit();
        // Avoids queuing a second load while one under this id is still pending.
        if (!Content.Edit.hasLoadTask(INSURANCE_LOADER_ID)) {
            Content.getInstance().getEdit().perform(INSURANCE_LOADER_ID, mCardsLoader);
        }
    }

    @Subscribe
    public void onContentRestored(final @Nullable ContentOperationEvent event) {
        // Only a successful load under INSURANCE_LOADER_ID with cards present is handled; the loop
        // runs over a copy of the loader's list.
        if (event.getLoaderId() == INSURANCE_LOADER_ID && event.isSuccess() && mCardsLoader.mCards != null) {
            List<Card> cards = new ArrayList<>();
            cards.addAll(mCardsLoader.mCards);
            for (Card card : cards) {
                // A card lacking a session id or a card id cannot be reported to the page, so it
                // is skipped.
                if (TextUtils.isEmpty(card.mClientSessionId) || TextUtils.isEmpty(card.getId())) {
                    continue;
                }
                // An id present in both sets is reported only as card images; its driver-license
                // entry stays until a later matching load.
                if (mCaptureCardImagesSessionIds.contains(card.mClientSessionId)) {
                    mJavaScriptBridge.dispatch("captureCardImagesCompleted",
                            WebFlowJsCaptureCardImagesCompleted.class,
                            WebFlowJsCaptureCardImagesCompleted.create(card.getId(), card.mClientSessionId, null), true);
                    // Removing the id keeps the next loader result from dispatching the same
                    // completion again.
                    mCaptureCardImagesSessionIds.remove(card.mClientSessionId);
                } else if (mCaptureDriversLicenseSessionIds.contains(card.mClientSessionId)) {
                    mJavaScriptBridge.dispatch("captureDriverLicenseCompleted",
                            WebFlowJsCaptureDriverLicenseCompleted.class,
                            WebFlowJsCaptureDriverLicenseCompleted.create(card.getId(), card.mClientSessionId, null), true);
                    mCaptureDriversLicenseSessionIds.remove(card.mClientSessionId);
                }
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="CardsLoader">

    public static final class CardsLoader implements RunnableExt {

        /**
         * Written by run and read in onContentRestored; keeps the last query result until the next
         * run replaces it.
         */
        public List<Card> mCards;

        @Override
        public final void run() throws SQLException {
            final QueryBuilder<Card, Long> cardQueryBuilder = buildInsuranceCardQuery();
            // Loads every stored card whose id column is not null.
            mCards = cardQueryBuilder.query();
        }

        private QueryBuilder<Card, Long> buildInsuranceCardQuery() {
            try {
                final QueryBuilder<Card, Long> cardQueryBuilder = Content.getInstance().getDao(Card.class).queryBuilder();
                final Where<Card, Long> where = cardQueryBuilder.where();
                where.isNotNull("id");
                return cardQueryBuilder;
            } catch (SQLException e) {
                // Builder failures become unchecked, while a failing query in run still throws
                // SQLException.
                throw new RuntimeException(e);
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="Webview client callbacks API">

    public void attachWebViewClientCallbacks(WebViewClientCallbacks webViewClientCallbacks) {
        // The router lives as long as the controller, so callbacks attached here stay registered
        // across onDestroyWebview and onCreateWebview.
        mWebOfferClientRouter.addWebViewClientCallbacks(webViewClientCallbacks);
    }

    public void attachWebChromeClientCallbacks(WebChromeClientCallbacks webChromeClientCallbacks) {
        mWebOfferClientRouter.addWebChromeClientCallbacks(webChromeClientCallbacks);
    }

    public void removeWebViewClientCallbacks(WebViewClientCallbacks webViewClientCallbacks) {
        mWebOfferClientRouter.removeWebViewClientCallbacks(webViewClientCallbacks);
    }

    public void removeWebChromeClientCallbacks(WebChromeClientCallbacks webChromeClientCallbacks) {
        mWebOfferClientRouter.removeWebChromeClientCallbacks(webChromeClientCallbacks);
    }

    //</editor-fold>

    //<editor-fold desc="Utilities">

    @SuppressWarnings("unused")
    public String getWebviewUrl() {
        // Null when no view currently exists.
        return mWebView != null ? mWebView.getUrl() : null;
    }

    //</editor-fold>

    //<editor-fold desc="Interface definitions">

    public interface WebViewPrefetchCallback {
        void onWebViewPrefetchComplete();
    }

    /**
     * Int values stored in mPrefetchState; NEVER_FETCHED is also its initial value.
     */
    public interface PrefetchState {
        public static final int NEVER_FETCHED = 0;
        public static final int STARTED = 1;
        public static final int COMPLETE = 2;
    }

    //</editor-fold>
}

package com.evvinex.caredroid.careapp.ui.utils;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.squareup.otto.Produce;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Injection bridge to allow JavaScript in a WebView controller to call native Android functions.
 */
public final class AndroidJavaScriptBridge {

    /**
     * Generic TAG for unit logs.
     */
    private static final String TAG = AndroidJavaScriptBridge.class.getSimpleName();

    /**
     * Name of the javascript interface.
     */
    private static final String WEBVIEW_JAVASCRIPT_BRIDGE_NAME = "AndroidWebViewJavascriptBridge";

    /**
     * Method to be used through the bridge to dispatch result (success or error) back to JavaScript.
     */
    private static final String JSBRIDGE_DISPATCH_METHOD_FORMAT = "javascript: jsBridge.dispatchCallback(%d, %s);";

    /**
     * Turns the raw options string from JavaScript into the object posted with each Event.
     */
    public abstract static class OptionsHandler<T> {

        public OptionsHandler() {
        }

        public abstract T fromBridge(final String json);
    }

    /**
     * Converts the options received from JavaScript.
     */
    private OptionsHandler mOptionsHandler;

    /**
     * A weak reference to the native web controller to invoke native Web API.
     */
    private WeakReference<WebView> mWebViewRef;

    /**
     * A registrar that stores associations between a method reference and its unique id.
     */
    private final HashMap<String, Integer> mMethodsTable;

    /**
     * Completion block returned to JavaScript when results are notified asynchronously.
     */
    public static class Return {

        /**
         * Status strings written into mStatus and serialized as "status" for the JavaScript side.
         */
        public static final String STATUS_ERROR = "error";

        public static final String STATUS_FAILED = "failed";

        public static final String STATUS_CANCELED = "canceled";

        public static final String STATUS_SUCCEEDED = "succeeded";

        @SerializedName(value = "status")
        public String mStatus;

        public Return() {
        }
    }

    /**
     * Event registered with OTTO bus whenever native methods are called from the JavaScript engine.
     */
    public static class Event {

        /**
         * Event callback reference.
         */
        public final int mCallbackMethodId;

        /**
         * Native name.
         */
        public final String mMethodName;

        /**
         * Options received from JavaScript, converted by the OptionsHandler.
         */
        public final Object mOptions;

        private Event(final String methodName, final Object options, final int callbackMethodId) {
            mMethodName = methodName;
            mOptions = options;
            mCallbackMethodId = callbackMethodId;
        }

        @Produce
        public static Event handle(final String methodName, final Object options, final int callbackMethodId) {
            return new Event(methodName, options, callbackMethodId);
        }
    }

    public class Interface {

        @JavascriptInterface
        public void init(final Object object) {
            new StringBuilder("init(): object=").append(object);
            // Re-initializing from JavaScript forgets every previously registered handler id.
            mMethodsTable.clear();
        }

        @JavascriptInterface
        public void registerHandler(final String methodName, final int methodId) {
            new StringBuilder("registerHandler(): methodName=").append(methodName).append(", methodId=").append(methodId);
            // Registering a name again replaces its earlier id.
            mMethodsTable.put(methodName, methodId);
        }

        @JavascriptInterface
        public void callHandler(final String methodName, final String options, final int callbackMethodId) {
            new StringBuilder("registerHandler(): methodName=").append(methodName).append(", options=").append(options)
                    .append(", callbackMethodId=").append(callbackMethodId);
            if (!TextUtils.isEmpty(methodName)) {
                // Empty or null method names are dropped. The handler from attach must be set
                // before this is invoked, and posting happens on whatever thread the WebView uses
                // for bridge calls.
                EventProvider.getBus().post(Event.handle(methodName, mOptionsHandler.fromBridge(options), callbackMethodId));
            }
        }
    }

    private AndroidJavaScriptBridge() {
        mMethodsTable = new HashMap<String, Integer>();
    }

    public static AndroidJavaScriptBridge create() {
        final Looper looper = Looper.getMainLooper();
        // Must be called on the main thread
        if (looper.getThread() == Thread.currentThread()) {
            return new AndroidJavaScriptBridge();
        } else {
            throw new AssertionError("This method is expected to be called on the main thread.");
        }
    }

    /**
     * Dispatch the results of the request made by JS to native web controller.
     */
    public final <T extends Return> void dispatch(final String methodName, final Class<T> type, final T results, final boolean isSuccess) {
        if (mMethodsTable.containsKey(methodName)) {
            // Names that were never registered are not dispatched, so JavaScript receives no
            // callback for them.
            dispatch(mMethodsTable.get(methodName).intValue(), type, results, isSuccess);
        } else {
            new StringBuilder("Method not available: ").append(methodName);
        }
    }

    /**
     * Dispatch the results of the request made by JS to native web controller.
     */
    public final <T extends Return> void dispatch(final int methodId, final Class<T> type, T results, final boolean isSuccess) {
        // A boolean maps to only succeeded or failed; the other statuses need the String overload.
        dispatch(methodId, type, results, isSuccess ? Return.STATUS_SUCCEEDED : Return.STATUS_FAILED);
    }

    @SuppressLint("DefaultLocale")
    public final <T extends Return> void dispatch(final int methodId, final Class<T> type, T results) {
        // The format uses %d for the id and %s for the serialized JSON, which becomes the second
        // JavaScript argument as an object literal.
        call(String.format(JSBRIDGE_DISPATCH_METHOD_FORMAT, methodId, GsonFactory.getCacheFactory().toJson(results, type)));
    }

    @SuppressLint("DefaultLocale")
    public final void dispatchVoid(final int methodId) {
        // Sends an empty JSON object, so the callback gets "{}" rather than null.
        call(String.format(JSBRIDGE_DISPATCH_METHOD_FORMAT, methodId, GsonFactory.getCacheFactory().toJson(new HashMap(), HashMap.class)));
    }

    @SuppressLint("DefaultLocale")
    public final <T extends Return> void dispatch(final int methodId, final Class<T> type, T results, String status) {
        // Overwrites any status already set on results, mutating the caller's object.
        results.mStatus = status;
        call(String.format(JSBRIDGE_DISPATCH_METHOD_FORMAT, methodId, GsonFactory.getCacheFactory().toJson(results, type)));
    }

    public final void call(String implementation) {
        // The WebView is weakly held; once collected, calls are silently skipped. attach must come
        // first, or the reference is null.
        if (mWebViewRef.get() != null) {
            mWebViewRef.get().loadUrl(implementation);
        }
    }

    @SuppressLint( { "AddJavascriptInterface", "SetJavaScriptEnabled" })
    public final void attach(final WebView webView, final OptionsHandler webOptionsHandler) {
        mWebViewRef = new WeakReference<WebView>(webView);
        mOptionsHandler = webOptionsHandler;
        // JavaScript must be enabled for the injected interface to be reachable from page scripts.
        mWebViewRef.get().getSettings().setJavaScriptEnabled(true);
        // A new Interface is registered on every attach, replacing any earlier one under the same
        // name.
        mWebViewRef.get().addJavascriptInterface(new Interface(), WEBVIEW_JAVASCRIPT_BRIDGE_NAME);
    }

    public final void detach() {
        // Unlike call, this does not clear the reference or the options handler.
        if (mWebViewRef.get() != null) {
            mWebViewRef.get().removeJavascriptInterface(WEBVIEW_JAVASCRIPT_BRIDGE_NAME);
        }
    }
}

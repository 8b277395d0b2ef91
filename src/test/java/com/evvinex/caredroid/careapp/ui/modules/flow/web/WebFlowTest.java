package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The web flow (job 27) on the REST server stand-in: the flow page loads from the server's domain
 * in the flow's WebView, and a call of the page's script through the JS bridge reaches the app as a
 * bus event with its options.
 */
@RunWith(AppTestRunner.class)
public class WebFlowTest extends ServerJobTest {

    @Before
    public void recreateFlowController() throws Exception {
        // The controller reads the domain when it is created, as after the app's restart on an
        // endpoint change.
        final Field instance = WebFlowViewController.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WebFlowViewController.createInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void flowPageLoadsFromServerAndBridgeCallsReachTheApp() throws Exception {
        final WebFlowViewController controller = WebFlowViewController.getInstance();
        controller.loadPrefetchUrl(true);
        final WebView webView = controller.aquireWebView();
        // The prefetch page is the server's domain followed by /prefetch/.
        assertEquals(server.getDomain() + "/prefetch/", shadowOf(webView).getLastLoadedUrl());

        final List<AndroidJavaScriptBridge.Event> events = new ArrayList<>();
        // An anonymous subscriber collects the bridge events posted on the bus.
        final Object page = new Object() {
            @Subscribe
            public void onBridgeCall(final AndroidJavaScriptBridge.Event event) {
                events.add(event);
            }
        };
        EventProvider.getBus().register(page);
        final AndroidJavaScriptBridge.Interface script = (AndroidJavaScriptBridge.Interface)
                shadowOf(webView).getJavascriptInterface("AndroidWebViewJavascriptBridge");
        script.callHandler("setUIText", "{\"title\":\"Refills\"}", 7);
        // The bus posts on the calling thread, so the event is already in the list when the
        // subscriber is unregistered.
        EventProvider.getBus().unregister(page);

        assertEquals(1, events.size());
        assertEquals("setUIText", events.get(0).mMethodName);
        // The callback id reaches the app unchanged.
        assertEquals(7, events.get(0).mCallbackMethodId);
        // The JSON options arrive already parsed into WebFlowOptions.
        assertEquals("Refills", ((WebFlowOptions) events.get(0).mOptions).mTitle);
    }
}

package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The web flow module (job 27) opened as the flow resolver opens it: the page's script, through the
 * JS bridge, sets the screen's title and gets the signed-in user's context back.
 */
@RunWith(AppTestRunner.class)
public class WebFlowModuleTest extends ServerJobTest {

    @Test
    public void pageScriptDrivesTheFlowScreen() throws Exception {
        final long me = AppProcess.signUp("web@example.com");
        final WebFlowFragment flow = MedsTestSupport.find(MedsTestSupport.open(ModuleUri.performActionEdit().forPerson(me).on("web_flow").build()), WebFlowFragment.class);
        final WebView page = flow.mOfferView;
        final AndroidJavaScriptBridge.Interface script = (AndroidJavaScriptBridge.Interface)
                shadowOf(page).getJavascriptInterface("AndroidWebViewJavascriptBridge");

        script.callHandler("setUIText", "{\"title\":\"Refills\"}", 3);
        MedsTestSupport.idle(100);
        assertEquals("Refills", flow.mToolbar.getTitle().toString());

        script.callHandler("getContext", "{}", 4);
        MedsTestSupport.idle(100);
        final String callback = shadowOf(page).getLastLoadedUrl();
        assertTrue(callback, callback.startsWith("javascript: jsBridge.dispatchCallback(4,")
                && callback.contains(SessionController.getInstance().getAuthToken()));
    }
}

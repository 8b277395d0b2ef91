package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.service.ApiService;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * The web flow module (job 27) opened as the flow resolver opens it: the page's script, through the
 * JS bridge, sets the screen's title, gets the signed-in user's context back, gets a scanned card's
 * session and asks for a card payment, which ends in the billing stand-in's unpaid answer; a card
 * the server cannot take comes back to it as an error.
 */
@RunWith(AppTestRunner.class)
public class WebFlowModuleTest extends ServerJobTest {

    @Test
    public void pageScriptDrivesTheFlowScreen() throws Exception {
        final long me = AppProcess.signUp("web@example.com");
        final ModalActivity activity = MedsTestSupport.open(ModuleUri.performActionEdit().forPerson(me).on("web_flow").build());
        final WebFlowFragment flow = MedsTestSupport.find(activity, WebFlowFragment.class);
        // The fragment's WebView, and the JS interface under the name the page's script calls.
        final WebView page = flow.mOfferView;
        final AndroidJavaScriptBridge.Interface script = (AndroidJavaScriptBridge.Interface)
                shadowOf(page).getJavascriptInterface("AndroidWebViewJavascriptBridge");

        // The last argument is the callback id; the answer comes back as a dispatchCallback call
        // with that same id.
        script.callHandler("setUIText", "{\"title\":\"Refills\"}", 3);
        MedsTestSupport.idle(100);
        assertEquals("Refills", flow.mToolbar.getTitle().toString());

        script.callHandler("getContext", "{}", 4);
        // The answer is loaded into the page on the main looper, so the looper is run before the
        // last loaded URL is read.
        MedsTestSupport.idle(100);
        final String callback = shadowOf(page).getLastLoadedUrl();
        // The context answer carries the session's auth token.
        assertTrue(callback, callback.startsWith("javascript: jsBridge.dispatchCallback(4,")
                && callback.contains(SessionController.getInstance().getAuthToken()));

        // The page asks for a card's pictures: the scanner's result, as the card scanner builds it, comes back to the page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera permission is granted first, so the handler starts the capture activity
        // instead of asking for the permission.
        script.callHandler("captureCardImages", "{}", 6);
        MedsTestSupport.idle(300);
        // The result is built as the card scanner builds it and handed back as the capture
        // activity's result, under the extra name the app reads.
        final ScannerEvent.ScannerResults scans = new ScannerEvent.ScannerResults();
        scans.add(new ScannerResult.Builder(ScannerType.CARD_SCAN, "Insurance").setSessionId("session-1")
                .setScanIds(new ArrayList<>(Arrays.asList("front-1", "back-1"))).build());
        final Bundle bundle = new Bundle();
        bundle.putParcelable(CaptureActivity.EXTRA_SCANNER_RESULTS, scans);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Authorities.extraName("resultBundle"), bundle));
        MedsTestSupport.idle(100);
        final String scanned = shadowOf(page).getLastLoadedUrl();
        // The answer to call 6 names the scanned session and reports success.
        assertTrue(scanned, scanned.startsWith("javascript: jsBridge.dispatchCallback(6,") && scanned.contains("session-1") && scanned.contains("succeeded"));

        // A card payment: the card scanned, the app gets its client token from the server, and
        // the billing stand-in answers unpaid.
        final String paid = payWithAScannedCard(activity, page);
        // Id 5 is the callback id payWithAScannedCard uses.
        assertTrue(paid, paid.startsWith("javascript: jsBridge.dispatchCallback(5,") && paid.contains("unpaid"));

        // Its back arrow leaves the flow.
        MainTestSupport.back(flow.mToolbar);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScannedCardTheServerCannotTakeIsAnErrorForThePage() throws Exception {
        final long me = AppProcess.signUp("card@example.com");
        final ModalActivity activity = MedsTestSupport.open(ModuleUri.performActionEdit().forPerson(me).on("web_flow").build());
        // The server can't be reached for the card's token.
        SettingsController.getInstance().setDomain("http://127.0.0.1:1");
        final String callback = payWithAScannedCard(activity, MedsTestSupport.find(activity, WebFlowFragment.class).mOfferView);
        // The failure still answers the page, with status error, and never reaches the unpaid
        // billing answer.
        assertTrue(callback, callback.startsWith("javascript: jsBridge.dispatchCallback(5,") && callback.contains("\"status\":\"error\"")
                && !callback.contains("unpaid"));
    }

    /** The page asks for a card payment, the card is scanned, the app asks the server for its client token: the page's answer. */
    private static String payWithAScannedCard(ModalActivity activity, WebView page) {
        // Granted here too, because this helper also runs on its own in the second test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((AndroidJavaScriptBridge.Interface) shadowOf(page).getJavascriptInterface("AndroidWebViewJavascriptBridge"))
                .callHandler("braintreePaymentMethodNonce", "{}", 5);
        MedsTestSupport.idle(300);
        // A card scan result, as the card scanner returns it; receiving it leads the app to ask
        // the server for the card's token.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 12, 2030, "123", "94105", null)));
        Intent token;
        // Started services are taken in order, and those before the ApiService start carrying the
        // token request are skipped.
        while (!(token = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(ApiService.class.getName())) {
        }
        // The test does not run started services by itself, so the ApiService is built with that
        // intent and its command is run here.
        Robolectric.buildService(ApiService.class, token).create().startCommand(0, 1);
        MedsTestSupport.idle(1000);
        // The last URL loaded into the page is its answer to call 5.
        return shadowOf(page).getLastLoadedUrl();
    }
}

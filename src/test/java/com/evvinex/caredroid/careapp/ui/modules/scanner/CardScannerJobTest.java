package com.evvinex.caredroid.careapp.ui.modules.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.cards.GetStartedCard;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanPromote;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.scan.OnboardingScanView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.google.gson.JsonObject;
import com.microblink.directApi.Recognizer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import stub.server.RestServer;

/**
 * Jobs 15 and 16: the card scanner, opened from the home's onboarding scan, starts a scan session on
 * the device's camera; it takes both sides of the card from the preview frames, the onboarding
 * goes on, the transfer service uploads them and the sync sends the card, which the wallet then
 * lists. The driver's
 * licence barcode reader refuses to start without a licence, the scanner goes on without it, and
 * backing out closes the session as cancelled. Without a camera the medication scan falls back to
 * the form.
 */
@RunWith(AppTestRunner.class)
public class CardScannerJobTest {

    private static RestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RestServer();
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        SettingsController.getInstance().setDomain(server.getDomain());
    }

    @Test
    public void scannedCardGoesToTheServerAndIntoTheWallet() throws Exception {
        final long personLocalId = AppProcess.signUp("scan@example.com");
        final MainActivity main = MainTestSupport.start();
        final ModalActivity onboarding = openOnboardingScan(main);
        final CaptureActivity capture = openCardScanner(onboarding);
        final CameraView cameraView = (CameraView) findCameraView(MedsTestSupport.find(capture, CardScanFragment.class).getView());

        // Front and back of the health card: each shot takes the next preview frame, its preview is accepted.
        final Camera.Size size = cameraView.getCamera().getParameters().getPreviewSize();
        for (int side = 0; side < 2; side++) {
            capture.findViewById(R.id.fragment_scan_card_control_shot_bton).performClick();
            MedsTestSupport.idle(100);
            shadowOf(cameraView.getCamera()).invokePreviewCallback(cardFrame(size.width, size.height));
            MedsTestSupport.idle(500);
            capture.findViewById(R.id.preview_scan_accept_btn).performClick();
            MedsTestSupport.idle(300);
        }
        assertTrue(capture.isFinishing());
        assertFalse(ScanSessionManager.get(capture).isSessionInProgress());
        // The onboarding goes on to its next card, the driver's licence.
        shadowOf(onboarding).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        MedsTestSupport.idle(2000);
        assertEquals(1, ((ViewPager) onboarding.findViewById(R.id.module_onboarding_scan_pager)).getCurrentItem());

        // The system runs the transfer service the scanner started: it uploads both scans, then
        // asks for the partial sync that sends the card with them.
        final ServiceController<ScanSessionTransferService> transfer = Robolectric.buildService(ScanSessionTransferService.class).create();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            transfer.withIntent(started).startCommand(0, 1);
            MedsTestSupport.idle(2000);
        }
        AppProcess.runRequestedSync();
        final String personId = SessionController.getInstance().getSession().getPersonId();
        final JsonObject card = server.items("people", personId, "insurance_cards").get(0);
        assertEquals("Health", card.get("label").getAsString());
        for (String side : new String[] {"front", "back"}) {
            final String url = card.get(side + "_photo_url").getAsString();
            final byte[] jpeg = server.handle("GET", url.substring(server.getDomain().length()), null, null, null).body;
            assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
        }

        MainTestSupport.open(main, personLocalId, "wallet");
        final ListView list = main.findViewById(R.id.module_wallet_list);
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("Health", ((TextView) list.findViewById(R.id.list_item_wallet_card_label)).getText().toString());
    }

    @Test
    public void cardScanRunsWithoutTheUnlicensedBarcodeReaderAndBackCancels() throws Exception {
        AppProcess.signUp("cancel@example.com");
        final CaptureActivity capture = openCardScanner(openOnboardingScan(MainTestSupport.start()));
        assertEquals(Recognizer.State.OFFLINE, Recognizer.getSingletonInstance().getCurrentState());

        capture.onBackPressed();
        MedsTestSupport.idle(300);
        assertFalse(ScanSessionManager.get(capture).isSessionInProgress());
        assertTrue(capture.isFinishing());
    }

    @Test
    public void withoutACameraTheMedicationScanFallsBackToTheForm() throws Exception {
        AppProcess.signUp("nocamera@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final MainActivity main = MainTestSupport.start();
        final MedicationsCardScanPromote card = MedsTestSupport.find(main, MedicationsCardScanPromote.class);
        card.getView().findViewById(R.id.medication_card_scan_promote_add_medication).performClick();
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, MainTestSupport.nextStarted(main)).setup().get();
        MedsTestSupport.idle(2000);

        // The device reports no camera: the user is told, the scanner closes, the form is next.
        assertEquals(capture.getString(R.string.scan_camera_failed_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());
        card.getView().findViewById(R.id.medication_card_scan_promote_add_medication).performClick();
        assertEquals(ModalActivity.class.getName(), MainTestSupport.nextStarted(main).getComponent().getClassName());
    }

    /** From the home's get-started card: the onboarding scan of the cards. */
    private static ModalActivity openOnboardingScan(MainActivity main) {
        MedsTestSupport.find(main, GetStartedCard.class).getView().findViewById(R.id.get_started_card_insurance_card_root).performClick();
        final ModalActivity onboarding = MainTestSupport.modal(main);
        assertNotNull(MedsTestSupport.find(onboarding, OnboardingScanView.class));
        return onboarding;
    }

    /**
     * The onboarding scan's action: the card scanner starts a scan session on the device's back
     * camera, and its preview surface comes up.
     */
    private static CaptureActivity openCardScanner(ModalActivity onboarding) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        onboarding.findViewById(R.id.module_onboarding_scan_page_action_root).performClick();
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, MainTestSupport.nextStarted(onboarding)).setup().get();
        MedsTestSupport.idle(300);
        final CardScanFragment scan = MedsTestSupport.find(capture, CardScanFragment.class);
        assertTrue(ScanSessionManager.get(capture).isSessionInProgress());
        final SurfaceView surface = (SurfaceView) ((CameraView) findCameraView(scan.getView())).getChildAt(0);
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        MedsTestSupport.idle(500);
        return capture;
    }

    /** An NV21 frame: a light card (2/3 of the width, at the card's aspect ratio) on a dark table. */
    private static byte[] cardFrame(int width, int height) {
        final byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        final int w = width * 2 / 3, h = w * 211 / 355, left = (width - w) / 2, top = (height - h) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (x >= left && x < left + w && y >= top && y < top + h ? 220 : 30);
            }
        }
        return frame;
    }

    private static android.view.View findCameraView(android.view.View view) {
        if (view instanceof CameraView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                final android.view.View found = findCameraView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

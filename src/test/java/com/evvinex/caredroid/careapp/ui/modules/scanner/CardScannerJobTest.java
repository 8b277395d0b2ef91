package com.evvinex.caredroid.careapp.ui.modules.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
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
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.cards.GetStartedCard;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanPromote;
import com.evvinex.caredroid.careapp.ui.modules.onboarding.scan.OnboardingScanView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;
import com.google.gson.JsonObject;
import com.microblink.directApi.Recognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 15 and 16: the card scanner, opened from the home's onboarding scan, starts a scan session on
 * the device's camera; it takes both sides of the card from the preview frames, the onboarding
 * goes on, the transfer service uploads them and the sync sends the card, which the wallet then
 * lists. The driver's
 * licence barcode reader refuses to start without a licence, the scanner goes on without it, and
 * backing out closes the session as cancelled, the onboarding staying on its page. Without a camera the medication scan falls back to
 * the form; with one, a label's shots go through the scan session to the server, and a dark label
 * is told to hold steady.
 */
@RunWith(AppTestRunner.class)
public class CardScannerJobTest extends ServerJobTest {

    @Test
    public void scannedCardGoesToTheServerAndIntoTheWallet() throws Exception {
        final long personLocalId = AppProcess.signUp("scan@example.com");
        final MainActivity main = MainTestSupport.start();
        final ModalActivity onboarding = openOnboardingScan(main);
        final CaptureActivity capture = openCardScanner(onboarding, R.id.module_onboarding_scan_page_action_root);
        final CameraView cameraView = (CameraView) findCameraView(MedsTestSupport.find(capture, CardScanFragment.class).getView());

        final Camera.Size size = cameraView.getCamera().getParameters().getPreviewSize();
        // The finder's frame is drawn where the user aims: over the preview's crop, scaled to the view.
        final android.view.View finder = capture.findViewById(R.id.fragment_scan_card_view_finder);
        finder.draw(new Canvas(Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888)));
        final Rect frame = ReflectionHelpers.getField(finder, "mFrame");
        final Rect crop = ((BaseScanCameraHost) ReflectionHelpers.getField(finder, "mCameraHost")).getPreviewFrameUiRect();
        assertEquals(crop.left, frame.left * size.width / finder.getWidth(), 1);
        assertEquals(crop.bottom, frame.bottom * size.height / finder.getHeight(), 1);
        // Front and back of the health card.
        shootBothSides(capture);
        assertTrue(capture.isFinishing());
        assertFalse(ScanSessionManager.get(capture).isSessionInProgress());
        // The onboarding goes on to its next card, the driver's licence.
        shadowOf(onboarding).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        MedsTestSupport.idle(2000);
        assertEquals(1, ((ViewPager) onboarding.findViewById(R.id.module_onboarding_scan_pager)).getCurrentItem());
        // Back, with its word, returns to the health card.
        final TextView back = onboarding.findViewById(R.id.module_onboarding_scan_bton_prev);
        assertTrue(back.isShown() && back.getHeight() > 0);
        assertEquals(onboarding.getString(R.string.pods_wizard_prev), back.getText().toString());
        back.performClick();
        assertEquals(0, ((ViewPager) onboarding.findViewById(R.id.module_onboarding_scan_pager)).getCurrentItem());

        // The system runs the transfer service the scanner started: it uploads both scans, then
        // asks for the partial sync that sends the card with them.
        uploadScansAndSync();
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
        final ModalActivity onboarding = openOnboardingScan(MainTestSupport.start());
        final CaptureActivity capture = openCardScanner(onboarding, R.id.module_onboarding_scan_page_action_root);
        assertEquals(Recognizer.State.OFFLINE, Recognizer.getSingletonInstance().getCurrentState());

        capture.onBackPressed();
        MedsTestSupport.idle(300);
        assertFalse(ScanSessionManager.get(capture).isSessionInProgress());
        assertTrue(capture.isFinishing());
        // The onboarding stays on the card's page.
        shadowOf(onboarding).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        MedsTestSupport.idle(2000);
        assertEquals(0, ((ViewPager) onboarding.findViewById(R.id.module_onboarding_scan_pager)).getCurrentItem());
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

    @Test
    public void medicationLabelShotsGoThroughTheScanSessionToTheServer() throws Exception {
        final long personLocalId = AppProcess.signUp("label@example.com");
        final MedicationScanFragment scan = openMedicationScanner();
        final Camera camera = ((CameraView) findCameraView(scan.getView())).getCamera();

        // Each step's shot is the preview frame after the shutter; the label is sharp and lit.
        final byte[] label = label(camera, 210);
        for (int shot = 0; shot < 3; shot++) {
            shadowOf(camera).invokePreviewCallback(label);
            MedsTestSupport.idle(300);
            scan.getView().findViewById(R.id.fragment_scan_medication_control_shutter_root).performClick();
            shadowOf(camera).invokePreviewCallback(label);
            MedsTestSupport.idle(1500);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MedsTestSupport.idle(300);
        assertTrue(scan.getActivity().isFinishing());

        // The bottle's session goes to the transfer service (started as the system would).
        final ScanSessionTransferService transfer = Robolectric.setupService(ScanSessionTransferService.class);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            transfer.onStartCommand(started, 0, 1);
        }
        MedsTestSupport.idle(3000);
        final List<JsonObject> scans = server.items("people", OrmLiteUtils.findPersonById(personLocalId).getId(), "medication_scans");
        assertEquals(1, scans.size());
        assertEquals(3, scans.get(0).getAsJsonArray("image_uuids").size());
        final ScansSession session = (ScansSession) Content.getInstance().getDao(ScansSession.class).queryForAll().get(0);
        assertEquals(ScansSession.STATE_FINISHED, session.mState);
        assertEquals("1", session.mBatch);
    }

    @Test
    public void aDarkLabelIsToldToHoldSteady() throws Exception {
        AppProcess.signUp("dark@example.com");
        final MedicationScanFragment scan = openMedicationScanner();
        final Camera camera = ((CameraView) findCameraView(scan.getView())).getCamera();
        final android.view.View message = scan.getView().findViewById(R.id.fragment_scan_medication_contextual_control_message);
        // The focus is judged on the average of each run of frames.
        for (int bottle : new int[]{210, 60}) {
            for (int frame = 0; frame < 6; frame++) {
                shadowOf(camera).invokePreviewCallback(label(camera, bottle));
                MedsTestSupport.idle(100);
            }
            assertEquals(bottle == 60, message.getVisibility() == android.view.View.VISIBLE);
        }
    }

    /** From the home's get-started card: the onboarding scan of the cards. */
    private static ModalActivity openOnboardingScan(MainActivity main) {
        final android.view.View root = MainTestSupport.measured(MedsTestSupport.find(main, GetStartedCard.class).getView())
                .findViewById(R.id.get_started_card_insurance_card_root);
        assertTrue(root.getMeasuredHeight() > 0);
        root.performClick();
        final ModalActivity onboarding = MainTestSupport.modal(main);
        assertNotNull(MedsTestSupport.find(onboarding, OnboardingScanView.class));
        return onboarding;
    }

    /**
     * A scan action (the onboarding's, the order's): the card scanner starts a scan session on the
     * device's back camera, and its preview surface comes up.
     */
    public static CaptureActivity openCardScanner(android.app.Activity from, int actionRoot) {
        addBackCamera();
        // The action's button the user taps lies in the root its click is bound to.
        final android.view.View action = from.findViewById(actionRoot);
        assertTrue(action.getHeight() > 0);
        action.performClick();
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, MainTestSupport.nextStarted(from)).setup().get();
        MedsTestSupport.idle(300);
        final CardScanFragment scan = MedsTestSupport.find(capture, CardScanFragment.class);
        assertTrue(ScanSessionManager.get(capture).isSessionInProgress());
        assertTrue(findCameraView(scan.getView()).getHeight() > 0);
        final SurfaceView surface = (SurfaceView) ((CameraView) findCameraView(scan.getView())).getChildAt(0);
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        MedsTestSupport.idle(500);
        return capture;
    }

    /** Each shot takes the next preview frame (a card), its preview offers Retake and Accept on screen, and is accepted. */
    public static void shootBothSides(CaptureActivity capture) {
        final Camera camera = ((CameraView) findCameraView(MedsTestSupport.find(capture, CardScanFragment.class).getView())).getCamera();
        final Camera.Size size = camera.getParameters().getPreviewSize();
        for (int side = 0; side < 2; side++) {
            capture.findViewById(R.id.fragment_scan_card_control_shot_bton).performClick();
            MedsTestSupport.idle(100);
            shadowOf(camera).invokePreviewCallback(cardFrame(size.width, size.height));
            MedsTestSupport.idle(500);
            assertTrue(capture.findViewById(R.id.preview_scan_retake_btn).getHeight() > 0);
            capture.findViewById(R.id.preview_scan_accept_btn).performClick();
            MedsTestSupport.idle(300);
        }
    }

    /**
     * The system runs the transfer service the scanner started: it uploads the scans, then asks
     * for the partial sync that sends the card with them.
     */
    public static void uploadScansAndSync() throws Exception {
        final ServiceController<ScanSessionTransferService> transfer = Robolectric.buildService(ScanSessionTransferService.class).create();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            transfer.withIntent(started).startCommand(0, 1);
            MedsTestSupport.idle(2000);
        }
        AppProcess.runRequestedSync();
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

    /** The scanner opened from the meds' scan promote card on a device with a back camera, its preview up. */
    private static MedicationScanFragment openMedicationScanner() {
        addBackCamera();
        final MainActivity main = MainTestSupport.start();
        MedsTestSupport.find(main, MedicationsCardScanPromote.class).getView()
                .findViewById(R.id.medication_card_scan_promote_add_medication).performClick();
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, MainTestSupport.nextStarted(main)).setup().get();
        MedsTestSupport.idle(300);
        final MedicationScanFragment scan = MedsTestSupport.find(capture, MedicationScanFragment.class);
        final CameraView cameraView = (CameraView) findCameraView(scan.getView());
        final SurfaceView surface = (SurfaceView) cameraView.getChildAt(0);
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The device's angles of view, as a camera reports them.
        cameraView.getCamera().getParameters().set("horizontal-view-angle", "60");
        cameraView.getCamera().getParameters().set("vertical-view-angle", "47");
        MedsTestSupport.idle(500);
        return scan;
    }

    /** An NV21 preview frame: a bottle of this brightness with dark text lines, on a dark background. */
    private static byte[] label(Camera camera, int bottle) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                final boolean inside = y > size.height / 8 && y < size.height * 7 / 8;
                frame[y * size.width + x] = (byte) (!inside ? 20 : y / 6 % 3 == 0 && x % 8 < 5 ? 20 : bottle);
            }
        }
        return frame;
    }

    /** The device's back camera, which the app may use. */
    public static void addBackCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    public static android.view.View findCameraView(android.view.View view) {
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

    @Test
    public void aSessionFileLeftHalfWrittenIsSetAsideAndTheTransferStops() throws Exception {
        final long personLocalId = AppProcess.signUp("halfwritten@example.com");
        final ScanSessionManager manager = ScanSessionManager.get(RuntimeEnvironment.getApplication());
        final String sessionId = manager.startSession(ScanSession.Type.MEDICATION_SCAN);
        manager.closeSession();
        Content.getInstance().getDao(ScansSession.class).create(ScansSession.create(sessionId, ScansSession.TYPE_MEDICATION_SCAN, personLocalId));
        // The app stopped while it wrote the session's info file.
        final FileOutputStream info = new FileOutputStream(ScanCache.get(RuntimeEnvironment.getApplication()).getScanSessionInfoFilePath(sessionId));
        info.write(("{\"id\":\"" + sessionId + "\",\"type\":\"MEDI").getBytes("UTF-8"));
        info.close();

        ScanSessionTransferService.processScanSessions(RuntimeEnvironment.getApplication());
        final ScanSessionTransferService transfer = runTransferService();
        final ScansSession session = (ScansSession) Content.getInstance().getDao(ScansSession.class).queryForAll().get(0);
        assertEquals(ScansSession.STATE_CRITICAL_FAILURE, session.mState);
        assertTrue(shadowOf(transfer).isStoppedBySelf());
    }

    @Test
    public void loggingOutWhileTheUploadWaitsItsTurnCancelsIt() throws Exception {
        AppProcess.signUp("waiting@example.com");
        final ModalActivity onboarding = openOnboardingScan(MainTestSupport.start());
        shootBothSides(openCardScanner(onboarding, R.id.module_onboarding_scan_page_action_root));
        // Another serial task of the app is still running, so the card's upload waits its turn.
        final CountDownLatch running = new CountDownLatch(1);
        AsyncTaskCompat.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    running.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        try {
            final ScanSessionTransferService transfer = runTransferService();
            SessionController.getInstance().beginLogout();
            MedsTestSupport.idle(300);
            // The session goes back to the queue as cancelled, and the service stops.
            final ScansSession session = (ScansSession) Content.getInstance().getDao(ScansSession.class).queryForAll().get(0);
            assertEquals(ScansSession.STATE_CANCELLED, session.mState);
            assertTrue(shadowOf(transfer).isStoppedBySelf());
        } finally {
            running.countDown();
        }
    }

    @Test
    public void aFailedScanUploadTakesTheTransferOutOfTheForeground() throws Exception {
        AppProcess.signUp("unreachable@example.com");
        final ModalActivity onboarding = openOnboardingScan(MainTestSupport.start());
        shootBothSides(openCardScanner(onboarding, R.id.module_onboarding_scan_page_action_root));
        // The server can't be reached while the transfer uploads the card.
        final ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        SettingsController.getInstance().setDomain("http://127.0.0.1:" + closed.getLocalPort());

        final ScanSessionTransferService transfer = runTransferService();
        final ScansSession session = (ScansSession) Content.getInstance().getDao(ScansSession.class).queryForAll().get(0);
        assertEquals(ScansSession.STATE_FAILED, session.mState);
        // The ongoing notification goes and the service stops; the session waits for the next process request.
        assertTrue(shadowOf(transfer).isForegroundStopped());
        assertTrue(shadowOf(transfer).isStoppedBySelf());
    }

    /** The system runs the transfer service on what the app started (its sessions, its process requests). */
    private static ScanSessionTransferService runTransferService() {
        final ServiceController<ScanSessionTransferService> transfer = Robolectric.buildService(ScanSessionTransferService.class).create();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            transfer.withIntent(started).startCommand(0, 1);
            MedsTestSupport.idle(2000);
        }
        return transfer.get();
    }
}

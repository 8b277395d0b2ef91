package com.evvinex.caredroid.careapp.ui.modules.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainStart;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.microblink.directApi.Recognizer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import stub.server.RestServer;

/**
 * Job 15: the driver's licence scanner, opened as the order wizard opens it, starts a scan session on the device's
 * camera; the driver's licence barcode reader refuses to start without a licence, the scanner
 * goes on without it, and backing out closes the session as cancelled.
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
    public void cardScanRunsWithoutTheUnlicensedBarcodeReaderAndBackCancels() throws Exception {
        final long personId = AppProcess.signUp("scan@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        final MainActivity main = MainStart.startMain();
        main.onModuleActionAsked(ModuleUri.performActionScanCard()
                .withParcelableArgument(CardScannersParameters.builder().withScannerParameters(CardScannerParameters.builder("Driver's License")
                        .scanSide(CardScannerParameters.ScannerSide.BOTH_SIDES).build()).build(), CardScanFragment.KEY_CARD_SCANNER_PARAMS)
                .forPerson(personId).on("wallet").build());
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, MainStart.nextStarted(main)).setup().get();
        MedsTestSupport.idle(300);
        final CardScanFragment scan = MedsTestSupport.find(capture, CardScanFragment.class);
        assertNotNull(scan);
        assertTrue(ScanSessionManager.get(capture).isSessionInProgress());

        // The preview surface comes up: the camera is ready and the scanner sets up its steps.
        final SurfaceView surface = (SurfaceView) ((CameraView) findCameraView(scan.getView())).getChildAt(0);
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        MedsTestSupport.idle(500);
        assertEquals(Recognizer.State.OFFLINE, Recognizer.getSingletonInstance().getCurrentState());

        capture.onBackPressed();
        MedsTestSupport.idle(300);
        assertFalse(ScanSessionManager.get(capture).isSessionInProgress());
        assertTrue(capture.isFinishing());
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

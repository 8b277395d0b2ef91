package com.evvinex.caredroid.careapp.ui.modules.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity;
import com.evvinex.caredroid.careapp.ui.cards.CardScanStatus;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.CardScannerJobTest;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

import stub.server.RestServer;

/**
 * Job 16: a card the server holds for the person comes in with the sync and shows in the wallet
 * with its viewer, its picture in the photo viewer; the wallet's add button opens the card scanner,
 * and a card scanned there is told sent in the wallet's status row.
 */
@RunWith(AppTestRunner.class)
public class WalletJobTest extends ServerJobTest {

    @Test
    public void syncedCardIsListedAndAddOpensTheCardScanner() throws Exception {
        final long personId = AppProcess.signUp("wallet@example.com");
        final Session session = SessionController.getInstance().getSession();
        final RestServer.Reply reply = server.handle("POST", RestServer.API + "/people/" + session.getPersonId() + "/insurance_cards",
                "Basic " + Base64.encodeToString(session.getAuthToken().getBytes(), Base64.NO_WRAP), "application/json",
                ("{\"insurance_card\":{\"label\":\"Health\",\"front_photo_url\":\"" + server.getDomain() + "/front.jpg\"}}").getBytes(StandardCharsets.UTF_8));
        // 201 confirms the server created the card before the sync runs.
        assertEquals(201, reply.status);
        // The sync brings the card into local storage before the wallet is opened.
        AppProcess.sync(session);

        final MainActivity main = MainTestSupport.start();
        main.onModuleActionAsked(ModuleUri.performActionView().forPerson(personId).on("wallet").build());
        MedsTestSupport.idle(1000);
        final WalletFragment wallet = MedsTestSupport.find(main, WalletFragment.class);
        assertNotNull(wallet);
        final ListView list = main.findViewById(R.id.module_wallet_list);
        assertEquals("Health", ((TextView) list.findViewById(R.id.list_item_wallet_card_label)).getText().toString());
        // A tap on the card opens it in the viewer, titled by its kind.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        final ModalActivity viewer = MainTestSupport.modal(main);
        final Toolbar title = viewer.findViewById(R.id.module_wallet_card_toolbar);
        // The title is set after the card loads. This polls up to 50 times 100 ms, 5 seconds in
        // all, before the check.
        for (int i = 0; i < 50 && title.getTitle() == null; i++) {
            MedsTestSupport.idle(100);
        }
        assertNotNull(MedsTestSupport.find(viewer, WalletCardFragment.class));
        assertEquals(viewer.getString(R.string.card_title_health), String.valueOf(title.getTitle()));
        // A tap on its front picture opens the photo viewer, which shows it.
        viewer.findViewById(R.id.module_wallet_card_front_root).performClick();
        // Robolectric does not launch the next activity, so the photo viewer is built from the
        // intent the card viewer started.
        final PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, MainTestSupport.nextStarted(viewer)).setup().get();
        MedsTestSupport.idle(300);
        assertTrue(photo.findViewById(R.id.activity_photo_view).getHeight() > 0);

        // The user lets the app use the device's camera; the add button opens the card scanner.
        final CaptureActivity capture = CardScannerJobTest.openCardScanner(main, R.id.insurance_cards_sticky_view_action_add);
        // The default of -1 makes a missing scanner type fail the check instead of matching.
        assertEquals(ScannerType.CARD_SCAN.ordinal(), capture.getIntent().getIntExtra(CaptureActivity.KEY_SCANNER_TYPE, -1));
        // A card scanned and sent, the wallet's status row speaks of cards, its button of another card.
        CardScannerJobTest.shootBothSides(capture);
        // The status row only reads finished once the scans are uploaded and synced.
        CardScannerJobTest.uploadScansAndSync();
        final android.view.View status = MedsTestSupport.find(main, CardScanStatus.class).getView();
        assertEquals(main.getString(R.string.card_scan_status_finished), ((TextView) status.findViewById(R.id.card_scan_upload_label)).getText().toString());
        assertEquals(main.getString(R.string.card_scan_status_action_next_card_scan), ((TextView) status.findViewById(R.id.card_scan_uploading_action_next_meds_scan)).getText().toString());
    }
}

/*
 * Robolectric tests that drive the order wizard against the test server inherited from
 * ServerJobTest. Each test signs up a fresh person, seeds local rows through Content's DAOs and
 * opens the wizard from MainActivity with the pharmacy make-offer ci-uri for that person. It then
 * clicks Next and polls the pager, checking the local order through OrderQuery and the server's
 * stored items. Card scanning reuses CardScannerJobTest's public helpers. The last test skips the
 * UI and runs SyncHelperMain while the server is stopped.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SyncResult;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;
import android.widget.TextView;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.ApiService;
import com.evvinex.caredroid.careapp.service.api.OrdersApi;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderReviewAddNewMedsFragment;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.OrderReviewCompleteFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.CardScannerJobTest;
import com.evvinex.caredroid.careapp.ui.modules.orders.view.QuestionsOnPrevOrdersDialog;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/**
 * Job 14: the order wizard opened as the pharmacy flow opens it saves the order on Next and the
 * sync sends it, records a patient without insurance, takes a driver's licence from the wallet
 * and shows the patient's form (a card payment is in WebFlowModuleTest); a patient whose
 * medications were all ordered before is offered to scan a new one; a patient with two medications
 * whose insurance card is scanned reaches the review page, and the order names the scanned card.
 */
@RunWith(AppTestRunner.class)
public class OrdersJobTest extends ServerJobTest {

    @Test
    public void pharmacyOfferOpensTheWizardWhichSavesTheOrderOnNext() throws Exception {
        // signUp returns the local person id, which scopes the wallet card, the module uri and
        // every OrderQuery lookup below.
        final long personId = AppProcess.signUp("order@example.com");
        // A driver's licence in the wallet: the licence page takes it.
        walletLicence(personId);
        final MainActivity main = MainTestSupport.start();
        // As the pharmacy card asks for it: the make-offer ci-uri, resolved to the native order.
        main.onModuleActionAsked(ModuleUri.performActionCiUri(FlowResolver.generateMakeOfferCiUri(
                "offer_26", "home", "card", "pharmacy").toString()).forPerson(personId).build());
        final ModalActivity wizard = MainTestSupport.modal(main);
        final OrderFragment order = MedsTestSupport.find(wizard, OrderFragment.class);
        assertNotNull(order);
        final String personServerId = SessionController.getInstance().getPersonId();
        // The server already holds one order for this user once the wizard opens, before any Next
        // click.
        assertEquals(1, server.items("users", "order@example.com", "orders").size());

        wizard.findViewById(R.id.module_order_refill_by_page_next_button).performClick();
        Order stored = null;
        // Polls until the order row exists and carries an email, for at most 50 rounds of 100 ms
        // idle (about 5 s). A row that exists without mEmail is not yet the saved one.
        for (int i = 0; i < 50 && (stored == null || stored.mEmail == null); i++) {
            MedsTestSupport.idle(100);
            stored = OrderQuery.getOrder(personId, "offer_26");
        }
        assertEquals("order@example.com", stored.mEmail);
        // The saved order carries the person's server id from the session, not the local id.
        assertEquals(personServerId, stored.mPersonId);
        // Saved, the wizard moves on to the insurance card page.
        MedsTestSupport.idle(300);
        final ViewPager pager = wizard.findViewById(R.id.module_order_refill_by_page_pager);
        // Page 1 is the insurance card page, reached only after the save above.
        assertEquals(1, pager.getCurrentItem());

        // Without insurance: the opt-out lets the wizard go on and the order says so.
        final CheckBox noInsurance = wizard.findViewById(R.id.module_order_scan_card_checkbox);
        // The opt-out box must be visible on the card page; clicking it lets Next pass without a
        // scan.
        assertEquals(View.VISIBLE, noInsurance.getVisibility());
        noInsurance.performClick();
        wizard.findViewById(R.id.module_order_refill_by_page_next_button).performClick();
        for (int i = 0; i < 50 && pager.getCurrentItem() != 2; i++) {
            MedsTestSupport.idle(100);
        }
        assertEquals(2, pager.getCurrentItem());
        // Comparing with Boolean.FALSE makes a null flag fail, so the opt-out must be stored
        // explicitly.
        assertEquals(Boolean.FALSE, OrderQuery.getOrder(personId, "offer_26").mInsuranceProvided);

        // Past the licence page, the patient's form shows; a woman is asked about pregnancy.
        wizard.findViewById(R.id.module_order_refill_by_page_next_button).performClick();
        // Same bounded wait as above, for the form at page 3; the licence page at 2 is passed with
        // the wallet card from walletLicence.
        for (int i = 0; i < 50 && pager.getCurrentItem() != 3; i++) {
            MedsTestSupport.idle(100);
        }
        assertEquals(3, pager.getCurrentItem());
        // A positive height shows the form was really laid out, not just inflated.
        assertTrue(wizard.findViewById(R.id.module_order_refill_delivery_first_name).getHeight() > 0);
        final View pregnant = wizard.findViewById(R.id.module_order_refill_delivery_pregnant);
        // The pregnancy field starts hidden and appears only after the gender spinner is set to
        // index 1.
        assertEquals(View.GONE, pregnant.getVisibility());
        ((Spinner) wizard.findViewById(R.id.module_order_refill_delivery_gender)).setSelection(1);
        MedsTestSupport.idle(300);
        assertEquals(View.VISIBLE, pregnant.getVisibility());
        // An explicit sync is what sends the order; the server's order email is checked only
        // afterwards.
        AppProcess.sync(SessionController.getInstance().getSession());
        assertEquals("order@example.com", server.items("users", "order@example.com", "orders").get(0).get("email").getAsString());
    }

    @Test
    public void patientWithAllMedsOrderedIsOfferedToScanANewOne() throws Exception {
        final long personId = AppProcess.signUp("refill@example.com");
        // A local, really-active medication whose id is matched later by the server's
        // previously-ordered list.
        final Medication med = new Medication();
        med.setName("Aspirin");
        med.setId("med-1");
        med.setIsReallyActive(true);
        med.setPersonLocalId(personId);
        Content.getInstance().getDao(Medication.class).create(med);
        final MainActivity main = MainTestSupport.start();
        final android.net.Uri offer = ModuleUri.performActionCiUri(FlowResolver.generateMakeOfferCiUri(
                "offer_26", "home", "card", "pharmacy").toString()).forPerson(personId).build();
        main.onModuleActionAsked(offer);
        ModalActivity wizard = MainTestSupport.modal(main);
        // The order the server holds says the medication was ordered before; the user comes back.
        final JsonArray ordered = new JsonArray();
        ordered.add("med-1");
        // Marks med-1 as previously ordered on the server's copy of the order. The wizard reads
        // this only when it is opened again.
        server.items("users", "refill@example.com", "orders").get(0).add("previously_ordered_medication_ids", ordered);
        // The wizard is finished and the offer reopened so that the order is fetched again with
        // the new field.
        wizard.finish();
        MainTestSupport.finished(main, wizard);
        main.onModuleActionAsked(offer);
        wizard = MainTestSupport.modal(main);
        wizard.findViewById(R.id.module_order_refill_by_page_next_button).performClick();
        // After Next, the add-new-meds page appears instead of the usual card page, since every
        // medication was ordered before.
        MedsTestSupport.idle(1000);
        final OrderReviewAddNewMedsFragment page = MedsTestSupport.find(wizard, OrderReviewAddNewMedsFragment.class);
        assertTrue(wizard.findViewById(R.id.med_text).getHeight() > 0);
        final View questions = wizard.findViewById(R.id.module_order_refill_add_new_meds_questions_on_previous_orders);
        assertTrue(questions.getHeight() > 0);
        questions.performClick();
        MedsTestSupport.idle(300);
        // The questions dialog is taken as the page's first child fragment.
        final QuestionsOnPrevOrdersDialog dialog = (QuestionsOnPrevOrdersDialog) page.getChildFragmentManager().getFragments().get(0);
        final View gotIt = dialog.getDialog().findViewById(R.id.dialog_questions_on_prev_orders_got_it);
        assertTrue(gotIt.getHeight() > 0);
        gotIt.performClick();
        MedsTestSupport.idle(300);
        final View scanNew = wizard.findViewById(R.id.module_order_refill_add_new_meds_button_container);
        assertTrue(scanNew.getHeight() > 0);
        scanNew.performClick();
        MedsTestSupport.idle(300);
        // Choosing to scan a new medication closes the wizard.
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void scannedCardAndTwoMedicationsReachTheReviewAndTheServer() throws Exception {
        final long personId = AppProcess.signUp("review@example.com");
        // Two active medications, with ids med-Aspirin and med-Lisinopril.
        for (String name : new String[] {"Aspirin", "Lisinopril"}) {
            final Medication med = new Medication();
            med.setName(name);
            med.setId("med-" + name);
            med.setIsReallyActive(true);
            med.setPersonLocalId(personId);
            Content.getInstance().getDao(Medication.class).create(med);
        }
        walletLicence(personId);
        final MainActivity main = MainTestSupport.start();
        main.onModuleActionAsked(ModuleUri.performActionCiUri(FlowResolver.generateMakeOfferCiUri(
                "offer_26", "home", "card", "pharmacy").toString()).forPerson(personId).build());
        final ModalActivity wizard = MainTestSupport.modal(main);
        final ViewPager pager = wizard.findViewById(R.id.module_order_refill_by_page_pager);
        // Page 1, the insurance card page, holds the scan root used below.
        next(wizard, pager, 1);

        // The insurance card's two sides are shot; the transfer service uploads them and the sync sends the card.
        final CaptureActivity capture = CardScannerJobTest.openCardScanner(wizard, R.id.module_order_refill_card_scan_root);
        CardScannerJobTest.shootBothSides(capture);
        // Hands the scanner's result back to the wizard as the system would deliver it.
        shadowOf(wizard).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        MedsTestSupport.idle(1000);
        // Uploads both sides and runs the requested sync, so the card exists on the server before
        // the order is submitted.
        CardScannerJobTest.uploadScansAndSync();
        next(wizard, pager, 2);
        next(wizard, pager, 3);

        // The patient's form; the birth date chosen in the dialog is drawn in its field.
        ((TextView) wizard.findViewById(R.id.module_order_refill_delivery_first_name)).setText("Ann");
        ((TextView) wizard.findViewById(R.id.module_order_refill_delivery_last_name)).setText("Lee");
        ((TextView) wizard.findViewById(R.id.module_order_refill_delivery_phone)).setText("4155550100");
        final View birthday = wizard.findViewById(R.id.module_order_refill_delivery_birthday_picker);
        birthday.performClick();
        final DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March.
        dialog.getDatePicker().updateDate(1950, 2, 14);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MedsTestSupport.idle(300);
        final StringBuilder drawn = new StringBuilder();
        ((View) birthday.getParent()).draw(new Canvas(Bitmap.createBitmap(birthday.getWidth(), birthday.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
                drawn.append(text, start, end);
            }
        });
        assertEquals(((TextView) birthday).getText().toString(), drawn.toString());

        // Submitted, the order is checked with the server (the app's api service), which names the card.
        wizard.findViewById(R.id.module_order_refill_by_page_next_button).performClick();
        MedsTestSupport.idle(1000);
        Intent started;
        // Skips other started services until the one addressed to ApiService, whose intent is then
        // run by hand.
        while (!(started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(ApiService.class.getName())) {
        }
        // Runs the service's command once with flags 0 and start id 1, as the system would.
        Robolectric.buildService(ApiService.class, started).create().startCommand(0, 1);
        MedsTestSupport.idle(2000);
        // Page 4 is the completed review, reached only after the server check.
        assertEquals(4, pager.getCurrentItem());
        assertNotNull(MedsTestSupport.find(wizard, OrderReviewCompleteFragment.class));
        final String card = server.items("people", SessionController.getInstance().getPersonId(), "insurance_cards").get(0).get("id").getAsString();
        // String.valueOf turns a missing id list into "null", so the check then fails instead of
        // throwing.
        assertTrue(String.valueOf(server.items("users", "review@example.com", "orders").get(0).get("identification_card_ids")).contains(card));
        // The toolbar's back arrow leaves the wizard from its last page.
        MainTestSupport.back((android.support.v7.widget.Toolbar) wizard.findViewById(R.id.module_order_refill_by_page_toolbar));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aPendingScanWhoseCardIsSyncedLeavesThePendingList() throws Exception {
        final long personId = AppProcess.signUp("pending@example.com");
        final String personServerId = SessionController.getInstance().getPersonId();
        // Starts the offer_26 order for this person before any card exists.
        OrdersApi.resumeOrder(SessionController.getInstance().getSession(), OrmLiteUtils.findPersonByStringId(personServerId), "offer_26");
        // The insurance card scanned for the order has reached the server and come back.
        final String auth = "Basic " + Base64.encodeToString(SessionController.getInstance().getSession().getAuthToken().getBytes(), Base64.NO_WRAP);
        // The card is posted with client session id scan-1, the same id later added to the order
        // as pending.
        assertEquals(201, server.handle("POST", "/api/v1/people/" + personServerId + "/insurance_cards", auth, "application/json",
                "{\"insurance_card\":{\"label\":\"Insurance\",\"client_session_id\":\"scan-1\"}}".getBytes(StandardCharsets.UTF_8)).status);
        // The sync brings the posted card into local storage, where the orders sync can resolve
        // the pending scan against it.
        AppProcess.sync(SessionController.getInstance().getSession());
        final String card = server.items("people", personServerId, "insurance_cards").get(0).get("id").getAsString();
        // The order was saved while the scan was still pending.
        final Order order = OrderQuery.getOrder(personId, "offer_26");
        order.addPendingScanSessionId("scan-1");
        // Marks the order dirty so the orders sync picks it up.
        order.setIsDirty(true);
        Content.getInstance().getDao(Order.class).update(order);

        // The orders sync resolves the scan but meets no network to send the order.
        server.stop();
        final SyncParameters ordersOnly = SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER);
        ordersOnly.setContentTypes(48);
        new SyncHelperMain(RuntimeEnvironment.getApplication(), SessionController.getInstance().getSession(), ordersOnly, new SyncResult()).sync();
        server.start(0);
        // The domain is read from the restarted server, so later requests reach it.
        SettingsController.getInstance().setDomain(server.getDomain());

        final Order resolved = OrderQuery.getOrder(personId, "offer_26");
        // The resolved order names the synced card and no longer lists scan-1 as pending.
        assertTrue(resolved.mIdentificationCardIdList.contains(card));
        assertTrue(resolved.getPendingScanSessionIds().isEmpty());
    }

    /** A driver's licence in the wallet, as a local card. */
    private static void walletLicence(long personId) throws Exception {
        // A local card labelled as a driver's licence, with no images; the licence page accepts
        // it.
        final Card licence = new Card();
        licence.mLabel = "Driver's License";
        licence.mPersonLocalId = personId;
        Content.getInstance().getDao(Card.class).create(licence);
    }

    /**
     * Clicks Next and waits for the pager to reach the given page, for at most 50 rounds of 100 ms
     * idle. It fails if the page was not reached.
     */
    private static void next(ModalActivity wizard, ViewPager pager, int page) {
        wizard.findViewById(R.id.module_order_refill_by_page_next_button).performClick();
        for (int i = 0; i < 50 && pager.getCurrentItem() != page; i++) {
            MedsTestSupport.idle(100);
        }
        assertEquals(page, pager.getCurrentItem());
    }
}

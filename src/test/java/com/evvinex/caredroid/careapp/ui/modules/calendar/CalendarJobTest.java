package com.evvinex.caredroid.careapp.ui.modules.calendar;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.text.format.Time;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CreateEventDialogFragment;
import com.evvinex.caredroid.careapp.utils.TimeUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stub.server.RestServer;

/**
 * Job 8 from the start on the REST server stand-in: a long press on a day of the month view asks
 * to create an event there; the event is written in its editor, stored and synced.
 */
@RunWith(AppTestRunner.class)
public class CalendarJobTest {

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

    @Test
    public void eventIsCreatedFromTheMonthViewAndSynced() throws Exception {
        SettingsController.getInstance().setDomain(server.getDomain());
        final long personLocalId = AppProcess.signUp("calendar" + System.nanoTime() + "@example.com");
        final MainActivity main = MainTestSupport.start();

        MainTestSupport.open(main, personLocalId, "calendar");
        final Time day = TimeUtils.nextHour();
        CalendarController.getInstance(main).sendEvent(CalendarController.EventType.CREATE_QUICK_EVENT, day, day, day, -1L,
                CalendarController.ViewType.CURRENT, 0L);
        MedsTestSupport.idle(300);
        final CreateEventDialogFragment dialog = MedsTestSupport.find(main, CreateEventDialogFragment.class);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final ModalActivity edit = MainTestSupport.modal(main);
        ((TextView) edit.findViewById(R.id.module_calendar_edit_title)).setText("Dentist");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        MedsTestSupport.idle(1000);
        MainTestSupport.finished(main, edit);

        final List<CalendarEvent> events = Content.getInstance().getDao(CalendarEvent.class).queryForEq("person_local_id", personLocalId);
        assertEquals(1, events.size());
        assertEquals("Dentist", events.get(0).getTitle());

        AppProcess.runRequestedSync();
        assertEquals(1, server.items("people", SessionController.getInstance().getPersonId(), "calendar_events").size());
    }
}

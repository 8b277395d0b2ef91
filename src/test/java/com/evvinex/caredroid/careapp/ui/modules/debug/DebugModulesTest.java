/*
 * Walks three debug screens for one signed-up person. The first is the ciuri list, where a tapped
 * entry starts a VIEW intent for that string. The second is the options editor, whose saved JSON
 * reaches OptionsController. The third is DeveloperFragment, placed by hand in a debug_ciuri
 * modal, whose flag writes to DebugPrefs and whose endpoint selector changes SettingsController's
 * domain. Each screen gets its own modal, opened with MedsTestSupport.open.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.evvinex.caredroid.careapp.AppProcess;
import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.MainTestSupport;
import com.evvinex.caredroid.careapp.MedsTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ServerJobTest;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.debug.DeveloperFragment;
import com.evvinex.caredroid.careapp.ui.debug.EndpointSelectorView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The debug modules (job 29): the ciuri list opens a module's ciuri, the options editor saves the
 * options; the developer screen keeps a debug flag and its endpoint selector changes the server the
 * app talks to.
 */
@RunWith(AppTestRunner.class)
public class DebugModulesTest extends ServerJobTest {

    @Test
    public void ciuriListOptionsAndEndpoint() throws Exception {
        final long me = AppProcess.signUp("dev@example.com");

        ModalActivity modal = MedsTestSupport.open(ModuleUri.performActionEdit().forPerson(me).on("debug_ciuri").build());
        MedsTestSupport.idle(500);
        final ListView ciuris = modal.findViewById(R.id.debug_ciuri_list);
        assertTrue(ciuris.getCount() > 0);
        final String first = (String) ciuris.getItemAtPosition(0);
        // Tapping position 0 must start an ACTION_VIEW intent whose data string is that item's own
        // text.
        ciuris.performItemClick(null, 0, 0);
        final Intent opened = shadowOf(modal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(first, opened.getDataString());
        MainTestSupport.back(modal.findViewById(R.id.module_debug_ciuri_edit_toolbar));
        assertTrue(modal.isFinishing());

        modal = MedsTestSupport.open(ModuleUri.performActionEdit().forPerson(me).on("debug_options").build());
        MedsTestSupport.idle(500);
        ((EditText) modal.findViewById(R.id.debug_options_json_edit)).setText("{\"notification_snooze_interval\":15}");
        // Saving parses the JSON, and the snooze interval of 15 is then read back from
        // OptionsController.
        modal.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertEquals(15, OptionsController.getInstance().getNotificationSnoozeInterval());

        modal = MedsTestSupport.open(ModuleUri.performActionEdit().forPerson(me).on("debug_ciuri").build());
        // commitNow attaches the fragment right away, so its views can be found on the next line
        // without waiting for a pending transaction.
        modal.getSupportFragmentManager().beginTransaction().replace(R.id.content_host_view, DeveloperFragment.newInstance(null)).commitNow();
        final CheckedTextView fragmentsDebug = modal.findViewById(R.id.debug_app_fragments);
        fragmentsDebug.performClick();
        // One click has to both check the view and store true under DEBUG_FRAGMENTS in the debug
        // preferences.
        assertTrue(fragmentsDebug.isChecked() && DebugPrefs.getExistingInstance().getBoolean("DEBUG_FRAGMENTS"));
        // The selector is reached as the second child of the flag's parent, so this lookup depends
        // on that layout order.
        final EndpointSelectorView endpoint = (EndpointSelectorView) ((ViewGroup) fragmentsDebug.getParent()).getChildAt(1);
        // Before any edit the selector shows the domain of the server this test runs against.
        assertEquals(server.getDomain(), endpoint.getText().toString());
        endpoint.requestFocus();
        endpoint.setText("https://other.example");
        // Setting the text alone is not asserted as enough. The DONE editor action is what leads
        // to SettingsController holding the new domain.
        endpoint.onEditorAction(endpoint, EditorInfo.IME_ACTION_DONE, null);
        assertEquals("https://other.example", SettingsController.getInstance().getDomain());
    }
}

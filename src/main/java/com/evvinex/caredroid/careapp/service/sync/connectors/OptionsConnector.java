/*
 * Fetches the options linked to the person signed in to the current session and reports progress
 * on the shared event bus. The person id comes from the session controller and is resolved to a
 * Person before the options API is called. A CareDroidException from either step becomes a failed
 * event. Other exceptions propagate without one.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.OptionsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.OptionsApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import java.sql.SQLException;

public class OptionsConnector extends BaseConnector {

    private static final String TAG = OptionsConnector.class.getSimpleName();

    private final OptionsApi api = new OptionsApi();

    public OptionsConnector() {
        // TRUE_FLAG is passed to the base connector, unlike NewsFeedConnector's false.
        super(TRUE_FLAG);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public final void sync2(final Context context, final Content content, final Session session, final SyncParameters syncParameters, final Object extra, final SyncResult syncResult) throws SQLException {
        try {
            // Posting start before the lookup means a lookup CareDroidException still ends in a
            // failed event.
            EventProvider.getBus().post(OptionsSyncEvent.start());
            final Person person = OrmLiteUtils.findPersonByStringId(SessionController.getInstance().getPersonId());
            // Any saving of the fetched options happens inside getUserLinkedItems.
            api.getUserLinkedItems(session, person);
            EventProvider.getBus().post(OptionsSyncEvent.finish());
        } catch (CareDroidException e) {
            // The exception is handed to the event unwrapped and is not rethrown.
            EventProvider.getBus().post(OptionsSyncEvent.failed(e));
        }
    }
}

/*
 * Fetches the news feed items linked to the person signed in to the current session, and reports
 * progress on the shared event bus. The person is looked up from the session controller's person
 * id and passed with the session to the news feed API. A CareDroidException from the lookup or the
 * fetch becomes a failed event and is not rethrown. Any other exception propagates to the caller
 * without a failed event.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.NewsFeedSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.NewsFeedApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import java.sql.SQLException;

public class NewsFeedConnector extends BaseConnector {

    private static final String TAG = NewsFeedConnector.class.getSimpleName();

    private final NewsFeedApi api = new NewsFeedApi();

    public NewsFeedConnector() {
        // Passes false to the base connector, where OptionsConnector and NotificationsConnector
        // pass TRUE_FLAG.
        super(false);
    }

    @Override
    public final void sync2(final Context context, final Content content, final Session session, final SyncParameters syncParameters, final Object extra, final SyncResult syncResult) throws SQLException {
        try {
            // The start event goes out before the person lookup, so a CareDroidException from the
            // lookup still pairs a start with a failed event.
            EventProvider.getBus().post(NewsFeedSyncEvent.start());
            final Person person = OrmLiteUtils.findPersonByStringId(SessionController.getInstance().getPersonId());
            // Storing the fetched items is left to getUserLinkedItems; this method only reports
            // the outcome.
            api.getUserLinkedItems(session, person);
            // The finish event is reached only when neither the lookup nor the fetch threw.
            EventProvider.getBus().post(NewsFeedSyncEvent.finish());
        } catch (CareDroidException e) {
            EventProvider.getBus().post(NewsFeedSyncEvent.failed(e));
        }
    }
}

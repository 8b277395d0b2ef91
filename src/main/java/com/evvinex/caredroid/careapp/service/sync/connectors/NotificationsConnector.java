/*
 * Fetches notifications from the server while every stored notification row is flagged as being
 * processed. sync2 sets rest_processing to true on all Notification rows, posts a start event,
 * fetches with the session and posts finish. The finally block sets the flag back to false whether
 * the fetch succeeded or failed. An exception raised during the marking or the fetch is posted as
 * a failed event, logged, and passed with the SyncResult to the shared sync exception handler
 * instead of propagating.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.NotificationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.NotificationApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ModuleConnector;
import com.j256.ormlite.stmt.UpdateBuilder;
import java.sql.SQLException;

public class NotificationsConnector extends BaseConnector {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = NotificationsConnector.class.getSimpleName();

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Public constructor.
     */
    public NotificationsConnector() {
        // TRUE_FLAG, inherited from the base connector, is passed here where NewsFeedConnector
        // passes false.
        super(TRUE_FLAG);
    }


    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @SuppressWarnings("unchecked")
    @Override
    public final void sync2(final Context context, final Content content, final Session session, final SyncParameters syncParameters,
                            final Object extra, final SyncResult syncResult) throws SQLException {

        // The debug line is written only when the CZSync tag is enabled at DEBUG level.
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "NotificationsConnector:sync()");
        }

        // One builder serves both updates. It is created before the try, so a SQLException here
        // propagates and the finally reset never runs.
        UpdateBuilder<Notification, Long> updateBuilder =  content.getDao(Notification.class).updateBuilder();

        try {
            // reset drops any earlier column settings on the builder. With no where clause, the
            // update flags every notification row, not a subset.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", true);
            content.getDao(Notification.class).update(updateBuilder.prepare());

            EventProvider.getBus().post(NotificationsSyncEvent.start());
            NotificationApi.fetchNotifications(session);
            EventProvider.getBus().post(NotificationsSyncEvent.finish());
        } catch (final Exception exception) {
            // The failed event is posted first. The exception is then logged and given to
            // handleSyncException together with syncResult.
            EventProvider.getBus().post(NotificationsSyncEvent.failed(new CareAppException("Error while synchronizing notifications.", exception)));
            ModuleConnector.logException(exception);
            CareAppException.handleSyncException(context, TAG, "Error while synchronizing notifications.", exception, syncResult);
        } finally {
            // Runs after success and after failure alike. The reset is required because the
            // builder still holds the true value set above. A SQLException thrown here leaves the
            // method.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", false);
            content.getDao(Notification.class).update(updateBuilder.prepare());
        }
    }

    private NotificationApi api = new NotificationApi();

}

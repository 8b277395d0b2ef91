/*
 * Works with the beloved-scoped base connector: its updateRemote override ends in the inherited
 * createRemote. syncModel lets the base sync run and then reschedules every alarm through the
 * alert manager. Start, finish and failure are posted as sample reminder events keyed by the
 * beloved's local id. Per-entity create and update errors post nothing.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SampleRemindersSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.SampleRemindersApi;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import java.sql.SQLException;

/**
 * Synchronizes sample reminders. A changed reminder is deleted remotely and
 * created again, and its alarm is cancelled.
 */
public class SampleRemindersConnector extends BelovedModuleConnector<SampleReminder> {

    // ===========================================================
    // Constants
    // ===========================================================

    private static String TAG = SampleRemindersConnector.class.getSimpleName();


    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Public constructor.
     */
    public SampleRemindersConnector() {
        // The tag, the reminders API, the person_local_id column linking reminders to a beloved,
        // and the flag false go to the base connector.
        super(TAG, new SampleRemindersApi(), "person_local_id", false);
    }


    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public final void updateRemote(final Context context,
                                   final Content content,
                                   final Session session,
                                   final SyncParameters syncParameters,
                                   final Person beloved,
                                   final SampleReminder reminder) throws SQLException, ClientException, ServerException {

        final Person person = beloved;
        final SampleReminder convertedReminder = reminder;
        try {
            // The first step is the API's onPostSync call. Any exception it throws is routed to
            // handleDeleteError instead of ending the update, so createRemote below still runs
            // unless handleDeleteError itself throws.
            getApi().onPostSync(context, session, syncParameters, person, convertedReminder);
        } catch (final Exception exception) {
            handleDeleteError(content, exception, convertedReminder);
        } finally {
            // In finally, so the alarm for the reminder's id is cancelled whether or not the first
            // step failed.
            AlarmManager.cancelAlarm(context, SampleReminder.class, convertedReminder.getId());
        }

        // createRemote is not overridden here, so the reminder goes through the base connector's
        // create path.
        createRemote(context, content, session, syncParameters, person, convertedReminder);
    }

    /**
     * Update errors post nothing; failures in the first step of updateRemote are handled by
     * handleDeleteError.
     */
    @Override
    public final void onUpdateError(final Context context,
                                    final Content content,
                                    final Exception exception,
                                    final SampleReminder entity) {

    }


    /**
     * Syncs the beloved, then reschedules all alarms.
     */
    @Override
    public final void syncModel(final Context context,
                                 final Content content,
                                 final Session session,
                                 final SyncParameters syncParameters,
                                 final Person beloved) throws ClientException, SQLException, ServerException {
        // If the base sync throws, scheduleAllAlarms is skipped for this call.
        super.syncModel(context, content, session, syncParameters, beloved);
        AlertManager.getInstance().scheduleAllAlarms();
    }


    @Override
    public final void onSyncFinished(final Person beloved) {
        Person person = beloved;
        // The finish event carries the beloved's local id.
        EventProvider.getBus().post(SampleRemindersSyncEvent.finish(person.getLocalId()));
    }


    @Override
    public final void onSyncFailed(final Person beloved, final Exception exception) {
        Person person = beloved;
        // The original exception is kept as the cause of the CareAppException given to listeners.
        EventProvider.getBus().post(SampleRemindersSyncEvent.failed(person.getLocalId(),
                new CareAppException("Error while loading the adherence events for the id=" + person.getLocalId(), exception)));
    }

    /**
     * Create failures for sample reminders produce no event.
     */
    @Override
    public final void onCreateError(final Context context, final Content content, final Exception exception,
                                     final SampleReminder baseCachedModel) {

    }

    @Override
    public final void onSyncStarted(final Person beloved) {
        // The start event carries the beloved's local id so listeners can match it to the later
        // finish or failed event.
        EventProvider.getBus().post(SampleRemindersSyncEvent.start(beloved.getLocalId()));
    }


}

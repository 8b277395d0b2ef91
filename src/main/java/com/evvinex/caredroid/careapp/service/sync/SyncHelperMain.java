/*
 * Runs one synchronization pass by walking fixed, ordered tables of connectors keyed by content
 * type, and records a timestamp per connector and marker id after each one finishes. sync()
 * refreshes the signed-in non-beloved person's profile, then the general connectors, then every
 * person connector for each beloved chosen by the strategy, then optional cards-orders connectors,
 * and finally notifications. Progress is written through the shared SyncMarkers after every
 * connector and every person, so an interrupted pass keeps what completed. cancel() and a session
 * logout are checked between connectors, and a cancel seen after a connector leaves that
 * connector's marker unwritten.
 */
package com.evvinex.caredroid.careapp.service.sync;

import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncMarkers;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedHelperConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedSettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.BelovedsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CalendarEventsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CardsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.CareGiverSettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ContactsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.GcmConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.InboxConversationsMessagesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.JournalsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.MedicationsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.NewsFeedConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.NotesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.NotificationsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.OptionsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.OrdersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ProfilesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SampleRemindersConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SamplesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ScansSessionConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.ServicesConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SettingsConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.SharedWithConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.TodosConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.UploadConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.sql.SQLException;

public class SyncHelperMain extends SyncHelper {
    /**
     * Static, so cancel() on any instance locks the same monitor.
     */
    private static final Object syncLock = new Object();
    /**
     * SyncConnectors is passed where LinkedHashMap<Integer, BaseConnector> is required, so
     * iteration follows insertion order and that order is the run order; each key is a content
     * type and also the marker key.
     */
    private static final SyncConnectors generalConnectors = new SyncConnectors();
    private static final SyncConnectors personConnectors = new SyncConnectors();
    private static final SyncConnectors profileConnectors = new SyncConnectors();
    /**
     * Run last in sync(), under the same marker id as the general connectors.
     */
    private static final LinkedHashMap<Integer, BaseConnector> notificationConnectors = new LinkedHashMap<Integer, BaseConnector>();
    /**
     * Run for a person only when needsCardsOrdersSync() finds key 52 among the explicitly
     * requested content types.
     */
    private static final SyncConnectors cardsOrdersConnectors = new SyncConnectors();

    static {
        /**
         * Sync manager connectors description, keyed by each connector's content type.
         *
         * Connectors run in insertion order:
         * - Add to the following list based on the dependency order needed.
         */
        generalConnectors.put(45, new OptionsConnector());
        generalConnectors.put(11, new SettingsConnector());
        generalConnectors.put(27, new GcmConnector());
        generalConnectors.put(0, new BelovedsConnector());
        generalConnectors.put(8, new BelovedHelperConnector());
        generalConnectors.put(39, new NewsFeedConnector());

        /**
         * External project share the same sync connector abstraction
         * This method gives them an injection point
         */
        new ExternalGeneralConnectorProvider();
        // putAll appends keys not yet present after the built-in general connectors, while a key
        // already present keeps its position and gets the external connector.
        generalConnectors.putAll(ExternalGeneralConnectorProvider.getConnectors());

        personConnectors.put(51, new ServicesConnector());
        personConnectors.put(47, new InboxConversationsMessagesConnector());
        personConnectors.put(26, new CareGiverSettingsConnector());
        personConnectors.put(29, new BelovedSettingsConnector());
        personConnectors.put(10, new ProfilesConnector());
        personConnectors.put(32, new ScansSessionConnector());
        personConnectors.put(2, new MedicationsConnector());
        personConnectors.put(50, new AdherenceConnector());
        personConnectors.put(38, new CardsConnector());
        personConnectors.put(42, new SamplesConnector());
        personConnectors.put(44, new SampleRemindersConnector());
        personConnectors.put(1, new JournalsConnector());
        personConnectors.put(4, new NotesConnector());
        personConnectors.put(3, new ContactsConnector());
        personConnectors.put(25, new CalendarEventsConnector());
        personConnectors.put(5, new TodosConnector());
        personConnectors.put(6, new UploadConnector());
        personConnectors.put(7, new SharedWithConnector());
        personConnectors.put(48, new OrdersConnector());

        // Same content type 10 as in personConnectors, but run for the non-beloved current person,
        // so its marker is stored under that person's local id rather than a beloved's.
        profileConnectors.put(10, new ProfilesConnector());

        notificationConnectors.put(12, new NotificationsConnector());

        cardsOrdersConnectors.put(52, new CardsOrdersProfileConnector());
    }

    private final Context context;
    private final Session session;
    private final SyncResult syncResult;
    private final Person currentPerson;
    /**
     * Boolean set to true by cancel(), null-checked wherever it is read, and polled after each
     * connector and after each person.
     */
    private Boolean cancelled;
    private final SyncParameters parameters;
    /**
     * Loaded once in the constructor and changed in place; every saveMarkers call in this class
     * writes this same object.
     */
    private final SyncMarkers markers;

    public SyncHelperMain(Context context, Session session, SyncParameters parameters, SyncResult syncResult) throws SQLException {
        super();
        this.cancelled = false;
        this.context = context;
        this.session = session;
        this.syncResult = syncResult;
        this.cancelled = false;
        this.parameters = parameters;
        this.markers = getMarkers(this.context);
        // Markers and the current person are read once here and used for the whole pass; a
        // database failure surfaces as SQLException.
        currentPerson = SessionApi.getCurrentPerson(context);
    }

    /**
     * Find the list of connectors which depends on a given content type
     * @param contentTypes a list of content types
     * @return a list of connector keys
     */
    public static List<Integer> getConnectorKeys(String[] contentTypes) {
        // Collecting into a map lists a connector matched by several requested types once, at the
        // position where it was first matched.
        SyncConnectors connectors = new SyncConnectors();

        for (String contentType : contentTypes) {
            collectConnectors(generalConnectors, contentType, connectors);
            // Only the general and person tables are searched; profile, notification and
            // cards-orders connectors never appear in the result.
            collectConnectors(personConnectors, contentType, connectors);
        }

        List<Integer> keys = new ArrayList<Integer>();
        for (Map.Entry<Integer, BaseConnector> entry : connectors.entrySet()) {
            keys.add(entry.getKey());
        }

        // Keys follow first-match order, and an empty contentTypes array gives an empty list.
        return keys;
    }

    private static void collectConnectors(SyncConnectors connectors, String contentType, SyncConnectors output) {
        for (Map.Entry<Integer, BaseConnector> entry : connectors.entrySet()) {
            BaseConnector connector = entry.getValue();
            String[] dependencies = connector.getDependencies();
            // A connector that returns null dependencies never matches.
            if (dependencies != null) {
                for (String dependency : dependencies) {
                    if (TextUtils.equals(dependency, contentType)) {
                        output.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    @Override
    public final SyncResult getResult() {
        // The SyncResult given to the constructor, whose stats sync() and the connectors update.
        return syncResult;
    }

    @Override
    public final void sync() throws Exception {
        SyncParameters.Strategy strategy = parameters.getStrategy();
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            StringBuilder s = new StringBuilder();
            s.append("Synchronization strategy: ");
            s.append(strategy);
        }

        Log.isLoggable("CZSync", Log.DEBUG);
        long start_sync = System.currentTimeMillis();
        if (Log.isLoggable("CZPerf", Log.DEBUG)) {
            Log.d("CZPerf", "Synchronization started at: " + start_sync);
        }

        // Sync the current person's profile when it is not a beloved
        if (currentPerson != null && !currentPerson.isBeloved()) {
            // The marker id is the person's local id; this step is skipped when no current person
            // is found or the current person is a beloved.
            syncConnectors(profileConnectors, currentPerson, currentPerson.getLocalId());
        }

        //
        // Sync everything but the person related data (use session person id hashcode as marker id)
        //
        syncConnectors(generalConnectors, null, session.getPersonId().hashCode());

        //
        // Collect the person related data
        // Lookup for non-draft persons
        //

        /** Use the sync parameters for determining the person/beloved list */
        List<Person> persons = null;
        BaseDao<Person> dao = Content.getInstance().getDao(Person.class);

        // Full strategies sync every beloved that is not a draft, not being edited and not new.
        if (parameters.getStrategy().isFull()) {
            final QueryBuilder<Person, ?> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("is_beloved", true)
                    .and().eq("is_draft", false)
                    .and().eq("is_editing", false)
                    .and().eq("is_new", false);
            persons = new LinkedList<Person>(dao.query(queryBuilder.prepare()));

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CZSync", "Full synchronization");
            }
        } else {
            // Person-scoped strategies apply the same filters narrowed to the one beloved whose
            // _id equals parameters.getPersonId(), and any other non-full strategy is rejected.
            if (parameters.getStrategy() == SyncParameters.Strategy.FULL_FOR_PERSON ||
                    parameters.getStrategy() == SyncParameters.Strategy.FULL_FOR_PERSON_IF_NEEDED ||
                    parameters.getStrategy() == SyncParameters.Strategy.PARTIAL_FOR_PERSON) {

                long personLocalId = parameters.getPersonId();
                // A person id of 0 leaves persons null, which ends the pass with
                // SyncFatalException below, after the profile and general connectors have already
                // run.
                if (personLocalId != 0) {
                    if (Log.isLoggable("CZSync", Log.DEBUG)) {
                        Log.d("CZSync", "Partial synchronization: for person id:" + parameters.getPersonId());
                    }

                    final QueryBuilder<Person, ?> queryBuilder = dao.queryBuilder();
                    queryBuilder.where()
                            .eq("is_beloved", true)
                            .and().eq("_id", personLocalId)
                            .and().eq("is_draft", false)
                            .and().eq("is_editing", false)
                            .and().eq("is_new", false);
                    // An id that matches no eligible beloved gives an empty list rather than null,
                    // so person work is skipped and notifications still run.
                    persons = new LinkedList<Person>(dao.query(queryBuilder.prepare()));
                }
            } else {
                throw new Exception("Unknown synchronization strategy");
            }
        }

        if (persons == null) {
            throw new SyncFatalException("Unable to get the person sync list. sync aborted");
        }

        final int listSize = persons.size();
        int progress = 0;
        if (listSize > 0) {
            // Integer division happens before rounding: with 19 person connectors, one person
            // gives 100 / 1 / 19 = 5 and two persons give 50 / 19 = 2, and the value is posted
            // once, after the loop.
            progress = Math.round(100 / listSize / personConnectors.size());
            for (Person person : persons) {
                long personId = person.getLocalId();
                syncConnectors(personConnectors, person, personId);
                if (isStopped()) {
                    // Returning here also skips notifications and the final full-sync marker.
                    return;
                }
                // Runs after all person connectors for this beloved, under the same marker id.
                if (needsCardsOrdersSync()) {
                    syncConnectors(cardsOrdersConnectors, person, personId);
                }
                // The person's full-sync marker is not written when the loop inside
                // syncConnectors stopped early on logout or cancel.
                if (isStopped()) {
                    return;
                }
                // Written only when every connector for this person ran without a stop.
                markers.setLastFullSyncForPerson(personId);
                saveMarkers(context, markers);

                if (Log.isLoggable("CZSync", Log.VERBOSE)) {
                    StringBuilder s = new StringBuilder();
                    s.append("Last full sync for person (");
                    s.append(personId);
                    s.append("): markers=");
                    s.append(markers);
                    Log.d("CZSync", s.toString());
                }
                // Counted once per fully synced person, not once per connector.
                syncResult.stats.numUpdates++;
            }
            EventProvider.getBus().post(SyncEvent.progress(progress));
        }

        //
        // Send notifications
        //
        syncConnectors(notificationConnectors, null, session.getPersonId().hashCode());
        if (Log.isLoggable("CZSync", Log.VERBOSE)) {
            Log.d("CZPerf", "Synchronization finished");
        }

        if (Log.isLoggable("CZPerf", Log.VERBOSE)) {
            long end_sync = System.currentTimeMillis();
            Log.d("CZPerf", "Synchronization finished in " + (end_sync - start_sync) + "ms");
        }

        // The global full-sync time is recorded only when a full strategy reaches this point
        // without stopping early, and FULL_BY_SYSTEM also reschedules every alarm through
        // AlertManager.
        if (strategy.isFull()) {
            markers.setLastFullSync();
            saveMarkers(context, markers);

            if (strategy == SyncParameters.Strategy.FULL_BY_SYSTEM) {
                AlertManager.getInstance().scheduleAllAlarms();
            }
        }
    }

    @Override
    public final void cancel() {
        synchronized (syncLock) {
            // Markers are saved before the flag is set, so progress recorded so far is written
            // even though the running loop sees the flag only after its current connector returns.
            saveMarkers(context, markers);
            cancelled = true;
        }
    }

    /**
     * Sync the given connectors for a person
     *
     * @param connectors connectors to run
     * @param person person object related to current sync states
     * @param personId marker id used for the sync markers
     */

    private void syncConnectors(LinkedHashMap<Integer, BaseConnector> connectors, Person person, long personId) throws Exception {
        // Connectors run in map order, and every check below is made again for each connector.
        for (Map.Entry<Integer, BaseConnector> entry : connectors.entrySet()) {
            int contentType = entry.getKey();
            BaseConnector connector = entry.getValue();

            // Check for logout
            if (SessionController.getInstance().isLoggingOut()) {
                // Logout ends the loop at once, and connectors not yet run keep their old markers.
                break;
            }

            // Check prefetch strategy
            if (parameters.getStrategy() == SyncParameters.Strategy.FULL_BY_USER_PREFETCH &&
                    !connector.isEnabled()) {
                if (Log.isLoggable("CZSync", Log.VERBOSE)) {
                    String name = connector.getClass().getSimpleName();
                    Log.d("CZSync", "Prefetch strategy: prefetch is not requiered for " + name);
                }
                // Under FULL_BY_USER_PREFETCH a connector whose isEnabled() is false is skipped
                // and its marker is left as it was.
                continue;
            }

            // Check content type exclusion for current sync
            if (parameters.getContentTypes().size() > 0 &&
                    parameters.getContentTypes().get(0) != -1 &&
                    !parameters.getContentTypes().contains(entry.getKey())) {
                // An empty content-type list, or one whose first entry is -1, runs every
                // connector; otherwise only listed keys run, so [2, 38] runs just the medications
                // and cards connectors of personConnectors.
                continue;
            }

            // Copy the parameters for this connector
            final SyncParameters connectorParameters = new SyncParameters(parameters);
            // lastUpdate is only logged here; sync2 does not receive it.
            long lastUpdate = markers.getLastConnectorSync(contentType, personId);
            if (Log.isLoggable("CZSync", Log.VERBOSE)) {
                StringBuilder s = new StringBuilder();
                s.append("Last ");
                s.append(contentType);
                s.append(" sync for person (");
                s.append(personId);
                s.append("): lastUpdate= ");
                s.append(lastUpdate);
                Log.d("CZSync", s.toString());
            }
            // If sync2 throws, the exception leaves this method and sync(), and the markers of
            // earlier connectors are already saved.
            connector.sync2(context, Content.getInstance(), session, connectorParameters, person, syncResult);

            //
            // Check if sync has been cancelled
            //
            if (cancelled != null && cancelled) {
                // A cancel is noticed only after the running connector returns, and that
                // connector's marker is then not advanced.
                EventProvider.getBus().post(SyncEvent.cancelled(enforceState));
                break;
            }
            markers.setLastConnectorSync(contentType, personId);
            // Saved after every connector, so a later pass finds the marker of each connector that
            // completed.
            saveMarkers(context, markers);

            if (Log.isLoggable("CZSync", Log.VERBOSE)) {
                String s = new StringBuilder()
                        .append(contentType)
                        .append(" sync for person (")
                        .append(personId)
                        .append("): markers=")
                        .append(markers)
                        .toString();
                Log.d("CZSync", s);
            }
        }
    }


    private boolean isStopped() {
        // True once cancel() has run or the session is logging out; sync() checks it after each
        // person's connectors because syncConnectors only breaks its own loop.
        return (cancelled != null && cancelled) || SessionController.getInstance().isLoggingOut();
    }

    /**
     * The cardsOrdersConnectors run after the person connectors, which include the cards and orders ones.
     * They only run when the parameters explicitly request their content type.
     *
     * @return true if the cards orders connectors need to be synced
     */
    private boolean needsCardsOrdersSync() {
        //no need to sync if we are doing a full sync
        if (parameters.getContentTypes().size() > 0 && parameters.getContentTypes().get(0) != -1) {
            // Only an explicit list, one that is non-empty and does not start with -1, can request
            // cards-orders: [52] returns true and [2, 38] returns false.
            for (Integer contentType : parameters.getContentTypes()) {
                if (cardsOrdersConnectors.containsKey(contentType)) {
                    return true;
                }
            }
            return false;
        } else {
            // The run-everything forms (an empty list or a leading -1) return false, so
            // cards-orders connectors never run in an unfiltered pass.
            return false;
        }
    }
}

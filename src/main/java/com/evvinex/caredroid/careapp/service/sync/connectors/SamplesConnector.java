/*
 * Keeps a person's samples in step with the server through SampleApi, on top of
 * BelovedModuleConnector, which links rows to their person by the person_local_id column.
 * syncModel makes sure the sync parameters hold a serialized query before handing off to the base
 * sync. New and dirty samples are sent in one POST or PUT batch after SampleUtils.bindMeasurements
 * has run on them, and fetched lists get the same binding. A server error on a batch is split back
 * onto its samples by list position: each affected row's rest_status column is rewritten, then a
 * not-found error posts an entity-gone event and an unprocessable error flags the row as a draft.
 * Sync start, finish and failure are posted as SampleSyncEvent on the event bus, keyed by the
 * person's local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SamplesQuery;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.SampleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

@SuppressWarnings({"unused"})
public class SamplesConnector extends BelovedModuleConnector<Sample> {

    // ------------------------------------------------------>

    private static final String TAG = SamplesConnector.class.getCanonicalName();

    // ------------------------------------------------------>

    public SamplesConnector() {
        super(TAG, new SampleApi(), "person_local_id", false);
    }

    // ------------------------------------------------------>

    @Override
    public final void syncModel(Context context, Content content, Session session, SyncParameters parameters, Person model) throws ClientException, SQLException, ServerException {
        Person person = model;
        // A default query is built only when argument slot 42 is empty, so a query the caller
        // stored earlier is kept. For a sync on day D the default covers D-30 through D+30 in the
        // device's default time zone, with limit -1.
        if (parameters.getArguments(42) == null) {
            TimeZone timeZone = TimeZone.getDefault();
            DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(timeZone);
            LocalDate startDate = new LocalDate(System.currentTimeMillis(), dateTimeZone).minusDays(30);
            LocalDate endDate = new LocalDate(System.currentTimeMillis(), dateTimeZone).plusDays(30);
            SamplesQuery query = createQuery(startDate, endDate, null, -1);
            // The query is stored in serialized form, which is the form the base syncModel finds
            // in the parameters.
            parameters.setArguments(42, query.serialize());
        }
        super.syncModel(context, content, session, parameters, person);
    }

    @Override
    public final void syncNew(Context context, Content content, Session session, SyncParameters parameters, Person model, List createList) throws SQLException, ClientException {
        Person person = model;
        // The binding runs on the same list object that is later posted. An empty list makes no
        // request at all.
        SampleUtils.bindMeasurements(createList, true);
        if (!createList.isEmpty()) {
            try {
                SampleApi.postSamples(session, person, createList);
            } catch (ServerException ex) {
                // POST sends per-sample handling to handleSampleException, which may throw
                // SQLException.
                handleServerErrors(context, content, ex, (List<Sample>) createList, HttpRequest.Method.POST);
                logException(ex);
            }
        }
    }

    @Override
    public final void syncDirty(Context context, Content content, Session session, SyncParameters parameters, Person model, List updateList) throws SQLException, ClientException {
        Person person = model;
        SampleUtils.bindMeasurements(updateList, true);
        if (!updateList.isEmpty()) {
            try {
                SampleApi.updateSamples(session, person, updateList);
            } catch (ServerException ex) {
                // PUT sends per-sample handling to handleSampleErrorSafely, which matches the
                // onUpdateError path.
                handleServerErrors(context, content, ex, (List<Sample>) updateList, HttpRequest.Method.PUT);
                logException(ex);
            }
        }
    }

    @Override
    public final void syncList(Context context, Content content, Session session, SyncParameters parameters, Person model, List list) throws SQLException {
        Person person = model;
        // Fetched samples are bound the same way before the base class processes the list.
        SampleUtils.bindMeasurements(list, true);
        super.syncList(context, content, session, parameters, person, list);
    }

    @Override
    public final void onSyncStarted(Person cachedModel) {
        // The event carries only the person's local id, so listeners can tell one person's sample
        // sync from another's.
        EventProvider.getBus().post(SampleSyncEvent.start(cachedModel.getLocalId()));
    }

    @Override
    public final void onSyncFinished(Person cachedModel) {
        EventProvider.getBus().post(SampleSyncEvent.finish(cachedModel.getLocalId()));
    }

    @Override
    public final void onSyncFailed(Person cachedModel, Exception e) {
        Person person = cachedModel;
        // The cause is wrapped in a CareAppException, so listeners get both this message and the
        // underlying error.
        String errorMessage = "Error while loading samples for the id=" + person.getLocalId();
        EventProvider.getBus().post(SampleSyncEvent.failed(person.getLocalId(), new CareAppException(errorMessage, e)));
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception e, Sample item) {
        // onUpdateError declares no checked exception, so it uses the variant that turns an
        // SQLException into a RuntimeException.
        handleSampleErrorSafely(context, content, e, item);
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception e, Sample cachedModel) throws SQLException {
        // onCreateError may throw SQLException, so the error handler is called directly.
        handleSampleException(context, content, e, cachedModel);
    }

    @Override
    public final void deleteLocal(Context context, Content content, Person cachedModel, Sample model) throws SQLException {
        Person person = cachedModel;
        Sample sample = model;
        // Binding fills getMeasurements for this sample. Its measurement rows are deleted first,
        // and only then does the base class delete the sample itself.
        SampleUtils.bindMeasurements(sample, true);
        Dao<Measurement, Long> measurementDao = content.getDao(Measurement.class);
        measurementDao.delete(sample.getMeasurements());
        super.deleteLocal(context, content, person, sample);
    }

    // ------------------------------------------------------>

    public static SamplesQuery createQuery(LocalDate startDate, LocalDate endDate, String types) {
        // A limit of -1 is also what syncModel uses for its default query.
        return createQuery(startDate, endDate, types, -1);
    }

    // A null start date maps to epoch 0. A null end date maps to 9999-12-31, far in the future
    // yet still an ISO date the server and SampleApi parse back. A limit of -1 is what the
    // three-argument overload passes.
    public static SamplesQuery createQuery(LocalDate startDate, LocalDate endDate, String types, int limit) {
        // Each bound is the local midnight of its day in the default zone, formatted as UTC. In a
        // UTC+2 zone that midnight becomes 22:00 UTC of the day before.
        long minTimeMillis = (startDate == null) ? 0 : startDate.toDateTimeAtStartOfDay().getMillis();
        // The upper bound is the start of endDate, not its end.
        long maxTimeMillis = (endDate == null ? new LocalDate(9999, 12, 31) : endDate).toDateTimeAtStartOfDay().getMillis();
        String minDate = DateUtils.formatUtcIsoTime(minTimeMillis);
        String maxDate = DateUtils.formatUtcIsoTime(maxTimeMillis);
        return new SamplesQuery(minDate, maxDate, types, limit);
    }

    // ------------------------------------------------------>

    private void handleServerErrors(Context context, Content content, ServerException exception, List<Sample> items, HttpRequest.Method method) throws SQLException {
        RestStatus restStatus = exception.getStatus();
        List<String> errors = restStatus.getErrors();
        int httpCode = restStatus.getHttpCode();
        int internalErrorCode = restStatus.getInternalErrorCode();
        // Entry i of errors is taken to belong to items.get(i). With three samples and entry 0
        // empty, sample 0 is left alone, and samples 1 and 2 each get a status built from their
        // own entry.
        if (errors != null && !errors.isEmpty()) {
            for (int i = 0; i < errors.size(); i++) {
                String error = errors.get(i);
                if (!TextUtils.isEmpty(error)) {
                    // Each non-empty entry is itself a JSON array of strings, read with the cache
                    // Gson. An entry that parses to null is skipped.
                    Type listOfStrings = new TypeToken<List<String>>() { }.getType();
                    List<String> deserializedErrors = (List<String>) GsonFactory.getCacheFactory().fromJson(error, listOfStrings);
                    if (deserializedErrors != null) {
                        Sample sample = items.get(i);
                        // Each sample gets a fresh status that copies the batch's HTTP and
                        // internal codes but holds only its own messages.
                        RestStatus itemRestStatus = RestStatus.create();
                        itemRestStatus.setHttpCode(httpCode);
                        itemRestStatus.setInternalErrorCode(internalErrorCode);
                        itemRestStatus.addErrors(deserializedErrors);
                        // The status is written before the exception handling, so it is saved even
                        // if the draft update that follows fails.
                        saveRestStatus(sample, itemRestStatus);
                        if (method == HttpRequest.Method.POST) {
                            handleSampleException(context, content, exception, items.get(i));
                        } else if (method == HttpRequest.Method.PUT) {
                            handleSampleErrorSafely(context, content, exception, items.get(i));
                        }
                    }
                }
            }
        } else {
            // When there are no per-item messages, every sample in the batch gets the batch status
            // unchanged, and no not-found or draft handling runs.
            for (Sample sample : items) {
                saveRestStatus(sample, restStatus);
            }
        }
    }

    private void saveRestStatus(Sample sample, RestStatus restStatus) throws SQLException {
        // Only the rest_status column of the row with this local _id is updated. The other columns
        // of the stored row are left as they are.
        UpdateBuilder<Sample, Long> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("rest_status", restStatus).where().eq("_id", sample.getLocalId());
        PreparedUpdate<Sample> preparedUpdate = updateBuilder.prepare();
        dao.update(preparedUpdate);
    }

    private void handleSyncException(Context context, Exception exception, Sample sample) throws SQLException {
        // NotFoundException posts an entity-gone event with a localized message and does not
        // change the row. UnprocessableEntityException only sets is_draft to true. Any other
        // exception does nothing.
        if (exception instanceof NotFoundException) {
            String message = context.getString(R.string.module_tracking_sync_modification_discards);
            EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(message)));
        } else if (exception instanceof UnprocessableEntityException) {
            UpdateBuilder<Sample, Long> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("is_draft", true).where().eq("_id", sample.getLocalId());
            PreparedUpdate<Sample> preparedUpdate = updateBuilder.prepare();
            dao.update(preparedUpdate);
        }
    }

    private void handleSampleException(Context context, Content content, Exception e, Sample sample) throws SQLException {
        handleSyncException(context, e, sample);
    }

    private void handleSampleErrorSafely(Context context, Content content, Exception e, Sample sample) {
        try {
            handleSyncException(context, e, sample);
        } catch (SQLException sqlException) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------>

}

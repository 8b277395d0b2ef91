/*
 * Loads one person's adherence events, their linked data points and all of their medications from
 * local DAOs. The person comes from the module Uri, and the date range is fixed in the constructor
 * from the given date. run clears the three public result lists and refills them in order, because
 * data points are found through the events already loaded. Any query failure is passed on as
 * SQLException.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.dao.AdherenceEventDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.format.ISODateTimeFormat;

public class AdherenceLoader implements RunnableExt {
    /**
     * These result lists are filled by run and read by the caller once run returns.
     */
    public final List<AdherenceDataPoint> mAdherenceDataPoints;
    public final List<AdherenceEvent> mAdherenceEvents;
    public final List<Medication> mMedications;
    /**
     * Public and mutable, but the range is computed once in the constructor, so changing this
     * later does not move the query window.
     */
    public DateTime mDate;
    private final Content mContent;
    private final AdherenceDataPointDao mAdherenceDataPointDao;
    private final AdherenceEventDao mAdherenceEventDao;
    private final MedicationDao mMedicationsDao;
    private final long mPersonLocalId;
    private final Uri mUri;
    /**
     * The bounds as ISO strings without millis, at the start of their days, matching the string
     * time_stamp column used in the queries.
     */
    private final String mFromTimestamp;
    private final String mToTimestamp;
    private final DateTime mFromDate;
    private final DateTime mToDate;

    public AdherenceLoader(Content content, Uri uri, DateTime dateTime) {
        this.mAdherenceEvents = new ArrayList();
        this.mAdherenceDataPoints = new ArrayList();
        this.mMedications = new ArrayList();
        this.mContent = content;
        this.mUri = uri;
        this.mPersonLocalId = ModuleUri.getPersonId(this.mUri);
        this.mDate = dateTime;
        this.mAdherenceEventDao = (AdherenceEventDao) this.mContent.getDao(AdherenceEvent.class);
        this.mAdherenceDataPointDao = (AdherenceDataPointDao) this.mContent.getDao(AdherenceDataPoint.class);
        this.mMedicationsDao = (MedicationDao) this.mContent.getDao(Medication.class);
        // Range covers the whole weeks spanning the month of the given date
        this.mFromDate = DateUtils.startOfWeek(DateUtils.startOfMonth(this.mDate));
        this.mToDate = DateUtils.startOfWeek(DateUtils.endOfMonth(this.mDate)).withFieldAdded(DurationFieldType.weeks(), 1);
        this.mFromTimestamp = this.mFromDate.withTimeAtStartOfDay().toString(ISODateTimeFormat.dateTimeNoMillis());
        this.mToTimestamp = this.mToDate.withTimeAtStartOfDay().toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    @Override
    public void run() throws SQLException {
        // Clearing first lets run be repeated without piling up results from earlier runs.
        this.mAdherenceEvents.clear();
        this.mAdherenceDataPoints.clear();
        this.mMedications.clear();
        // Events must load first: retrieveAdherenceDataPoints reads the ids linked from them.
        retrieveAdherenceEvents();
        retrieveAdherenceDataPoints();
        retrieveMedications();
    }

    private void retrieveAdherenceEvents() throws SQLException {
        // Non-deleted events for the person in the half-open range, from included to to excluded.
        List<AdherenceEvent> events = this.mAdherenceEventDao.queryBuilder().where().eq("person_local_id", Long.valueOf(this.mPersonLocalId)).and().eq("is_deleted", Boolean.valueOf(false)).and().ge("time_stamp", this.mFromTimestamp).and().lt("time_stamp", this.mToTimestamp).query();
        if (events != null) {
            this.mAdherenceEvents.addAll(events);
        }
    }

    private void retrieveAdherenceDataPoints() throws SQLException {
        // Collects every data point id linked from the loaded events, skipping null or empty ones;
        // duplicate ids are kept.
        List dataPointIds = new ArrayList();
        List<AdherenceEvent> events = new ArrayList();
        events.addAll(this.mAdherenceEvents);
        for (AdherenceEvent adherenceEvent : events) {
            for (String dataPointId : adherenceEvent.getLinks().mAdherenceDataPoints) {
                if (!TextUtils.isEmpty(dataPointId)) {
                    dataPointIds.add(dataPointId);
                }
            }
        }
        // Data points referenced by the events, sorted by medication name.
        List<AdherenceDataPoint> dataPoints = this.mAdherenceDataPointDao.queryBuilder().orderBy("medication_name", true).where().eq("person_local_id", Long.valueOf(this.mPersonLocalId)).and().eq("is_deleted", Boolean.valueOf(false)).and().in("id", dataPointIds).query();
        if (dataPoints != null) {
            this.mAdherenceDataPoints.addAll(dataPoints);
        }
        // New data points time-stamped in the same range are appended after the linked ones. Each
        // query is sorted on its own, so the list is two sorted runs, and a point matching both
        // queries appears twice.
        dataPoints = this.mAdherenceDataPointDao.queryBuilder().orderBy("medication_name", true).where().eq("person_local_id", Long.valueOf(this.mPersonLocalId)).and().eq("is_deleted", Boolean.valueOf(false)).and().eq("is_new", Boolean.valueOf(true)).and().ge("time_stamp", this.mFromTimestamp).and().lt("time_stamp", this.mToTimestamp).query();
        if (dataPoints != null) {
            this.mAdherenceDataPoints.addAll(dataPoints);
        }
    }

    private void retrieveMedications() throws SQLException {
        // Medications are not limited by date: every non-deleted one for the person with a
        // non-null id is loaded.
        List<Medication> medications = this.mMedicationsDao.queryBuilder().where().eq("person_local_id", Long.valueOf(this.mPersonLocalId)).and().eq("is_deleted", Boolean.valueOf(false)).and().isNotNull("id").query();
        if (medications != null) {
            this.mMedications.addAll(medications);
        }
    }
}

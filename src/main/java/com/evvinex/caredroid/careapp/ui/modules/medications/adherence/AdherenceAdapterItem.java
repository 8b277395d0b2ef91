/*
 * Holds one time slot of the adherence list, either a scheduled time with an ISO timestamp and
 * zone or the as-directed group. Each slot also carries its data points, its medications and the
 * display flags the adapter reads. Instances come from createScheduled or createAsDirected; their
 * Builder writes fields straight into a single item and returns that same object from build. The
 * query methods walk mAdherenceDataPoints to find missed doses or check taken state, and they
 * resolve medications through mMedicationMap by medication id.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AdherenceAdapterItem
{
    /**
     * Default type: a value of 0 means neither factory set the type, and the adapter's getView has
     * no case for it.
     */
    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_SCHEDULED = 1;
    public static final int TYPE_AS_DIRECTED = 2;
    public int mType;
    /**
     * ISO date-time string parsed together with mDateTimeZone, so both need to be set before
     * getDateTime is called or a scheduled row is shown.
     */
    public String mTimestamp;
    public DateTimeZone mDateTimeZone;
    public boolean mIsLastTimestampToday;
    /**
     * This flag and mIsLastTimestampToday only affect which dividers the adapter shows for the
     * row.
     */
    public boolean mIsBeforeFirstFutureDose;

    // medications related to this timeslot
    public List<Medication> mMedications;
    public boolean mIsNext;
    public boolean mIsCurrent;
    public boolean mIsFuture;
    public boolean mIsMissedTime;
    public boolean mShowTakeAllLarge;
    public boolean mShowTakeAllSmall;

    public List<AdherenceDataPoint> mAdherenceDataPoints;
    /**
     * Keyed by a string; this class only stores and replaces the map and never reads it in its own
     * methods.
     */
    public Map<String, AdherenceDataPoint> mAdherenceDataPointMap;

    /**
     * Maps a medication id to its Medication; getMissedMedications uses it to turn a data point's
     * medication id into the medication.
     */
    public Map<String, Medication> mMedicationMap;
    public boolean mHideTaken;
    public boolean mShowHideButtonVisible;

    public AdherenceAdapterItem()
    {
        // Starting with empty collections lets the loops below run on an item whose builder never
        // supplied lists, so they return empty or default results.
        mAdherenceDataPoints = new ArrayList<>();
        mMedicationMap = new HashMap<>();
        mAdherenceDataPointMap = new HashMap<>();
        mMedications = new ArrayList<>();
    }

    public boolean isScheduled()
    {
        return mType == AdherenceAdapterItem.TYPE_SCHEDULED;
    }

    public DateTime getDateTime()
    {
        // Throws if mDateTimeZone is null, since toTimeZone is called on it directly.
        return DateUtils.parseIsoDateTimeInZone(mTimestamp, mDateTimeZone.toTimeZone());
    }

    public void setIsCurrent(boolean isCurrent)
    {
        mIsCurrent = isCurrent;
    }

    public List<Medication> getMissedMedications()
    {
        Medication medication;
        List<Medication> medications = new ArrayList<>();
        for (AdherenceDataPoint adherenceDataPoint : mAdherenceDataPoints) {
            // A point adds nothing if it has no medication id, is already taken, or has an id
            // absent from mMedicationMap. Two untaken points with the same id add that medication
            // twice. Example: points {A untaken, B taken, "" untaken} with map {A, B} give [A].
            if (!TextUtils.isEmpty(adherenceDataPoint.getMedicationId()) && !adherenceDataPoint.isTaken()) {
                medication = mMedicationMap.get(adherenceDataPoint.getMedicationId());
                if (medication != null) {
                    medications.add(medication);
                }
            }
        }
        return medications;
    }

    /**
     * Collect the missed doses of a TIME (for scheduled item only)
     *
     * @return List<AdherenceDataPoint>
     */
    public List<AdherenceDataPoint> getMissedAdherenceDatapoints()
    {
        List<AdherenceDataPoint> missedAdherenceDataPoint = new ArrayList<>();

        // Non-scheduled items, such as the as-directed group, always yield an empty list, and so
        // does a null or empty point list.
        if (mAdherenceDataPoints == null || mAdherenceDataPoints.isEmpty() || !isScheduled()) {
            return missedAdherenceDataPoint;
        }

        for (AdherenceDataPoint adherenceDataPoint : mAdherenceDataPoints) {
            // Points flagged mAsDirected are skipped even inside a scheduled slot.
            if (!adherenceDataPoint.mAsDirected && !adherenceDataPoint.isTaken()) {
                missedAdherenceDataPoint.add(adherenceDataPoint);
            }
        }

        return missedAdherenceDataPoint;
    }

    public boolean isAllDosesTaken()
    {
        // An empty point list returns true, since no untaken dose is found.
        for (AdherenceDataPoint adherenceDataPoint : mAdherenceDataPoints) {
            if (!adherenceDataPoint.isTaken()) {
                return false;
            }
        }
        return true;
    }

    /**
     * has doses taken?
     *
     * @return Boolean true if at least one dose in this timeslot has been taken.
     */
    public boolean hasTakenDoses() {
        // An empty point list returns false.
        for (AdherenceDataPoint dataPoint : mAdherenceDataPoints) {
            if (dataPoint.isTaken()) {
                return true;
            }
        }
        return false;
    }

    public boolean isFuture() {
        return mIsFuture;
    }

    public void setShowTakeAllLarge(boolean showTakeAllLarge)
    {
        mShowTakeAllLarge = showTakeAllLarge;
    }

    public void setShowTakeAllSmall(boolean showTakeAllSmall)
    {
        mShowTakeAllSmall = showTakeAllSmall;
    }

    public void setHideTakenDoses(boolean hideTaken)
    {
        mHideTaken = hideTaken;
    }

    public void setShowHideButtonVisible(boolean showHideButtonVisible)
    {
        mShowHideButtonVisible = showHideButtonVisible;
    }

    public void setAdherenceDataPointMap(Map<String, AdherenceDataPoint> adherenceDataPointMap)
    {
        mAdherenceDataPointMap = adherenceDataPointMap;
    }

    public boolean isMissedTime() {
        return mIsMissedTime;
    }

    // Builder ----------------------------------------------------------------------------------------------------- //

    public static Builder createScheduled()
    {
        return new Builder().type(AdherenceAdapterItem.TYPE_SCHEDULED);
    }

    public static Builder createAsDirected()
    {
        return new Builder().type(AdherenceAdapterItem.TYPE_AS_DIRECTED);
    }

    public static class Builder
    {
        private final AdherenceAdapterItem mItem;

        /**
         * Private, so items can only be started through createScheduled or createAsDirected, which
         * set the type first.
         */
        private Builder()
        {
            mItem = new AdherenceAdapterItem();
        }

        public Builder timezone(DateTimeZone timeZone)
        {
            mItem.mDateTimeZone = timeZone;
            return this;
        }

        public Builder timestamp(String timestamp)
        {
            mItem.mTimestamp = timestamp;
            return this;
        }

        public Builder datapoints(List<AdherenceDataPoint> dataPoints)
        {
            mItem.mAdherenceDataPoints = dataPoints;
            return this;
        }

        public Builder type(int type)
        {
            mItem.mType = type;
            return this;
        }

        public Builder medications(List<Medication> medications)
        {
            mItem.mMedications = medications;
            return this;
        }

        public Builder allMedications(Map<String, Medication> medicationMap)
        {
            mItem.mMedicationMap = medicationMap;
            return this;
        }

        public Builder isNext(boolean isNext)
        {
            mItem.mIsNext = isNext;
            return this;
        }

        public Builder isCurrent(boolean isCurrent)
        {
            mItem.mIsCurrent = isCurrent;
            return this;
        }

        public Builder isFuture(boolean isFuture)
        {
            mItem.mIsFuture = isFuture;
            return this;
        }

        public Builder isMissedTime(boolean isMissedTime)
        {
            mItem.mIsMissedTime = isMissedTime;
            return this;
        }

        public Builder showTakeAllSmall(boolean showTakeAllSmall)
        {
            mItem.mShowTakeAllSmall = showTakeAllSmall;
            return this;
        }

        public Builder showTakeAllLarge(boolean showTakeAllLarge)
        {
            mItem.mShowTakeAllLarge = showTakeAllLarge;
            return this;
        }

        public Builder dataPointsMap(Map<String, AdherenceDataPoint> adherenceDataPointMap)
        {
            mItem.mAdherenceDataPointMap = adherenceDataPointMap;
            return this;
        }

        public AdherenceAdapterItem build()
        {
            // Returns the same instance every time, with no checks, so calling setters after build
            // changes the item already returned.
            return mItem;
        }

        public Builder isLastTimestampToday(boolean isLastTimestampToday)
        {
            mItem.mIsLastTimestampToday = isLastTimestampToday;
            return this;
        }

        public Builder isBeforeFirstFutureDose(boolean isBeforeFirstFutureDose)
        {
            mItem.mIsBeforeFirstFutureDose = isBeforeFirstFutureDose;
            return this;
        }
    }
}

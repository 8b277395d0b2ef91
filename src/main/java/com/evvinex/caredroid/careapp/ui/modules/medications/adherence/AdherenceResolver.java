package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;

/**
 * Indexes medications, adherence events and data points by day and by ISO timestamp so the
 * adherence screens can look up doses and counts without rescanning the loader's lists. Everything
 * is rebuilt by resolve().
 */
public class AdherenceResolver
{
    // Buffer time in minutes we have right after a timestamp
    // where we can still log the dose into it before it is
    // counted as a "Missed" dose.
    public static final int BUFFER_TIME_MINUTES = 15;

    // Map of adherence event list keyed by LocalDate for that day
    public Map<LocalDate, List<AdherenceEvent>> mAdherenceEventsListMap;

    // Map of adherence timestamp list keyed by LocalDate for that day
    public Map<LocalDate, List<String>> mTimestampListMap;

    // Map of full DateTime, for faster lookup, keyed by the local iso time zone DateTime String
    public Map<String, DateTime> mTimestampDateTimes;

    // Data point IDs collected from Adherence Events, keyed on the point id
    public Map<String, AdherenceEvent> mDataPointIdsMap;

    // Map of adherence data point list keyed by iso local date time
    public Map<String, List<AdherenceDataPoint>> mAdherenceDataPointsListMap;

    // Cached dose count information based on the day.
    // key == day.
    public Map<LocalDate, DoseCounts> mCachedDayDoseCounts;

    // Cached dose count information based on the month
    // key == first day of the month.
    public Map<LocalDate, DoseCounts> mCachedMonthDoseCounts;

    // cached day  number taken as needed doses
    public Map<LocalDate, Integer> mCachedDayAsNeededTakenCounts;

    // Map of existing medications available, keyed on medication id
    public Map<String, Medication> mMedicationMap;

    // All the as directed medications
    public List<Medication> mAsDirectedMedications;

    // Whether there are any scheduled meds to show
    private boolean mHasScheduledMeds;

    // The DateTimeZone of the loader's date
    public DateTimeZone mDateTimeZone;

    // The first iso local date time of today at or after "now",
    // else empty String
    public String mNextTimestamp;

    // The iso local date time of today just before the next one,
    // or the last one if there is no next, else empty String
    public String mCurrentTimestamp;

    // The last iso local date time for today
    public String mLastTimestamp;

    public AdherenceResolver()
    {
        mAdherenceEventsListMap = new HashMap<>();
        mTimestampListMap = new HashMap<>();
        mTimestampDateTimes = new HashMap<>();
        mDataPointIdsMap = new HashMap<>();
        mAdherenceDataPointsListMap = new HashMap<>();
        mCachedDayDoseCounts = new HashMap<>();
        mCachedMonthDoseCounts = new HashMap<>();
        mCachedDayAsNeededTakenCounts = new HashMap<>();
        mMedicationMap = new HashMap<>();
        mAsDirectedMedications = new ArrayList<>();
        mNextTimestamp = "";
        mCurrentTimestamp = "";
        mLastTimestamp = "";
    }
    /**
     * Clears the per-load indexes before a new resolve(). The month cache is cleared separately in
     * calculateDoseCounts() and is rebuilt there.
     */
    private void reset()
    {
        mAdherenceEventsListMap.clear();
        mTimestampListMap.clear();
        mTimestampDateTimes.clear();
        mDataPointIdsMap.clear();
        mAdherenceDataPointsListMap.clear();
        mCachedDayDoseCounts.clear();
        mCachedDayAsNeededTakenCounts.clear();
        mMedicationMap.clear();
        mAsDirectedMedications.clear();
        mCurrentTimestamp = "";
        mNextTimestamp = "";
        mHasScheduledMeds = false;
    }

    /**
     * Rebuilds all indexes from the loader's current data in the zone of loader.mDate. The steps
     * depend on each other: the medication map must exist before data points are filtered, and the
     * event map must exist before a data point can borrow its event's timestamp.
     */
    public void resolve(AdherenceLoader loader)
    {
        reset();
        // The local time zone date time from it's timezone
        mDateTimeZone = loader.mDate.getZone();

        final TimeZone tz = mDateTimeZone.toTimeZone();

        // Works on copies, so later changes to the loader's lists do not affect this pass.
        final List<Medication> meds = new ArrayList<>();
        meds.addAll(loader.mMedications);
        final List<AdherenceEvent> events = new ArrayList<>();
        events.addAll(loader.mAdherenceEvents);
        final List<AdherenceDataPoint> datapoints = new ArrayList<>();
        datapoints.addAll(loader.mAdherenceDataPoints);
        // Set up the medication map
        for (Medication m : meds)
        {
            // A medication that is not as directed makes scheduled meds visible. Only active
            // as-directed medications get an as-directed entry.
            if (!m.isAsDirected())
            {
                mHasScheduledMeds = true;
            }
            else if (m.isReallyActive())
            {
                mAsDirectedMedications.add(m);
            }
            // Medications with an empty id stay out of the map, so data points that point to them
            // are dropped below.
            if (!TextUtils.isEmpty(m.getId()))
            {
                mMedicationMap.put(m.getId(), m);
            }
        }
        // generate the adherence event list
        for (AdherenceEvent e : events)
        {
            final DateTime dt = DateUtils.parseIsoDateTimeInZone(e.mTimestamp, tz);
            final LocalDate date = dt.toLocalDate();

            // generate the map of adherence event to day
            if (mAdherenceEventsListMap.containsKey(date))
            {
                mAdherenceEventsListMap.get(date).add(e);
            }
            else
            {
                // there was not any data for that day quite yet,
                // create the adherence list
                List<AdherenceEvent> adherenceEvents = new ArrayList<>();
                adherenceEvents.add(e);
                mAdherenceEventsListMap.put(date, adherenceEvents);
            }
            // generate a map of the ids for faster lookup
            for (String id : e.getLinks().mAdherenceDataPoints)
            {
                mDataPointIdsMap.put(id, e);
            }
        }

        for (AdherenceDataPoint e : datapoints)
        {
            // if the datapoint is not part of a known medication, filter it out
            final String medId = e.getMedicationId();
            // Drops data points whose medication is unknown or has no id. Because of this, every
            // point kept in mAdherenceDataPointsListMap resolves through getMedication().
            if (TextUtils.isEmpty(medId) || !mMedicationMap.containsKey(medId))
            {
                continue;
            }
            // pull the timestamp out of the datapoint if it exists
            String iso = null;
            // The data point's own timestamp takes priority. The linked event's timestamp is used
            // only when the data point has none.
            if (!TextUtils.isEmpty(e.mTimeStamp))
            {
                iso = e.mTimeStamp;
            }
            else
            {
                // the datapoint timestamp is missing, check if it has one on the event
                if (mDataPointIdsMap.containsKey(e.getId()))
                {
                    final AdherenceEvent ev = mDataPointIdsMap.get(e.getId());
                    iso = ev.mTimestamp;
                }
            }
            // if this datapoint has no timestamp, then don't deal with it.
            if (TextUtils.isEmpty(iso))
            {
                continue;
            }
            final DateTime dt = DateUtils.parseIsoDateTimeInZone(iso, tz);
            final LocalDate date = dt.toLocalDate();
            // generate the map for full iso time date time so it can be compared later against now.
            mTimestampDateTimes.put(iso, dt);

            // the iso timestamp is the key
            if (mAdherenceDataPointsListMap.containsKey(iso))
            {
                mAdherenceDataPointsListMap.get(iso).add(e);
            }
            else
            {
                // The time entry was not already in
                // the map of times.
                final List<AdherenceDataPoint> times = new ArrayList<>();
                times.add(e);
                mAdherenceDataPointsListMap.put(iso, times);
            }

            // generate the timestamp list
            if (mTimestampListMap.containsKey(date))
            {
                final List<String> list = mTimestampListMap.get(date);
                // only add it to the list if the timestamp has not
                // been added for this day
                if (!list.contains(iso))
                {
                    list.add(iso);
                }
            }
            else
            {
                final List<String> list = new ArrayList<>();
                list.add(iso);
                mTimestampListMap.put(date, list);
            }
        }
        // find the next, current and last timestamps of the "current day"
        final LocalDate today = DateTime.now(mDateTimeZone).toLocalDate();
        // Without timestamps for today, next, current and last keep their previous values. After
        // reset() next and current are empty strings.
        if (mTimestampListMap.containsKey(today))
        {
            final long now = System.currentTimeMillis();
            String current = "";
            String next = "";
            // Starts at now, the current epoch millis. Any non-negative difference for a same-day
            // time is smaller, so the first time at or after now wins.
            long minTimeSincePast = now;
            final List<String> list = mTimestampListMap.get(today);
            // sort the list
            Collections.sort(list);

            String lastTime = "";
            // TODO: It would be nice to only parse this date time once instead of twice
            for (String s : list)
            {
                final DateTime dt = DateUtils.parseIsoDateTime(s);
                final long diff = dt.getMillis() - now;
                // Worked example with times 08:00, 12:00 and 20:00. At 10:00, next is 12:00,
                // current is 08:00 and last is 20:00. At 06:00, next is 08:00 and current is
                // empty. At 21:00, next is empty and current is 20:00. diff >= 0 means a time
                // exactly equal to now counts as next.
                if (diff < minTimeSincePast && diff >= 0)
                {
                    minTimeSincePast = diff;
                    next = s;
                    // the current is set to last time s because the next needs to be past "now"
                    current = lastTime;
                }
                // set the last time
                lastTime = s;
            }
            // if next is empty every timestamp is past, so the last one is current
            if (TextUtils.isEmpty(next))
            {
                current = lastTime;
            }
            mNextTimestamp = next;
            mCurrentTimestamp = current;
            mLastTimestamp = lastTime;
        }
        calculateDoseCounts();
    }

    /**
     * Fills the day caches for every day that has timestamps, counting up to the end of today so
     * later doses today are included. The month cache is computed once per month, keyed by the
     * month's first day, and counted up to now.
     */
    private void calculateDoseCounts()
    {
        // calculate the dose counts of every day with timestamps
        mCachedMonthDoseCounts.clear();
        DoseCounts counts;
        for (LocalDate ld : mTimestampListMap.keySet())
        {
            counts = getDoseCounts(ld, ld, getTimeAtEndOfDay());
            mCachedDayDoseCounts.put(ld, counts);
            counts = calculateAsDirectedDoses(ld, ld, getTimeAtEndOfDay());
            mCachedDayAsNeededTakenCounts.put(ld, counts.taken);
            final LocalDate ldStartOfMonth = DateUtils.startOfMonthDate(ld);
            if (!mCachedMonthDoseCounts.containsKey(ldStartOfMonth))
            {
                mCachedMonthDoseCounts.put(ldStartOfMonth, getDoseCountsMonthOf(ld));
            }
        }
    }

    // recalculate the dose counts of a particular day
    public void recalculateDoseCounts(DateTime date)
    {
        LocalDate ld = date.toLocalDate();
        final DoseCounts counts = getDoseCounts(ld, ld, getTimeAtEndOfDay());
        mCachedDayDoseCounts.put(ld, counts);
        // replace the as needed doses
        final DoseCounts asNeededCounts = calculateAsDirectedDoses(ld, ld, getTimeAtEndOfDay());
        mCachedDayAsNeededTakenCounts.put(ld, asNeededCounts.taken);
        final LocalDate ldStartOfMonth = DateUtils.startOfMonthDate(ld);
        mCachedMonthDoseCounts.put(ldStartOfMonth, getDoseCountsMonthOf(ld));
    }

    /**
     * Returns the medications with a data point at this exact ISO timestamp, sorted by name. A
     * missing name sorts as empty, which puts it first.
     */
    public List<Medication> getMedications(String dataPointsDate)
    {
        final List<Medication> medications = new ArrayList<>();
        final List<AdherenceDataPoint> points = mAdherenceDataPointsListMap.get(dataPointsDate);
        if (points != null)
        {
            // for each datapoint find the associated medication from the date time
            for (AdherenceDataPoint pt : points)
            {
                final String medId = pt.getMedicationId();
                if (!TextUtils.isEmpty(medId))
                {
                    final Medication med = getMedication(pt);
                    if (med != null)
                    {
                        medications.add(med);
                    }
                }
            }
        }
        // sort by name, a missing name counts as empty
        Collections.sort(medications, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Medication lhMedication = (Medication) lhs;
                Medication rhMedication = (Medication) rhs;
                String lhName = lhMedication.getName();
                lhName = lhName == null ? "" : lhName;
                String rhName = rhMedication.getName();
                rhName = rhName == null ? "" : rhName;
                return lhName.compareTo(rhName);
            }
        });
        return medications;
    }

    /**
     * Returns the first data point for the medication at that timestamp, or null if there is none.
     */
    public AdherenceDataPoint getAdherenceDataPoint(Medication medication, String dataPointsDate)
    {
        final List<AdherenceDataPoint> points = mAdherenceDataPointsListMap.get(dataPointsDate);
        if (points != null)
        {
            // find the datapoint of the medication at the date time
            for (AdherenceDataPoint pt : points)
            {
                if (TextUtils.equals(medication.getId(), pt.getMedicationId()))
                {
                    return pt;
                }
            }
        }
        return null;
    }

    public Medication getMedication(AdherenceDataPoint dataPoint)
    {
        if (!TextUtils.isEmpty(dataPoint.getMedicationId()))
        {
            return mMedicationMap.get(dataPoint.getMedicationId());
        }
        return null;
    }

    /**
     * These day getters read only the cache filled by resolve() or recalculateDoseCounts(). A day
     * that is not cached returns 0.
     */
    public int getNumScheduledDosesTakenOn(LocalDate date)
    {
        final DoseCounts counts = mCachedDayDoseCounts.get(date);
        if (counts != null)
        {
            return counts.taken;
        }
        return 0;
    }

    public int getNumScheduledDosesMissedOn(LocalDate date)
    {
        final DoseCounts counts = mCachedDayDoseCounts.get(date);
        if (counts != null)
        {
            return counts.missed;
        }
        return 0;
    }

    public int getNumScheduledDosesTotalOn(LocalDate date)
    {
        final DoseCounts counts = mCachedDayDoseCounts.get(date);
        if (counts != null)
        {
            return counts.total;
        }
        return 0;
    }

    public int getNumberAsDirectedTakenOn(LocalDate date)
    {
        final Integer num = mCachedDayAsNeededTakenCounts.get(date);
        if (num != null)
        {
            return num;
        }
        return 0;
    }

    public float getPercentScheduledDosesTakenOn(LocalDate date, DateTime beforeDate)
    {
        return getPercentScheduledDosesTaken(date, date, beforeDate);
    }

    public float getPercentScheduledDosesMissedOn(LocalDate date, DateTime beforeDate)
    {
        return getPercentScheduledDosesMissed(date, date, beforeDate);
    }

    public int getNumScheduledDosesTotalWeekOf(LocalDate date, DateTime beforeDate)
    {
        // The week covers seven days: the start of the week from DateUtils plus 6 days, both ends
        // inclusive.
        final PairCompat<LocalDate, LocalDate> range = getWeekRange(date);
        return getNumScheduledDosesTotal(range.first, range.second, beforeDate);
    }

    public float getPercentScheduledDosesTakenWeekOf(LocalDate date, DateTime beforeDate)
    {
        final PairCompat<LocalDate, LocalDate> range = getWeekRange(date);
        return getPercentScheduledDosesTaken(range.first, range.second, beforeDate);
    }

    public float getPercentScheduledDosesMissedWeekOf(LocalDate date, DateTime beforeDate)
    {
        final PairCompat<LocalDate, LocalDate> range = getWeekRange(date);
        return getPercentScheduledDosesMissed(range.first, range.second, beforeDate);
    }

    public int getNumberScheduledDosesTotalMonthOf(LocalDate date)
    {
        final PairCompat<LocalDate, LocalDate> range = getMonthRange(date);
        int total;
        // Uses the cached month entry when there is one. Otherwise it counts the whole month up to
        // now.
        if (mCachedMonthDoseCounts.containsKey(range.first))
        {
            total = mCachedMonthDoseCounts.get(range.first).total;
        }
        else
        {
            // for a month don't bother comparing vs the end of day
            total = getNumScheduledDosesTotal(range.first, range.second, getTimeNow());
        }
        return total;
    }

    public DoseCounts getDoseCountsMonthOf(LocalDate date)
    {
        final PairCompat<LocalDate, LocalDate> range = getMonthRange(date);
        // for a month don't bother comparing vs the end of day
        return getDoseCounts(range.first, range.second, getTimeNow());
    }

    public float getPercentScheduledDosesTakenMonthOf(LocalDate date)
    {
        final PairCompat<LocalDate, LocalDate> range = getMonthRange(date);
        // for a month don't bother comparing vs the end of day
        if (mCachedMonthDoseCounts.containsKey(range.first))
        {
            return mCachedMonthDoseCounts.get(range.first).total > 0
                    ? mCachedMonthDoseCounts.get(range.first).percentTaken : 0;
        }
        else
        {
            return getPercentScheduledDosesTaken(range.first, range.second, getTimeNow());
        }
    }

    public int getNumScheduledDosesTaken(LocalDate on, LocalDate thru, DateTime beforeDate)
    {
        return getDoseCounts(on, thru, beforeDate).taken;
    }

    public int getNumAsDirectedDosesTaken(LocalDate on, LocalDate thru, DateTime beforeDate)
    {
        return calculateAsDirectedDoses(on, thru, beforeDate).taken;
    }

    public int getNumScheduledDosesMissed(LocalDate on, LocalDate thru, DateTime beforeDate)
    {
        return getDoseCounts(on, thru, beforeDate).missed;
    }

    public int getNumScheduledDosesTotal(LocalDate on, LocalDate thru, DateTime beforeDate)
    {
        final DoseCounts counts = getDoseCounts(on, thru, beforeDate);
        return counts.total;
    }

    private DoseCounts getDoseCounts(LocalDate on, LocalDate thru, DateTime beforeDate)
    {
        return calculateScheduledDoses(on, thru, beforeDate);
    }

    /**
     * When on and thru are the same object, the day cache is used and beforeDate is ignored.
     * Otherwise the range is counted up to beforeDate. In both cases the result is 0 when there
     * are no scheduled doses.
     */
    public float getPercentScheduledDosesTaken(LocalDate on, LocalDate thru, DateTime beforeDate)
    {
        DoseCounts counts = null;
        if (on == thru)
        {
            counts = mCachedDayDoseCounts.get(on);
        }
        else
        {
            final DoseCounts tempCounts = getDoseCounts(on, thru, beforeDate);
            if (tempCounts.total > 0)
            {
                // there are meds scheduled so use the counts
                counts = tempCounts;
            }
        }
        // returns the percent taken if there are scheduled doses
        return counts != null && counts.total > 0 ? counts.percentTaken : 0;
    }

    public float getPercentScheduledDosesMissed(LocalDate on, LocalDate thru, DateTime beforeDate)
    {
        DoseCounts counts = null;
        if (on == thru)
        {
            counts = mCachedDayDoseCounts.get(on);
        }
        else
        {
            final DoseCounts tempCounts = getDoseCounts(on, thru, beforeDate);
            if (tempCounts.total > 0)
            {
                // there are meds scheduled so use the counts
                counts = tempCounts;
            }
        }
        // returns the percent missed if there are scheduled doses
        return counts != null && counts.total > 0 ? counts.percentMissed : 0;
    }

    /**
     * "Now" is taken in the loader's zone, so day boundaries match the keys of mTimestampListMap.
     */
    private DateTime getTimeNow()
    {
        return DateTime.now(mDateTimeZone);
    }

    private DateTime getTimeAtEndOfDay()
    {
        return DateUtils.endOfDay(getTimeNow());
    }

    private DoseCounts calculateScheduledDoses(LocalDate on, LocalDate thru,
                                                          DateTime beforeDate)
    {
        return calculateDoses(on, thru, beforeDate, false);
    }

    private DoseCounts calculateAsDirectedDoses(LocalDate on, LocalDate thru, DateTime beforeDate)
    {
        return calculateDoses(on, thru, beforeDate, true);
    }

    /**
     * Counts the data points whose day lies within on..thru, both ends inclusive, and whose time
     * is at or before beforeDate. isAsNeeded selects either as-directed points only or scheduled
     * points only.
     */
    private DoseCounts calculateDoses(LocalDate on, LocalDate thru, DateTime beforeDate, boolean isAsNeeded)
    {
        int totalTaken = 0;
        int totalMissed = 0;
        int total = 0;

        for (LocalDate date : mTimestampListMap.keySet())
        {
            // don't check days that are outside of the args
            if (date.isBefore(on) || date.isAfter(thru))
            {
                continue;
            }
            // "Now" is read again for each day, so during a long count it can move forward.
            final DateTime now = getTimeNow();
            final List<String> timeStamps = mTimestampListMap.get(date);
            if (timeStamps == null)
            {
                continue;
            }
            for (String s : timeStamps)
            {
                final List<AdherenceDataPoint> dataPoints = mAdherenceDataPointsListMap.get(s);
                if (dataPoints == null)
                {
                    continue;
                }
                for (AdherenceDataPoint dp : dataPoints)
                {
                    // scheduled doses are not "as directed meds"
                    if (!isAsNeeded && dp.mAsDirected)
                    {
                        continue;
                    }
                    // as needed doses are "as directed meds"
                    if (isAsNeeded && !dp.mAsDirected)
                    {
                        continue;
                    }
                    final DateTime dt = mTimestampDateTimes.get(s);
                    if (dt == null)
                    {
                        // something went wrong if this is null,
                        // the full date time should have been generated
                        // from the local time stamp.
                        continue;
                    }
                    // don't count timestamps greater than the given date
                    if (!(dt.isEqual(beforeDate) || dt.isBefore(beforeDate)))
                    {
                        continue;
                    }
                    total++;
                    // A taken dose counts as taken even when its time is in the future. An untaken
                    // dose counts toward the total but is missed only once its time has passed.
                    if (dp.isTaken())
                    {
                        totalTaken++;
                    }
                    else
                    {
                        // the dose is not taken, it is missed unless it is still in the future
                        boolean isMissed = !dt.isAfter(now);
                        // The current dose gets BUFFER_TIME_MINUTES of grace. For example, an
                        // unlogged 08:00 dose is not missed at 08:10 but is missed at 08:16.
                        if (TextUtils.equals(s, mCurrentTimestamp))
                        {
                            // this needs to check if the time + buffer is before now.
                            final DateTime ndt = dt.withFieldAdded(DurationFieldType.minutes(), BUFFER_TIME_MINUTES);
                            isMissed = ndt.isBefore(now);
                        }
                        if (isMissed)
                        {
                            totalMissed++;
                        }
                    }
                }
            }
        }
        final DoseCounts counts = new DoseCounts();
        counts.missed = totalMissed;
        counts.taken = totalTaken;
        counts.total = total;

        // The percentages are on a 0 to 100 scale, for example 3 taken of 4 gives 75.0. Callers
        // above check that total > 0 before they read these values.
        counts.percentTaken = ((float) counts.taken / (float) counts.total) * 100;
        counts.percentMissed = ((float) counts.missed / (float) counts.total) * 100;

        return counts;
    }

    public boolean hasScheduledMeds()
    {
        return mHasScheduledMeds;
    }

    private PairCompat<LocalDate, LocalDate> getWeekRange(LocalDate date)
    {
        final LocalDate startOfWeek = DateUtils.startOfWeekDate(date);
        // Adding 6 days to the start of the week gives its last day, so the range spans seven days
        // inclusive.
        final LocalDate endOfWeek = startOfWeek.withFieldAdded(DurationFieldType.days(), 6);
        return new PairCompat<>(startOfWeek, endOfWeek);
    }

    private PairCompat<LocalDate, LocalDate> getMonthRange(LocalDate date)
    {
        final LocalDate startOfMonth = DateUtils.startOfMonthDate(date);
        final LocalDate endOfMonth = DateUtils.endOfMonthDate(date);
        return new PairCompat<>(startOfMonth, endOfMonth);
    }

    /**
     * Scheduled items come first, in time order, followed by at most one as-directed item.
     */
    public List<AdherenceAdapterItem> getScheduledAndAsDirectedAdherenceAdapterItems(LocalDate date)
    {
        List<AdherenceAdapterItem> items = new ArrayList<>();
        // scheduled med items first
        items.addAll(getScheduledAdherenceAdapterItems(date));

        // as directed items item
        items.addAll(getAsDirectedAdherenceAdapterItems());
        return items;
    }

    public List<AdherenceAdapterItem> getScheduledAdherenceAdapterItems(LocalDate date)
    {
        return getScheduledAdherenceAdapterItems(date, null);
    }

    /**
     * When before is not null, only times strictly before it are kept. The day's stored list is
     * sorted in place.
     */
    public List<AdherenceAdapterItem> getScheduledAdherenceAdapterItems(LocalDate date, DateTime before)
    {
        final List<AdherenceAdapterItem> items = new ArrayList<>();
        // get the list of dates from that day
        final List<String> dates = mTimestampListMap.get(date);
        if (dates != null)
        {
            // sort the dates which are in ISO
            Collections.sort(dates);
            for (String dt : dates)
            {
                final DateTime dateTime = DateUtils.parseIsoDateTimeInZone(
                        dt, mDateTimeZone.toTimeZone());
                // if a before date was requested then ignore any dates at or after it
                if (before != null && !dateTime.isBefore(before))
                {
                    continue;
                }
                final AdherenceAdapterItem item = getScheduledAdherenceAdapterItem(dt);
                if (item != null)
                {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public AdherenceAdapterItem getScheduledAdherenceAdapterItem(String dateString)
    {
        final List<AdherenceDataPoint> dataPoints = mAdherenceDataPointsListMap.get(dateString);
        if (dataPoints != null)
        {
            // count the number of unlogged medications
            int untakenNum = 0;
            for (AdherenceDataPoint dp : dataPoints)
            {
                // on;ly include scheduled medications here.
                if (!dp.mAsDirected && !dp.isTaken())
                {
                    untakenNum++;
                }
            }
            final DateTime now = getTimeNow();
            final DateTime currentDate = DateUtils.parseIsoDateTimeInZone(
                    dateString, mDateTimeZone.toTimeZone());
            // Whether the dose is in the future, missed or current is judged against the present
            // moment, not against the day being viewed.
            final boolean isInFuture = currentDate.isAfter(now);
            final boolean isCurrent = TextUtils.equals(dateString, mCurrentTimestamp);
            final boolean isNext = TextUtils.equals(dateString, mNextTimestamp);
            // Outside the current slot, a time is missed as soon as it has passed. The current
            // slot is missed only after the 15-minute buffer has run out.
            boolean isMissed = currentDate.isBefore(now);
            if (isCurrent)
            {
                // add the buffer time.  the dose may be in the future still
                DateTime ndt = currentDate.withFieldAdded(DurationFieldType.minutes(), BUFFER_TIME_MINUTES);
                isMissed = ndt.isBefore(now);
            }
            // build a map of datapoints by medicationid

            Map<String, AdherenceDataPoint> dataPointMap = new HashMap<>();
            for (AdherenceDataPoint dp : dataPoints)
            {
                // If two data points at this time share a medication id, the last one is the one
                // kept in the map.
                dataPointMap.put(dp.getMedicationId(), dp);
            }

            return AdherenceAdapterItem.createScheduled()
                    .timezone(mDateTimeZone)
                    .timestamp(dateString)
                    .datapoints(dataPoints)
                    .medications(getMedications(dateString))
                    .allMedications(mMedicationMap)
                    .isNext(isNext)
                    .isCurrent(isCurrent)
                    .isBeforeFirstFutureDose(isCurrent && !TextUtils.isEmpty(mNextTimestamp))
                    .isFuture(isInFuture)
                    .isMissedTime(isMissed)
                    .isLastTimestampToday(TextUtils.equals(dateString, mLastTimestamp))
                            // show the large button if there is at least one
                            // untaken med and it is the current item
                    .showTakeAllLarge(untakenNum > 0 && isCurrent)
                    .showTakeAllSmall(untakenNum > 0 && !isCurrent && DateUtils.isToday(currentDate))
                    .dataPointsMap(dataPointMap)
                    .build();
        }
        return null;
    }

    /**
     * Returns an empty list when there are no active as-directed medications. Otherwise it returns
     * one item holding all of them.
     */
    public List<AdherenceAdapterItem> getAsDirectedAdherenceAdapterItems()
    {
        final List<AdherenceAdapterItem> items = new ArrayList<>();
        // a single item holds all the as directed medications
        if (!mAsDirectedMedications.isEmpty())
        {
            final AdherenceAdapterItem asDirectedItem = AdherenceAdapterItem.createAsDirected()
                    .timezone(mDateTimeZone)
                    .medications(mAsDirectedMedications)
                    .allMedications(mMedicationMap)
                    .build();
            items.add(asDirectedItem);
        }
        return items;
    }

    /**
     * Holds the result of one count. The percentages are derived from taken, missed and total.
     */
    private static class DoseCounts
    {
        public int taken;
        public int missed;
        public int total;
        public float percentTaken;
        public float percentMissed;
    }
}

/*
 * Process-wide catalogue of trackers and health conditions, built once from static tables and two
 * raw JSON resources. createInstance builds the single instance under a lock, and it must run
 * before getInstance, which otherwise returns null. If construction throws, the failure is
 * reported and the instance stays null, so a later createInstance tries again. Loading adds
 * trackers in the tracker table's declaration order, then conditions keyed by type, then attaches
 * data types from the correlations file to the matching trackers. Lookups turn the tables'
 * resource ids into colors and localized strings through the stored Context.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleType;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class TrackingRegistry {

    public static final String DEFAULT = "default";
    public static final String TAG = TrackingRegistry.class.getSimpleName();

    private final Context mContext;
    /**
     * The linked map keeps the tracker table's insertion order, which getAllTrackers and the
     * default per-plan ordering rely on.
     */
    private final Map<String, Tracker> mTrackers = new LinkedHashMap<String, Tracker>();
    private final Map<String, Condition> mConditions = new HashMap<String, Condition>();

    /**
     * Guards the singleton field as well as the reads in getAllTrackers and getCondition.
     */
    private static final Object sLock = new Object();
    private static TrackingRegistry sInstance;

    private TrackingRegistry(final Context context) {
        mContext = context;
        EventProvider.getBus().register(this);
        loadTrackingRegistryInfo();
    }

    public static TrackingRegistry createInstance(final Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                try {
                    sInstance = new TrackingRegistry(context);
                } catch (Exception e) {
                    CareDroidBugReport.reportWithException(TAG, "Failed to create the tracking registry", e);
                }
            }
            return sInstance;
        }
    }

    public static TrackingRegistry getInstance() {
        synchronized (sLock) {
            return sInstance;
        }
    }

    private void loadTrackingRegistryInfo() {

        // Empties both maps first so that loading starts from nothing.
        mTrackers.clear();
        mConditions.clear();

        for (final Map.Entry<String, TrackingResources.TrackerInfo> entry : TrackingResources.TRACKER_INFOS.entrySet()) {
            final TrackingResources.TrackerInfo trackerInfo = entry.getValue();
            // The table key becomes the tracker type, and the resources are passed in name, icon,
            // description order.
            final Tracker tracker = new Tracker(entry.getKey(), trackerInfo.nameRes, trackerInfo.iconRes, trackerInfo.descriptionRes);
            mTrackers.put(entry.getKey(), tracker);
        }

        final InputStreamReader conditionReader = new InputStreamReader(mContext.getResources().openRawResource(R.raw.tracking_conditions));
        // If two conditions share a type, the later one replaces the earlier.
        final Condition[] conditions = GsonFactory.getCacheFactory().fromJson(conditionReader, Condition[].class);
        for (final Condition condition : conditions) {
            mConditions.put(condition.getType(), condition);
        }
        // Any IOException raised on close is swallowed.
        IOUtils.closeQuietly(conditionReader);

        final InputStreamReader correlationReader = new InputStreamReader(mContext.getResources().openRawResource(R.raw.tracking_correlations));
        final SampleType.Configuration correlationConfig = GsonFactory.getModelsFactoryDeserializer()
            .fromJson(correlationReader, SampleType.Configuration.class);
        for (final SampleType sampleType : correlationConfig.getTypes()) {
            final Tracker tracker = mTrackers.get(sampleType.getType());
            // Sample types that have no matching tracker are skipped.
            if (tracker != null) {
                tracker.setDataTypes(sampleType.getDataTypes());
            }
        }
        IOUtils.closeQuietly(correlationReader);
    }

    public int getGraphColor(final int index) {
        // The index wraps around the palette: with two colors, index 3 gives 3 % 2 = 1, the second
        // color. The index must not be negative, because Java's % would then give a negative list
        // index.
        final int resolvedIndex = index % TrackingResources.GRAPH_COLORS.size();
        return mContext.getResources().getColor(TrackingResources.GRAPH_COLORS.get(resolvedIndex));
    }

    public String getEnumName(final String type, final String valueType) {
        // The key has the form "type.valueType"; for example, seizure and absence give
        // "seizure.absence". An unknown pair yields null rather than a string.
        final Integer res = TrackingResources.SEIZURE_TYPE_NAMES.get(TrackingResources.buildKey(type, valueType));
        return res == null ? null : mContext.getString(res);
    }

    public String getMeasurementName(final String type, final String name) {
        // Same lookup scheme as getEnumName, applied to the measurement table.
        final Integer res = TrackingResources.MEASUREMENT_NAMES.get(TrackingResources.buildKey(type, name));
        return res == null ? null : mContext.getString(res);
    }

    public Tracker getTracker(final String type) {
        return mTrackers.get(type);
    }

    public List<Tracker> getAllTrackers() {
        synchronized (sLock) {
            // Returns a copy in insertion order, so callers may change the list without affecting
            // the registry.
            return new ArrayList<Tracker>(mTrackers.values());
        }
    }

    public Condition getDefaultCondition() {
        // Returns the condition whose type is "default", or null if the conditions file has none.
        return getCondition(DEFAULT);
    }

    public Condition getCondition(final String type) {
        synchronized (sLock) {
            return mConditions.get(type);
        }
    }
}

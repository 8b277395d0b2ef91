/*
 * Static lookup tables that map tracker type strings to Android resource ids: each tracker's name,
 * icon and description, each measurement's display name, and the seizure type names, plus a
 * two-entry graph color palette. All tables are filled once in the static initializer and then
 * wrapped as unmodifiable maps. Measurement and seizure keys are "type.valueType" strings built by
 * buildKey, and the registry uses the same helper for its lookups, so keys match only if both
 * sides build them identically. The class cannot be instantiated.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Package-private, so only code in this package reads these tables.
 */
final class TrackingResources implements SampleTypes {

    ///////////////////////////////////////////////////////////////////////////
    // Tracker info declaration
    ///////////////////////////////////////////////////////////////////////////

    static class TrackerInfo {

        /**
         * The resource ids are plain ints; the annotations let lint check that each one is a
         * drawable or string id.
         */
        @DrawableRes
        int iconRes;
        @StringRes
        int nameRes;
        @StringRes
        int descriptionRes;

        /**
         * Parameters come in name, icon, description order, which differs from the field order, so
         * callers must pass them in this order.
         */
        TrackerInfo(final @StringRes int nameRes, final @DrawableRes int iconRes, final @StringRes int descriptionRes) {
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.descriptionRes = descriptionRes;
        }
    }

    /**
     * Colors cycled through by getGraphColor. Arrays.asList returns a fixed-size list, so adding
     * or removing entries at runtime throws.
     */
    public static final List<Integer> GRAPH_COLORS = Arrays.asList(R.color.purple_dark_500, R.color.rhubarb);

    /**
     * Maps a tracker type to its display resources, in the default order in which trackers are
     * listed.
     */
    public static final Map<String, TrackerInfo> TRACKER_INFOS;

    public static final Map<String, Integer> MEASUREMENT_NAMES;

    public static final Map<String, Integer> SEIZURE_TYPE_NAMES;

    static {
        // LinkedHashMap keeps insertion order, which becomes the registry's tracker order and the
        // default ordering stored for each care plan; moving an entry here changes that default.
        final Map<String, TrackerInfo> trackerInfos = new LinkedHashMap<String, TrackerInfo>();
        // Default order
        trackerInfos.put("bloodGlucose", new TrackerInfo(
                R.string.module_tracking_tracker_name_blood_glucose,
                R.drawable.ic_tracker_icon_glucose,
                R.string.module_tracking_tracker_desc_blood_glucose));
        trackerInfos.put("bloodPressure", new TrackerInfo(
                R.string.module_tracking_tracker_name_blood_pressure,
                R.drawable.ic_tracker_icon_blood_pressure,
                R.string.module_tracking_tracker_desc_blood_pressure));
        trackerInfos.put("pain", new TrackerInfo(
                R.string.module_tracking_tracker_name_pain,
                R.drawable.ic_tracker_icon_pain,
                R.string.module_tracking_tracker_desc_pain));
        trackerInfos.put("headache", new TrackerInfo(
                R.string.module_tracking_tracker_name_headache,
                R.drawable.ic_tracker_icon_headache,
                R.string.module_tracking_tracker_desc_headache));
        trackerInfos.put("moodOneToTen", new TrackerInfo(
                R.string.module_tracking_tracker_name_mood,
                R.drawable.ic_tracker_icon_mood,
                R.string.module_tracking_tracker_desc_mood));
        trackerInfos.put("bodyTemperature", new TrackerInfo(
                R.string.module_tracking_tracker_name_temperature,
                R.drawable.ic_tracker_icon_temperature,
                R.string.module_tracking_tracker_desc_temperature));
        trackerInfos.put("sleepDuration", new TrackerInfo(
                R.string.module_tracking_tracker_name_sleep,
                R.drawable.ic_tracker_icon_sleep,
                R.string.module_tracking_tracker_desc_sleep));
        trackerInfos.put("nauseaOneToTen", new TrackerInfo(
                R.string.module_tracking_tracker_name_nausea,
                R.drawable.ic_tracker_icon_nausea,
                R.string.module_tracking_tracker_desc_nausea));
        trackerInfos.put("bodyMass", new TrackerInfo(
                R.string.module_tracking_tracker_name_body_mass,
                R.drawable.ic_tracker_icon_weight,
                R.string.module_tracking_tracker_desc_body_mass));
        trackerInfos.put("seizure", new TrackerInfo(
                R.string.module_tracking_tracker_name_seizure,
                R.drawable.ic_tracker_icon_seizure,
                R.string.module_tracking_tracker_desc_seizure));
        trackerInfos.put("oxygenSaturation", new TrackerInfo(
                R.string.module_tracking_tracker_name_blood_oxygenation,
                R.drawable.ic_tracker_icon_oxygen,
                R.string.module_tracking_tracker_desc_blood_oxygenation));
        trackerInfos.put("height", new TrackerInfo(
                R.string.module_tracking_tracker_name_height,
                R.drawable.ic_tracker_icon_height,
                R.string.module_tracking_tracker_desc_height));
        // Map lookups are case sensitive, so this upper-case key must match the type string in
        // tracker data exactly.
        trackerInfos.put("CD4", new TrackerInfo(
                R.string.module_tracking_tracker_name_hiv,
                R.drawable.ic_tracker_icon_hiv,
                R.string.module_tracking_tracker_desc_hiv));
        // After wrapping, any put on TRACKER_INFOS throws UnsupportedOperationException.
        TRACKER_INFOS = Collections.unmodifiableMap(trackerInfos);

        final Map<String, Integer> measurementNames = new LinkedHashMap<String, Integer>();
        // Single-value trackers repeat their type as the value type, as in
        // "bloodGlucose.bloodGlucose".
        measurementNames.put(buildKey("bloodGlucose", "bloodGlucose"), R.string.module_tracking_measurement_name_blood_glucose);

        measurementNames.put(buildKey("bloodPressure", "systolic"), R.string.module_tracking_measurement_name_systolic);
        measurementNames.put(buildKey("bloodPressure", "diastolic"), R.string.module_tracking_measurement_name_diastolic);
        measurementNames.put(buildKey("bloodPressure", "pulseRate"), R.string.module_tracking_measurement_name_pulse_rate);

        // "duration" appears under pain, headache and seizure; the type prefix keeps the three
        // keys distinct.
        measurementNames.put(buildKey("pain", "duration"), R.string.module_tracking_measurement_name_pain_duration);
        measurementNames.put(buildKey("pain", "painLevel"), R.string.module_tracking_measurement_name_pain_level);

        measurementNames.put(buildKey("headache", "duration"), R.string.module_tracking_measurement_name_headache_duration);
        measurementNames.put(buildKey("headache", "level"), R.string.module_tracking_measurement_name_headache_level);

        measurementNames.put(buildKey("moodOneToTen", "moodOneToTen"), R.string.module_tracking_measurement_name_mood);

        measurementNames.put(buildKey("bodyTemperature", "bodyTemperature"), R.string.module_tracking_measurement_name_temperature);

        measurementNames.put(buildKey("sleepDuration", "sleepDuration"), R.string.module_tracking_measurement_name_sleep);

        measurementNames.put(buildKey("nauseaOneToTen", "nauseaOneToTen"), R.string.module_tracking_measurement_name_nausea);

        measurementNames.put(buildKey("bodyMass", "bodyMass"), R.string.module_tracking_measurement_name_body_mass);

        // "seizure.type" names the measurement itself, while the individual seizure type values
        // live in SEIZURE_TYPE_NAMES.
        measurementNames.put(buildKey("seizure", "type"), R.string.module_tracking_measurement_name_seizure_type);
        measurementNames.put(buildKey("seizure", "duration"), R.string.module_tracking_measurement_name_seizure_duration);

        measurementNames.put(buildKey("oxygenSaturation", "percentage"), R.string.module_tracking_measurement_name_percentage);
        // Shares the pulse-rate string id with the bloodPressure entry, so both trackers show the
        // same label.
        measurementNames.put(buildKey("oxygenSaturation", "pulseRate"), R.string.module_tracking_measurement_name_pulse_rate);

        measurementNames.put(buildKey("height", "height"), R.string.module_tracking_measurement_name_height);

        measurementNames.put(buildKey("CD4", "count"), R.string.module_tracking_measurement_name_hiv_count);
        measurementNames.put(buildKey("CD4", "percentage"), R.string.module_tracking_measurement_name_hiv_percentage);
        measurementNames.put(buildKey("CD4", "viralLoad"), R.string.module_tracking_measurement_name_hiv_viral_load);
        MEASUREMENT_NAMES = Collections.unmodifiableMap(measurementNames);

        // A plain HashMap, because these entries are only looked up by key and never iterated in
        // order.
        final Map<String, Integer> seizureTypeNames = new HashMap<String, Integer>();
        seizureTypeNames.put(buildKey("seizure", "grandMalTonicClonic"), R.string.module_tracking_measurement_seizure_grand_mal);
        seizureTypeNames.put(buildKey("seizure", "absence"), R.string.module_tracking_measurement_seizure_absence);
        seizureTypeNames.put(buildKey("seizure", "myoclonic"), R.string.module_tracking_measurement_seizure_myoclonic);
        seizureTypeNames.put(buildKey("seizure", "clonic"), R.string.module_tracking_measurement_seizure_clonic);
        seizureTypeNames.put(buildKey("seizure", "tonic"), R.string.module_tracking_measurement_seizure_tonic);
        seizureTypeNames.put(buildKey("seizure", "atonic"), R.string.module_tracking_measurement_seizure_atonic);
        SEIZURE_TYPE_NAMES = Collections.unmodifiableMap(seizureTypeNames);
    }

    private TrackingResources() {
        // Throwing here also blocks instantiation through reflection.
        throw new AssertionError();
    }

    static String buildKey(final String type, final String valueType) {
        // Joins the two parts with a dot; for example, ("pain", "painLevel") gives
        // "pain.painLevel". A null argument is appended as the text "null".
        return new StringBuilder().append(type).append(".").append(valueType).toString();
    }

}

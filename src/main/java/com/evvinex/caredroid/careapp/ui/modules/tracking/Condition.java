/*
 * Gson-mapped condition holding a name, a type and a list of tracker type strings. getTrackers
 * turns those strings into Tracker objects on its first call, looking each one up in the
 * TrackingRegistry singleton, and caches the result as an unmodifiable list.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Condition {

    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String TRACKERS = "trackers";

    @SerializedName(NAME)
    private String mName;
    @SerializedName(TYPE)
    private String mType;
    @SerializedName(TRACKERS)
    private List<String> mTrackerTypes;

    private List<Tracker> mSupportedTrackers;

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public List<Tracker> getTrackers() {
        if (mSupportedTrackers == null) {
            mSupportedTrackers = new ArrayList<>();
            // The list is built only once, so trackers registered later are never picked up. It
            // holds one entry per type string, in JSON order, and keeps duplicates.
            for (String trackerType : mTrackerTypes) {
                mSupportedTrackers.add(TrackingRegistry.getInstance().getTracker(trackerType));
            }
            mSupportedTrackers = Collections.unmodifiableList(mSupportedTrackers);
        }
        return mSupportedTrackers;
    }

}

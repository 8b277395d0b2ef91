package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.utils.StringExt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mType;
    private final long mId;
    @StringRes
    private final int mNameResId;
    @DrawableRes
    private final int mIconResId;
    @StringRes
    private final int mDescriptionResId;

    private final Map<String, DataType> mDataTypes;

    /**
     * Create a new {@link Tracker}.
     * A tracker is defined by the various measurements ("data types") it can measures, and by the sample that can
     * hold the measurements.
     *
     * @param type          Textual ID
     * @param nameResId     Tracker name
     * @param iconResId     Tracker icon
     * @param descriptionResId Tracker description
     */
    public Tracker(@NonNull String type, @StringRes int nameResId, @DrawableRes int iconResId,
                   @StringRes int descriptionResId) {
        mType = type;
        // The id is derived from the type string, so trackers of the same type are equal. Two
        // types whose hashes collide would also be equal.
        mId = StringExt.digestHash(mType);
        mNameResId = nameResId;
        mIconResId = iconResId;
        mDescriptionResId = descriptionResId;
        mDataTypes = new LinkedHashMap<>();
    }

    public String getType() {
        return mType;
    }

    public long getId() {
        return mId;
    }

    public int getNameResId() {
        return mNameResId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getDescriptionResId() {
        return mDescriptionResId;
    }

    /**
     * The cast is unchecked; asking for the wrong subclass fails with ClassCastException at the
     * caller.
     */
    public <T extends DataType> T getDataType(String dataTypeId) {
        //noinspection unchecked
        return (T) mDataTypes.get(dataTypeId);
    }

    /**
     * Returns a copy in insertion order; changing it does not change the tracker.
     */
    public List<DataType> getDataTypes() {
        return new ArrayList<>(mDataTypes.values());
    }

    /**
     * Set all data for this {@link Tracker} at once
     *
     * @param dataTypes A collection of {@link DataType}
     */
    public void setDataTypes(Collection<? extends DataType> dataTypes) {
        mDataTypes.clear();
        for (DataType dataType : dataTypes) {
            addDataType(dataType);
        }
    }

    /**
     * Add a {@link DataType} to the tracker.
     *
     * @param dataType A data type that's part of the tracker
     * @param <T>      A class extending {@link DataType}
     */
    public <T extends DataType> void addDataType(T dataType) {
        // Data types are keyed by their type, so a second one with the same type replaces the
        // first and keeps its original position.
        mDataTypes.put(dataType.getType(), dataType);
    }

    public boolean isAnonymous() {
        return TextUtils.equals(mType, "CD4");
    }

    /**
     * Throws on an empty type. For example "weight" becomes "Weight".
     */
    private String getCapitalized() {
        return mType.substring(0, 1).toUpperCase() + mType.substring(1);
    }

    /**
     * Class names are built from the type by convention: for type "weight" this gives
     * <package>.weight.WeightViewFragment.
     */
    public String getViewClassName() {
        return getPackage() + "." + getCapitalized() + "ViewFragment";
    }

    public String getViewerClassName() {
        return getPackage() + "." + getCapitalized() + "ViewerFragment";
    }

    public String getEditClassName() {
        return getPackage() + "." + getCapitalized() + "EditFragment";
    }

    public String getVoiceActionClassName() {
        return getPackage() + "." + getCapitalized() + "VoiceAction";
    }

    public String getPackage() {
        return BaseTrackerViewFragment.class.getPackage().getName() + "." + getType();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tracker && mId == ((Tracker) o).mId;
    }

    @Override
    public int hashCode() {
        // Casting keeps only the low 32 bits of the id; this is consistent with equals, which
        // compares the whole id.
        return (int) mId;
    }

    @Override
    public String toString() {
        return mType;
    }
}

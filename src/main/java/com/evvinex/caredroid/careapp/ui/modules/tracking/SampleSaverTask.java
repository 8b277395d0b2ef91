/*
 * Saves one or more tracking samples and their measurements, then notifies content listeners and
 * an optional callback. run walks the new samples in order. When the old sample has the same type
 * as a new one, diffSample merges them: the new sample keeps the old ids, and each measurement is
 * flagged as new, changed or deleted. Each saved type is logged to analytics and collected into
 * the list the callback receives after all samples are stored.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.dao.MeasurementDao;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SampleSaverTask implements RunnableExt {

    private final Sample mOld;
    private final List<Sample> mNew;
    private final PostSaveCallback mCallback;

    public SampleSaverTask(@Nullable Sample oldSample, @NonNull List<Sample> newSamples, @Nullable PostSaveCallback callback) {
        mOld = oldSample;
        mNew = newSamples;
        mCallback = callback;
    }

    @Override
    public void run() throws SQLException {

        final Content content = Content.getInstance();
        final SampleDao sampleDao = (SampleDao) content.getSyncableDao(Sample.class, false);
        final MeasurementDao measurementDao = (MeasurementDao) content.getDao(Measurement.class);
        final List<String> types = new ArrayList<>();
        for (Sample sample : mNew) {
            final String analyticsAction;
            // Only a new sample whose type matches the old one counts as an edit. For example, old
            // type A with new samples [A, B] gives one edited A and one added B. Duplicate A
            // entries would each merge with the same old sample.
            if (mOld != null && TextUtils.equals(mOld.getType(), sample.getType())) {
                sample = diffSample(mOld, sample);
                analyticsAction = "Item edited";
            } else {
                analyticsAction = "Item added";
            }

            // The sample is stored before its measurements, because their parent local id is read
            // from it just below.
            sampleDao.createOrUpdate(sample);

            final Collection<Measurement> measurements = sample.getMeasurements();
            for (Measurement measurement : measurements) {
                // This includes old measurements that diffSample re-added flagged as deleted, so
                // those deletions are saved too.
                measurement.setParentLocalId(sample.getLocalId());
                measurementDao.createOrUpdate(measurement);
            }
            final String type = sample.getType();
            types.add(type);
            Analytics.getInstance().trackModuleEvent(analyticsAction, "Tracking", TrackingUtils.getType(type));
        }

        // Listeners are told once for the whole batch, through the DAO fetched with true, not once
        // per sample.
        content.getSyncableDao(Sample.class, true).notifyContentChanges();

        if (mCallback != null) {
            // The types arrive in save order; an empty newSamples list gives an empty list. An
            // SQLException from the callback propagates out of run.
            mCallback.onSampleSaveComplete(types);
        }
    }

    /**
     * Mixes a new and an old {@link Sample} to incrementally update the new sample if the old sample was an existing sample
     *
     * @param oldSample The old sample
     * @param newSample The new sample
     * @return The new sample with the old, incremented, if needed
     */
    private Sample diffSample(@NonNull Sample oldSample, @NonNull Sample newSample) throws SQLException {

        // Taking the old local id makes the save in run target the old sample's record.
        newSample.setLocalId(oldSample.getLocalId());
        // An old sample that is new and has no server id has its stored measurements deleted
        // outright and its list emptied, so no old measurement is carried over below.
        if (oldSample.isNew() && TextUtils.isEmpty(oldSample.getId())) {
            Content.getInstance().getDao(Measurement.class).delete(oldSample.getMeasurements());
            oldSample.setMeasurements(Collections.<Measurement>emptyList());
        }

        // Only data types declared by the new sample's tracker are compared; measurements of any
        // other type are left untouched.
        for (DataType dataType : newSample.getTracker().getDataTypes()) {
            String fieldType = dataType.getType();
            Measurement oldMeasurement = oldSample.getMeasurement(fieldType);
            Measurement newMeasurement = newSample.getMeasurement(fieldType);

            if (oldMeasurement != null && newMeasurement != null) {
                newMeasurement.setLocalId(oldMeasurement.getLocalId());
            }
            if (oldMeasurement != null) {
                if (newMeasurement != null) {
                    newMeasurement.setIsNew(false);
                    newMeasurement.setIsDeleted(false);
                    // Dirty is set only when the value text differs. An unchanged value keeps
                    // whatever dirty flag the new measurement already had.
                    if (!TextUtils.equals(oldMeasurement.getValue(), newMeasurement.getValue())) {
                        newMeasurement.setIsDirty(true);
                    }
                } else {
                    // A field that existed before but is missing now is kept in the new sample and
                    // flagged deleted rather than dropped, so run saves it as a deletion.
                    newSample.addMeasurement(oldMeasurement);
                    oldMeasurement.setIsNew(false);
                    oldMeasurement.setIsDirty(false);
                    oldMeasurement.setIsDeleted(true);
                }
            } else {
                if (newMeasurement != null) {
                    newMeasurement.setIsNew(true);
                }
            }
        }
        return newSample;
    }

    public interface PostSaveCallback {
        void onSampleSaveComplete(List<String> types) throws SQLException;
    }
}

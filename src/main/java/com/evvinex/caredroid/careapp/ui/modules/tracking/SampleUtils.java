package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SampleUtils {


    /**
     * Binds {@link Measurement}s to {@link Sample}s.
     *
     * @param sampleIdsBuilder A {@link QueryBuilder} returning {@link Sample} ids
     *                         Setup to be usable in an "in" statement.
     * @param samples          The list of samples to bind
     * @return The samples parameter updated with the list of measurements
     * @throws SQLException If an error occurs while retrieving the list of measurements
     */
    @NonNull
    @WorkerThread
    public static List<Sample> bindMeasurements(@NonNull QueryBuilder<Sample, Long> sampleIdsBuilder, @NonNull List<Sample> samples)
            throws SQLException {

        // Build map
        final Map<Long, Sample> samplesMap = new HashMap<>();
        // A later sample with the same local id replaces an earlier one in the map, so only the
        // last gets measurements.
        for (Sample sample : samples) {
            samplesMap.put(sample.getLocalId(), sample);
        }

        // Build measurement query
        final QueryBuilder<Measurement, Long> queryBuilder = Content.getInstance().getDao(Measurement.class).queryBuilder();
        // The ids come from a subquery rather than the map, so measurements whose parent is not in
        // the list are skipped below.
        queryBuilder.where().in("parent_local_id", sampleIdsBuilder)
                .and().eq("is_deleted", false);

        // Bind
        for (Measurement measurement : queryBuilder.query()) {
            // Measurements are appended onto whatever each sample already holds; binding the same
            // sample twice adds them twice.
            final Sample parent = samplesMap.get(measurement.getParentLocalId());
            if (parent != null) {
                parent.addMeasurement(measurement);
            }
        }
        return samples;
    }

    /**
     * Binds {@link Measurement}s to {@link Sample}s.
     *
     * @param samples The list of samples to bind
     * @return The samples parameter updated with the list of measurements
     */
    @NonNull
    @WorkerThread
    public static List<Sample> bindMeasurements(@NonNull List<Sample> samples) {
        return bindMeasurements(samples, false);
    }

    /**
     * Binds {@link Measurement}s to {@link Sample}s, processing the list in slices of 999 elements.
     *
     * @param samples        The list of samples to bind
     * @param includeDeleted Set to true if you want to include the measurements that are flagged as deleted.
     * @return The samples parameter updated with the list of measurements
     */
    @NonNull
    @WorkerThread
    public static List<Sample> bindMeasurements(@NonNull List<Sample> samples, final boolean includeDeleted) {
        // Slices of 999 samples keep each "in" clause at 999 values at most, which fits SQLite's
        // default limit of 999 bound parameters. For example, 2500 samples make three queries of
        // 999, 999 and 502.
        ListProcessor.fromCollection(samples).forEachSlice(999, new ListProcessor.ListSliceProcessor<Sample>() {
            @Override
            public void processSlice(List<Sample> list) {
                try {
                    bindMeasurementsSafe(list, includeDeleted);
                } catch (SQLException e) {
                    // The slice callback cannot throw a checked exception, so SQLException is
                    // wrapped and rethrown.
                    throw new RuntimeException(e);
                }
            }
        });
        return samples;
    }

    /**
     * Binds {@link Measurement}s to {@link Sample}s. List must not have more than 999 elements.
     *
     * @param samples            The list of samples to bind
     * @param includeDeleted     Set to true if you want to include the measurements that are flagged as deleted.
     * @return The samples parameter updated with the list of measurements
     */
    @NonNull
    @WorkerThread
    static List<Sample> bindMeasurementsSafe(@NonNull List<Sample> samples, boolean includeDeleted) throws SQLException {

        // Build map
        Map<Long, Sample> samplesMap = new HashMap<>();
        for (final Sample sample : samples) {
            samplesMap.put(sample.getLocalId(), sample);
        }

        // Build measurement query
        final QueryBuilder<Measurement, Long> queryBuilder = Content.getInstance().getDao(Measurement.class).queryBuilder();
        final Where<Measurement, Long> where = queryBuilder.where();

        // If just one sample, use eq clause
        if (samplesMap.size() == 1) {
            // A single sample uses an eq clause in place of an "in" over one value.
            final Sample sample = samplesMap.values().iterator().next();
            where.eq("parent_local_id", sample.getLocalId());

            // Else, use in clause
        } else {
            where.in("parent_local_id", samplesMap.keySet());
        }

        // Are we including deleted measurements ?
        if (!includeDeleted) {
            where.and().eq("is_deleted", false);
        }
        // Bind
        for (final Measurement measurement : queryBuilder.query()) {
            final Sample parent = samplesMap.get(measurement.getParentLocalId());
            if (parent != null) {
                parent.addMeasurement(measurement);
            }
        }
        return samples;
    }

    /**
     * Binds measurements to sample
     *
     * @param sample Sample to bind
     */
    @WorkerThread
    public static void bindMeasurements(@NonNull Sample sample) throws SQLException {
        bindMeasurements(sample, false);
    }

    /**
     * Binds measurements to sample
     *
     * @param sample         Sample to bind
     * @param includeDeleted Set to true if you want to include the measurements that are flagged as deleted.
     */
    @WorkerThread
    public static void bindMeasurements(@NonNull Sample sample, boolean includeDeleted) throws SQLException {
        bindMeasurementsSafe(Collections.singletonList(sample), includeDeleted);
    }

    /**
     * Binds measurements onto loaded samples after the query runs. It always returns null and
     * leaves the samples bound in place.
     */
    public final static class BindProcessor implements LoaderResult.PostLoaderProcessor<List<Sample>> {
        @Override
        public final Object postQueryProcessor(LoaderResult<List<Sample>> data) {
            try {
                if (data != null && data.data != null) {
                    final List<Sample> samples = data.data;
                    // A single sample goes through the single-sample path, which skips slicing and
                    // uses an eq query.
                    if (samples.size() == 1) {
                        SampleUtils.bindMeasurements(samples.get(0));
                    } else {
                        SampleUtils.bindMeasurements(samples);
                    }
                }
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
            return null;
        }
    }

}

/*
 * List adapter for tracker samples grouped under sticky month headers. addSamples and setSamples
 * feed a sorted list, skipping samples already present through a parallel HashSet. Each change
 * notifies the list and then the DataSetListener. getView binds rows through a SampleViewProvider
 * and can blink one row once after setHighlightedView. getHeaderId and getHeaderView derive a
 * per-month header from each sample's timestamp.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.common.StatusUIHelper;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimationListener;
import com.evvinex.caredroid.careapp.utils.SortedList;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TrackingSamplesAdapter extends BaseAdapter implements AdapterExt<List<Sample>>, StickyListHeadersAdapter {

    private static final String TAG = TrackingSamplesAdapter.class.getSimpleName();

    private static final int NO_POSITION = -1;
    /**
     * Created once with the locale in effect when the class loads, so headers read as a full month
     * name and four-digit year in that locale.
     */
    private static final DateFormat HEADER_DATE_FORMAT = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    public interface SampleViewProvider {
        View newView(Context context, ViewGroup parent, int position);

        void bindView(Context context, View view, Sample sample);
    }

    public interface DataSetListener {
        void onSamplesChanged();
    }

    private final Context mContext;
    private final SampleViewProvider mProvider;
    /**
     * Backs every position-based method, so positions follow this list's sort order rather than
     * insertion order.
     */
    private final List<Sample> mSamples = new SortedList<>(false);
    /**
     * Mirrors mSamples' contents for fast duplicate checks; it relies on Sample's equals and
     * hashCode.
     */
    private final Set<Sample> mSamplesReference = new HashSet<>();
    private DataSetListener mListener;
    /**
     * Set by setHighlightedView and reset by getView once that row has been bound, so each
     * highlight blinks once.
     */
    private int mHighlightPosition = NO_POSITION;

    public TrackingSamplesAdapter(Context context, SampleViewProvider provider, DataSetListener listener) {
        mContext = context;
        mProvider = provider;
        mListener = listener;
    }

    /**
     * With reference {A, B} and input [B, C, C], the set becomes {B, C}, then {C} after removing
     * known samples; only C is added to both collections. The listener is called even when nothing
     * new was added.
     */
    public void addSamples(Collection<Sample> rawSamples) {
        Set<Sample> samples = new HashSet<>(rawSamples);
        samples.removeAll(mSamplesReference);
        mSamplesReference.addAll(samples);
        mSamples.addAll(samples);
        notifyDataSetChanged();
        mListener.onSamplesChanged();
    }

    @Override
    public int getCount() {
        return mSamples.size();
    }

    @Override
    public Sample getItem(int position) {
        return mSamples.get(position);
    }

    @Override
    public long getItemId(int position) {
        // hasStableIds returns true, so each sample's local id must be unique and unchanging for
        // the list to track rows correctly.
        return getItem(position).getLocalId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mProvider.newView(mContext, parent, position);
        }

        final View foreground = view.findViewById(R.id.module_tracking_sample_foreground);
        // A recycled view may still be blinking from an earlier position; stopping that animation
        // keeps the blink on the highlighted row only.
        if (foreground != null && mHighlightPosition != position) {
            foreground.clearAnimation();
        }

        mProvider.bindView(mContext, view, getItem(position));

        // Update status if available
        View statusView = view.findViewById(R.id.module_tracking_sample_status);
        if (statusView != null) {
            StatusUIHelper.updateStatus(statusView, getItem(position));
        }

        // Resetting before starting the animation means later rebinds of this position do not
        // blink again.
        if (mHighlightPosition == position) {
            mHighlightPosition = NO_POSITION;

            if (foreground != null) {
                Animation animation = ViewUtils.createBlinkAnimation(2);
                // The blink starts 200 ms after binding and lasts the platform's short animation
                // time.
                animation.setStartOffset(200);
                animation.setDuration(ViewUtils.getShortAnimTime(mContext));
                animation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        foreground.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        foreground.setVisibility(View.INVISIBLE);
                        foreground.clearAnimation();
                    }
                });
                foreground.startAnimation(animation);
            } else {
                Log.d(TAG, mProvider.getClass() + " does not support highlighting views");
            }
        }
        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup parent) {
        TextView section;
        // A reused header view is assumed to be the TextView inflated below.
        if (view != null) {
            section = (TextView) view;
        } else {
            section = (TextView) CareDroidTheme.createThemedInflater(mContext).inflate(R.layout.fragment_module_tracking_viewer_header, parent, false);
        }
        section.setText(HEADER_DATE_FORMAT.format(new Date(getItem(i).getMillis())));
        return section;
    }

    @Override
    public long getHeaderId(int i) {
        final DateTime dateTime = new DateTime(getItem(i).getMillis(), DateTimeZone.getDefault());
        // Year 10, month 12 gives 132 and year 11, month 1 gives 133; months run 1 to 12, so every
        // month gets its own id and rows in the same month share one header. This uses the default
        // zone, as the header text does.
        return (dateTime.getYear() * 12) + dateTime.getMonthOfYear();
    }

    public Sample getLatestSample() {
        if (isEmpty()) {
            return null;
        }
        // Returns the first sample in the sorted order, or null when there are none.
        return getItem(0);
    }

    @Override
    public LoaderResult<List<Sample>> getResult() {
        // The unmodifiable list is a view of mSamples, so it reflects later changes to the
        // adapter.
        return new LoaderResult<>(Collections.unmodifiableList(mSamples));
    }

    @Override
    public void swapResult(LoaderResult<List<Sample>> result) {
        // A null result or null processed data leaves the current samples untouched; the processed
        // data must be a List of Sample, or the cast fails.
        if (result != null && result.getProcessedData() != null) {
            setSamples((List<Sample>) result.getProcessedData());
        }
    }

    public void setHighlightedView(int position) {
        // position indexes the current sorted order; notifying makes the list rebind rows, which
        // is when getView runs the blink.
        mHighlightPosition = position;
        notifyDataSetChanged();
    }

    public List<Sample> getSamples() {
        return Collections.unmodifiableList(mSamples);
    }

    public void setSamples(Collection<Sample> rawSamples) {
        // Both collections are cleared first; otherwise addSamples would skip every sample that
        // was already present.
        mSamplesReference.clear();
        mSamples.clear();
        addSamples(rawSamples);
    }
}

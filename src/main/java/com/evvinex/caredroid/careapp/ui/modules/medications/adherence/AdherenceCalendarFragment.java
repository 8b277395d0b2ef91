/*
 * Shows one page of the adherence calendar and loads the adherence events for the person named in
 * the fragment URI. The selected date and an expansion fraction are kept in fields. Both are
 * pushed into the AdherenceCalendarView whenever a view exists, and the date also drives the
 * database query. The loader starts in onActivityCreated, restarts with a rebuilt query when the
 * date moves to another week or a sync completes, and is destroyed with the view; its processed
 * result goes to the view as an AdherenceResolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import org.joda.time.DateTime;

public class AdherenceCalendarFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    private static final String TAG = AdherenceCalendarFragment.class.getCanonicalName();
    private static final String KEY_DATE = Authorities.buildKey(TAG, "date");

    @BindView(R.id.adherence_calendar)
    AdherenceCalendarView mAdherenceCalendar;

    /**
     * Cached so that a value set before the view exists is still applied in onCreateView. A value
     * of exactly 1 selects the month layout, and any other value the week layout.
     */
    private float mExpanded;
    /**
     * Built from the tag plus a random UUID, so each fragment instance, and so each pager page,
     * uses its own loader id.
     */
    private int mAdherenceLoaderId;
    private PreparedQuery<AdherenceEvent> mAdherenceEventsPreparedQuery;

    /**
     * Starts as the no-op FALLBACK, and setOnDateClickListener swaps null for it again, so the
     * click forwarding never needs a null check.
     */
    AdherenceCalendarView.OnDateClickListener mOnDateClickListener = AdherenceCalendarView.OnDateClickListener.FALLBACK;
    DateTime mSelectedDate;

    /**
     * onCreate reads the date back from these arguments, so every instance must be made through
     * this method.
     */
    public static AdherenceCalendarFragment newInstance(Uri uri, DateTime selectedDate) {
        AdherenceCalendarFragment fragment = new AdherenceCalendarFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        args.putSerializable(KEY_DATE, selectedDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mSelectedDate = (DateTime) args.getSerializable(KEY_DATE);
        mAdherenceLoaderId = Authorities.generateId(TAG, UUID.randomUUID().toString());
        // The query is first built from the date in the arguments. Each reload rebuilds it from
        // the current selected date before the loader restarts.
        mAdherenceEventsPreparedQuery = buildAdherenceEventsPreparedQuery();
    }

    /**
     * Matches rows for the URI's person that are not deleted and whose time_stamp lies from the
     * start of the selected day up to, but not including, its end. The bounds are ISO strings, so
     * the range compares as text. A failure while building leaves the result null.
     */
    private PreparedQuery<AdherenceEvent> buildAdherenceEventsPreparedQuery() {
        PreparedQuery<AdherenceEvent> query = null;
        try {
            String start = DateUtils.formatStartOfDayIso(mSelectedDate);
            String end = DateUtils.formatEndOfDayIso(mSelectedDate);
            query = Content.getInstance().getDao(AdherenceEvent.class).queryBuilder().where()
                    .eq("person_local_id", ModuleUri.getPersonId(getUri())).and()
                    .eq("is_deleted", false).and()
                    .ge("time_stamp", start).and()
                    .lt("time_stamp", end).prepare();
        } catch (Exception ignored) {

        }
        return query;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates getLayoutId(), and the next line relies on mAdherenceCalendar
        // already being bound by then.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mAdherenceCalendar.setSelectedDate(mSelectedDate);
        mAdherenceCalendar.setExpanded(mExpanded);
        // The wrapper records the clicked date before forwarding it, so getSelectedDate already
        // reports it when the pager reacts.
        mAdherenceCalendar.setListener(new AdherenceCalendarView.OnDateClickListener() {
            @Override
            public void onDateClicked(DateTime selectedDate) {
                mSelectedDate = selectedDate;
                mOnDateClickListener.onDateClicked(selectedDate);
            }
        });
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_adherence_calendar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is only registered here, so reloadAdherenceData does nothing before this
        // point.
        getLoaderManager().initLoader(mAdherenceLoaderId, null, this);
    }

    @Override
    public void onDestroyView() {
        // After this call reloadAdherenceData finds no loader and skips, so syncs or date changes
        // without a view load nothing.
        getLoaderManager().destroyLoader(mAdherenceLoaderId);
        super.onDestroyView();
    }

    public void setOnDateClickListener(AdherenceCalendarView.OnDateClickListener onDateClickListener) {
        if (onDateClickListener == null) {
            mOnDateClickListener = AdherenceCalendarView.OnDateClickListener.FALLBACK;
        } else {
            mOnDateClickListener = onDateClickListener;
        }
    }

    /**
     * Stores the fraction for onCreateView and forwards it at once when the view is present.
     */
    public void setExpanded(float expanded) {
        mExpanded = expanded;
        if (ensureView()) {
            mAdherenceCalendar.setExpanded(expanded);
        }
    }

    public void setSelectedDate(DateTime date) {
        DateTime previous = mSelectedDate;
        mSelectedDate = date;
        // Without the month layout, any change of week start reloads. In the month layout
        // (expanded exactly 1), both the month and the week start must change. Example: at
        // expanded 1, moving between two weeks of one month keeps the data; at 0.5, moving into
        // another week reloads; two days of one week never reload.
        if (((mExpanded != 1 || !previous.withDayOfMonth(1).equals(mSelectedDate.withDayOfMonth(1)))
                && !DateUtils.startOfWeek(previous).isEqual(DateUtils.startOfWeek(mSelectedDate)))) {
            reloadAdherenceData();
        }
        if (ensureView()) {
            mAdherenceCalendar.setSelectedDate(date);
        }
    }

    @Subscribe
    public void onAdherenceSynced(AdherenceSyncEvent e) {
        // Only a sync whose progress has reached 100 triggers a reload, and only while the view
        // exists.
        if (ensureView() && e.getProgress() == 100) {
            reloadAdherenceData();
        }
    }

    private void reloadAdherenceData() {
        final Loader<LoaderResult> loader = getLoaderManager().getLoader(mAdherenceLoaderId);
        // A missing or reset loader means it was never started or was destroyed with the view, so
        // nothing is restarted.
        if (loader != null && !loader.isReset()) {
            mAdherenceEventsPreparedQuery = buildAdherenceEventsPreparedQuery();
            getLoaderManager().restartLoader(mAdherenceLoaderId, null, this);
        }
    }

    public void bounceSelectedDate() {
        if (ensureView()) {
            mAdherenceCalendar.bounceSelectedDate();
        }
    }

    /**
     * Unlike the setters, this getter and getExpanded read the view directly, so they need the
     * view bound.
     */
    public int getIntermediateOffset() {
        return mAdherenceCalendar.getIntermediateOffset();
    }

    public float getExpanded() {
        return mAdherenceCalendar.getExpanded();
    }

    public DateTime getSelectedDate() {
        return mSelectedDate;
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult> loader = null;
        if (id == mAdherenceLoaderId) {
            // Uses the query prepared for the current date and gives the post-processor the URI
            // and that same date. The loader is also handed AdherenceDataPointDao as a DAO to
            // observe, and the cast on the following line needs this loader to be an
            // OrmliteLoader.
            loader = Content.getInstance().getSyncableDao(AdherenceEvent.class, false).getSessionListLoader(getContext(), mAdherenceEventsPreparedQuery, true,
                    new AdherenceLoaderPostProcessor(getUri(), mSelectedDate));
            ((OrmliteLoader) loader).setObservedDaos(new Class[]{AdherenceDataPointDao.class});
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        // Results for other loader ids, a missing view or an empty processed result are ignored.
        // The processed data must be an AdherenceResolver for the cast to succeed.
        if (loader.getId() == mAdherenceLoaderId && ensureView() && data != null && data.getProcessedData() != null) {
            mAdherenceCalendar.refreshUi((AdherenceResolver) data.getProcessedData());
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }
}

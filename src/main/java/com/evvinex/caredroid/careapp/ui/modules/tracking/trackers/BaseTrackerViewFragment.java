/*
 * Shows a summary card for one tracker type of one person: the age of the newest sample, a small
 * embedded graph and a reminder icon, or an empty state when no sample exists. onCreate builds the
 * two queries and takes a parent ModuleCallback. onCreateView reuses or creates the
 * TrackingViewerFragment child. onViewCreated waits for the first layout, then, possibly after a
 * random delay, attaches that child and starts the sample and reminder loaders. Each
 * onLoadFinished stores its result and calls refreshUi. Clicks become ModuleUri actions sent to
 * mCallback, and onDestroyView destroys both loaders.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteSessionListLoader;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUtils;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingViewerFragment;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;
import java.util.Random;

public abstract class BaseTrackerViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, ModuleCallback {
    /**
     * Built from the class literal, so it is the same string in every subclass; getViewerTag adds
     * the tracker type to tell cards apart.
     */
    public static final String TAG = BaseTrackerViewFragment.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////////////////// VARIABLES

    private final int mSampleLoaderId = Authorities.loaderId(TAG, "sample" + hashCode());
    /**
     * Like the sample id, the key passed to Authorities.loaderId includes this instance's
     * hashCode, so two cards on one screen pass different keys; both ids are fixed at
     * construction.
     */
    private final int mRemindersLoaderId = Authorities.loaderId(TAG, "reminders" + hashCode());
    /**
     * Null until the first load finishes, and again after restartLoaders or onLoaderReset;
     * refreshUi binds only results that are non-null.
     */
    private LoaderResult<List<Sample>> mLoaderResult;
    private LoaderResult<List<SampleReminder>> mRemindersLoaderResult;
    /**
     * Built once in onCreate and reused by every loader that onCreateLoader creates.
     */
    private PreparedQuery<Sample> mPreparedQuery;
    private PreparedQuery<SampleReminder> mPreparedRemindersQuery;
    /**
     * The newest loaded sample, or null if there is none; it decides whether addData requests a
     * default reminder and whether an item click adds or views data.
     */
    private Sample mSample;

    /**
     * Never null: it starts as the fallback, and setCallback maps null back to the fallback.
     */
    protected ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    private AlertDialog mDialog;

    @BindView(R.id.module_tracking_tracker_view_empty_state_root)
    View mEmptyStateView;
    @BindView(R.id.module_tracking_tracker_view_empty_state_icon)
    ImageView mIconView;
    @BindView(R.id.module_tracking_tracker_view_empty_state_description)
    TextView mDescriptionView;

    @BindView(R.id.module_tracking_tracker_view_bton_separator)
    View mBtonSeparator;
    @BindView(R.id.module_tracking_tracker_view_bton_add_data)
    Button mAddDataBton;
    @BindView(R.id.module_tracking_tracker_view_bton_view_data)
    Button mViewDataBton;

    @BindView(R.id.module_tracking_tracker_view_title)
    TextView mTitleView;
    @BindView(R.id.module_tracking_tracker_view_last_record)
    TextView mLastRecordTxt;
    @BindView(R.id.module_tracking_tracker_view_graph_container)
    View mGraphContainerView;

    @BindView(R.id.module_tracking_tracker_view_reminder_icon)
    ImageView mReminderView;

    FragmentManager mFragmentManager;
    TrackingViewerFragment mTrackingViewerFragment;

    final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds to wait before the graph is attached and the loaders start; it stays 0 unless
     * the view first lays out below the screen bottom.
     */
    long mLoaderDelay;
    static final Random sRandom = new Random();

    ///////////////////////////////////////////////////////////////////// LIFECYCLE

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        // The queries need getUri() and getTrackerType() and must exist before the delayed task
        // can create loaders; a SQLException becomes a RuntimeException and fails creation.
        mPreparedQuery = prepareSampleQuery();
        mPreparedRemindersQuery = prepareSampleRemindersQuery();

        // A child manager, so the embedded viewer is saved and restored together with this
        // fragment.
        mFragmentManager = getChildFragmentManager();

        // Only a parent fragment implementing ModuleCallback replaces the fallback.
        if (getParentFragment() instanceof ModuleCallback) {
            setCallback((ModuleCallback) getParentFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        // The @BindView fields are read right after this call, so it must already have inflated
        // getLayoutId() and bound them.
        View mainView = super.onCreateView(pInflater, pContainer, pSavedInstanceState);

        mTitleView.setText(getTracker().getNameResId());

        //colorize reminder icon
        mReminderView.setColorFilter(CareDroidTheme.getInstance().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);

        // Settings for a compact, non-interactive graph: no touch, no animation, no value labels,
        // at most 5 measurements and 4 left-axis labels.
        BaseTrackerViewerFragment.Parameters graphParams = new BaseTrackerViewerFragment.Parameters();
        graphParams.mGraphOnly = true;
        graphParams.mGraphBackgroundColor = 0xFFFFFFFF;
        graphParams.mGraphBestFit = true;
        graphParams.mGraphShowValues = false;
        graphParams.mGraphHideXYAxisValues = false;
        graphParams.mGraphHideAxisLines = false;
        graphParams.mGraphDisallowTouch = true;
        graphParams.mAnimate = false;
        graphParams.mGraphLeftAxisLabelCount = 4;
        graphParams.mMaxPreviewMeasurementsCount = 5;
        graphParams.mAnalytics = false;
        String tag = getViewerTag();
        // After recreation the child manager may already hold the viewer under this tag, so it is
        // reused rather than duplicated. A new instance is attached only later, by the delayed
        // task in onViewCreated.
        mTrackingViewerFragment = (TrackingViewerFragment) mFragmentManager.findFragmentByTag(tag);
        if (mTrackingViewerFragment == null) {
            mTrackingViewerFragment = TrackingViewerFragment.newInstance(ModuleUri.performActionView() //
                    .withParameter("source", "notification") //
                    .withParcelableArgument(graphParams, BaseTrackerViewerFragment.PARAMETERS) //
                    .forPerson(getUri()).on("tracking").withId(getTrackerType()).build());
        }

        mIconView.setImageResource(getTracker().getIconResId());
        mDescriptionView.setText(getTracker().getDescriptionResId());

        return mainView;
    }

    @Override
    public void onViewCreated(final View pView, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(pView, savedInstanceState);
        pView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v,
                                       final int left,
                                       final int top,
                                       final int right,
                                       final int bottom,
                                       final int oldLeft,
                                       final int oldTop,
                                       final int oldRight,
                                       final int oldBottom) {
                // Removed on its first call, so the delay and the start happen once per created
                // view.
                pView.removeOnLayoutChangeListener(this);
                // views laid out below the screen start loading after a random delay
                final int[] location = new int[2];
                v.getLocationInWindow(location);
                // Example: on a 1920-pixel-high display, a view whose top is at y=2400 waits 200
                // plus nextInt(300), which is 200 to 499 ms; a view on screen keeps the current
                // mLoaderDelay.
                if (location[1] > getResources().getDisplayMetrics().heightPixels) {
                    mLoaderDelay = 200 + sRandom.nextInt(300);
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The posted task can run after the view is gone, so it does nothing
                        // unless ensureView() passes. commitAllowingStateLoss avoids the exception
                        // a plain commit throws once state is saved. The tag used matches the one
                        // onCreateView looks up.
                        if (ensureView()) {
                            // add fragment
                            mFragmentManager.beginTransaction() //
                                    .replace(R.id.module_tracking_tracker_view_graph_container, mTrackingViewerFragment, getViewerTag()) //
                                    .commitAllowingStateLoss();
                            // loaders
                            startLoaders();
                        }
                    }
                }, mLoaderDelay);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_tracking_tracker_view;
    }

    @Override
    public void onModuleActionAsked(Uri pUri) {
        mCallback.onModuleActionAsked(pUri);
    }

    final String getViewerTag() {
        // Example: for tracker type x this gives "BaseTrackerViewFragment:x:" followed by
        // TrackingViewerFragment.TAG.
        return TAG + ":" + getTrackerType() + ":" + TrackingViewerFragment.TAG;
    }

    public void startLoaders() {
        // initLoader reuses an existing loader with the same id and redelivers its data, so
        // calling this again does not force a reload.
        getLoaderManager().initLoader(mSampleLoaderId, null, this);
        getLoaderManager().initLoader(mRemindersLoaderId, null, this);
    }

    public void restartLoaders() {
        // Results are cleared first, so refreshUi skips them until fresh data arrives; the viewer
        // is restarted too, so the graph matches.
        mLoaderResult = null;
        mRemindersLoaderResult = null;
        restartLoader(mSampleLoaderId);
        restartLoader(mRemindersLoaderId);
        if (mTrackingViewerFragment != null) {
            mTrackingViewerFragment.restartLoader();
        }
    }

    private void restartLoader(int aLoaderId) {
        if (ensureView()) {
            Loader lLoader = getLoaderManager().getLoader(aLoaderId);
            // Only loaders already started and not reset are restarted, so calls made during the
            // initial delay, or after onDestroyView destroyed them, do nothing.
            if (lLoader != null && !lLoader.isReset()) {
                getLoaderManager().restartLoader(aLoaderId, null, this);
            }
        }
    }

    /**
     * The view binding wires the add-data button to onTrackerViewDataClickAsked and the view-data
     * button to onTrackerAddDataClickAsked, so each method runs the other button's action.
     */
    @OnClick(R.id.module_tracking_tracker_view_bton_view_data)
    public void onTrackerViewDataClickAsked() {
        addData();
    }

    @OnClick(R.id.module_tracking_tracker_view_bton_add_data)
    public void onTrackerAddDataClickAsked() {
        viewData();
    }

    @OnClick(R.id.module_tracking_tracker_view_reminder_icon)
    public void onTrackerReminderIconClickAsked() {
        // Opens the reminder editor for this person and tracker type; the icon is shown only when
        // bindReminders found at least one reminder.
        mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("tracking_reminder").withId(getTrackerType()).build());
    }

    @OnClick(R.id.module_tracking_tracker_view_empty_state_root)
    public void onTrackerItemClickAsked() {
        // mSample is set only by bindView, so until the first sample load finishes this always
        // takes the add path.
        if (mSample == null) {
            addData();
        } else {
            viewData();
        }
    }

    @Subscribe
    public void onApiServiceSyncChanged(ApiServiceEvent pEvent) {
        // Only a finished sync (progress 100) whose remote id equals the viewer's token triggers a
        // reload, and only of the samples, not the reminders.
        if (ensureView() && pEvent != null && pEvent.getProgress() == 100 && mTrackingViewerFragment != null) {
            if (pEvent.getRemoteId() == mTrackingViewerFragment.getApiServiceToken()) {
                restartLoader(mSampleLoaderId);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Loaders are destroyed before super, so no onLoadFinished runs against the old views; the
        // next view gets new ones through startLoaders.
        getLoaderManager().destroyLoader(mSampleLoaderId);
        getLoaderManager().destroyLoader(mRemindersLoaderId);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        super.onDestroyView();
    }

    /////////////////////////////////////////////////////// BEHAVIOR

    private void addData() {
        ModuleUri builder = ModuleUri.performActionAdd();
        if (mSample == null) {
            // if no sample set it as default reminder
            builder.withParameter(BaseTrackerEditFragment.KEY_DEFAULT_REMINDER, getTrackerType());
        }
        mCallback.onModuleActionAsked(builder.forPerson(getUri()).on("tracking").withId(getTrackerType()).build());
    }

    private void viewData() {
        mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("tracking").withId(getTrackerType()).build());
    }

    /////////////////////////////////////////////////////// CORE

    private void refreshUi() {
        if (ensureView()) {
            if (mLoaderResult != null) {
                bindView();
            }
            if (mRemindersLoaderResult != null) {
                bindReminders();
            }
        }
    }

    protected void bindReminders() {
        // A null result, a null list or an empty list hides the icon; one or more reminders show
        // it.
        boolean lShowReminders = mRemindersLoaderResult != null && mRemindersLoaderResult.data != null && !mRemindersLoaderResult.data.isEmpty();
        mReminderView.setVisibility(lShowReminders ? View.VISIBLE : View.GONE);
    }

    private void bindView() {
        String lLastRecordText;
        // check not empty
        if (mLoaderResult != null && mLoaderResult.data != null && !mLoaderResult.data.isEmpty()) {
            // The sample query orders by millis descending with a limit of 1, so index 0 is the
            // newest sample.
            mSample = mLoaderResult.data.get(0);
            lLastRecordText = DateUtils.formatTimeAgo(getResources(), mSample.getMillis());

            mBtonSeparator.setVisibility(View.VISIBLE);
            mViewDataBton.setVisibility(View.VISIBLE);
            mAddDataBton.setGravity(Gravity.CENTER);

            mGraphContainerView.setVisibility(View.VISIBLE);
            mEmptyStateView.setVisibility(View.GONE);
        } else {
            mSample = null;
            lLastRecordText = null;

            mBtonSeparator.setVisibility(View.GONE);
            mViewDataBton.setVisibility(View.GONE);
            mAddDataBton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            mGraphContainerView.setVisibility(View.GONE);
            mEmptyStateView.setVisibility(View.VISIBLE);
        }
        ViewUtils.setTextOrHide(mLastRecordTxt, lLastRecordText, true);
    }

    /////////////////////////////////////////////////////// UTILS

    public Tracker getTracker() {
        return TrackingRegistry.getInstance().getTracker(getTrackerType());
    }

    public String getTrackerType() {
        // Uses the last package segment, not the class name, and getClass() is the runtime
        // subclass. For a.b.x.SomeFragment the split gives [a, b, x, SomeFragment], and index
        // length-2 is "x". A class with no dot in its name gives index -1, which throws.
        String splitedName[] = this.getClass().getName().split("\\.");
        return splitedName[splitedName.length - 2];
    }

    /////////////////////////////////////////////////////// Loader

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        OrmliteSessionListLoader loader = null;
        if (id == mSampleLoaderId) {
            // Samples pass through SampleUtils.BindProcessor; reminders use the plain loader. Any
            // other id returns null.
            loader = Content.getInstance().getSyncableDao(Sample.class, false).getSessionListLoader(getActivity(), mPreparedQuery, true, new SampleUtils.BindProcessor());
        } else if (id == mRemindersLoaderId) {
            loader = Content.getInstance().getSyncableDao(SampleReminder.class, false).getSessionListLoader(getActivity(), mPreparedRemindersQuery, true);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult data) {
        if (loader.getId() == mSampleLoaderId) {
            // This unchecked cast holds only because onCreateLoader pairs each id with the
            // matching loader.
            mLoaderResult = (LoaderResult<List<Sample>>) data;
        } else if (loader.getId() == mRemindersLoaderId) {
            mRemindersLoaderResult = (LoaderResult<List<SampleReminder>>) data;
        }
        // Runs after either load finishes, so the two results bind independently and the icon can
        // update before the samples do.
        refreshUi();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only the reference is dropped; the views keep their last bound state.
        if (loader.getId() == mSampleLoaderId) {
            mLoaderResult = null;
        } else if (loader.getId() == mRemindersLoaderId) {
            mRemindersLoaderResult = null;
        }
    }

    /////////////////////////////////////////////////////// Utils

    private PreparedQuery<Sample> prepareSampleQuery() {
        try {
            QueryBuilder builder = Content.getInstance().getDao(Sample.class).queryBuilder();
            builder.where().eq("person_local_id", ModuleUri.getPersonId(getUri())).and().eq("type", getTrackerType()).and().eq("is_deleted", false);
            builder.orderBy("millis", false);
            // Only the newest matching row is fetched, since bindView needs only that one.
            builder.limit(1l);
            return builder.prepare();
        } catch (SQLException lSqlE) {
            throw new RuntimeException(lSqlE);
        }
    }

    private PreparedQuery<SampleReminder> prepareSampleRemindersQuery() {
        try {
            QueryBuilder builder = Content.getInstance().getDao(SampleReminder.class).queryBuilder();
            // Same person, type and not-deleted filter, with no order or limit, so every matching
            // reminder is loaded.
            builder.where().eq("person_local_id", ModuleUri.getPersonId(getUri())).and().eq("type", getTrackerType()).and().eq("is_deleted", false);

            return builder.prepare();
        } catch (SQLException lSqlE) {
            throw new RuntimeException(lSqlE);
        }
    }

    /////////////////////////////////////////////////////// CALLBACK

    private void setCallback(ModuleCallback pCallback) {
        this.mCallback = pCallback == null ? ModuleCallback.Fallback.INSTANCE : pCallback;
    }
}

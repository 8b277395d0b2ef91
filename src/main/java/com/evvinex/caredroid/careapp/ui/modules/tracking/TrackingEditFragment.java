/*
 * Edits tracking samples for one person, with one child edit fragment per tracker. When the URI
 * names the "default" tracker, it loads the tracker types the person already has samples for;
 * otherwise it shows the one named tracker. It then attaches the child editors and loads an
 * existing sample, if any, to prefill the matching editor. Saving builds a new Sample per child
 * that has measurements and runs a SampleSaverTask, which calls back to resolve reminders. The
 * task's ContentOperationEvent triggers sync and a close action to the parent callback. Control
 * flows onActivityCreated → refreshUi → attachFragment → samples loader → setupDraft, then save →
 * onSampleSaveComplete → onCustomQueryFinished.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.animation.LayoutTransition;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteSessionListLoader;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as callbacks for both its loaders, as the post-processor that turns grouped sample rows
 * into trackers, as the ModuleCallback receiving child editor actions, and as the save-completion
 * callback of SampleSaverTask.
 */
@ModuleFragment(name = "tracking", action = "edit")
public class TrackingEditFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>,
        LoaderResult.PostLoaderProcessor<List<Sample>>, ModuleCallback, SampleSaverTask.PostSaveCallback {

    public static final String TAG = TrackingEditFragment.class.getSimpleName();
    /**
     * Boolean URI argument; when true the tracker control bar root is set to GONE in onCreateView,
     * otherwise VISIBLE.
     */
    public static final String KEY_HIDE_TOP_CONTROL_BAR = Authorities.makeKey(TAG, "showTopControlBar");
    /**
     * Boolean URI argument; when true the keyboard is not raised after the draft is applied, even
     * if an EditText has focus.
     */
    public static final String KEY_HIDE_KEYBOARD = Authorities.makeKey(TAG, "hideKeyboard");

    /**
     * Child editors send these actions; onModuleActionAsked handles them here instead of
     * forwarding them to the parent callback.
     */
    public static final String ACTION_EXPAND = Authorities.makeAction("expandTracker");
    public static final String ACTION_SAVE_REMINDERS = Authorities.makeAction("saveReminders");
    /**
     * Set to "true" on the inline viewer result URI built in onCustomQueryFinished when reminders
     * were modified.
     */
    public static final String PARAMETER_REMINDERS = Authorities.makeParameter("reminderCreated");

    /**
     * The two loader ids go to the LoaderManager; the two saver ids name custom tasks in the
     * content editor and are matched against ContentOperationEvent loader ids.
     */
    private static final int TRACKERS_LOADER_ID = Authorities.makeId(TAG, "trackersLoad");
    private static final int SAMPLES_LOADER_ID = Authorities.makeId(TAG, "samplesLoad");
    private static final int SAMPLES_SAVER_ID = Authorities.makeId(TAG, "samplesSave");
    private static final int REMINDERS_SAVER_ID = Authorities.makeId(TAG, "remindersSave");

    /**
     * Used only to delay the keyboard check in setupDraft by 150 ms.
     */
    private final Handler mHandler = new Handler();
    /**
     * Tracking module settings, fetched in onCreate; they hold per-person hidden trackers, the
     * recorded event count and the empty-state flag.
     */
    TrackingLocalSettings mSettings;
    @BindView(R.id.module_tracking_edit_trackers_divider)
    View mDivider;
    @BindView(R.id.module_tracking_edit_trackers_control_root)
    View mTrackersControlRoot;
    @BindView(R.id.module_tracking_edit_trackers_root)
    ViewGroup mTrackersRoot;
    @BindView(R.id.module_tracking_edit_trackers_top)
    ViewGroup mTrackersTop;
    @BindView(R.id.module_tracking_edit_trackers_bottom)
    ViewGroup mTrackersBottom;
    private PreparedQuery<Sample> mSampleQuery;
    private PreparedQuery<Sample> mTrackersQuery;
    private ModuleCallback mCallback;
    /**
     * Existing sample loaded by the samples loader, or null for a new entry; it is given to
     * SampleSaverTask and checked for edit permission before saving.
     */
    private Sample mDraft;
    /**
     * Set after a sample save or a reminder save; it decides the extra sync and the result URI in
     * onCustomQueryFinished.
     */
    boolean mReminderChanges;

    /**
     * Retaining the instance keeps the prepared queries, draft and callback across configuration
     * changes while the view is rebuilt.
     */
    public static TrackingEditFragment newInstance(final Uri fragmentUri) {
        TrackingEditFragment fragment = new TrackingEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * One tag per tracker type, e.g. type "weight" gives "TrackingEditFragment.weight", so
     * attachFragment can find an existing child instead of adding a duplicate.
     */
    private static String createFragmentTag(final Tracker tracker) {
        return TAG + "." + tracker.getType();
    }

    /**
     * Selects the type column of the person's non-deleted samples, grouped by type and sorted
     * ascending, so each type appears once; postQueryProcessor turns those rows into Trackers. An
     * SQLException becomes a RuntimeException thrown from onCreate.
     */
    private static PreparedQuery<Sample> prepareTrackersQuery(final Uri uri) {
        try {
            QueryBuilder builder = Content.getInstance().getDao(Sample.class).queryBuilder();
            builder.selectColumns("type");
            builder.where().eq("person_local_id", ModuleUri.getPersonId(uri)).and().eq("is_deleted", false);
            builder.groupBy("type");
            builder.orderBy("type", true);
            return builder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Matches the sample whose _id equals the URI's second entity id; an empty result means there
     * is no draft.
     */
    private static PreparedQuery<Sample> prepareDraftQuery(final Uri uri) {
        try {
            QueryBuilder builder = Content.getInstance().getDao(Sample.class).queryBuilder();
            builder.where().eq("_id", ModuleUri.getEntityId2(uri));
            return builder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null callback is replaced by the fallback instance, so later mCallback calls need no null
     * check.
     */
    public void setCallback(final ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrackersQuery = prepareTrackersQuery(getUri());
        mSampleQuery = prepareDraftQuery(getUri());
        // The parent may be null here; setCallback then installs the fallback. A parent that is
        // not a ModuleCallback throws ClassCastException.
        setCallback((ModuleCallback) getParentFragment());

        mSettings = (TrackingLocalSettings) ModulesProvider.getInstance().get("tracking").getModuleSettings();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle
            savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Absent or false argument keeps the bar visible.
        mTrackersControlRoot.setVisibility(ModuleUri.getBooleanArgument(getUri(), KEY_HIDE_TOP_CONTROL_BAR) ? View.GONE : View.VISIBLE);

        // Also animate layout changes of the containers
        mTrackersRoot.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        // Each container must already have a LayoutTransition from the layout, since the result is
        // dereferenced without a null check.
        mTrackersTop.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        mTrackersBottom.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_tracking_edit;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a real parent replaces the callback, so a callback set earlier through setCallback
        // is not overwritten by the fallback.
        if (getParentFragment() != null) {
            setCallback((ModuleCallback) getParentFragment());
        }
        // "default" loads every tracker type the person has samples for; any other value is looked
        // up directly and shown alone, with no bottom list because readyToBeInSync is false.
        String trackerName = ModuleUri.getEntityIdString(getUri());

        if ("default".equals(trackerName)) {
            getLoaderManager().initLoader(TRACKERS_LOADER_ID, null, this);
        } else {
            refreshUi(Collections.singletonList(TrackingRegistry.getInstance().getTracker(trackerName)), false);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroying both loaders with the view means the next view's initLoader calls create
        // fresh loads instead of redelivering old results to unbound views.
        getLoaderManager().destroyLoader(TRACKERS_LOADER_ID);
        getLoaderManager().destroyLoader(SAMPLES_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public boolean onBackButtonPressed() {
        // Each child editor may consume back first; otherwise the editor closes as cancelled. The
        // method always reports the press as handled.
        final List<BaseTrackerEditFragment> editFragments = getEditFragments();
        for (BaseTrackerEditFragment editFragment : editFragments) {
            if (editFragment.onBackButtonPressed())
                return true;
        }
        closeEditor();
        return true;
    }

    @Override
    public boolean offlineModeSupported(final Uri action) {
        // Returns false only when the sample exists and editing it is not allowed, or when the
        // lookup throws; a missing sample, as for a new entry, allows offline mode.
        Sample sample;
        try {
            QueryBuilder builder = Content.getInstance().getDao(Sample.class).queryBuilder();
            builder.where().eq("_id", ModuleUri.getEntityId2(action));
            sample = (Sample) builder.queryForFirst();
            if (sample != null && !UiUtils.allowEdition(sample))
                return false;
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG,
                    "Error while trying to figure out if we can edit offline.", e);
            return false;
        }
        return true;
    }

    /**
     * When readyToBeInSync is true, the default condition's trackers not already active go below.
     * With active [A] and defaults [A, B, C], A goes on top and B and C go to the bottom. The
     * samples loader starts last, after every editor has been requested.
     */
    private void refreshUi(final List<Tracker> activateTrackers, final boolean readyToBeInSync) {
        List<Tracker> otherTrackers = new ArrayList<>();
        // Split trackers which data have been filled in data list and which are not
        if (readyToBeInSync) {
            otherTrackers.addAll(TrackingRegistry.getInstance().getDefaultCondition().getTrackers());
            otherTrackers.removeAll(activateTrackers);
        }
        // Trackers with samples go on top, the remaining default ones below
        for (final Tracker tracker : activateTrackers) {
            attachFragment(tracker, R.id.module_tracking_edit_trackers_top);
        }
        for (final Tracker tracker : otherTrackers) {
            attachFragment(tracker, R.id.module_tracking_edit_trackers_bottom);
        }
        // The divider appears only when both groups are non-empty.
        mDivider.setVisibility(!activateTrackers.isEmpty() &&  !otherTrackers.isEmpty() ? View.VISIBLE : View.GONE);
        getLoaderManager().initLoader(SAMPLES_LOADER_ID, null, this);
    }

    /**
     * Reuses a child found by tag, so recreating the view does not add a second editor. Otherwise
     * it instantiates the tracker's edit class by name. A failure is reported and that tracker is
     * skipped. Found and new editors both get this fragment as callback.
     */
    private void attachFragment(Tracker tracker, @IdRes int container) {
        String tag = createFragmentTag(tracker);
        BaseTrackerEditFragment fragment = (BaseTrackerEditFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            try {
                String editClassName = tracker.getEditClassName();
                Fragment instantiate = Fragment.instantiate(getActivity(), editClassName);
                fragment = BaseTrackerEditFragment.setupInstance((BaseTrackerEditFragment) instantiate, getUri());
                getChildFragmentManager().beginTransaction().add(container, fragment, tag).commit();
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG, "Cannot instantiate BaseTrackerEditFragment for " + tracker.getType(), e);
            }
        }
        if (fragment != null) {
            fragment.setCallback(this);
        }
    }

    /**
     * Only editors whose tracker type equals the draft's type receive its fields and timestamp. A
     * null draft skips prefilling but still schedules the keyboard check.
     */
    private void setupDraft(final Sample sample) {
        mDraft = sample;
        if (mDraft != null) {
            for (BaseTrackerEditFragment editFragment : getEditFragments()) {
                if (TextUtils.equals(editFragment.getTrackerType(), sample.getType())) {
                    editFragment.setFieldsFromSample(mDraft);
                    editFragment.setDateTime(mDraft.getTimestamp());
                }
            }
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may be gone after the 150 ms delay, so it is checked before touching
                // the window focus.
                if (ensureView()) {
                    // Show the keyboard for the focused EditText unless asked not to.
                    View focusedView = getActivity().getWindow().getCurrentFocus();
                    if (focusedView instanceof EditText) {
                        if (!ModuleUri.getBooleanArgument(getUri(), KEY_HIDE_KEYBOARD))
                            ViewUtils.setKeyboardVisible(getActivity(), focusedView, true);
                    }
                }
            }
        }, 150l);
    }

    @OnClick(R.id.module_tracking_edit_trackers_save)
    public void onSaveButtonClicked() {
        saveSamplesAndReminders();
    }

    /**
     * Returns true when samples were queued, or when a save task was already running. It returns
     * false for a non-editable draft, a missing timestamp, invalid measurements or no samples.
     * Each child editor yields a fresh Sample; an empty measurement list leaves that tracker out
     * silently.
     */
    public boolean saveSamplesAndReminders() {
        // Kill entry if no edition allowed
        if (mDraft != null && !UiUtils.allowEdition(mDraft)) {
            CareDroidToast.showTextResource(getActivity(),
                    R.string.offline_content_edition_finish,
                    CareDroidToast.Style.INFO);
            return false;
        }

        List<Sample> savedSamples = new ArrayList<>();

        final List<BaseTrackerEditFragment> editFragments = getEditFragments();
        for (BaseTrackerEditFragment editFragment : editFragments) {
            final Tracker trackerType = editFragment.getTracker();
            Sample sample = prepareSampleForCommit(trackerType);
            String timestamp = editFragment.getDateTime();
            // A null date aborts the whole save without a toast here; samples built so far are
            // dropped.
            if (timestamp == null) {
                return false;
            }
            sample.setTimestamp(timestamp);
            List<Measurement> valueToCommit = editFragment.prepareMeasurementsForCommit();
            // Null marks invalid input. expandTracker collapses every other expanded editor,
            // leaving the failing one in view, and nothing is saved.
            if (valueToCommit == null) {
                expandTracker(trackerType.getType());
                return false;
            }
            if (!valueToCommit.isEmpty()) {
                sample.setMeasurements(valueToCommit);
                savedSamples.add(sample);
            }
        }
        if (savedSamples.isEmpty()) {
            CareDroidToast.makeText(getActivity(),
                    R.string.module_tracking_edit_no_samples, CareDroidToast.Style.ALERT).show();
            return false;
        }

        // Don't perform content edition if there is already a custom task in progress.
        if (!content().getEdit().hasCustomTask(SAMPLES_SAVER_ID)) {
            content().getEdit().perform(SAMPLES_SAVER_ID, new SampleSaverTask(mDraft, savedSamples, this));

            try {
                mSettings.incrementTrackerEventsRecorded();

                // The count is read after incrementing, so the first recorded event reads 1.
                if (mSettings.getNumTrackerEventsRecoded() == 1)
                    Analytics.getInstance().trackFirstTrackersEventExternal();

                Analytics.getInstance().trackTrackerUsedExternal();
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG, "Failed to track trackers analytics", e);
            }
        }

        return true;
    }

    @Override
    public void onSampleSaveComplete(final List<String> updatedSamples) throws SQLException {
        mReminderChanges = false;
        if (ensureView()) {
            for (BaseTrackerEditFragment editFragment : getEditFragments()) {
                if (updatedSamples.contains(editFragment.getTrackerType())) {
                    mReminderChanges |= editFragment.resolveRemindersModifications();
                }
            }
        }
        for (String trackerType : updatedSamples) {
            mSettings.show(trackerType, ModuleUri.getPersonId(getUri()));
        }
    }

    @OnClick(R.id.module_tracking_edit_trackers_cancel)
    public void onCancelButtonClicked() {
        closeEditor();
    }

    /**
     * Reports a cancelled close for this person, carrying the module result URI from this
     * fragment's URI.
     */
    private void closeEditor() {
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .withModuleResultUri(ModuleUri.getModuleResultUri(getUri()))
                .forPerson(getUri())
                .on("tracking")
                .build());
    }

    @Override
    public void onModuleActionAsked(final Uri trackerActionUri) {
        if (ModuleUri.getActions(trackerActionUri).contains(ACTION_EXPAND)) {
            expandTracker(ModuleUri.getEntityIdString(trackerActionUri));
        } else if (ModuleUri.getActions(trackerActionUri).contains(ACTION_SAVE_REMINDERS)) {
            saveReminders(ModuleUri.getEntityIdString(trackerActionUri));
        } else {
            mCallback.onModuleActionAsked(trackerActionUri);
        }
    }

    /**
     * Acts on the first editor of the given type only, and not at all while a reminder task is
     * running. The flag is set inside the content task and read later in onCustomQueryFinished.
     */
    private void saveReminders(final String borrowedId) {
        for (final BaseTrackerEditFragment fragment : getEditFragments()) {
            if (fragment.getTrackerType().equals(borrowedId)) {
                if (!Content.getInstance().getEdit().hasCustomTask(REMINDERS_SAVER_ID)) {
                    Content.getInstance().getEdit().perform(REMINDERS_SAVER_ID, new RunnableExt() {
                        @Override
                        public void run() throws SQLException {
                            mReminderChanges = fragment.resolveRemindersModifications();
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * The named editor itself is left as it is; only the other expanded editors are collapsed.
     */
    private void expandTracker(final String borrowedId) {
        for (BaseTrackerEditFragment editFragment : getEditFragments()) {
            if (!editFragment.getTrackerType().equals(borrowedId) && editFragment.isExpanded()) {
                editFragment.collapse();
            }
        }
    }

    /**
     * Always a new sample marked as new; the timestamp and measurements are added later by the
     * caller.
     */
    private Sample prepareSampleForCommit(Tracker tracker) {
        Sample sample = new Sample();
        sample.setIsNew(true);
        sample.setPersonLocalId(ModuleUri.getPersonId(getUri()));
        sample.setType(tracker.getType());
        return sample;
    }

    /**
     * getFragments can return null, which gives an empty list here. Non-editor children are
     * filtered out.
     */
    private List<BaseTrackerEditFragment> getEditFragments() {
        return getChildFragmentManager().getFragments() == null ? new ArrayList<BaseTrackerEditFragment>() :
                ListProcessor.fromCollection(getChildFragmentManager().getFragments())
                        .filter(new ListProcessor.ListFilter() {
                            @Override
                            public boolean accept(Object item) {
                                return (Fragment) item instanceof BaseTrackerEditFragment;
                            }
                        }).toList();
    }

    @Subscribe
    public void onCustomQueryFinished(ContentOperationEvent event) {
        if (event.getLoaderId() == SAMPLES_SAVER_ID || event.getLoaderId() == REMINDERS_SAVER_ID) {
            ModuleUri eventUri;
            if (event.isSuccess()) {
                UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), new Integer[]{42});
                if (mReminderChanges)
                    UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), new Integer[]{44});
                eventUri = ModuleUri.performActionEditCloseSend();
            } else {
                eventUri = ModuleUri.performActionEditCloseFailed();
            }
            Uri moduleResultUri = ModuleUri.getModuleResultUri(getUri());
            // The parent result is the module result URI's own result, or null when there is no
            // module result URI.
            Uri parentResultUri = moduleResultUri != null ? ModuleUri.getModuleResultUri(moduleResultUri) : null;
            // Normally the module result URI. With reminder changes it becomes an inline viewer
            // for this tracker, flagged with PARAMETER_REMINDERS, whose result is the parent
            // result.
            Uri resultUri = moduleResultUri;
            if(mReminderChanges) {
                resultUri = ModuleUri.performActionViewer()
                        .inline()
                        .withModuleResultUri(parentResultUri)
                        .withStringArgument(Boolean.TRUE.toString(), PARAMETER_REMINDERS)
                        .forPerson(getUri())
                        .on("tracking")
                        .withId(ModuleUri.getEntityIdString(getUri()))
                        .build();
            }
            // Clears the empty state once any save or reminder task has finished.
            if (mSettings.shouldShowEmptyState())
                mSettings.hideEmptyState();
            mCallback.onModuleActionAsked(eventUri.withModuleResultUri(resultUri)
                    .forPerson(getUri()).on("tracking").build());
        }
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(final int id, final Bundle bundle) {
        OrmliteSessionListLoader loader = null;
        if (id == TRACKERS_LOADER_ID) {
            loader = Content.getInstance().getDao(Sample.class).getSessionListLoader(getActivity(), mTrackersQuery, false, this);
        } else if (id == SAMPLES_LOADER_ID) {
            loader = Content.getInstance().getDao(Sample.class).getSessionListLoader(getActivity(), mSampleQuery, false, new SampleUtils
                    .BindProcessor());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<LoaderResult> loader, final LoaderResult result) {
        // Trackers hidden in settings for this person are dropped before building the UI; if every
        // type is hidden, only default trackers appear, all in the bottom group.
        if (loader.getId() == TRACKERS_LOADER_ID) {
            final long personLocalId = ModuleUri.getPersonId(getUri());
            List<Tracker> trackers =
                    ListProcessor.fromCollection((List) result.getData())
                            .filter(new ListProcessor.ListFilter() {
                                @Override
                                public boolean accept(Object item) {
                                    Tracker tracker = (Tracker) item;
                                    return !mSettings.isHidden(tracker.getType(), personLocalId);
                                }
                            }).toList();
            refreshUi(trackers, true);
        } else if (loader.getId() == SAMPLES_LOADER_ID) {
            List<Sample> samples = (List<Sample>) result.data;
            // Only the first sample is used as the draft; no match gives a null draft.
            setupDraft(samples.isEmpty() ? null : samples.get(0));
        }
    }

    @Override
    public void onLoaderReset(final Loader<LoaderResult> loader) {
        // nothing to do
    }

    @Override
    public Object postQueryProcessor(final LoaderResult<List<Sample>> result) {
        List<Tracker> trackerList = new ArrayList<>();
        if(result != null && result.data != null) {
            for(Sample sample : result.data) {
                trackerList.add(TrackingRegistry.getInstance().getTracker(sample.getType()));
            }
        }
        return Collections.unmodifiableList(trackerList);
    }
}

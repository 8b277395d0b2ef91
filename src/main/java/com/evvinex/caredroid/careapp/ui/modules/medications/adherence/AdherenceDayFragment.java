/*
 * Shows one day of a person's medication adherence and lets the user mark doses. onCreate reads
 * the day from the module Uri and prepares an ORM query for that person's non-deleted adherence
 * events inside the day's UTC bounds. A loader runs the query, and its post-processor yields an
 * AdherenceResolver that refreshUi turns into adapter items, empty state, missed-dose text and the
 * take-all button. Edits recalculate counts on the current resolver. Deletions, new as-directed
 * entries and finished syncs restart the loader instead. When the view is torn down, edit
 * analytics are sent to the parent callback and the counters are reset.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView;
import android.support.v4.widget.SwipeRefreshLayout;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;

/**
 * A {@link android.support.v4.app.Fragment} that lets users interact with their adherence data and/or meds reminders.
 */
public class AdherenceDayFragment extends BaseAdherenceInteractionFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    private static final String TAG = AdherenceDayFragment.class.getSimpleName();

    /**
     * Key under which the day's DateTime travels as a serializable Uri argument; onCreate throws
     * IllegalArgumentException if it is absent.
     */
    public static final String KEY_DATE = Authorities.buildKey(TAG, "date");
    /**
     * The %d is filled with the person id, so the edit-button showcase is single-shot per person
     * rather than per device.
     */
    static final String SHOWCASE_SINGLE_SHOT_ID_PREFIX = Authorities.buildKey(TAG, "showcaseEditButton.%d");

    private DateTime mDate;
    private LocalDate mLocalDate;

    /**
     * Starts as an empty resolver so recalculations before the first load have an object to work
     * on; onLoadFinished replaces it with the loader's result.
     */
    private AdherenceResolver mAdherenceResolver;
    /**
     * Derived from a fresh random UUID per instance, and matched in each loader callback so only
     * this fragment's loader is handled.
     */
    private int mAdherenceLoaderId;

    /**
     * Both flags are computed once in onCreate and are not refreshed if the clock passes midnight
     * while the page is shown.
     */
    private boolean mIsFutureDay;
    private boolean mIsToday;

    @BindView(R.id.module_adherence_day_doses_missed)
    protected TextView mAdherenceDosesMissed;
    @BindView(R.id.module_adherence_day_events_list)
    protected DelegateNonScrollEventListView mListView;
    @BindView(R.id.module_adherence_day_events_empty_state)
    protected TextView mEmptyState;
    @BindView(R.id.module_adherence_day_no_reminders_hint)
    protected SpannableTextView mNoRemindersHint;
    @BindView(R.id.module_adherence_day_take_all_doses)
    protected FrameLayout mTakeAllMissedDoses;
    @BindView(R.id.module_adherence_day_swipe_refresh)
    protected SwipeRefreshLayoutExt mSwipeRefreshLayout;

    private int mColorPrimary;
    private BaseScrollableContainer mScrollableContainer;

    /**
     * Timestamp of the item just edited or created; the next refreshUi scrolls to it, forces its
     * taken doses visible, then clears it.
     */
    private String mScrollToTimestamp;
    /**
     * Per-timestamp "hide taken doses" state; an entry is seeded the first time refreshUi meets
     * the item and then survives refreshes, changing only through the show/hide button.
     */
    private Map<String, Boolean> mHideTakenDosesMap = new HashMap<>();
    /**
     * Stays null if building the query threw, because the exception is swallowed.
     */
    private PreparedQuery<AdherenceEvent> mAdherenceEventsPreparedQuery;
    /**
     * Defaults to FALLBACK so onDestroyView can report without a null check; onCreate swaps in the
     * parent fragment when it implements the interface.
     */
    private AdherenceAnalyticsCallback mAdherenceAnalyticsCallback = AdherenceAnalyticsCallback.FALLBACK;
    AdherenceLocalSettings mSettings;
    ShowcaseView mShowcaseView;

    public static AdherenceDayFragment newInstance(Uri uri) {
        return setupInstance(new AdherenceDayFragment(), uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDate = (DateTime) ModuleUri.getSerializableArgument(getUri(), KEY_DATE);
        if (mDate == null) {
            throw new IllegalArgumentException("You should provide the datetime as a serializable argument (key: " + KEY_DATE + ")");
        }
        mAdherenceResolver = new AdherenceResolver();
        // The local date is kept separately because it keys the analytics report and the
        // scheduled-items lookup for future days.
        mLocalDate = mDate.toLocalDate();
        mIsFutureDay = DateUtils.isFuture(mDate);
        mIsToday = DateUtils.isToday(mDate);
        mAdherenceLoaderId = Authorities.buildLoaderId(TAG, UUID.randomUUID()
                .toString());

        if (getParentFragment() instanceof AdherenceAnalyticsCallback) {
            mAdherenceAnalyticsCallback = (AdherenceAnalyticsCallback) getParentFragment();
        }
        mSettings = (AdherenceLocalSettings) ModulesProvider.getInstance()
                .get("adherence")
                .getModuleSettings();
        mColorPrimary = CareDroidTheme.getInstance()
                .getPrimaryColor();
        // Must run after mDate is set, since the day bounds come from mDate; the person id comes
        // from the fragment's Uri.
        mAdherenceEventsPreparedQuery = buildAdherenceEventsPreparedQuery();
    }

    /**
     * Filters on the person, is_deleted false and time_stamp in the half-open range [day start,
     * day end) as UTC strings from DateUtils. An event stamped exactly at the next day's start
     * therefore belongs to the next page only.
     */
    private PreparedQuery<AdherenceEvent> buildAdherenceEventsPreparedQuery() {
        PreparedQuery<AdherenceEvent> preparedQuery = null;
        try {
            final String dateTimeDayStartUtc = DateUtils.getDayStartUtc(mDate);
            final String dateTimeDayEndUtc = DateUtils.getDayEndUtc(mDate);

            preparedQuery = Content.getInstance()
                    .getDao(AdherenceEvent.class)
                    .queryBuilder()
                    .where()
                    .eq("person_local_id", ModuleUri.getPersonId(getUri()))
                    .and()
                    .eq("is_deleted", false)
                    .and()
                    .ge("time_stamp", dateTimeDayStartUtc)
                    .and()
                    .lt("time_stamp", dateTimeDayEndUtc)
                    .prepare();
        } catch (Exception e) {
        }
        return preparedQuery;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mListView is used immediately after this call, so the base class must already have
        // inflated getLayoutId and bound the @BindView fields.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (getParentFragment() instanceof NonScrollableEventListener.Provider) {
            mListView.setNonScrollableEventListener(((NonScrollableEventListener.Provider) getParentFragment()).getNonScrollableEventListener());
        }
        mScrollableContainer = new ListViewScrollableContainer();
        mScrollableContainer.setScrollableView(mListView);
        mSwipeRefreshLayout.setLocked(true);
        // The spinner's starting state mirrors whether a sync is already running;
        // onAdherenceSynced keeps it in step afterwards.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only clears the spinner; data reloads are driven by sync events, not by
                // this gesture.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_adherence_day;
    }

    /**
     * Gathers the missed data points of every scheduled item not fully taken and sends them to
     * takeAllDatapoints in one batch. As-directed items are skipped because isScheduled is false
     * for them. Each affected timestamp is recorded in mUsedTakeAllAt so the edit analytics can
     * flag take-all use.
     */
    @OnClick(R.id.module_adherence_day_take_all_doses)
    public void onTakeAllMissedDosesClicked() {
        final List<AdherenceAdapterItem> adherenceAdapterItems = mAdherenceAdapter.getItems();
        if (adherenceAdapterItems != null && !adherenceAdapterItems.isEmpty()) {
            List<AdherenceDataPoint> allMissedDatapoints = new ArrayList<>();

            for (AdherenceAdapterItem item : adherenceAdapterItems) {
                if (item.isScheduled()) {
                    if (!item.isAllDosesTaken()) {
                        mUsedTakeAllAt.add(item.mTimestamp);
                        allMissedDatapoints.addAll(item.getMissedAdherenceDatapoints());
                    }
                }
            }
            takeAllDatapoints(allMissedDatapoints);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id, or creates one through
        // onCreateLoader.
        getLoaderManager().initLoader(mAdherenceLoaderId, null, this);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == mAdherenceLoaderId) {
            // The post-processor's output is what onLoadFinished casts to AdherenceResolver; any
            // other id gets null.
            return Content.getInstance()
                    .getSyncableDao(AdherenceEvent.class, false)
                    .getSessionListLoader(getContext(), mAdherenceEventsPreparedQuery, false, new AdherenceLoaderPostProcessor(getUri(), mDate));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        if (loader.getId() == mAdherenceLoaderId) {
            // Results that arrive after the view is gone, or that lack processed data, are dropped
            // and the previous resolver stays in place.
            if (ensureView() && data != null && data.getProcessedData() != null) {
                mAdherenceResolver = (AdherenceResolver) data.getProcessedData();
                refreshUi();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    @Override
    public boolean onBackButtonPressed() {
        // Back first dismisses a visible showcase; only when hide reports nothing was hidden does
        // the base class handle the press.
        return (mShowcaseView != null && mShowcaseView.hide()) || super.onBackButtonPressed();
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed first, then analytics are read from the current resolver before
        // the counters are reset; resetting earlier would report zeros.
        getLoaderManager().destroyLoader(mAdherenceLoaderId);
        mAdherenceAnalyticsCallback.onUpdateAdherenceAnalyticsProperties(mLocalDate, getItemEditedProperties());
        resetAnalyticsCounts();
        super.onDestroyView();
    }

    @Override
    public void onScheduledInfoClicked(String timestamp, AdherenceDataPoint info, Medication medication) {
        super.onScheduledInfoClicked(timestamp, info, medication);
        if (mShowcaseView != null) {
            mShowcaseView.hide();
        }
    }

    @Override
    protected boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    protected DateTime getDate() {
        return mDate;
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    /**
     * Detail edits are applied to the in-memory resolver, so counts are recalculated without a
     * reload, and the list scrolls back to the edited item.
     */
    @Override
    public void onAdherenceDetailsChanged(String timestamp, AdherenceDataPoint dataPoint) {
        super.onAdherenceDetailsChanged(timestamp, dataPoint);
        mScrollToTimestamp = timestamp;
        recalculateDosesAndRefreshUi();
    }

    /**
     * A new as-directed entry is a new row in the database, so the loader is restarted to pick it
     * up.
     */
    @Override
    public void onAsDirectedDatapointCreated(String timestamp) {
        super.onAsDirectedDatapointCreated(timestamp);
        mScrollToTimestamp = timestamp;
        reloadAdherenceData();
    }

    @Override
    protected void onAdherenceUpdateComplete() {
        super.onAdherenceUpdateComplete();
        recalculateDosesAndRefreshUi();
        showcaseEditButton();
    }

    @Override
    protected void onAdherenceDeleteComplete() {
        super.onAdherenceDeleteComplete();
        reloadAdherenceData();
    }

    @Override
    protected void onAdherenceTakeAllComplete() {
        super.onAdherenceTakeAllComplete();
        recalculateDosesAndRefreshUi();
    }

    @Override
    public void onShowHideTakenButtonClicked(String timestamp, boolean shouldHideTakenDoses) {
        // The stored value is the inverse of the flag passed in, so each click flips the item's
        // state as reported by the adapter.
        mHideTakenDosesMap.put(timestamp, !shouldHideTakenDoses);
        recalculateDosesAndRefreshUi();
    }

    private void recalculateDosesAndRefreshUi() {
        mAdherenceResolver.recalculateDoseCounts(mDate);
        refreshUi();
    }

    /**
     * Rebuilds the adapter contents from mAdherenceResolver and derives every dependent view from
     * that list and the day flags.
     */
    private void refreshUi() {
        List<AdherenceAdapterItem> adherenceItems = new ArrayList<>();
        // The no-reminders hint applies only to today when the resolver has no scheduled meds.
        showRemindersHint(mIsToday && !mAdherenceResolver.hasScheduledMeds());

        // Future days list scheduled items only and get no hide-taken handling, because nothing
        // can have been taken yet.
        if (mIsFutureDay) {
            final List<AdherenceAdapterItem> scheduledAdherenceAdapterItems = mAdherenceResolver.getScheduledAdherenceAdapterItems(mLocalDate);
            adherenceItems.addAll(scheduledAdherenceAdapterItems);
        } else {
            adherenceItems.addAll(mAdherenceResolver.getScheduledAndAsDirectedAdherenceAdapterItems(mDate.toLocalDate()));
            // Show 'Hide taken doses' button only on items were everything has been taken, on today
            for (AdherenceAdapterItem item : adherenceItems) {
                // Only items whose mType is 1 take part in show/hide-taken handling.
                if (item.mType == 1) {
                    Boolean shouldHideTakenDoses = mHideTakenDosesMap.get(item.mTimestamp);
                    if (shouldHideTakenDoses == null) {
                        // Initialize the mapping
                        shouldHideTakenDoses = mIsToday && !item.mIsCurrent && !item.isFuture() && item.isAllDosesTaken();
                        mHideTakenDosesMap.put(item.mTimestamp, shouldHideTakenDoses);
                    } else if (TextUtils.equals(item.mTimestamp, mScrollToTimestamp)) {
                        // We just edited the corresponding item, we need to show all its dosage
                        shouldHideTakenDoses = false;
                    }
                    // The button shows for any fully taken item today, including the current one,
                    // so it can be expanded or collapsed by hand.
                    item.setShowHideButtonVisible(item.isAllDosesTaken() && mIsToday);
                    item.setHideTakenDoses(shouldHideTakenDoses);
                }
            }
        }
        mAdherenceAdapter.setItems(adherenceItems);
        mAdherenceAdapter.notifyDataSetChanged();

        // Scrolls to the first matching item only. The timestamp is cleared whether or not it was
        // found, so later refreshes do not scroll again.
        if (!TextUtils.isEmpty(mScrollToTimestamp)) {
            for (int i = 0; i < adherenceItems.size(); i++) {
                if (TextUtils.equals(adherenceItems.get(i).mTimestamp, mScrollToTimestamp)) {
                    mListView.smoothScrollToPosition(i);
                    showcaseEditButton();
                    break;
                }
            }
            mScrollToTimestamp = null;
        }
        mEmptyState.setText(mIsFutureDay ? R.string.module_adherence_day_empty_no_scheduled_title : R.string.module_adherence_day_empty_no_history_title);
        // INVISIBLE rather than GONE keeps both views' space in the layout while swapping which
        // one shows.
        mEmptyState.setVisibility(adherenceItems.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        mListView.setVisibility(!adherenceItems.isEmpty() ? View.VISIBLE : View.INVISIBLE);

        // The count picks the text form: 1 gives the single-dose string, and 3 gives the plural
        // string formatted with 3.
        int numScheduledDosesMissedOn = mAdherenceResolver.getNumScheduledDosesMissedOn(mDate.toLocalDate());
        if (!mIsFutureDay && numScheduledDosesMissedOn > 0) {
            mAdherenceDosesMissed.setVisibility(View.VISIBLE);
            if (numScheduledDosesMissedOn == 1) {
                mAdherenceDosesMissed.setText(getString(R.string.module_adherence_day_single_dose_missed));
            } else {
                mAdherenceDosesMissed.setText(getString(R.string.module_adherence_day_doses_missed, numScheduledDosesMissedOn));
            }
        } else {
            mAdherenceDosesMissed.setVisibility(View.GONE); // Ignore any future doses as you can't miss them yet.
        }
        // Uses the same missed count, and also requires DateUtils to judge the day editable.
        mTakeAllMissedDoses.setVisibility(DateUtils.isEditableDay(mDate) && numScheduledDosesMissedOn > 0 ? View.VISIBLE : View.GONE); // Show only if editable and at least 1 missing dose
    }


    /**
     * Waits 500 ms so the list rows exist, then re-checks that the view is alive and no showcase
     * is up. It walks the visible rows and each row's nested StaticListView, and anchors the
     * showcase on the first med-info view that is shown. If none is shown, mShowcaseView stays
     * null and a later call can try again.
     */
    private void showcaseEditButton() {
        if (ensureView() && mShowcaseView == null) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ensureView() && mShowcaseView == null) {
                        View selectedView = null;
                        boolean success = false;
                        for (int position = 0; position < mListView.getChildCount(); position++) {
                            selectedView = mListView.getChildAt(position);
                            StaticListView staticListView = (StaticListView) selectedView.findViewById(R.id.list_item_adherence_event_meds);

                            for (int j = 0; j < staticListView.getChildCount(); j++) {
                                selectedView = staticListView.getChildAt(j)
                                        .findViewById(R.id.adherence_med_info);
                                if (selectedView.isShown()) {
                                    mShowcaseView = new ShowcaseView.Builder(getActivity())
                                            .setTarget(selectedView)
                                            .setDelay(ViewUtils.getMediumAnimTime(getActivity()))
                                            .singleShot(String.format(SHOWCASE_SINGLE_SHOT_ID_PREFIX, ModuleUri.getPersonId(getUri())))
                                            .setContentText(R.string.module_adherence_edit_icon_showcase)
                                            .build();
                                    mShowcaseView.show();
                                    success = true;
                                    break;
                                }
                            }
                            if (success) {
                                break;
                            }
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Shows the hint only when the settings still allow it. Tapping the bold clickable part hides
     * it and saves false, so it stays hidden on later days and sessions.
     */
    private void showRemindersHint(boolean show) {
        if (show) {
            if (mSettings.shouldShowRemindersHint()) {
                mNoRemindersHint.setVisibility(View.VISIBLE);

                String centeredAt = getString(R.string.module_adherence_day_no_reminders_hint_txt_clickable_part);
                mNoRemindersHint.boldify(mColorPrimary, centeredAt);
                mNoRemindersHint.clickify(mColorPrimary, true, new SpannableTextView.ClickifyListener() {
                    @Override
                    public void onClick(View view, int clickPosition, String textClicked) {
                        mNoRemindersHint.setVisibility(View.GONE);
                        mSettings.setShowRemindersHint(false);
                    }
                }, centeredAt);
            }
        } else {
            mNoRemindersHint.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onAdherenceSynced(AdherenceSyncEvent event) {
        if (ensureView()) {
            // Progress 100 marks a finished sync: the spinner stops and the day is reloaded. Any
            // other value keeps the spinner running.
            if (event.getProgress() == 100) {
                mSwipeRefreshLayout.setRefreshing(false);
                reloadAdherenceData();
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    private void reloadAdherenceData() {
        Loader<LoaderResult> adherenceLoader = getLoaderManager().getLoader(mAdherenceLoaderId);
        // Restarts only a live loader. After onDestroyView has destroyed it, getLoader returns
        // null and nothing happens.
        if (adherenceLoader != null && !adherenceLoader.isReset()) {
            getLoaderManager().restartLoader(mAdherenceLoaderId, null, this);
        }
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mScrollableContainer;
    }

    /**
     * Builds one "Item edited" entry per timestamp whose scheduled marks changed, plus one "Item
     * added" entry when new as-directed doses were marked. A null resolver yields an empty list.
     */
    public List<AdherenceAnalyticsProperties> getItemEditedProperties() {
        List<AdherenceAnalyticsProperties> analyticsProperties = new ArrayList<>();

        if (mAdherenceResolver != null) {
            final DateTimeZone timeZone = mDate.getZone();
            // The ISO parser takes a java.util.TimeZone, so the day's Joda zone is converted once
            // here.
            final TimeZone safeTimeZone = timeZone.toTimeZone();
            final DateTime currentDateTime = DateTime.now(timeZone);

            Map<String, Integer> numScheduledChangedPerTimestamp = getNumScheduledChangedPerTimestamp(mAdherenceResolver.mDataPointIdsMap);
            if (!numScheduledChangedPerTimestamp.isEmpty()) {
                for (String timestamp : numScheduledChangedPerTimestamp.keySet()) {
                    AdherenceAnalyticsProperties.Builder builder = AdherenceAnalyticsProperties.builder();
                    builder.eventType("Item edited");

                    if (TextUtils.equals(mAdherenceResolver.mCurrentTimestamp, timestamp)) {
                        builder.adherenceDose("Current dose");
                    }
                    builder.usedTakeAll(mUsedTakeAllAt.contains(timestamp));
                    final Integer scheduledMarked = numScheduledChangedPerTimestamp.get(timestamp);
                    builder.total(scheduledMarked);
                    builder.scheduled(scheduledMarked);
                    builder.asDirected(getNumAsDirectedUnmarked());
                    // timeSinceReminder runs from the item's time to now. With an item at 08:00
                    // and now at 10:30 it is 150, and items later than now give negative minutes.
                    final DateTime itemDateTime = DateUtils.parseIsoDateTimeInZone(timestamp, safeTimeZone);
                    builder.timeSinceReminder(Minutes.minutesBetween(itemDateTime, currentDateTime)
                            .getMinutes());
                    DateTime currentItemDateTime = null;
                    if (!TextUtils.isEmpty(mAdherenceResolver.mCurrentTimestamp)) {
                        currentItemDateTime = DateUtils.parseIsoDateTimeInZone(mAdherenceResolver.mCurrentTimestamp, safeTimeZone);
                    }
                    // The item is classified against the current slot. With current at 12:00, an
                    // 08:00 item is "Previous dose" and an 18:00 item is "Future dose". An equal
                    // timestamp keeps the "Current dose" set above, and with no current slot every
                    // item counts as previous.
                    if (currentItemDateTime == null || itemDateTime.isBefore(currentItemDateTime)) {
                        builder.adherenceDose("Previous dose");
                    } else if (itemDateTime.isAfter(currentItemDateTime)) {
                        builder.adherenceDose("Future dose");
                    }
                    analyticsProperties.add(builder.build());
                }
            }
            // New as-directed entries are reported separately, with total equal to the as-directed
            // count.
            if (mNewAsDirectedMarked > 0) {
                AdherenceAnalyticsProperties.Builder builder = AdherenceAnalyticsProperties.builder();
                builder.eventType("Item added");
                builder.asDirected(mNewAsDirectedMarked);
                builder.total(mNewAsDirectedMarked);
                analyticsProperties.add(builder.build());
            }
        }

        return analyticsProperties;
    }
}

/*
 * Shows the medication reminder screen for one scheduled dose time and lets the user record, take
 * all, or snooze the doses due at that time. The fragment reads its Parameters from the module URI
 * in onCreate, then starts a loader that fetches the matching LocalNotification rows; the loader's
 * post-processor supplies an AdherenceResolver that holds the day's doses. Once that arrives,
 * refreshUi rebuilds the list, the missed-dose subheading and the completion percentage. Adherence
 * edits report back through the base-class callbacks, which either recount in memory or restart
 * the loader. Leaving the screen goes through exit, which clears the editing flag, syncs, and asks
 * the parent module to close.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.DampingInterpolator;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.json.JSONObject;

/**
 * Registered as the "edit" action of the "adherence" module; the parent fragment must implement
 * ModuleCallback, because onCreate casts it.
 */
@ModuleFragment(action = "edit", name = "adherence")
public class AdherenceReminderFragment extends BaseAdherenceInteractionFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    /**
     * Delay between the end of the progress animation and the call to exit, so the final
     * percentage stays visible for one second.
     */
    public static final int DURATION_SHOW_PROGRESS_MILLIS = 1000;

    private static final String TAG = AdherenceReminderFragment.class.getCanonicalName();

    /**
     * Argument key derived from TAG, under which the Parameters parcel is read from the module
     * URI.
     */
    public static final String KEY_PARAMETERS = Authorities.keyName(TAG, "parameters");

    /**
     * Loader ids are also derived from TAG, so they stay distinct from the ids other fragments
     * build the same way.
     */
    private static final int ADHERENCE_REMINDER_DATA_LOADER_ID = Authorities.loaderId(TAG, "adherence.reminder.loader.id");
    private static final long UPDATE_IS_EDITING_LOADER_ID = Authorities.loaderId(TAG, "updateIsEditing");

    @BindView(R.id.module_adherence_reminder_subheading)
    TextView mSubheading;
    @BindView(R.id.module_adherence_reminder_take_all_doses)
    FrameLayout mTakeAllButton;
    @BindView(R.id.module_adherence_reminder_progress_container)
    RelativeLayout mProgressContainer;
    @BindView(R.id.module_adherence_reminder_progress_mask)
    FrameLayout mMaskLayout;
    @BindView(R.id.module_adherence_reminder_progress)
    TextProgressView mProgressView;
    @BindView(R.id.module_adherence_reminder_list)
    ListView mListView;
    @BindView(R.id.module_adherence_reminder_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.adherence_reminder_record_bton_txt)
    TextView mRecordButtonText;

    /**
     * Number of non-"as directed" data points still untaken among the earlier items for the day;
     * recomputed on every refreshUi and used to choose the subheading text.
     */
    private int mEarlierDosesMissed;
    /**
     * Toggled by tapping the subheading; when true, the earlier missed-dose rows are placed in the
     * list above the current dose.
     */
    private boolean mMissedDosesShown;
    /**
     * Caches, per dose timestamp, the medications that were missed the first time that timestamp
     * was seen. Later refreshes reuse this list, so a row keeps showing its medications after they
     * are marked taken instead of vanishing.
     */
    private Map<String, List<Medication>> mMissedMedsMap = new HashMap<>();

    /**
     * Set by performTakeAll and read in onAdherenceTakeAllComplete to decide whether the progress
     * animation and exit follow the bulk update.
     */
    private boolean mExitAfterTakeAll;
    int mLongAnimTime;
    /**
     * Share of the day's scheduled doses taken, from 0 to 100, recomputed in refreshUi.
     */
    float mPercentComplete;
    /**
     * ISO timestamp of the reminded dose, taken from the Parameters; it is parsed into mDateTime
     * only once the resolver supplies the time zone.
     */
    private String mTimestamp;
    /**
     * Null until the first load finishes, so getDate and the analytics methods that read its zone
     * rely on a completed load.
     */
    private DateTime mDateTime;
    private boolean mIsFromLocalNotification;
    /**
     * True when the user chose "take" directly from the notification; cleared after the first load
     * so the bulk take runs only once.
     */
    private boolean mPerformNotificationTakeAll;
    private Parameters mParameters;

    /**
     * First notification returned by the loader; it stays null if nothing matched, and snoozing is
     * then skipped.
     */
    private LocalNotification mLocalNotification;
    private PreparedQuery<LocalNotification> mLocalNotificationPreparedQuery;
    /**
     * Starts empty and is replaced by the resolver the loader's post-processor builds.
     */
    private AdherenceResolver mAdherenceResolver;

    /**
     * Listeners kept package-visible; the scale animation's listener receives this fragment. The
     * update listener mirrors the progress view's value in its text.
     */
    ValueAnimator.AnimatorUpdateListener mProgressUpdateAnimatorListener;
    Animator.AnimatorListener mProgressAnimationListener;

    public static AdherenceReminderFragment newInstance(Uri uri) {
        return setupInstance(new AdherenceReminderFragment(), uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment receives module actions such as the close request sent by exit.
        setCallback((ModuleCallback) getParentFragment());

        mAdherenceResolver = new AdherenceResolver();

        mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS);
        // With no parameters the screen cannot tell which dose it is for, so it asks to close
        // right away.
        if (mParameters == null) {
            exit();
        }
        else {
            mPerformNotificationTakeAll = mParameters.mTakeAllAsked;
            mTimestamp = mParameters.mTimestamp;
            mIsFromLocalNotification = mParameters.mIsFromLocalNotification;
        }

        // Built before the loader starts because onCreateLoader passes this query to the session
        // list loader; it is null if building the query throws.
        mLocalNotificationPreparedQuery = buildLocalNotificationQuery();

        mLongAnimTime = ViewUtils.getLongAnimTime(getContext());
        mProgressAnimationListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The delayed exit runs on the main looper and checks ensureView first, so nothing
                // happens if the view has gone within the one-second delay.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ensureView()) {
                            exit();
                        }
                    }
                }, DURATION_SHOW_PROGRESS_MILLIS);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        mProgressUpdateAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (ensureView()) {
                    // The view's progress is a fraction; for example, 0.756 × 100 is truncated to
                    // 75, shown as "75%".
                    setProgressText((int) (mProgressView.getProgress() * 100));
                }
            }
        };

        Analytics.getInstance().trackModuleEvent("Item viewed", "AdherenceEvent");
        // Choosing "take" in the notification counts as a feature use here, before the bulk take
        // itself runs after the first load.
        if(mPerformNotificationTakeAll){
            Analytics.getInstance().trackEvent(new Analytics.Event.Builder()
                    .featureUsed("Adherence reminder")
                    .action("Take")
                    .build());
        }
    }

    /**
     * Selects the local notifications whose entity_id equals the entity id in the module URI; any
     * failure, such as a missing DAO, yields null rather than an exception.
     */
    private PreparedQuery<LocalNotification> buildLocalNotificationQuery() {
        try {
            return Content.getInstance().getDao(LocalNotification.class).queryBuilder()
                    .where()
                    .eq("entity_id", ModuleUri.getEntityIdString(getUri()))
                    .prepare();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout, so the bound views such as mToolbar are usable only
        // after this call.
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // When the doses are taken from the notification, the record button confirms the result
        // instead of asking for a record.
        if(mPerformNotificationTakeAll){
            mRecordButtonText.setText(R.string.adherence_reminder_done_title);
        }
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_adherence_reminder;
    }

    @Override
    protected DateTime getDate() {
        return mDateTime;
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the loader only once the activity exists; onLoadFinished then fills the screen.
        getLoaderManager().initLoader(ADHERENCE_REMINDER_DATA_LOADER_ID, null, this);
    }

    @Override
    public boolean onBackButtonPressed() {
        exit();
        return true;
    }

    @Override
    public void onDestroyView() {
        // Analytics run before resetAnalyticsCounts, which would otherwise clear the counts they
        // report.
        trackAdherenceAnalytics();
        resetAnalyticsCounts();
        // The loader is destroyed together with the view, so a later view starts a fresh load.
        getLoaderManager().destroyLoader(ADHERENCE_REMINDER_DATA_LOADER_ID);
        super.onDestroyView();
    }

    @OnClick(R.id.adherence_reminder_subheading_frame)
    public void onShowMissedDosesClicked() {
        mMissedDosesShown = !mMissedDosesShown;
        refreshUi();
    }

    @OnClick(R.id.adherence_reminder_take_footer_snooze_layout)
    public void OnSnoozeClicked() {
        // The snooze is sent only when a notification row was loaded; the screen closes either
        // way.
        if (mLocalNotification != null) {
            Intent snoozeIntent = AlertService.createSnoozeIntent(getActivity(), mLocalNotification.getLocalId());
            getActivity().startService(snoozeIntent);
        }
        exit();
    }

    @OnClick(R.id.module_adherence_reminder_take_all_doses)
    public void onTakeAllClicked() {
        performTakeAll(true);
    }


    @OnClick(R.id.adherence_reminder_record_layout)
    public void onRecordClicked() {
        animateProgressAndExit();
    }

    /**
     * Collects every untaken data point across all rows currently in the adapter, including
     * earlier missed rows only when they are shown. Each row's timestamp is recorded once per
     * untaken point, so "Used Take all" analytics can later be reported per timestamp.
     */
    private void performTakeAll(boolean exitAfterTakeAll) {
        List<AdherenceAdapterItem> adherenceAdapterItems = mAdherenceAdapter.getItems();

        List<AdherenceDataPoint> adherenceDataPointsToTake = new ArrayList<>();
        for (AdherenceAdapterItem adherenceAdapterItem : adherenceAdapterItems) {
            for (AdherenceDataPoint adherenceDataPoint : adherenceAdapterItem.mAdherenceDataPoints) {
                if (!adherenceDataPoint.isTaken()) {
                    mUsedTakeAllAt.add(adherenceAdapterItem.mTimestamp);
                    adherenceDataPointsToTake.add(adherenceDataPoint);
                }
            }
        }

        this.mExitAfterTakeAll = exitAfterTakeAll;
        takeAllDatapoints(adherenceDataPointsToTake);
    }

    /**
     * Resets the progress view to 0 %, fades in the mask, then grows the progress view from zero
     * size around its centre with a damped scale animation whose listener is handed this fragment.
     */
    private void animateProgressAndExit() {
        mProgressView.setProgress(0f);
        mProgressContainer.setVisibility(View.VISIBLE);

        setProgressText(0);

        ViewUtils.fadeInAnimator(mMaskLayout).start();

        // The pivot values are half the view's current width and height, so the scale starts from
        // the view's centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, mProgressView.getWidth() / 2, mProgressView.getHeight() / 2);
        scaleAnimation.setFillBefore(true);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setDuration(mLongAnimTime);
        scaleAnimation.setInterpolator(new DampingInterpolator());
        scaleAnimation.setAnimationListener(new AdherenceReminderFragmentScaleAnimationListener(this));

        mProgressView.startAnimation(scaleAnimation);
    }

    /**
     * Formats the percentage into the "doses taken today" string and enlarges its first characters
     * three times. For example, progress 75 gives "75%", and characters 0–3 are enlarged, which
     * matches the percentage only while the string resource places it first.
     */
    final void setProgressText(int progress) {
        String percent = buildPercentText(progress);
        String baseString = getString(R.string.adherence_reminder_progress_doses_taken_today, percent);
        SpannableString spannableString = new SpannableString(baseString);
        spannableString.setSpan(new RelativeSizeSpan(3f), 0, percent.length(), 0);
        mProgressView.setText(spannableString);
    }

    private String buildPercentText(int progress) {
        return progress + "%";
    }

    /**
     * Can be reached several times, from the toolbar, back button, snooze, the delayed runnable or
     * a missing parameter. Each call repeats the update, the sync and the close request.
     */
    final void exit() {
        try {
            // Sets is_editing to false on adherence data points before leaving; a failure is only
            // reported, and the exit still continues.
            Content.getInstance().getEdit().update(UPDATE_IS_EDITING_LOADER_ID, AdherenceDataPoint.class,
                    PairCompat.create("is_editing", Boolean.FALSE));
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to set is_editing to false for adherence data points", e);
        }

        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{50});
        // Asks the parent to close the adherence edit and send it, with a result URI that opens
        // the "services" view on "home" for the same person.
        mModuleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend()
                .withModuleResultUri(ModuleUri.performActionView()
                        .withParameter("view", "services")
                        .forPerson(getUri())
                        .on("home")
                        .build())
                .forPerson(getUri())
                .on("adherence")
                .build());
    }

    private void trackAdherenceAnalytics() {
        // Nothing is tracked unless some adherence was recorded while the screen was open.
        if (isAdherenceRecorded()) {
            trackAdherenceRecorded();
            trackItemEdited();
            Analytics.getInstance().trackAdherenceUsedExternal();
        }
    }

    /**
     * Sends a single "Adherence recorded" event combining scheduled and "as directed" counts, both
     * marked and unmarked.
     */
    private void trackAdherenceRecorded() {
        try {
            DateTime now = DateTime.now(mDateTime.getZone());
            JSONObject properties = new JSONObject();
            int numScheduled = getNumScheduledMarked() + getNumScheduledUnmarked();
            int numPRN = getNumAsDirectedMarked() + getNumAsDirectedUnmarked();
            boolean performedTakeAll = mPerformNotificationTakeAll;
            // Minutes from the reminded dose time to now, in the same zone; a reminder at 08:00
            // seen at 08:45 gives 45.
            int minutesTimeDelta = Minutes.minutesBetween(mDateTime, now).getMinutes();

            properties.put("Count", numScheduled + numPRN);
            properties.put("Scheduled", numScheduled);
            properties.put("PRN", numPRN);
            properties.put("Used interactive notification", performedTakeAll);
            properties.put("Time since reminder", minutesTimeDelta);
            properties.put("Used Take all", !mUsedTakeAllAt.isEmpty());
            properties.put("Source", "Reminder notification");

            Analytics.getInstance()
                    .trackFeature("Adherence recorded",
                            "AdherenceEvent",
                            properties);
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to track adherence recorded analytics", e);
        }
    }

    /**
     * Sends one "Item edited" event for each dose timestamp whose scheduled count changed,
     * labelled by how that timestamp relates to the reminded time.
     */
    private void trackItemEdited() {
        try {
            DateTimeZone timeZone = mDateTime.getZone();
            DateTime referenceTime = DateTime.now(timeZone);

            Map<String, Integer> numScheduledChanged = getNumScheduledChangedPerTimestamp(mAdherenceResolver.mDataPointIdsMap);
            if(!numScheduledChanged.isEmpty()) {
                for (String timestamp : numScheduledChanged.keySet()) {
                    JSONObject properties = new JSONObject();

                    AdherenceAnalyticsProperties.Builder analyticsBuilder = AdherenceAnalyticsProperties.builder();
                    analyticsBuilder.usedTakeAll(mUsedTakeAllAt.contains(timestamp));

                    Integer scheduled = numScheduledChanged.get(timestamp);
                    analyticsBuilder.total(scheduled);
                    analyticsBuilder.scheduled(scheduled);

                    // Each changed timestamp is parsed in the reminder's zone so the comparisons
                    // below use the same zone as mDateTime.
                    DateTime dateTime = DateUtils.parseIsoDateTimeInZone(timestamp, timeZone.toTimeZone());
                    int minutesTimeDelta = Minutes.minutesBetween(dateTime, referenceTime).getMinutes();
                    analyticsBuilder.timeSinceReminder(minutesTimeDelta);
                    // A timestamp equal to the reminder time is the current dose, a later one is
                    // future, and an earlier one is previous.
                    if (mDateTime.equals(dateTime)) {
                        analyticsBuilder.adherenceDose("Current dose");
                    } else if (dateTime.isAfter(mDateTime)) {
                        analyticsBuilder.adherenceDose("Future dose");
                    } else if (dateTime.isBefore(mDateTime)) {
                        analyticsBuilder.adherenceDose("Previous dose");
                    }

                    AdherenceAnalyticsProperties analyticsProperties = analyticsBuilder.build();
                    properties.put("Count", analyticsProperties.mTotalEdited);
                    properties.put("Scheduled", analyticsProperties.mScheduledEdited);
                    properties.put("Used interactive notification", mIsFromLocalNotification);
                    properties.put("Time since reminder", analyticsProperties.mTimeSinceReminder);
                    properties.put("Used Take all", analyticsProperties.mUsedTakeAll);
                    properties.put("Adherence dose", analyticsProperties.mAdherenceDose);
                    properties.put("Source", "Reminder notification");

                    Analytics.getInstance().trackModuleEvent("Item edited", "AdherenceEvent", properties);
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to track item edited analytics", e);
        }
    }

    /**
     * Rebuilds the adapter from the resolver in three steps and must run after mDateTime is set,
     * since it reads the reminder date.
     */
    private void refreshUi() {
        mTakeAllButton.setVisibility(View.VISIBLE);

        List<AdherenceAdapterItem> adherenceAdapterItems = new ArrayList<>();

        LocalDate date = mDateTime.toLocalDate();
        mEarlierDosesMissed = 0;
        int numDosesTaken = mAdherenceResolver.getNumScheduledDosesTakenOn(date);
        // The total is taken plus missed scheduled doses for the date; 3 taken and 1 missed give 3
        // / 4 × 100 = 75.
        int numDosesTotal = mAdherenceResolver.getNumScheduledDosesMissedOn(date) + numDosesTaken;

        // Guards against dividing by zero on a day with no scheduled doses, which shows 0 %.
        if (numDosesTotal > 0) {
            mPercentComplete = (float) numDosesTaken / numDosesTotal * 100;
        }
        else {
            mPercentComplete = 0;
        }

        /*
          * STEP 1: add all missed doses for the day except the current dose to the adapter.
          * Optionally hide these bits based on whether they are toggled or not.
          * Separate the overdue quantity so we can add it to the reminder card.
         */
        for (AdherenceAdapterItem item : mAdherenceResolver.getScheduledAdherenceAdapterItems(date, mDateTime)) {
            item.setShowTakeAllLarge(false);
            item.setShowTakeAllSmall(false);

            // A timestamp already in the cache keeps its first missed list even if every dose is
            // now taken; otherwise an item enters the cache only when some dose is untaken.
            if (mMissedMedsMap.containsKey(item.mTimestamp)) {
                item.mMedications = mMissedMedsMap.get(item.mTimestamp);
                if (mMissedDosesShown) {
                    adherenceAdapterItems.add(item);
                }
            } else if (!item.isAllDosesTaken()) {
                List<Medication> missedMedications = item.getMissedMedications();
                mMissedMedsMap.put(item.mTimestamp, missedMedications);
                item.mMedications = missedMedications;
                if (mMissedDosesShown) {
                    adherenceAdapterItems.add(item);
                }
            }

            // This count ignores "as directed" points and covers every item returned, whether or
            // not the missed rows are shown.
            for (AdherenceDataPoint adherenceDataPoint : item.mAdherenceDataPoints) {
                if (!adherenceDataPoint.mAsDirected && !adherenceDataPoint.isTaken()) {
                    mEarlierDosesMissed++;
                }
            }
        }

        /*
        * STEP 2: Add the current dose to the adapter.
        */
        AdherenceAdapterItem currentScheduledAdherenceItem = mAdherenceResolver.getScheduledAdherenceAdapterItem(mTimestamp);
        // No row is added for the current dose when the resolver has no item for the reminder
        // timestamp.
        if (currentScheduledAdherenceItem != null) {
            currentScheduledAdherenceItem.setIsCurrent(true);
            currentScheduledAdherenceItem.setShowTakeAllLarge(false);
            currentScheduledAdherenceItem.setShowTakeAllSmall(false);
            adherenceAdapterItems.add(currentScheduledAdherenceItem);
        }

        mAdherenceAdapter.setItems(adherenceAdapterItems);
        mAdherenceAdapter.notifyDataSetChanged();

        /*
        * STEP 3: show the appropriate body copy for the reminder card depending on whether
        * there are missed doses to notify about or not.
        */
        if (mEarlierDosesMissed > 0) {
            // While missed rows are expanded, the subheading turns into a "hide" prompt in the
            // primary colour; collapsed, it shows the count in the report colour.
            if (mMissedDosesShown) {
                mSubheading.setText(R.string.adherence_reminder_card_subheading_hide);
                mSubheading.setTextColor(CareDroidTheme.getInstance().getPrimaryColor());
            }
            else {
                // One missed dose uses the singular string; two or more pass the count into the
                // formatted string.
                if (mEarlierDosesMissed == 1) {
                    mSubheading.setText(getString(R.string.adherence_reminder_card_subheading_single));
                } else {
                    mSubheading.setText(getString(R.string.adherence_reminder_card_subheading, mEarlierDosesMissed));
                }
                mSubheading.setTextColor(CareDroidTheme.getInstance().getReportColor());
            }

            mSubheading.setVisibility(View.VISIBLE);
        }
        else {
            mSubheading.setVisibility(View.GONE);
        }

    }

    /**
     * Changing one dose's details only requires an in-memory recount, not a reload.
     */
    @Override
    public void onAdherenceDetailsChanged(String timestamp, AdherenceDataPoint adherenceDataPoint) {
        super.onAdherenceDetailsChanged(timestamp, adherenceDataPoint);
        recalculateDosesAndRefreshUi();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        // Only the reminder loader id is handled; the post-processor receives the URI and
        // timestamp and builds the resolver returned as processed data.
        if (id == ADHERENCE_REMINDER_DATA_LOADER_ID) {
            return Content.getInstance().getSyncableDao(LocalNotification.class, false)
                    .getSessionListLoader(getContext(),
                            mLocalNotificationPreparedQuery,
                            false,
                            new AdherenceLoaderPostProcessor(getUri(), mTimestamp));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult loaderResult) {
        // Results are applied only when ensureView() reports true, so a load finishing without a
        // view is ignored.
        if (loader.getId() == ADHERENCE_REMINDER_DATA_LOADER_ID && ensureView()) {
            if (loaderResult != null) {

                List<LocalNotification> localNotifications = (List<LocalNotification>) loaderResult.data;
                if (localNotifications != null && !localNotifications.isEmpty()) {
                    mLocalNotification = localNotifications.get(0);
                }

                if(loaderResult.getProcessedData() != null) {
                    // The resolver is replaced on every load, including restarts from
                    // reloadAdherenceData.
                    mAdherenceResolver = (AdherenceResolver) loaderResult.getProcessedData();
                    // The timestamp is parsed in the resolver's zone, which is known only here, so
                    // mDateTime is first set on load.
                    mDateTime = DateUtils.parseIsoDateTimeInZone(mTimestamp, mAdherenceResolver.mDateTimeZone.toTimeZone());
                    mToolbar.setTitle(getString(R.string.adherence_reminder_toolbar_title, DateUtils.formatMonthDay(mDateTime.toLocalDate())));
                    refreshUi();

                    // The flag is cleared before the bulk take so that a restarted loader does not
                    // take the doses again; passing false keeps the screen open afterwards.
                    if (mPerformNotificationTakeAll) {
                        mPerformNotificationTakeAll = false;
                        performTakeAll(false);
                    }
                }

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    @Override
    protected void onAdherenceUpdateComplete() {
        super.onAdherenceUpdateComplete();
        recalculateDosesAndRefreshUi();
    }

    /**
     * Deleting data points changes what the resolver holds, so the data is loaded again instead of
     * only recounted.
     */
    @Override
    protected void onAdherenceDeleteComplete() {
        super.onAdherenceDeleteComplete();
        reloadAdherenceData();
    }

    @Override
    protected void onAdherenceTakeAllComplete() {
        super.onAdherenceTakeAllComplete();
        recalculateDosesAndRefreshUi();
        // Only a take-all started from the button continues to the animated exit; the notification
        // path stays on screen.
        if (mExitAfterTakeAll) {
            animateProgressAndExit();
        }
    }

    /**
     * A new "as directed" point is not yet in the resolver, so a full reload is needed.
     */
    @Override
    public void onAsDirectedDatapointCreated(String groupId) {
        super.onAsDirectedDatapointCreated(groupId);
        reloadAdherenceData();
    }

    /**
     * Recounts the resolver's doses for the reminder time, then redraws the list and subheading.
     */
    private void recalculateDosesAndRefreshUi() {
        mAdherenceResolver.recalculateDoseCounts(mDateTime);
        refreshUi();
    }

    private void reloadAdherenceData() {
        Loader loader = getLoaderManager().getLoader(ADHERENCE_REMINDER_DATA_LOADER_ID);
        // The restart happens only while the loader exists and has not been reset, so no load
        // starts after the view has been destroyed.
        if (loader != null && loader.isReset() == false) {
            getLoaderManager().restartLoader(ADHERENCE_REMINDER_DATA_LOADER_ID, null, this);
        }
    }

    /**
     * Arguments for this screen, carried inside the module URI as a parcel.
     */
    public static class Parameters implements Parcelable {

        /**
         * The creator must read the parcel with the protected Parcel constructor.
         */
        public static final Parcelable.Creator<Parameters> CREATOR = new AdherenceReminderFragmentParametersCreator();

        String mTimestamp;
        boolean mTakeAllAsked;
        boolean mIsFromLocalNotification;

        private Parameters() {
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: the take-all byte, the
         * timestamp, then the notification byte; changing one order without the other would
         * misread the values.
         */
        protected Parameters(Parcel in) {
            mTakeAllAsked = in.readByte() != 0;
            mTimestamp = in.readString();
            mIsFromLocalNotification = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Booleans are written as one byte each, 1 for true and 0 for false, because the
            // constructor reads any nonzero byte as true.
            dest.writeByte((byte) (mTakeAllAsked ? 1 : 0));
            dest.writeString(mTimestamp);
            dest.writeByte((byte) (mIsFromLocalNotification ? 1 : 0));
        }

        /**
         * The only way to create Parameters outside a parcel, because the no-argument constructor
         * is private.
         */
        public static class Builder {
            private final Parameters mParameters;

            private Builder() {
                mParameters = new Parameters();
            }

            public Builder takeAll(boolean takeAll) {
                mParameters.mTakeAllAsked = takeAll;
                return this;
            }
            public Builder timestamp(String timestamp) {
                mParameters.mTimestamp = timestamp;
                return this;
            }

            public Builder isLocalNotification(boolean isLocalNotification) {
                mParameters.mIsFromLocalNotification = isLocalNotification;
                return this;
            }

            public Parameters build() {
                // A null or empty timestamp is rejected, because the fragment parses it into the
                // reminder time after loading.
                if (TextUtils.isEmpty(mParameters.mTimestamp)) {
                    throw new IllegalArgumentException("You must provide the timestamp as a parameter");
                }
                return mParameters;
            }
        }
    }
}

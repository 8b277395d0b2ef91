/*
 * Hosts the calendar module: a spinner switches between month, week, day and agenda child
 * fragments, and only one of them is attached at a time. It also keeps a window of dates that has
 * already been requested from the server. When a view reports a visible span outside that window,
 * resolveRangeLimits starts a sync for the missing days. If a sync is already running, the span is
 * queued and replayed when a SyncEvent reaches progress 100. The stored window is restored from
 * Metadata rows through restoreMetadas and onRestoreEvent. In per-person mode this waits for a
 * person loader to supply mPersonId first. Controller events, filter dialogs and the create and
 * empty-state dialogs route actions to the parent ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.CalendarEventsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CreateEventDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda.AgendaFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.day.DayFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthByWeekFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthListView;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

@ModuleFragment(action = "view", name = {"calendar", "all_calendars"})
public class CalendarFragment extends CalendarDeleteManagerFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, View.OnClickListener, AdapterView.OnItemSelectedListener, ModuleCallback, EmptyStateDialogFragment.Callback, EventFilterDialogFragment.Callback {

    // Used as the prefix for every fragment tag, saved-state key and loader id below, so they stay
    // distinct from those of other classes.
    public static final String TAG = CalendarFragment.class.getSimpleName();

    // Dialogs are added under these tags so resolveFragments can find them again after recreation
    // and reattach this fragment as their callback.
    private static final String FRAG_TAG_CREATE_EVENT = Authorities.buildKey(TAG, "fragmentTagCreateEvent");
    private static final String FRAG_TAG_EMPTY_STATE = Authorities.buildKey(TAG, "fragmentTagEmptyState");
    private static final String FRAG_TAG_FILTER_EVENT = Authorities.buildKey(TAG, "fragmentTagFilterEvent");

    // Keys for onSaveInstanceState; onCreateView reads them back only when a saved state exists.
    private static final String KEY_FILTER_EVENT_STATE = Authorities.buildKey(TAG, "filterEventState");
    private static final String KEY_VIEW_TYPE = Authorities.buildKey(TAG, "viewType");
    private static final String KEY_VIEW_DATE = Authorities.buildKey(TAG, "viewDate");

    // DayFragment shows both the day and the week view; only this day count passed to newInstance
    // tells them apart.
    private static final int DAY_IN_DAYS = 1;
    private static final int WEEK_IN_DAYS = 7;

    // Built from TAG and a name. LOADER_PERSON_ID goes to LoaderManager, while METADATA_LOADER_ID
    // identifies the Content.Edit load and is matched again in onRestoreEvent.
    private static final int METADATA_LOADER_ID = Authorities.buildId(TAG, "metadata_loader");
    private static final int LOADER_PERSON_ID = Authorities.buildId(TAG, "person_server_id");
    private static final int CALENDAR_EVENTS_LOADER_ID = Authorities.buildId(TAG, "calendarEventsLoader");

    // The child attached in the placeholder. shouldShowFragment and onBackButtonPressed compare
    // against it by reference.
    private Fragment mCurrentFragment;

    // Inclusive bounds of the date window already requested for sync. resolveRangeLimits widens
    // them, and onRestoreEvent overwrites them with stored metadata.
    private Time mNewestQuery, mOldestQuery;

    private SpinnerPatch mCalendarViewSelector;

    // Cached children, reused by the show methods when the URI matches. resolveFragments refills
    // them from the fragment manager, and onDestroy nulls them.
    private AgendaFragment mAgendaFragment;
    private DayFragment mDayFragment, mWeekFragment;
    private MonthByWeekFragment mMonthByWeekFragment;
    private CalendarViewSelectorAdapter mSelectorAdapter;

    private EventFilterDialogFragment mEventFilterDialog;
    // Filter choice that is passed into the filter dialog and saved across recreation. When no
    // state is saved, a fresh default is created.
    private EventFilterDialogFragment.State mEventFilterState;
    private CreateEventDialogFragment mCreateEventDialogFragment;
    private EmptyStateDialogFragment mEmptyStateDialogFragment;

    private SwipeRefreshLayoutExt mSwipeRefreshLayout;

    private CalendarViewSelectorAdapter.ViewType mCurrentViewType = CalendarViewSelectorAdapter.ViewType.MONTH;

    // FIFO of visible ranges that could not be synced because a sync was running. Each entry is
    // "start,end" text, and one entry is drained per completed sync.
    private ConcurrentLinkedQueue<String> mRangeQueries;

    // Server id of the loaded person, used as the key into the stored QueryMap. In everyone mode
    // it stays INVALID_SERVER_ID because no person loader runs.
    private String mPersonId = BaseCachedModel.INVALID_SERVER_ID;

    // Never null: setCallback swaps null for NO_OP, so call sites can invoke it without checks.
    private ModuleCallback mCallback = Fallback.NO_OP;

    private CalendarLocalSettings mSettings;

    // The URI is stored in the arguments bundle so it survives recreation of the fragment.
    public static CalendarFragment newInstance(final Uri uri) {
        final CalendarFragment fragment = new CalendarFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(final ModuleCallback callback) {
        mCallback = (callback == null) ? Fallback.NO_OP : callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_calendar;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The parent fragment becomes the callback before super.onCreate runs. With no parent,
        // NO_OP is used. A parent that does not implement ModuleCallback makes the cast throw
        // ClassCastException.
        setCallback((ModuleCallback) getParentFragment());
        super.onCreate(savedInstanceState);
        // The module registered as "calendar" must return CalendarLocalSettings, or this cast
        // fails.
        mSettings = (CalendarLocalSettings) ModulesProvider.getInstance().get("calendar").getModuleSettings();
        mOldestQuery = TimeUtils.today(true);
        mNewestQuery = TimeUtils.today(true);
        // Start with a queried range of 60 days on each side of today.
        final int julianDay = Calendars.getJulianDay(mOldestQuery);
        // Example: if today is Julian day 2460000, the window starts as 2459940 to 2460060.
        mOldestQuery.setJulianDay(julianDay - 60);
        mNewestQuery.setJulianDay(julianDay + 60);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final long date = System.currentTimeMillis();
        final Time time;
        // A fresh start opens the month view on today. A restored state brings back the filter,
        // the view type and the selected date.
        if (savedInstanceState == null) {
            mEventFilterState = EventFilterDialogFragment.State.create();
            mCurrentViewType = CalendarViewSelectorAdapter.ViewType.MONTH;
            time = TimeUtils.fromMillis(date);
        } else {
            mEventFilterState = EventFilterDialogFragment.State.create((EventFilterDialogFragment.State) savedInstanceState.getParcelable(KEY_FILTER_EVENT_STATE));
            // The view type is saved as an ordinal, so reordering the ViewType enum would restore
            // the wrong view from older saved state.
            final int i = savedInstanceState.getInt(KEY_VIEW_TYPE);
            mCurrentViewType = CalendarViewSelectorAdapter.ViewType.values()[i];
            time = new Time();
            time.set(savedInstanceState.getLong(KEY_VIEW_DATE));
        }
        // Inflated through a themed inflater with no parent, so layout params come only from the
        // layout itself.
        final LayoutInflater calendarInflater = CareDroidTheme.createThemedInflater(getActivity());
        final View view = calendarInflater.inflate(getLayoutId(), null);
        mSwipeRefreshLayout = (SwipeRefreshLayoutExt) view.findViewById(R.id.module_calendar_swipe_refresh);
        // Locked, so the layout is never pulled by the user. It only shows sync progress, which
        // onSyncChanged turns on and off.
        mSwipeRefreshLayout.setLocked(true);
        // Matches a sync already in progress when the view is built.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        // The queue and adapter survive view recreation because the fragment instance keeps its
        // fields. They are created only the first time.
        if (mRangeQueries == null) {
            mRangeQueries = new ConcurrentLinkedQueue<>();
        }
        if (mSelectorAdapter == null) {
            mSelectorAdapter = new CalendarViewSelectorAdapter(getActivity(), time);
        }
        mCalendarViewSelector = (SpinnerPatch) view.findViewById(R.id.module_calendar_selector);
        mCalendarViewSelector.setOnItemSelectedListener(this);
        mCalendarViewSelector.setAdapter(mSelectorAdapter);
        final ImageButton todayButton = (ImageButton) view.findViewById(R.id.module_calendar_today);
        todayButton.setImageDrawable(Calendars.buildTodayIcon(getActivity()));
        todayButton.setOnClickListener(this);
        final ImageButton filterButton = (ImageButton) view.findViewById(R.id.module_calendar_filter);
        filterButton.setOnClickListener(this);
        // The filter button is made visible only in everyone mode; otherwise it keeps the
        // visibility set in the layout.
        if (ModuleUri.isEveryone(getUri())) {
            filterButton.setVisibility(View.VISIBLE);
        }
        // Existing children are looked up before resolveModule, so a restored child is reused
        // instead of being added a second time.
        resolveFragments();
        resolveModule(mCurrentViewType, mSelectorAdapter.getSelectedTime());
        showEmptyStateDialog();
        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The selected time comes from the adapter, which handleEvent and showDay keep current.
        outState.putParcelable(KEY_FILTER_EVENT_STATE, mEventFilterState);
        outState.putInt(KEY_VIEW_TYPE, mCurrentViewType.ordinal());
        outState.putLong(KEY_VIEW_DATE, mSelectorAdapter.getSelectedTime());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In per-person mode the person must be loaded first, because onLoadFinished sets
        // mPersonId before calling restoreMetadas. In everyone mode no person id is needed.
        if (!ModuleUri.isEveryone(getUri())) {
            getLoaderManager().initLoader(LOADER_PERSON_ID, null, this);
        } else {
            restoreMetadas();
        }
    }

    // Selecting the spinner position can fire onItemSelected, which calls resolveModule again.
    // That call ends at shouldShowFragment, because doFragmentTransaction has already made the
    // child current, so no loop follows.
    private void setSelection(final CalendarViewSelectorAdapter.ViewType viewType) {
        new StringBuilder("setSelection(): viewType = ").append(viewType.toString());
        mSelectorAdapter.refresh(viewType);
        mCurrentViewType = viewType;
        for (int i = 0; i < mSelectorAdapter.getCount(); ++i) {
            if ((CalendarViewSelectorAdapter.ViewType) mSelectorAdapter.getItem(i) == viewType) {
                mCalendarViewSelector.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Destroys the loader only in the mode where onActivityCreated started it.
        if (!ModuleUri.isEveryone(getUri())) {
            getLoaderManager().destroyLoader(LOADER_PERSON_ID);
        }
        // Dialog callbacks are cleared so the dialogs no longer point at this fragment once its
        // view is gone.
        releaseFragments();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mMonthByWeekFragment = null;
        mWeekFragment = null;
        mDayFragment = null;
        mAgendaFragment = null;
        mCurrentFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onBackButtonPressed() {
        // Month is the root view. From any other view, Back returns to month and is consumed. In
        // month, false lets the caller handle Back.
        final boolean handled = mCurrentFragment != mMonthByWeekFragment;
        if (handled) {
            handleBackButtonPressed();
        }
        return handled;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.module_calendar_filter: {
                showEventFilterDialog(Bundle.EMPTY);
                break;
            }
            case R.id.module_calendar_today: {
                // Sends a controller event with the current time as start, end and selected time,
                // so the shown views jump to today.
                final Time goToTime = new Time();
                goToTime.setToNow();
                CalendarController.getInstance(getBaseActivity()).sendEvent(64L, goToTime, goToTime, goToTime, -1L, 1, 11L);
                break;
            }
        }
    }

    // Bit mask of the CalendarController event types handled by this fragment.
    @Override
    public long getSupportedEventTypes() {
        return 0x17FL;
    }

    // Event type 256 updates the selected date. When the refresh-events flag is set, it also checks the shown
    // span against the queried window. Other types are routed to day navigation, viewing, adding
    // or editing before falling through to the superclass.
    @Override
    public void handleEvent(final CalendarController.EventInfo event) {
        if (event.eventType == 256L) {
            new StringBuilder("event.selectedTime = ").append(event.selectedTime);
            // A null selectedTime leaves the adapter and month selection as they are. The range
            // check below still runs when its flag is set.
            if (event.selectedTime != null) {
                mSelectorAdapter.refresh(event.selectedTime);
                if (mMonthByWeekFragment != null) {
                    mMonthByWeekFragment.setSelectedDay(event.selectedTime);
                }
            }
            if ((event.mFlags & CalendarController.EXTRA_REFRESH_EVENTS) != 0L) {
                resolveRangeLimits(event.startTime, event.endTime);
            }
        } else {
            // The drill-into-day case is tested before the general viewType test, and both open
            // the day view at the event start.
            if (isDrillIntoDay(event)) {
                showDay(event.startTime.toMillis(true));
                return;
            }
            if (event.eventType == 64L && event.viewType != 1) {
                showDay(event.startTime.toMillis(true));
                return;
            }
            if (event.eventType == 4L || event.eventType == 8L) {
                // Types 4 and 8 both open the viewer for the event id, scoped to this module URI's
                // person.
                mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("calendar").withId(event.id).build());
            } else {
                if (event.eventType == 1L) {
                    // isCreationAllowed shows an offline toast when it returns false. The event is
                    // consumed either way.
                    if (isCreationAllowed()) {
                        mCallback.onModuleActionAsked(ModuleUri.performActionAdd(CalendarEditFragment.SelectedEventInfos.create(event).toActionParameters()).forPerson(getUri()).on("calendar").build());
                    }
                    return;
                }
                if (event.eventType == 16L) {
                    mCallback.onModuleActionAsked(ModuleUri.performActionEdit(CalendarEditFragment.SelectedEventInfos.create(event).toActionParameters()).forPerson(getUri()).on("calendar").withId(event.id).build());
                } else if (event.eventType == 2L) {
                    if (isCreationAllowed()) {
                        showCreateEventDialog(event.selectedTime);
                    }
                } else {
                    // Types not handled here go to the superclass, CalendarDeleteManagerFragment.
                    super.handleEvent(event);
                }
            }
        }
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Children such as the agenda view get this fragment as their callback, so their requests
        // are passed up to the parent unchanged.
        mCallback.onModuleActionAsked(uri);
    }

    private void trackCalendarModuleView(final String viewName) {
        final JSONObject jsonObject = new JSONObject();
        // If the put fails, the exception is ignored and the view is tracked with an empty
        // property object.
        try {
            jsonObject.put("Calendar view", (Object) viewName);
        } catch (JSONException ex) {
        }
        Analytics.getInstance().trackModuleViewed("Calendar event", ModuleUri.isEveryone(getUri()), jsonObject);
    }

    private boolean isCreationAllowed() {
        final boolean allowNetworkEdition = UiUtils.allowNetworkEdition();
        if (!allowNetworkEdition) {
            CareDroidToast.showTextResource(getBaseActivity(), R.string.offline_content_addition, CareDroidToast.Style.INFO);
        }
        return allowNetworkEdition;
    }

    @Override
    public void eventsChanged() {
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long date) {
        // The adapter's selected time is passed along, so switching view type keeps the same date.
        resolveModule((CalendarViewSelectorAdapter.ViewType) mSelectorAdapter.getItem(n), mSelectorAdapter.getSelectedTime());
    }

    // The date argument is epoch milliseconds. Any view type without a case here is ignored.
    private void resolveModule(final CalendarViewSelectorAdapter.ViewType viewType, final long n) {
        switch (viewType) {
            case DAY: {
                showDay(n);
                break;
            }
            case WEEK: {
                showWeek(n);
                break;
            }
            case MONTH: {
                showMonth(n);
                break;
            }
            case AGENDA: {
                showAgenda(n);
                break;
            }
            default: {}
        }
    }

    @Override
    public Loader onCreateLoader(final int n, final Bundle bundle) {
        Loader<LoaderResult> loader = null;
        // Only the person loader is created here; any other id yields null. Metadata is loaded
        // through Content.Edit instead.
        if (n == LOADER_PERSON_ID) {
            loader = (Loader<LoaderResult>) PersonAdapter.loadPersonWithBasicContactInfos(getBaseActivity(), ModuleUri.getPersonId(getUri()));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult loaderResult) {
        if (loader.getId() == LOADER_PERSON_ID) {
            final Cursor cursor = (Cursor) loaderResult.data;
            // An empty or closed cursor leaves mPersonId invalid, and metadata is then never
            // restored for this person.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                mPersonId = PersonAdapter.restore(cursor).getId();
                restoreMetadas();
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
    }

    private void resolveFragments() {
        // After recreation the children still live in the fragment manager, so they are found by
        // tag rather than created again.
        mMonthByWeekFragment = (MonthByWeekFragment) mFragmentManager.findFragmentByTag(MonthByWeekFragment.TAG);
        mDayFragment = (DayFragment) mFragmentManager.findFragmentByTag(DayFragment.TAG);
        mWeekFragment = (DayFragment) mFragmentManager.findFragmentByTag(DayFragment.WEEK_TAG);
        mAgendaFragment = (AgendaFragment) mFragmentManager.findFragmentByTag(AgendaFragment.TAG);
        mCreateEventDialogFragment = (CreateEventDialogFragment) mFragmentManager.findFragmentByTag(FRAG_TAG_CREATE_EVENT);
        // Open dialogs lose their callback in releaseFragments, so it is restored here.
        if (mCreateEventDialogFragment != null) {
            mCreateEventDialogFragment.setCallback(this);
        }
        mEmptyStateDialogFragment = (EmptyStateDialogFragment) mFragmentManager.findFragmentByTag(FRAG_TAG_EMPTY_STATE);
        if (mEmptyStateDialogFragment != null) {
            mEmptyStateDialogFragment.setCallback(this);
        }
        mEventFilterDialog = (EventFilterDialogFragment) mFragmentManager.findFragmentByTag(FRAG_TAG_FILTER_EVENT);
        if (mEventFilterDialog != null) {
            mEventFilterDialog.setCallback(this);
        }
    }

    private void restoreMetadas() {
        try {
            final QueryBuilder queryBuilder = Content.getInstance().getDao(Metadata.class).queryBuilder();
            // Selects Metadata rows of type "calendar_query"; their values are deserialised into a
            // QueryMap in onRestoreEvent.
            queryBuilder.where().eq("type", "calendar_query");
            content().getEdit();
            // A load already pending under this id is not started again. Its result arrives later
            // as a RestoreContentEvent.
            if (!Content.Edit.hasLoadTask(METADATA_LOADER_ID)) {
                content().getEdit().load(METADATA_LOADER_ID, Metadata.class, queryBuilder, null);
            }
        } catch (SQLException ex) {
            CareDroidBugReport.reportWithException(TAG, "Failed to restore the metadatas", ex);
        }
    }

    // Grows the locally queried window when the visible range [startTime, endTime] runs past it,
    // and only while the network is connected. Each side that is exceeded gets a sync for just the
    // new span plus a 60-day margin. Example: if the oldest queried day is Julian 2460000 and the
    // view starts at 2459990, the sync covers 2459930 up to the old oldest day, and 2459930 becomes
    // the new oldest day. While a sync is already running, the range is queued with putQuery
    // instead, so overlapping syncs are not started.
    private void resolveRangeLimits(final Time startTime, final Time endTime) {
        if (NetworkController.getInstance().isConnected()) {
            final int oldestJulianDay = Calendars.getJulianDay(mOldestQuery);
            final int newestJulianDay = Calendars.getJulianDay(mNewestQuery);
            final int startJulianDay = Calendars.getJulianDay(startTime);
            final int endJulianDay = Calendars.getJulianDay(endTime);
            if (startJulianDay < oldestJulianDay) {
                if (SyncService.isSyncActive(getBaseActivity())) {
                    putQuery(startTime, endTime);
                    // Returns after queuing, so the end side is not checked now. The whole queued
                    // range is checked again when it is popped.
                    return;
                } else {
                    final Time newOldestDay = new Time();
                    newOldestDay.setJulianDay(startJulianDay - 60);
                    requestSync(new DateRangeQuery(newOldestDay.format3339(true), mOldestQuery.format3339(true)));
                    mOldestQuery.set(newOldestDay);
                    new StringBuilder("NEW OLDEST DAY: ").append(mOldestQuery.format3339(true));
                }
            }
            // Example: if the newest queried day is Julian 2460100 and the view ends at 2460110,
            // the sync covers 2460100 to 2460170, and 2460170 becomes the new newest day.
            if (endJulianDay > newestJulianDay) {
                if (SyncService.isSyncActive(getBaseActivity())) {
                    putQuery(startTime, endTime);
                } else {
                    final Time newNewestDay = new Time();
                    newNewestDay.setJulianDay(endJulianDay + 60);
                    requestSync(new DateRangeQuery(mNewestQuery.format3339(true), newNewestDay.format3339(true)));
                    mNewestQuery.set(newNewestDay);
                    new StringBuilder("NEW NEWEST DAY: ").append(mNewestQuery.format3339(true));
                }
            }
        }
    }

    private void requestSync(final DateRangeQuery dateRangeQuery) {
        if (!ModuleUri.isEveryone(getUri())) {
            // Per-person mode syncs for the person id taken from the URI. Everyone mode syncs
            // without one. Both pass the same serialised date range as the argument.
            UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 25, new SyncParameters.Argument(25, dateRangeQuery.serialize()));
        } else {
            UiUtils.sync(getBaseActivity(), new SyncParameters.Argument(25, dateRangeQuery.serialize()), new Integer[]{25});
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }

    private boolean isDrillIntoDay(final CalendarController.EventInfo eventInfo) {
        // True only for event type 64 that has the lowest flag bit set and viewType 0.
        return eventInfo.eventType == 64L && (eventInfo.mFlags & 0x1L) != 0x0L && eventInfo.viewType == 0;
    }

    private void showMonth(final long n) {
        if (shouldShowFragment(mMonthByWeekFragment)) {
            final FragmentTransaction beginTransaction = mFragmentManager.beginTransaction();
            // An existing month child is reused only when it holds the same URI object, since ==
            // compares references. Otherwise a new instance is created for this URI and date.
            if (mMonthByWeekFragment != null && mMonthByWeekFragment.getUri() == getUri()) {
                mMonthByWeekFragment.goTo(n, false, true, true);
            } else {
                mMonthByWeekFragment = MonthByWeekFragment.newInstance(getUri(), n);
            }
            doFragmentTransaction(beginTransaction, mMonthByWeekFragment, MonthByWeekFragment.TAG);
            setSelection(CalendarViewSelectorAdapter.ViewType.MONTH);
            trackCalendarModuleView("Month view");
        }
    }

    private void showDay(final long n) {
        if (shouldShowFragment(mDayFragment)) {
            final FragmentTransaction beginTransaction = mFragmentManager.beginTransaction();
            // Same reuse rule as showMonth. The day view then moves the adapter's selected date to
            // n, because n may come from a controller event and not from the spinner.
            if (mDayFragment != null && mDayFragment.getUri() == getUri()) {
                mDayFragment.goTo(TimeUtils.fromMillis(n), false, false);
            } else {
                mDayFragment = DayFragment.newInstance(getUri(), n, DAY_IN_DAYS);
            }
            doFragmentTransaction(beginTransaction, mDayFragment, DayFragment.TAG);
            mSelectorAdapter.refresh(TimeUtils.fromMillis(n));
            setSelection(CalendarViewSelectorAdapter.ViewType.DAY);
            trackCalendarModuleView("Day view");
        }
    }

    private void showWeek(final long n) {
        if (shouldShowFragment(mWeekFragment)) {
            final FragmentTransaction beginTransaction = mFragmentManager.beginTransaction();
            // The week view is a DayFragment built with WEEK_IN_DAYS and kept under its own tag,
            // so it exists beside the day view.
            if (mWeekFragment != null && mWeekFragment.getUri() == getUri()) {
                mWeekFragment.goTo(TimeUtils.fromMillis(n), false, false);
            } else {
                mWeekFragment = DayFragment.newInstance(getUri(), n, WEEK_IN_DAYS);
            }
            doFragmentTransaction(beginTransaction, mWeekFragment, DayFragment.WEEK_TAG);
            setSelection(CalendarViewSelectorAdapter.ViewType.WEEK);
            trackCalendarModuleView("Week view");
        }
    }

    private void showAgenda(final long n) {
        if (shouldShowFragment(mAgendaFragment)) {
            final FragmentTransaction beginTransaction = mFragmentManager.beginTransaction();
            if (mAgendaFragment != null && mAgendaFragment.getUri() == getUri()) {
                mAgendaFragment.goTo(TimeUtils.fromMillis(n), 0L, true, true);
            } else {
                mAgendaFragment = AgendaFragment.newInstance(getUri(), n);
            }
            // The callback is set on every show, not just on creation, because a restored agenda
            // child would otherwise have none.
            mAgendaFragment.setCallback(this);
            doFragmentTransaction(beginTransaction, mAgendaFragment, AgendaFragment.TAG);
            setSelection(CalendarViewSelectorAdapter.ViewType.AGENDA);
            trackCalendarModuleView("Agenda view");
        }
    }

    private boolean shouldShowFragment(final Fragment fragment) {
        // Example: a null child gives true, so it gets created. A child that is already current
        // gives false, so nothing happens.
        return fragment == null || mCurrentFragment != fragment;
    }

    private void doFragmentTransaction(final FragmentTransaction fragmentTransaction, final Fragment fragment, final String s) {
        new StringBuilder("doFragmentTransaction(): ").append(s);
        // Detaching the current child keeps its instance in the manager so it can be reattached
        // later.
        if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
            fragmentTransaction.detach(mCurrentFragment);
        }
        // The replace, attach and back-stack steps run only for a child not yet added.
        // mCurrentFragment is updated before the commit, so checks made right afterwards already
        // see the new child.
        if (!fragment.isAdded()) {
            fragmentTransaction.replace(R.id.module_calendar_view_placeholder, fragment, s);
            fragmentTransaction.attach(fragment);
            fragmentTransaction.addToBackStack(null);
        }
        mCurrentFragment = fragment;
        fragmentTransaction.commit();
    }

    private void handleBackButtonPressed() {
        showMonth(mSelectorAdapter.getSelectedTime());
    }

    private void showCreateEventDialog(final Time time) {
        // Skipped while paused. Any earlier dialog is removed in the same transaction, so at most
        // one create dialog stays open.
        if (!isPaused()) {
            final Fragment fragmentByTag = mFragmentManager.findFragmentByTag(CalendarFragment.FRAG_TAG_CREATE_EVENT);
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (fragmentByTag != null) {
                fragmentTransaction.remove(fragmentByTag);
            }
            mCreateEventDialogFragment = CreateEventDialogFragment.newInstance(getUri(), time);
            mCreateEventDialogFragment.setCallback(this);
            mCreateEventDialogFragment.show(fragmentTransaction, FRAG_TAG_CREATE_EVENT);
        }
    }

    private void showEmptyStateDialog() {
        try {
            if (!isPaused()) {
                final Content content = Content.getInstance();
                final QueryBuilder queryBuilder = content.getDao(CalendarEvent.class).queryBuilder();
                final long personId = ModuleUri.getPersonId(getUri());
                // A local person id above zero limits the count to that person's events. Otherwise
                // every event in the table is counted.
                if (personId > 0L) {
                    queryBuilder.where().eq("person_local_id", personId);
                }
                queryBuilder.setCountOf(true);
                if (content.getDao(CalendarEvent.class).countOf(queryBuilder.prepare()) == 0L) {
                    final Fragment fragmentByTag = mFragmentManager.findFragmentByTag(CalendarFragment.FRAG_TAG_EMPTY_STATE);
                    final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    if (fragmentByTag != null) {
                        fragmentTransaction.remove(fragmentByTag);
                    }
                    // The dialog shows only when no events exist and the user has not yet
                    // acknowledged it in the local settings.
                    if (!mSettings.isEmptyStateGotIt()) {
                        mEmptyStateDialogFragment = EmptyStateDialogFragment.newInstance();
                        mEmptyStateDialogFragment.setCallback(this);
                        mEmptyStateDialogFragment.show(fragmentTransaction, FRAG_TAG_EMPTY_STATE);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure in the count query or the dialog transaction is reported through
            // handleSyncException and does not reach onCreateView.
            CareAppException.handleSyncException(getBaseActivity(), TAG, "Landing activities error", ex, null);
        }
    }

    // Called from onDestroyView. It detaches this fragment from each dialog and forgets them, and
    // resolveFragments reattaches them if the view is built again.
    public void releaseFragments() {
        if (mCreateEventDialogFragment != null) {
            mCreateEventDialogFragment.setCallback(null);
            mCreateEventDialogFragment = null;
        }
        if (mEmptyStateDialogFragment != null) {
            mEmptyStateDialogFragment.setCallback(null);
            mEmptyStateDialogFragment = null;
        }
        if (mEventFilterDialog != null) {
            mEventFilterDialog.setCallback(null);
            mEventFilterDialog = null;
        }
    }

    private void putQuery(final Time startTime, final Time endTime) {
        // Each entry holds both bounds in RFC 3339 text joined by one comma. popQuery splits on
        // that comma to read them back.
        final String range = startTime.format3339(false) + "," + endTime.format3339(false);
        try {
            mRangeQueries.add(range);
            new StringBuilder("putQuery() size: ").append(mRangeQueries.size() - 1).append(" --> ").append(mRangeQueries.size());
        } catch (NullPointerException ex) {
            Log.w(TAG, "putQuery() FAILED");
        }
    }

    private boolean popQuery(final Time startTime, final Time endTime) {
        new StringBuilder("popQuery(): size = ").append(mRangeQueries.size());
        final boolean found = true;
        // poll takes the oldest entry and writes its bounds into the caller's Time objects. An
        // empty queue returns false and leaves them untouched.
        final String range = mRangeQueries.poll();
        if (range != null) {
            final String[] split = range.split(",");
            startTime.set(TimeUtils.parseIso8601(split[0]));
            endTime.set(TimeUtils.parseIso8601(split[1]));
            return found;
        }
        return false;
    }

    @Override
    public void onEventFilterAllAsked(final Bundle bundle) {
        // Filters live in the CalendarEventsQuery singleton, so refreshView makes the shown views
        // query again with the new selection.
        CalendarEventsQuery.getInstance().removeFilters();
        refreshView();
    }

    @Override
    public void onEventFilterNeedsVolunteerAsked(final Bundle bundle) {
        // Keeps events that require an assignment and have no responsible people.
        final String[] selectionArgs = {String.valueOf(1)};
        CalendarEventsQuery.getInstance().setFilters("assignment_required=? AND responsible_people IS NULL", selectionArgs);
        refreshView();
    }

    @Override
    public void onEventFilterYouAsked(final Bundle bundle) {
        // Builds a "id":"<person id>" fragment and matches it with LIKE inside the
        // responsible_people text. Example: person id 42 gives the pattern %"id":"42"%.
        final String selection = "\"" + "id" + "\":\"" + SessionController.getInstance().getPersonId() + "\"";
        final String where = "assignment_required=? AND responsible_people LIKE ?";
        final String[] selectionArgs = {String.valueOf(1), "%" + selection + "%"};
        CalendarEventsQuery.getInstance().setFilters(where, selectionArgs);
        refreshView();
    }

    private void showEventFilterDialog(final Bundle bundle) {
        if (!isPaused()) {
            // Same remove-then-show pattern as the other dialogs, but it uses getFragmentManager()
            // and not mFragmentManager.
            final Fragment fragmentByTag = getFragmentManager().findFragmentByTag(FRAG_TAG_FILTER_EVENT);
            final FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
            if (fragmentByTag != null) {
                beginTransaction.remove(fragmentByTag);
            }
            mEventFilterDialog = EventFilterDialogFragment.newInstance(mEventFilterState, bundle);
            mEventFilterDialog.setCallback(this);
            mEventFilterDialog.show(beginTransaction, FRAG_TAG_FILTER_EVENT);
        }
    }

    private void refreshView() {
        CalendarController.getInstance(getActivity()).sendEvent(128L, null, null, 0L, 1);
    }

    @Override
    public void onAddEventAsked() {
        if (isCreationAllowed()) {
            showCreateEventDialog(TimeUtils.now());
        }
    }

    @Subscribe
    public void onSyncCalendarEventsChanged(final CalendarEventsSyncEvent calendarEventsSyncEvent) {
        new StringBuilder("onSyncCalendarEventsChanged(): event: ").append(calendarEventsSyncEvent);
        // Only a successful, finished calendar-events sync, with a null result and progress 100,
        // triggers the same reload that refreshView sends.
        if (CareDroidException.isNull(calendarEventsSyncEvent.getResult()) && calendarEventsSyncEvent.getProgress() == 100) {
            CalendarController.getInstance(getBaseActivity()).sendEvent(128L, null, null, 0L, 1);
        }
    }

    @Subscribe
    public void onSyncChanged(final SyncEvent syncEvent) {
        if (!syncEvent.isFailed()) {
            // Progress 0 shows the spinner. Progress 100 replays at most one queued range and
            // hides it. A failure hides it. Other progress values change nothing.
            if (syncEvent.getProgress() == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else {
                if (syncEvent.getProgress() == 100) {
                    final Time startTime = new Time();
                    final Time endTime = new Time();
                    if (popQuery(startTime, endTime)) {
                        // The replayed range may be queued again if another sync has become active
                        // in the meantime.
                        resolveRangeLimits(startTime, endTime);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe
    public void onRestoreEvent(final RestoreContentEvent restoreContentEvent) {
        if (restoreContentEvent.getLoaderId() == METADATA_LOADER_ID && CareAppException.isNull(restoreContentEvent.getResult()) && restoreContentEvent.getContent() != null) {
            final Metadata metadata = (Metadata) restoreContentEvent.getContent();
            CalendarEvent.QueryMap queryMap;
            try {
                // A value that cannot be parsed is reported and the event is dropped, so the
                // window keeps its current bounds.
                queryMap = CalendarEvent.QueryMap.deserialize(metadata.getValue());
            } catch (Exception ex) {
                CareDroidBugReport.reportWithException(TAG, new StringBuilder("Unable to construct query map for metadata: ").append(metadata == null ? "null" : metadata.toString()).toString(), ex);
                return;
            }
            if (!ModuleUri.isEveryone(getUri())) {
                // Per-person mode replaces the window with the range stored for mPersonId, if one
                // is stored.
                final DateRangeQuery query = DateRangeQuery.deserialize(queryMap.get(mPersonId));
                if (query != null) {
                    new StringBuilder("Metadata loaded: ").append(query.serialize());
                    mOldestQuery.set(TimeUtils.parseIso8601(query.getStartQuery()));
                    mNewestQuery.set(TimeUtils.parseIso8601(query.getEndQuery()));
                }
            } else {
                // Everyone mode narrows the window to the overlap of every stored range. Example:
                // a window of Julian 100 to 220 and a stored range of 120 to 300 give 120 to 220.
                for (final String s : queryMap.values()) {
                    final DateRangeQuery query = DateRangeQuery.deserialize(s);
                    if (query == null) {
                        continue;
                    }
                    final Time startTime = TimeUtils.parseIso8601(query.getStartQuery());
                    final Time endTime = TimeUtils.parseIso8601(query.getEndQuery());
                    if (startTime.after(mOldestQuery)) {
                        mOldestQuery.set(startTime);
                    }
                    if (endTime.before(mNewestQuery)) {
                        mNewestQuery.set(endTime);
                    }
                }
            }
            // With no month view shown, the restored window is kept and nothing is synced yet.
            if (mMonthByWeekFragment == null || mMonthByWeekFragment.getView() == null) {
                return;
            }
            final MonthListView monthListView = (MonthListView) mMonthByWeekFragment.getListView();
            if (monthListView != null) {
                // The visible month grid is then checked against the restored window, so days it
                // no longer covers get synced.
                resolveRangeLimits(TimeUtils.fromJulianDay(monthListView.getUpperLeftJulianDay()), TimeUtils.fromJulianDay(monthListView.getBottomRightJulianDay()));
            }
        }
    }

    private static final class Fallback implements ModuleCallback
    {
        public static final ModuleCallback NO_OP;

        static {
            NO_OP = new ModuleCallback.Fallback();
        }

        @Override
        public final void onModuleActionAsked(final Uri data) {
            // Logs a warning and drops the request, without forwarding anything.
            Log.w(CalendarFragment.TAG, "Fallback: onModuleActionAsked()");
        }
    }
}

/*
 * Edits one calendar event draft for one person, or, under the all-people URI, for a person chosen
 * from a beloveds spinner. The draft is loaded through checkShouldLoadDraft only after the current
 * user and either the selected person or the beloveds list are available. Start and end are kept
 * in two mutable Time fields that are shared with the date and time click listeners. Picker
 * callbacks change them through updateDate and updateTime, and prepareDraftFromFields copies them
 * into the draft as UTC strings. Saving an occurrence of a recurring series that has not been
 * customized first asks whether to update one or all. SelectedEventInfos carries the initial times
 * and the quick-event flag as JSON in the URI's first action parameter.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.EventRecurrenceFormatter;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsParameters;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.datetimepicker.Utils;
import com.evvinex.caredroid.pods.datetimepicker.date.DatePickerDialog;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONObject;

/**
 * Registered for the "edit" action of the calendar modules. It drives the base draft lifecycle and
 * also receives callbacks from the helper picker, the one-or-all recurrence dialog and the
 * clickable refill-reminder label.
 */
@ModuleFragment(action = "edit", name = {"calendar", "all_calendars"})
public class CalendarEditFragment extends BaseEditFragment<CalendarEvent> implements LoaderManager.LoaderCallbacks<LoaderResult>,
        HelperPickerDialogFragment.Callback, CustomRecurrentEventDialogFragment.Callback, SpannableTextView.ClickifyListener
{
    // Also serves as the prefix for every loader id and fragment tag below, and as the tag in bug
    // reports.
    public static final String TAG = CalendarEditFragment.class.getSimpleName();

    // Loaders
    private static final long CALENDAR_EVENT_DELETE_ID = Authorities.loaderId(TAG, "calendarEventDeleteId");
    // An int because it goes to the support LoaderManager. The other two ids are longs passed to
    // Content's delete and load calls.
    private static final int BELOVEDS_LIST_LOADER_ID = Authorities.loaderId(TAG, "belovedsListLoader");
    // Matched against RestoreContentEvent.getLoaderId() so that onRefillReminderMedicationLoaded
    // reacts only to the medication query started from the refill label.
    private static final long REFILL_REMINDER_MEDICATION_LOADER_ID = Authorities.loaderId(TAG, "medication.loader");

    // Fragment TAGs
    private static final String FRAG_TAG_DATE_PICKER = Authorities.keyName(TAG, "fragmentTagDatePicker");
    private static final String FRAG_TAG_TIME_PICKER = Authorities.keyName(TAG, "fragmentTagTimePicker");
    // Used to find a recurrence picker that survived recreation, so that resolveFragments and
    // RecurrenceRuleClickListener can rebind or dismiss it.
    private static final String FRAG_TAG_RECURRENCE_PICKER = Authorities.keyName(TAG, "fragmentTagRecurrencePicker");
    private static final String FRAG_TAG_HELPER_PICKER = Authorities.keyName(TAG, "fragmentTagHelperPicker");
    // Each tag lets showHelperChooserDialog and showCustomRecurrenceEventDialog remove a previous
    // copy of their dialog before showing a new one.
    private static final String FRAG_TAG_CUSTOM_REC_EVENT_DIALOG = Authorities.keyName(TAG, "fragmentTagCustomRecurrentEventDialog");

    @BindView(R.id.module_calendar_edit_title) ClearEditText mTitle;
    @BindView(R.id.module_calendar_edit_location) AddressEditText mLocation;
    @BindView(R.id.module_calendar_edit_start_date) Button mStartDateBton;
    @BindView(R.id.module_calendar_edit_end_date) Button mEndDateBton;
    @BindView(R.id.module_calendar_edit_start_time) Button mStartTimeBton;
    @BindView(R.id.module_calendar_edit_end_time) Button mEndTimeBton;
    // Its label comes from formatRule. It is disabled for refill reminders and for customized
    // occurrences of a series.
    @BindView(R.id.module_calendar_edit_rrule) Button mRruleBton;
    @BindView(R.id.module_calendar_edit_alerts_spinner_1) SpinnerPatch mAlertSpinner1;
    @BindView(R.id.module_calendar_edit_alerts_spinner_2) SpinnerPatch mAlertSpinner2;
    @BindView(R.id.module_calendar_edit_description) ClearEditText mDescription;
    @BindView(R.id.module_calendar_edit_assigned_text) TextView mAssignViewText;
    @BindView(R.id.module_calendar_edit_assigned_beloved) View mAssignViewBeloved;
    // Hidden by default in the layout and made visible only for the all-people URI in
    // onCreateView.
    @BindView(R.id.module_calendar_edit_root_0) View mBelovedsRoot;
    @BindView(R.id.view_beloveds_selector) SpinnerPatch mBelovedsSelector;
    // RefreshAlertTask shows this button when the selected person receives neither email nor push
    // calendar reminders, and hides it otherwise.
    @BindView(R.id.module_calendar_edit_alerts_cant_remind_bton) Button mCantRemindBton;
    @BindView(R.id.module_calendar_edit_alerts_assign) TextView mWillAlertAssignText;
    @BindView(R.id.module_calendar_edit_to_row) View mToRow;
    @BindView(R.id.module_calendar_edit_from_row) View mFromRow;
    // Shown only for refill reminders. Part of its text is clickable and opens the related
    // medication.
    @BindView(R.id.module_calendar_edit_rrule_no_allowed_label) SpannableTextView mRruleNotAllowed;

    // Holds the start in the device's current zone. The same instance is handed to the start date
    // and start time listeners, so in-place edits by updateDate and updateTime are seen by the
    // next picker that opens.
    private final Time mStartTime = new Time(Time.getCurrentTimezone());
    // Counterpart of mStartTime for the end. updateDate and updateTime keep it from being before
    // the start.
    private final Time mEndTime = new Time(Time.getCurrentTimezone());
    // Set when the beloveds cursor arrives. In all-people mode, loadDraft waits for this flag as
    // well as for the current user.
    private boolean mIsBelovedsListLoaded = false;
    // Reused by formatRule on every call. It is re-parsed and its start date is reset each time,
    // so no earlier rule leaks into the next label.
    private EventRecurrence mEventRecurrence = new EventRecurrence();
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mTimePickerDialog;
    private RecurrencePickerDialog mRecurrencePickerDialog;
    private HelperPickerDialogFragment mHelperPickerDialogFragment;
    private CustomRecurrentEventDialogFragment mCustomRecurrentEventDialogFragment;
    private DateClickListener mStartDateClickListener;
    private DateClickListener mEndDateClickListener;
    private TimeClickListener mStartTimeClickListener;
    private TimeClickListener mEndTimeClickListener;
    private ReminderChoicesAdapter mReminderChoicesAdapter;
    private BelovedsAdapter mBelovedsAdapter;
    private RecurrenceRuleClickListener mRecurrenceClickListener;
    // Set only by cancelEditFragment. onDestroy deletes a stored quick-event draft only when this
    // flag is set.
    private boolean mAllowToDelete;

    // Retaining the instance keeps the draft and both Time fields across configuration changes.
    // The views are rebuilt, so onCreateView wires new listeners and reattaches any surviving
    // dialogs.
    public static CalendarEditFragment newInstance(Uri uri)
    {
        CalendarEditFragment calendarEditFragment = setupInstance(new CalendarEditFragment(), uri);
        calendarEditFragment.setRetainInstance(true);
        return calendarEditFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        // Returned view
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);

        // New listeners are made on each view creation because the old ones were attached to the
        // buttons of the destroyed view.
        mStartDateClickListener = new DateClickListener();
        mStartDateBton.setOnClickListener(mStartDateClickListener);
        mEndDateClickListener = new DateClickListener();
        mEndDateBton.setOnClickListener(mEndDateClickListener);
        mStartTimeClickListener = new TimeClickListener();
        mStartTimeBton.setOnClickListener(mStartTimeClickListener);
        mEndTimeClickListener = new TimeClickListener();
        mEndTimeBton.setOnClickListener(mEndTimeClickListener);
        mRecurrenceClickListener = new RecurrenceRuleClickListener();
        mRruleBton.setOnClickListener(mRecurrenceClickListener);
        // The beloveds selector only appears when the URI targets everyone. Otherwise the person
        // comes from mPersonSelected at commit time.
        if (ModuleUri.isEveryone(getUri()))
        {
            mBelovedsRoot.setVisibility(View.VISIBLE);
            mBelovedsSelector.setOnItemSelectedListener(new BelovedsSelectorListener());
        }

        mReminderChoicesAdapter = new ReminderChoicesAdapter(getActivity());
        mAlertSpinner1.setAdapter(mReminderChoicesAdapter);
        // Both spinners share one adapter, so they offer the same reminder choices.
        // AlertSelectedListener uses spinner identity to decide which reminder slot to write.
        mAlertSpinner2.setAdapter(mReminderChoicesAdapter);
        mAlertSpinner1.setOnItemSelectedListener(new AlertSelectedListener(mAlertSpinner1));
        mAlertSpinner2.setOnItemSelectedListener(new AlertSelectedListener(mAlertSpinner2));

        // Must run after mRecurrenceClickListener is created, because a restored recurrence picker
        // is given that listener here. Run earlier, the picker would get null.
        resolveFragments();

        return view;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_module_calendar_edit;
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);

        // Mirrors onCreateView: the adapter and loader exist only in all-people mode.
        // onLoadFinished then marks the list as loaded and may trigger loadDraft.
        if (ModuleUri.isEveryone(getUri()))
        {
            mBelovedsAdapter = new BelovedsAdapter(getBaseActivity());
            mBelovedsSelector.setAdapter(mBelovedsAdapter);
            getLoaderManager().initLoader(BELOVEDS_LIST_LOADER_ID, null, this);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the dialog callbacks before the view goes away, so that a dialog outliving it
        // does not call back into stale views. The getView() checks in the helper callbacks cover
        // the same case.
        releaseFragments();
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // A quick-event draft is deleted only when the event came from the quick-event dialog, has
        // a nonzero local id (it was stored), and the user cancelled. Saving leaves mAllowToDelete
        // false, which keeps the row.
        if (isEventFromQuickEventDialog() && mDraft.getLocalId() != 0L && mAllowToDelete) deleteDraft();
        super.onDestroy();
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle args)
    {
        // Returns null for any other id, because only the beloveds loader is started through this
        // LoaderManager.
        return loaderId == BELOVEDS_LIST_LOADER_ID ?
                BelovedsAdapter.createListLoader(getActivity()) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, LoaderResult result)
    {
        if (loader.getId() == BELOVEDS_LIST_LOADER_ID)
        {
            Cursor cursor = (Cursor) result.data;
            // changeCursor swaps in the new cursor for the selector. The flag is set afterwards,
            // so checkShouldLoadDraft sees a populated list.
            mBelovedsAdapter.changeCursor(cursor);
            mIsBelovedsListLoaded = true;
            checkShouldLoadDraft();
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
    }

    @Override
    public void onSegmentUserLoaded(Person you)
    {
        // The user, the segments and the beloveds list can arrive in any order, so each arrival
        // re-checks whether every prerequisite is now present.
        super.onSegmentUserLoaded(you);
        checkShouldLoadDraft();
    }

    @Override
    public void onSegmentsLoaded()
    {
        checkShouldLoadDraft();
    }

    // In all-people mode, loadDraft needs the current user and the beloveds list, because a new
    // draft takes its person from the selector. Otherwise it needs the current user and the
    // selected person, which prepareDraftForCommit reads without a null check.
    private void checkShouldLoadDraft()
    {
        if (ModuleUri.isEveryone(getUri()))
        {
            if (mPersonYou != null && mIsBelovedsListLoaded)
                loadDraft();
        }
        else
        {
            if (mPersonYou != null && mPersonSelected != null)
                loadDraft();
        }
    }

    /*****************
     * Various
     ****************/

    private void resolveFragments()
    {
        // Dialogs shown before a recreation stay in the FragmentManager under their tags. This
        // rebinds their callbacks to the new listeners and to this fragment.
        FragmentManager fragmentManager = getFragmentManager();

        // RECURRENCE
        mRecurrencePickerDialog = (RecurrencePickerDialog) fragmentManager.findFragmentByTag(FRAG_TAG_RECURRENCE_PICKER);
        if (mRecurrencePickerDialog != null)
            mRecurrencePickerDialog.setOnRecurrenceSetListener(mRecurrenceClickListener);

        // HELPERS
        mHelperPickerDialogFragment = (HelperPickerDialogFragment) fragmentManager.findFragmentByTag(FRAG_TAG_HELPER_PICKER);
        if (mHelperPickerDialogFragment != null)
            mHelperPickerDialogFragment.setCallback(this);

        // REC EVENT DIALOG
        mCustomRecurrentEventDialogFragment = (CustomRecurrentEventDialogFragment) fragmentManager.findFragmentByTag(FRAG_TAG_CUSTOM_REC_EVENT_DIALOG);
        if (mCustomRecurrentEventDialogFragment != null)
            mCustomRecurrentEventDialogFragment.setCallback(this);
    }

    private void releaseFragments()
    {
        // Clears both sides of each link: the dialog's callback and this fragment's field.
        if (mRecurrencePickerDialog != null)
        {
            mRecurrencePickerDialog.setOnRecurrenceSetListener(null);
            mRecurrencePickerDialog = null;
        }

        if (mHelperPickerDialogFragment != null)
        {
            mHelperPickerDialogFragment.setCallback(null);
            mHelperPickerDialogFragment = null;
        }

        if (mCustomRecurrentEventDialogFragment != null)
        {
            mCustomRecurrentEventDialogFragment.setCallback(null);
            mCustomRecurrentEventDialogFragment = null;
        }
    }

    private boolean isEventFromQuickEventDialog()
    {
        // True only when the URI carries SelectedEventInfos whose quick-event flag is set. No
        // action parameters means false.
        final SelectedEventInfos selectedEventInfos = getSelectedEventInfos();
        return selectedEventInfos != null && selectedEventInfos.isQuickEvent();
    }

    private SelectedEventInfos getSelectedEventInfos()
    {
        List<String> actionParameters = ModuleUri.getActionParameters(getUri());
        // Only the first action parameter is read. It is decoded as the JSON produced by
        // SelectedEventInfos.toActionParameters.
        return actionParameters != null && actionParameters.size() > 0 ?
                SelectedEventInfos.fromActionParameters(actionParameters.get(0)) : null;
    }

    private void setDate(TextView view, long millis)
    {
        // Joda's LocalDate(long) uses the default time zone, which matches the zone the Time
        // fields are kept in.
        LocalDate date = new LocalDate(millis);
        String formattedDate = DateUtils.formatWeekdayMonthDayYear(date);
        view.setText(formattedDate);
    }

    private void setTime(TextView view, long millis)
    {
        LocalTime time = new LocalTime(millis);
        String dateTimeString = DateUtils.formatClockTime(time);
        view.setText(dateTimeString);
    }

    @OnClick(R.id.module_calendar_edit_alerts_cant_remind_bton)
    public void onCantRemindButtonClicked(View view)
    {
        onHandleChangeSettings(view);
    }

    /**************************
     * HelperPickerDialogFragment.Callback implements
     *************************/

    @Override
    public void onHelperPickedAsked(String personId, Bundle bundle)
    {
        // The getView() guard drops a pick that arrives while the fragment has no view, because
        // refreshAssignView writes to bound views.
        if (getView() != null)
        {
            onHelperPickerPersonAsked(personId);
            refreshAssignView();
        }
    }

    @Override
    public void onHelperPickedYouAsked(String personId, Bundle bundle)
    {
        if (getView() != null)
        {
            onHelperPickerPersonAsked(personId);
            refreshAssignView();
        }
    }

    // Unassigned means no person and no assignment required. The changed flag makes
    // getAnalyticsProperties report "Unassigned".
    @Override
    public void onHelperPickedUnassignedAsked(Bundle bundle)
    {
        if (getView() != null)
        {
            mDraft.setNoResponsiblePeople();
            mDraft.setIsAssignmentRequired(false);
            mDraft.setResponsiblePersonChanged(true);
            refreshAssignView();
        }
    }

    @Override
    public void onHelperPickedNeedsVolunteerAsked(Bundle bundle)
    {
        if (getView() != null)
        {
            // Needs volunteer means no person but assignment required. refreshAssignView and
            // showHelperChooserDialog both read this combination as the volunteer state.
            mDraft.setNoResponsiblePeople();
            mDraft.setIsAssignmentRequired(true);
            mDraft.setResponsiblePersonChanged(true);
            refreshAssignView();
        }
    }

    // Shared by the helper and "you" picks. Both set a single responsible person by server id and
    // mark the assignment as required and changed.
    private void onHelperPickerPersonAsked(String personId)
    {
        mDraft.setIsAssignmentRequired(true);
        mDraft.setResponsiblePersonChanged(true);
        mDraft.setResponsiblePerson(CalendarEvent.ResponsiblePerson.create(personId));
    }

    /**************************
     * CustomRecurrentEventDialogFragment.Callback implements
     *************************/

    @Override
    public void onOneAsked(CalendarEvent calendarEvent, Bundle bundle)
    {
        // The passed event is not used. The choice is recorded as an action string on the draft
        // and the draft is saved.
        updateRecurrenceEventAction("update_one");
    }

    @Override
    public void onAllAsked(CalendarEvent calendarEvent, Bundle bundle)
    {
        updateRecurrenceEventAction("update_all");
    }

    /**************************
     * Click Listeners
     *************************/

    private void onHandleChangeSettings(View view)
    {
        // Requesting focus on the clicked button moves focus to it before the settings screen
        // opens.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // Opens the settings editor on the beloved notification view for the person in this
        // fragment's URI, where reminder delivery can be turned on.
        final Uri utilityAction = ModuleUri
                .performActionEdit(SettingsParameters.create(SettingsParameters.ViewType.BELOVED_NOTIFICATION).toActionParameters())
                .forPerson(getUri())
                .on("settings")
                .build();
        mCallback.onModuleActionAsked(utilityAction);
    }

    /**********************
     * Data
     *********************/

    private void deleteDraft()
    {
        // Deletes the stored row whose id equals the draft's local id through Content's edit
        // queue. An SQLException while building the query is swallowed, so destruction continues
        // without deleting.
        try
        {
            DeleteBuilder<CalendarEvent, Long> deleteBuilder = Content.getInstance().getDao(CalendarEvent.class).deleteBuilder();
            deleteBuilder.where().idEq(mDraft.getLocalId());
            content().getEdit().delete(CALENDAR_EVENT_DELETE_ID, CalendarEvent.class, deleteBuilder.prepare());
        }
        catch (SQLException e) {}
    }

    @Override
    public CalendarEvent getEmptyDraft()
    {
        // Dereferences mPersonYou, which checkShouldLoadDraft requires to be set before it calls
        // loadDraft.
        CalendarEvent calendarEvent = CalendarEvent.create();
        calendarEvent.setAuthorId(mPersonYou.getId());

        // First reminder gets the default choice, the second one none
        calendarEvent.setReminder1(ReminderChoicesAdapter.getDefault().getValue());
        calendarEvent.setReminder2(ReminderChoicesAdapter.getNone().getValue());

        return calendarEvent;
    }

    @Override
    public void onDraftLoaded()
    {
        // A new draft starts at the current time and lasts one hour, or uses the times carried by
        // SelectedEventInfos. An existing draft takes its stored start and end millis.
        if (mIsNewEntity)
        {
            // From event
            final SelectedEventInfos selectedEventInfos = getSelectedEventInfos();
            if (selectedEventInfos == null)
            {
                mStartTime.setToNow();
                mEndTime.setToNow();
                // The hour may reach 24. For example, 23:30 gives hour 24, and the normalize call
                // below rolls this to 00:30 the next day.
                mEndTime.hour += 1;
            }
            else
            {
                mStartTime.set(selectedEventInfos.getStartTime());
                mEndTime.set(selectedEventInfos.getEndTime());
            }

            // selected people
            if (ModuleUri.isEveryone(getUri()))
            {
                // For a new event in all-people mode, the person selected in the spinner at load
                // time becomes the draft's person. Later selections are written by
                // BelovedsSelectorListener.
                Cursor beloved = (Cursor) mBelovedsSelector.getSelectedItem();
                if (beloved != null)
                {
                    mDraft.setPersonId(beloved.getString(PersonAdapter.PersonQuery.COLUMN_PERSON_SERVER_ID));
                    mDraft.setPersonLocalId(beloved.getLong(PersonAdapter.PersonQuery.COLUMN_PERSON_LOCAL_ID));
                }
            }
        }
        else
        {
            mStartTime.set(mDraft.getStartMillis());
            mEndTime.set(mDraft.getEndMillis());
        }
        // normalize(true) recomputes the fields after the hour arithmetic and ignores
        // daylight-saving time, so start and end are consistent before they are formatted.
        mStartTime.normalize(true);
        mEndTime.normalize(true);
        // The draft's UTC start and end strings are filled at once, so they match the Time fields
        // even if the user saves without touching a picker.
        updateStartsAndEndsAt(mDraft);
    }

    @Override
    public void restoreFieldsFromDraft()
    {
        if (!ensureView()) return;
        if (mDraft == null) return;

        mTitle.setText(mDraft.getTitle());
        mLocation.setText(mDraft.getLocation());
        mDescription.setText(mDraft.getDescription());

        // Listeners are pointed at the Time fields before the updates below, so a picker opened
        // afterwards shows current values.
        refreshTimeListeners();

        // Start and end times
        updateDate(mStartDateBton, mStartTime.year, mStartTime.month, mStartTime.monthDay);
        updateTime(mStartTimeBton, mStartTime.hour, mStartTime.minute);

        // Alerts
        if (equalTimes(mDraft.getReminder1(), ReminderChoicesAdapter.getNone().getValue()) && mIsNewEntity)
        {
            mDraft.setReminder1(ReminderChoicesAdapter.getDefault().getValue());
            mAlertSpinner1.setSelection(ReminderChoicesAdapter.fromValue(mDraft.getReminder1()));
        }
        else
        {
            mAlertSpinner1.setSelection(ReminderChoicesAdapter.fromValue(mDraft.getReminder1()));
        }
        mAlertSpinner2.setSelection(ReminderChoicesAdapter.fromValue(mDraft.getReminder2()));

        // An existing event's person cannot be changed in all-people mode. The selector is locked
        // and moved to the row matching the event's person through a match callback.
        if (ModuleUri.isEveryone(getUri()) && !mIsNewEntity)
        {
            mBelovedsSelector.setEnabled(false);
            mBelovedsSelector.setSelection(new CalendarEditFragmentPersonMatchCallback(this));
        }

        refreshRepeatView();
        refreshAssignView();
        refreshAlertState();
    }

    // Each listener keeps a reference to one of the two Time fields. Calling this after every
    // change keeps them pointing at those fields.
    private void refreshTimeListeners()
    {
        mStartDateClickListener.setTime(mStartTime);
        mStartTimeClickListener.setTime(mStartTime);
        mEndDateClickListener.setTime(mEndTime);
        mEndTimeClickListener.setTime(mEndTime);
    }

    private void refreshRepeatView()
    {
        boolean isRefillReminder = mDraft.isRefillReminder();
        // The rule can be edited only when the event is neither a refill reminder nor a customized
        // occurrence of a series.
        mRruleBton.setEnabled(!mDraft.isCustomizedRecurringEvent() && !isRefillReminder);
        mRruleNotAllowed.setVisibility(mDraft.isRefillReminder() ? View.VISIBLE : View.GONE);
        // For refill reminders, the from and to rows are hidden and the explanation text gets a
        // clickable medication part, handled by onClick below.
        if (isRefillReminder)
        {
            final String medicationClickable = getString(R.string.module_calendar_edit_rrule_no_allowed_label_part);
            mRruleNotAllowed.setText(getString(R.string.module_calendar_edit_rrule_no_allowed_label, medicationClickable));
            mRruleNotAllowed.clickify(CareDroidTheme.getInstance().getPrimaryColor(), this, medicationClickable);
            mFromRow.setVisibility(View.GONE);
            mToRow.setVisibility(View.GONE);
        }
        // An empty rule shows "does not repeat". Otherwise the label is whatever formatRule
        // returns for the stored rule.
        if (TextUtils.isEmpty(mDraft.getRRule()))
            mRruleBton.setText(getString(R.string.module_calendar_edit_does_not_repeat));
        else
            mRruleBton.setText(formatRule(mDraft.getRRule()));
    }

    // Called when the medication part of the refill label is clicked. It queues a Content load of
    // the medication whose id is the draft's refill medication id. The result arrives as a
    // RestoreContentEvent under REFILL_REMINDER_MEDICATION_LOADER_ID.
    @Override
    public void onClick(View view, int position, String clickedString)
    {
        try
        {
            QueryBuilder<Medication, Long> queryBuilder = content().getDao(Medication.class).queryBuilder();
            queryBuilder.where().eq("id", mDraft.getRefillMedicationId());
            Content.getInstance().getEdit().load(REFILL_REMINDER_MEDICATION_LOADER_ID, Medication.class, queryBuilder, null);
        }
        catch (Exception e)
        {
            CareDroidBugReport.reportWithException(TAG, "Failed to query medication for refill reminder", e);
        }
    }

    /**
     * Reduce the logic that is showing the good message to user concerning assign
     */
    private void refreshAssignView()
    {
        // There are three states: no person with assignment required shows "needs volunteer"; no
        // person otherwise shows "no one assigned"; and a set person shows the beloved row, whose
        // name and avatar RefreshAssignTask fills in.
        CalendarEvent.ResponsiblePerson responsiblePerson = mDraft.getResponsiblePerson();
        if (responsiblePerson == null)
        {
            if (mDraft.isAssignmentRequired())
            {
                mAssignViewText.setText(getString(R.string.helper_picker_dialog_needs_volunteer));
                mWillAlertAssignText.setText(getString(R.string.module_calendar_edit_alerts_will_alert_everyone_assign_to_change));
                mAssignViewBeloved.setVisibility(View.GONE);
                mAssignViewText.setVisibility(View.VISIBLE);
            }
            else
            {
                mAssignViewText.setText(getString(R.string.module_calendar_edit_accessibility_pick_no_assigned));
                mWillAlertAssignText.setText(getString(R.string.module_calendar_edit_alerts_will_alert_everyone_assign_to_change));
                mAssignViewBeloved.setVisibility(View.GONE);
                mAssignViewText.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // The task receives the person's server id, looks up the matching contact, and also
            // writes that contact's name and avatar back into the draft's responsible person.
            new RefreshAssignTask(mAssignViewBeloved, mDraft).execute(responsiblePerson.getServerId());
            mAssignViewText.setVisibility(View.GONE);
            mAssignViewBeloved.setVisibility(View.VISIBLE);
        }
    }

    private void refreshAlertState()
    {
        // Nothing is checked until a person is selected, so in all-people mode without a selected
        // person the button keeps its layout visibility.
        if (mPersonSelected != null)
        {
            new RefreshAlertTask(mCantRemindBton, mPersonSelected).execute();
        }
    }

    private boolean equalTimes(Integer timeA, Integer timeB)
    {
        // Null-safe comparison of reminder values. Two nulls are equal, and null never equals a
        // value.
        return timeA == null ? timeB == null : timeA.equals(timeB);
    }

    // Changing the start date shifts the end by the same year, month and day differences. For
    // example, start on the 10th and end on the 12th keep two days between them: picking the 30th
    // of a 31-day month sets end day 32, which normalize turns into the 1st of the next month.
    private void updateDate(TextView view, int year, int month, int monthDay)
    {
        long startMillis;
        long endMillis;
        // Cache the member variables locally to reduce overhead.
        Time mStart = mStartTime;
        Time mEnd = mEndTime;
        if (view == mStartDateBton)
        {
            // The start date was changed.
            int yearDuration = mEnd.year - mStart.year;
            int monthDuration = mEnd.month - mStart.month;
            int monthDayDuration = mEnd.monthDay - mStart.monthDay;

            mStart.year = year;
            mStart.month = month;
            mStart.monthDay = monthDay;
            startMillis = mStart.normalize(true);

            // Also update the end date to keep the duration constant.
            mEnd.year = year + yearDuration;
            mEnd.month = month + monthDuration;
            mEnd.monthDay = monthDay + monthDayDuration;
            endMillis = mEnd.normalize(true);
        }
        else
        {
            // The end date was changed.
            startMillis = mStart.toMillis(true);
            mEnd.year = year;
            mEnd.month = month;
            mEnd.monthDay = monthDay;
            endMillis = mEnd.normalize(true);
            // Do not allow an event to have an end time before the start time.
            if (mEnd.before(mStart))
            {
                mEnd.set(mStart);
                endMillis = startMillis;
            }
        }

        setDate(mStartDateBton, startMillis);
        setDate(mEndDateBton, endMillis);
        // The end time is re-rendered too, because clamping to the start can change it.
        setTime(mEndTimeBton, endMillis);

        refreshTimeListeners();
    }

    // Changing the start time shifts the end by the same hour and minute differences. For example,
    // 9:00 to 10:30 has differences of 1 and 30. Picking 22:45 sets end 23:75, which normalize
    // turns into 00:15 the next day.
    private void updateTime(TextView view, int hour, int minute)
    {
        long startMillis;
        // Cache the member variables locally to reduce overhead.
        Time mStart = mStartTime;
        Time mEnd = mEndTime;
        if (view == mStartTimeBton)
        {
            // The start time was changed.
            int hourDuration = mEnd.hour - mStart.hour;
            int minuteDuration = mEnd.minute - mStart.minute;

            mStart.hour = hour;
            mStart.minute = minute;
            startMillis = mStart.normalize(true);

            // Also update the end time to keep the duration constant.
            mEnd.hour = hour + hourDuration;
            mEnd.minute = minute + minuteDuration;
        }
        else
        {
            // The end time was changed.
            startMillis = mStart.toMillis(true);
            mEnd.hour = hour;
            mEnd.minute = minute;
            // Do not allow an event to have an end time before the start time.
            if (mEnd.before(mStart))
            {
                // An end time earlier than the start on the same day is read as the next day. For
                // example, start 9:00 and picked end 8:00 gives end day = start day + 1, and
                // normalize handles month overflow.
                mEnd.monthDay = mStart.monthDay + 1;
            }
        }
        long endMillis = mEnd.normalize(true);

        setTime(mStartTimeBton, startMillis);
        setTime(mEndTimeBton, endMillis);
        // The end date is re-rendered because the end may have rolled to another day.
        setDate(mEndDateBton, endMillis);
        refreshTimeListeners();
    }

    // Returns "does not repeat" for an empty rule, and the formatted text when the recurrence
    // picker can handle the rule. It returns null for a null rule, a rule the formatter cannot
    // describe, or one the picker cannot handle. A null result makes onRecurrenceSet clear the
    // rule.
    private String formatRule(String recurrence)
    {
        // Set repeat string
        String repeatString = null;
        boolean success = false;
        if (recurrence != null)
        {
            mEventRecurrence.parse(recurrence);
            // The formatter describes the rule relative to the event's current start.
            mEventRecurrence.setStartDate(mStartTime);
            if (!TextUtils.isEmpty(recurrence))
            {
                repeatString = EventRecurrenceFormatter.getRepeatString(getBaseActivity(), getResources(), mEventRecurrence, true);
                if (repeatString == null)
                {
                    repeatString = getString(R.string.module_calendar_edit_custom);
                }
                else
                {
                    // Only show the formatted rule if the picker supports it
                    if (RecurrencePickerDialog.canHandleRecurrenceRule(mEventRecurrence))
                    {
                        success = true;
                    }
                }
            }
            else
            {
                repeatString = getString(R.string.module_calendar_edit_does_not_repeat);
                success = true;
            }
        }
        return !success ? null : repeatString;
    }

    @OnClick(R.id.module_calendar_edit_help_bton)
    public void onHelperDialogButtonClicked()
    {
        showHelperChooserDialog(Bundle.EMPTY);
    }

    private void showHelperChooserDialog(Bundle bundle)
    {
        // Skipped while paused, because committing a fragment transaction after state is saved
        // throws IllegalStateException.
        if (isPaused()) return;

        Fragment existingFragment = getFragmentManager().findFragmentByTag(FRAG_TAG_HELPER_PICKER);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (existingFragment != null) ft.remove(existingFragment);

        // The volunteer option is preselected only in the "assignment required, nobody chosen"
        // state that onHelperPickedNeedsVolunteerAsked produces.
        boolean shouldVolunteer = mDraft.isAssignmentRequired() && mDraft.getResponsiblePerson() == null;
        String responsiblePersonId = mDraft.getResponsiblePerson() != null ?
                mDraft.getResponsiblePerson().getServerId() : null;
        mHelperPickerDialogFragment = HelperPickerDialogFragment.newInstance(
                0,
                ModuleUri.getPersonId(getUri()),
                responsiblePersonId,
                shouldVolunteer,
                bundle);
        mHelperPickerDialogFragment.setCallback(this);
        mHelperPickerDialogFragment.show(ft, FRAG_TAG_HELPER_PICKER);
    }

    private void showCustomRecurrenceEventDialog()
    {
        if (isPaused()) return;

        // Uses the same remove-then-show transaction as the helper picker, so at most one copy of
        // this dialog is added under its tag.
        Fragment existingFragment = getFragmentManager().findFragmentByTag(FRAG_TAG_CUSTOM_REC_EVENT_DIALOG);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (existingFragment != null) ft.remove(existingFragment);

        mCustomRecurrentEventDialogFragment = CustomRecurrentEventDialogFragment.newInstance(
                ModuleUri.getEntityId(getUri()),
                R.string.custom_recurrent_event_update_all,
                R.string.custom_recurrent_event_update_one,
                null);
        mCustomRecurrentEventDialogFragment.setCallback(this);
        mCustomRecurrentEventDialogFragment.show(ft, FRAG_TAG_CUSTOM_REC_EVENT_DIALOG);
    }

    private void updateStartsAndEndsAt(CalendarEvent calendarEvent)
    {
        // The local Time is converted to UTC and formatted as year-month-day, then T,
        // hour:minute:second and a Z suffix, which is the form stored in the draft's starts and
        // ends fields.
        final String startsAt = TimeUtils.switchZone(mStartTime, "UTC").format("%Y-%m-%dT%H:%M:%SZ");
        final String endsAt = TimeUtils.switchZone(mEndTime, "UTC").format("%Y-%m-%dT%H:%M:%SZ");
        calendarEvent.setStartsAt(startsAt);
        calendarEvent.setEndAt(endsAt);
    }

    @Subscribe
    public void onRefillReminderMedicationLoaded(RestoreContentEvent event)
    {
        // Filters the event bus to the successful medication load started by onClick, and only
        // while the view exists. It then hands a modal viewer URI for that medication's local id
        // to the base onDraftSaved overload.
        if (ensureView() && event != null && event.getLoaderId() == REFILL_REMINDER_MEDICATION_LOADER_ID && event.isSuccess())
        {
            onDraftSaved(true,
                    ModuleUri.performActionViewer()
                            .modal()
                            .forPerson(getUri())
                            .on("medications")
                            .withId(event.getContent().getLocalId())
                            .build());
        }
    }

    /*****************
     * Save
     ****************/

    @Override
    public void prepareDraftFromFields()
    {
        // Text fields are stored trimmed. Time metadata and the UTC strings are recomputed from
        // the Time fields, so edits made through the pickers reach the draft only here.
        mDraft.setTitle(mTitle.getTrimmedText());
        mDraft.setLocation(mLocation.getTrimmedText());
        mDraft.setDescription(mDescription.getTrimmedText());
        mDraft.computeTimeMetaDatas(mStartTime, mEndTime);
        updateStartsAndEndsAt(mDraft);
    }

    @Override
    public boolean isDraftValid()
    {
        // The title is the only validated field. An invalid title shows an alert toast and blocks
        // saving.
        boolean valid = true;
        if (!ValidationUtils.isFieldIsValid(mDraft.getTitle()))
        {
            valid = false;
            CareDroidToast.showTextResource(getActivity(), R.string.module_calendar_edit_write_something, CareDroidToast.Style.ALERT);
        }
        return valid;
    }

    @Override
    public void prepareDraftForCommit()
    {
        // In single-person mode the person always comes from mPersonSelected. In all-people mode
        // the selector's row is used only when no person is set yet.
        if (!ModuleUri.isEveryone(getUri()))
        {
            mDraft.setPersonId(mPersonSelected.getId());
            mDraft.setPersonLocalId(mPersonSelected.getLocalId());
        }
        else if(TextUtils.isEmpty(mDraft.getPersonId()))
        {
            // If not people was selected, automatically update person with current selected one
            Cursor beloved = (Cursor) mBelovedsSelector.getSelectedItem();
            if (beloved != null)
            {
                mDraft.setPersonId(beloved.getString(PersonAdapter.PersonQuery.COLUMN_PERSON_SERVER_ID));
                mDraft.setPersonLocalId(beloved.getLong(PersonAdapter.PersonQuery.COLUMN_PERSON_LOCAL_ID));
            }
        }
        String now = TimeUtils.nowUtcString();
        // createdAt is written once, on the first commit. updatedAt is refreshed on every commit.
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) mDraft.setCreatedAt(now);
        mDraft.setUpdatedAt(now);
    }

    @Override
    protected boolean saveDraftToDatabase()
    {
        // Existing event
        if (!TextUtils.isEmpty(mDraft.getRecurringEventId()) && !mDraft.isCustomizedRecurringEvent())
        {
            showCustomRecurrenceEventDialog();
            return false;
        }

        // Otherwise just save
        return super.saveDraftToDatabase();
    }

    // Calls the base save directly, which skips the check in this class's saveDraftToDatabase.
    // Going through it would show the one-or-all dialog again.
    private void updateRecurrenceEventAction(String action)
    {
        mDraft.setRecurrentEventAction(action);
        super.saveDraftToDatabase();
    }

    @Override
    public void onDraftSaved(boolean isModal)
    {
        if (isModal)
        {
            // After a modal save, CalendarEventsQuery is told the entity in the URI changed, so
            // its listeners can reload that event.
            final long entityId = ModuleUri.getEntityId(getUri());
            CalendarEventsQuery.getInstance().notifyChanges(getActivity(), entityId);
        }
        super.onDraftSaved(isModal);
    }

    @Override
    public void logEntityAnalytics()
    {
        final String analyticsAction = mIsNewEntity ? "Item added" : "Item edited";
        Analytics.getInstance().trackModuleEvent(analyticsAction, "Calendar event", getAnalyticsProperties());
    }

    private JSONObject getAnalyticsProperties()
    {
        // Adds an "Assignment" property only when the assignee changed in this session. For
        // example, a person whose server id equals the session's person id gives "Assigned to me",
        // a different non-empty id gives "Assigned to helper", and nobody with assignment required
        // gives "Needs volunteer". With no state, it returns null.
        if (mDraft.isResponsiblePersonChanged())
        {
            String state = null;
            CalendarEvent.ResponsiblePerson person = mDraft.getResponsiblePerson();
            if (person == null && !mDraft.isAssignmentRequired())
                state = "Unassigned";
            else if ((person != null && !TextUtils.isEmpty(person.getServerId())) || !mDraft.isAssignmentRequired())
            {
                if (person.getServerId().equals(SessionController.getInstance().getPersonId()))
                    state = "Assigned to me";
                else if (!TextUtils.isEmpty(person.getServerId()))
                    state = "Assigned to helper";
            }
            else if (mDraft.isAssignmentRequired())
                state = "Needs volunteer";

            if (state != null)
                return Analytics.put("Assignment", state);
        }

        return null;
    }

    @Override
    public void cancelEditFragment()
    {
        // The flag is set before the base cancel, so it is already true when onDestroy decides
        // whether to delete a quick-event draft.
        mAllowToDelete = true;
        super.cancelEditFragment();
    }


    /***************************
     * Classes
     ***************************/

    private class TimeListener implements TimePickerDialog.OnTimeSetListener
    {
        /**
         * Carries the button that opened the picker, because updateTime tells start from end by
         * comparing this view with mStartTimeBton.
         */
        private CalendarEditFragment fragment = CalendarEditFragment.this;
        private TextView view;

        public TimeListener(View view)
        {
            this.view = (TextView) view;
        }

        @Override
        public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute)
        {
            new StringBuilder()
                    .append("onDateSet(): ")
                    .append("view=").append(radialPickerLayout)
                    .append(", hourOfDay=").append(hourOfDay)
                    .append(", minute=").append(minute);
            fragment.updateTime(view, hourOfDay, minute);
        }
    }

    private class DateListener implements DatePickerDialog.OnDateSetListener
    {
        /**
         * Like TimeListener, but for dates: the stored view selects the start or end branch of
         * updateDate.
         */
        private CalendarEditFragment fragment = CalendarEditFragment.this;
        private final TextView view;

        public DateListener(View view)
        {
            this.view = (TextView) view;
        }

        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
        {
            new StringBuilder()
                    .append("onDateSet(): ")
                    .append("view=").append(datePickerDialog)
                    .append(", year=").append(year)
                    .append(", month=").append(month)
                    .append(", monthday=").append(day);
            fragment.updateDate(view, year, month, day);
        }

        /**
         * Nothing to do here, because the date picker is built with its clear button hidden.
         */
        @Override
        public void onDateCleared()
        {

        }
    }

    // Holds a direct reference to one of the fragment's Time fields, set through setTime by
    // refreshTimeListeners.
    private class DateClickListener implements View.OnClickListener
    {
        private CalendarEditFragment fragment = CalendarEditFragment.this;
        private Time time;

        @Override
        public void onClick(View view)
        {
            DateListener dateListener = fragment.new DateListener(view);
            // Dismisses any date picker still open, so only one is shown at a time.
            if (fragment.mDatePickerDialog != null) fragment.mDatePickerDialog.dismiss();
            // Before refreshTimeListeners has run, time is null and the click does nothing.
            if (time != null)
            {
                fragment.mDatePickerDialog = DatePickerDialog.newInstance(dateListener, time.year, time.month, time.monthDay);
                // The first day of the week follows the user's calendar setting from the activity.
                fragment.mDatePickerDialog.setFirstDayOfWeek(Utils.getFirstDayOfWeekAsCalendar(fragment.getBaseActivity()));
                fragment.mDatePickerDialog.setYearRange(1970, 2036);
                fragment.mDatePickerDialog.setClearButtonVisibility(false);
                fragment.mDatePickerDialog.show(fragment.getFragmentManager(), FRAG_TAG_DATE_PICKER);
            }
        }

        public void setTime(Time time)
        {
            this.time = time;
        }
    }

    // Holds a weak reference to one of the fragment's final Time fields. Those fields stay
    // reachable for as long as the fragment does.
    private class TimeClickListener implements View.OnClickListener
    {
        private CalendarEditFragment fragment = CalendarEditFragment.this;
        private WeakReference<Time> timeRef;

        @Override
        public void onClick(View view)
        {
            TimeListener timeListener = fragment.new TimeListener(view);
            // The picker follows the device's 12- or 24-hour setting.
            boolean is24h = DateFormat.is24HourFormat(fragment.getBaseActivity());
            if (fragment.mTimePickerDialog != null) fragment.mTimePickerDialog.dismiss();
            Time time = timeRef != null ? timeRef.get() : null;
            if (time != null)
            {
                fragment.mTimePickerDialog = TimePickerDialog.newInstance(timeListener, time.hour, time.minute, is24h);
                fragment.mTimePickerDialog.show(fragment.getFragmentManager(), FRAG_TAG_TIME_PICKER);
            }
        }

        /**
         * Keeps a weak reference to the time of this view
         */
        public void setTime(Time time)
        {
            timeRef = new WeakReference<Time>(time);
        }
    }

    // Both opens the recurrence picker and receives its result. resolveFragments also attaches it
    // to a restored picker.
    private class RecurrenceRuleClickListener implements View.OnClickListener, RecurrencePickerDialog.OnRecurrenceSetListener
    {

        private CalendarEditFragment fragment = CalendarEditFragment.this;

        @Override
        public void onClick(View view)
        {
            FragmentManager fm = fragment.getFragmentManager();
            // A picker already under the tag is dismissed with state loss allowed before a new one
            // is shown.
            fragment.mRecurrencePickerDialog = (RecurrencePickerDialog) fm.findFragmentByTag(FRAG_TAG_RECURRENCE_PICKER);
            if (fragment.mRecurrencePickerDialog != null)
            {
                fragment.mRecurrencePickerDialog.dismissAllowingStateLoss();
                fragment.mRecurrencePickerDialog = null;
            }
            Bundle bundle = new Bundle();
            // The picker gets the event start in millis, the default zone id and the current rule,
            // so it can prefill and anchor the rule.
            bundle.putLong("bundle_event_start_time", fragment.mStartTime.toMillis(true));
            bundle.putString("bundle_event_time_zone", TimeZone.getDefault().getID());
            bundle.putString("bundle_event_rrule", fragment.mDraft.getRRule());
            fragment.mRecurrencePickerDialog = RecurrencePickerDialog.newInstance(this, bundle);
            fragment.mRecurrencePickerDialog.show(fm, FRAG_TAG_RECURRENCE_PICKER);
        }

        @Override
        public void onRecurrenceSet(String rrule)
        {
            // formatRule gives null for rules the picker cannot handle, so such a rule is stored
            // as no recurrence.
            String repeatString = fragment.formatRule(rrule);
            if (!TextUtils.isEmpty(repeatString))
            {
                fragment.mRruleBton.setText(repeatString);
                fragment.mRruleBton.setEnabled(true);
                fragment.mDraft.setRRule(rrule);
                // A rule with a label turns the draft into a recurring event type. Clearing the
                // rule sets it back to a plain calendar event.
                fragment.mDraft.setType("RecurringEventInstance");
            }
            else
            {
                fragment.mDraft.setRRule(null);
                fragment.mRruleBton.setText(fragment.getString(R.string.module_calendar_edit_does_not_repeat));
                fragment.mDraft.setType("CalendarEvent");
            }
        }
    }

    private class AlertSelectedListener implements AdapterView.OnItemSelectedListener
    {
        private CalendarEditFragment fragment = CalendarEditFragment.this;
        private final Spinner spinner;

        public AlertSelectedListener(Spinner spinner)
        {
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
        {
            // A null choice is ignored and the draft keeps its previous reminder.
            ReminderChoicesAdapter.ReminderChoice choice = fragment.mReminderChoicesAdapter.getItem(position);
            if (choice != null)
            {
                if (spinner == fragment.mAlertSpinner1) fragment.mDraft.setReminder1(choice.getValue());
                else if (spinner == fragment.mAlertSpinner2) fragment.mDraft.setReminder2(choice.getValue());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {

        }
    }

    private class BelovedsSelectorListener implements AdapterView.OnItemSelectedListener
    {
        private CalendarEditFragment fragment = CalendarEditFragment.this;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
        {
            // The row at the chosen position supplies both the server id and the local id of the
            // draft's person.
            Cursor cursor = (Cursor) fragment.mBelovedsAdapter.getItem(position);
            if (cursor != null)
            {
                fragment.mDraft.setPersonId(cursor.getString(PersonAdapter.PersonQuery.COLUMN_PERSON_SERVER_ID));
                fragment.mDraft.setPersonLocalId(cursor.getLong(PersonAdapter.PersonQuery.COLUMN_PERSON_LOCAL_ID));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {

        }
    }

    /**************************
     * Tasks
     *************************/

    private class RefreshAssignTask extends AsyncViewTask
    {
        private CalendarEditFragment fragment = CalendarEditFragment.this;
        private final CalendarEvent event;

        /**
         * Runs off the main thread with the beloved row as its view, and writes the contact it
         * finds into the given event's responsible person.
         */
        RefreshAssignTask(View view, CalendarEvent event)
        {
            super(view);
            this.event = event;
        }

        /**
         * Returns the first contact whose contact_for_person_id equals the passed id. Any
         * exception is reported and gives null, which onPostExecute treats as "nothing to show".
         */
        private Contact queryContact(String... params)
        {
            Contact contact = null;
            try
            {
                String actorId = params[0];
                Content content = Content.getInstance();
                QueryBuilder<Contact, ?> queryBuilder = content.getDao(Contact.class).queryBuilder();
                queryBuilder.where().eq("contact_for_person_id", actorId);
                contact = content.getDao(Contact.class).queryForFirst(queryBuilder.prepare());
            }
            catch (Exception e)
            {
                CareDroidBugReport.reportWithException(TAG, "Failed to load contact for assignment", e);
            }
            return contact;
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            return queryContact((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Contact contact = (Contact) result;
            View v = getView();
            BaseActivity baseActivity = fragment.getBaseActivity();
            // Stops when no contact was found, the task's view is gone, or the fragment no longer
            // has its view, so the draft is not updated then either.
            if (contact == null || v == null || !fragment.ensureView()) return;
            // The name is resolved against the session's person id, which is how "you" can appear
            // instead of the contact's own name.
            String actorName = Contact.resolveNameFromSession(baseActivity, contact.getContactForPersonId(), SessionController.getInstance().getPersonId(), contact.getBestName());

            // Mutates the ResponsiblePerson instance the event already holds, then sets it again
            // on the event.
            final CalendarEvent.ResponsiblePerson responsiblePerson = event.getResponsiblePerson();
            responsiblePerson.setAvatarSmaller(contact.getAvatarMedium());
            responsiblePerson.setServerId(contact.getContactForPersonId());
            responsiblePerson.setBestNameOrYou(actorName);
            responsiblePerson.setBestNameOrYouTruncated(actorName);
            event.setResponsiblePerson(responsiblePerson);

            TextView actorTextView = (TextView) v.findViewById(R.id.list_item_beloved_name);
            actorTextView.setText(actorName);

            AvatarCircleView actorAvatar = (AvatarCircleView) v.findViewById(R.id.list_item_beloved_avatar);
            actorAvatar.load(contact.getAvatarMedium(), contact.getPersonLocalId());

            // The alert hint names the assignee, replacing the "will alert everyone" text that
            // refreshAssignView sets when nobody is assigned.
            fragment.mWillAlertAssignText.setText(fragment.getString(R.string.module_calendar_edit_alerts_will_alert, actorName));
        }
    }

    private class RefreshAlertTask extends AsyncViewTask
    {
        private CalendarEditFragment fragment = CalendarEditFragment.this;
        private final Person person;

        /**
         * The view is the can't-remind button, whose visibility depends on the person's caregiver
         * settings.
         */
        RefreshAlertTask(View view, Person person)
        {
            super(view);
            this.person = person;
        }

        private CareGiverSettings loadSettings()
        {
            CareGiverSettings settings = null;
            try
            {
                QueryBuilder<CareGiverSettings, ?> builder = Content.getInstance().getDao(CareGiverSettings.class).queryBuilder();
                // Looks up the settings row by the person's local id. Exceptions are reported and
                // give null, which leaves the button unchanged.
                settings = builder.where().eq("person_local_id", person.getLocalId()).queryForFirst();
            }
            catch (Exception e)
            {
                CareDroidBugReport.reportWithException(TAG, "Failed to load contact for assignment", e);
            }
            return settings;
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            return loadSettings();
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            CareGiverSettings settings = (CareGiverSettings) result;
            View view = getView();
            if (settings == null || view == null || !fragment.ensureView()) return;
            // Either reminder channel being on hides the button. With both off, it is shown,
            // leading to the settings screen.
            if (settings.isReceiveEmailCalendarReminders() || settings.isReceivePushNotificationCalendarReminders())
                view.setVisibility(View.GONE);
            else
                view.setVisibility(View.VISIBLE);
        }
    }

    /***************************
     * Selected Infos
     **************************/

    public static class SelectedEventInfos implements Parcelable
    {
        /**
         * An immutable value for the event id, selected time, start, end and quick-event flag. It
         * travels as JSON in the URI or through a Parcel.
         */
        private final long mEventId;
        private final long mSelectedTime;
        private final long mStartTime;
        private final long mEndTime;
        private final boolean mQuickEvent;

        private SelectedEventInfos(long eventId,
                                   long selectedTime,
                                   long startTime,
                                   long endTime,
                                   boolean quickEvent)
        {
            mEventId = eventId;
            mSelectedTime = selectedTime;
            mStartTime = startTime;
            mEndTime = endTime;
            mQuickEvent = quickEvent;
        }

        /**
         * Must read the fields in the same order as writeToParcel writes them: four longs, then a
         * byte for the flag.
         */
        protected SelectedEventInfos(Parcel in)
        {
            mEventId = in.readLong();
            mSelectedTime = in.readLong();
            mStartTime = in.readLong();
            mEndTime = in.readLong();
            mQuickEvent = in.readByte() != 0;
        }

        /**
         * Converts the calendar controller's Time values to millis with daylight-saving time
         * ignored. Events built here are never quick events.
         */
        public static SelectedEventInfos create(CalendarController.EventInfo eventInfo)
        {
            return create(
                    eventInfo.id,
                    eventInfo.selectedTime.toMillis(true),
                    eventInfo.startTime.toMillis(true),
                    eventInfo.endTime.toMillis(true),
                    false);
        }

        /**
         * Carries only an id. Selected time, start and end are zero.
         */
        public static SelectedEventInfos create(long eventId)
        {
            return create(eventId, 0, 0, 0, false);
        }

        public static SelectedEventInfos create(long eventId, long startTime, long endTime, boolean quickEvent)
        {
            return create(eventId, 0, startTime, endTime, quickEvent);
        }

        public static SelectedEventInfos create(long eventId,
                                                long selectedTime,
                                                long startTime,
                                                long endTime,
                                                boolean quickEvent)
        {
            return new SelectedEventInfos(eventId, selectedTime, startTime, endTime, quickEvent);
        }

        /**
         * URI-decodes the parameter, then parses it with the cached Gson instance.
         */
        public static SelectedEventInfos fromActionParameters(final String actionParameters)
        {
            return GsonFactory.getCacheFactory().fromJson(Uri.decode(actionParameters), SelectedEventInfos.class);
        }

        /**
         * Serialized with the same cached Gson factory that fromActionParameters uses.
         */
        public String toActionParameters()
        {
            return GsonFactory.getCacheFactory().toJson(this);
        }

        public long getEventId()
        {
            return mEventId;
        }

        public long getSelectedTime()
        {
            return mSelectedTime;
        }

        public long getStartTime()
        {
            return mStartTime;
        }

        public long getEndTime()
        {
            return mEndTime;
        }

        public boolean isQuickEvent()
        {
            return mQuickEvent;
        }

        @Override
        public String toString()
        {
            return "SelectedEventInfos{" +
                    "mEventId=" + mEventId +
                    ", mSelectedTime=" + mSelectedTime +
                    ", mStartTime=" + mStartTime +
                    ", mEndTime=" + mEndTime +
                    '}';
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The order here defines the Parcel layout that the Parcel constructor reads back.
            dest.writeLong(mEventId);
            dest.writeLong(mSelectedTime);
            dest.writeLong(mStartTime);
            dest.writeLong(mEndTime);
            dest.writeByte((byte) (mQuickEvent ? 1 : 0));
        }

        /**
         * Instances are rebuilt from Parcels through this creator.
         */
        public static final Parcelable.Creator<SelectedEventInfos> CREATOR = new CalendarEditFragmentSelectedEventInfosCreator();
    }

    /**
     * Fallback that only logs the asked module actions
     */
    private static final class Fallback implements ModuleCallback
    {
        static
        {
            new ModuleCallback.Fallback();
        }

        @Override
        public final void onModuleActionAsked(Uri uri)
        {
            Log.w(TAG, "Fallback: onModuleActionAsked()");
        }
    }
}

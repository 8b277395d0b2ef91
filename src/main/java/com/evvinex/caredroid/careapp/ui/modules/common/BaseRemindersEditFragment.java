/*
 * Provides a reusable editor for a list of reminders, each made of a recurrence rule and a time of
 * day, backed by an edit cache that maps every reminder to a State saying whether it was created,
 * updated or deleted. In onCreate the fragment builds that cache and wraps it in a
 * RemindersLoader. Once the view exists, the loader is submitted to the content edit queue, and
 * its run fills the cache through the subclass's fillCache. A ContentOperationEvent carrying this
 * loader's id then rebuilds one row per live reminder. Each row's remove icon, time text and
 * recurrence text get listeners that hold the fragment weakly, check the subclass's ensureAction
 * gate, open a confirmation or picker dialog, and write the result back into the shared cache
 * before rebinding. Subclasses supply colours, permission checks, new reminder instances, loading,
 * and applying the changes to a PARENT.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.RecurrenceCustomPicker;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.SampleRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.view.FilterImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PARENT is only passed to resolveRemindersModifications, and REMINDER is the element type kept as
 * cache keys. CACHE must stay the third type argument, because createCache reflects on type
 * argument index 2 of the concrete subclass.
 */
public abstract class BaseRemindersEditFragment<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>> extends BaseFragment {

    public static final String TAG = BaseRemindersEditFragment.class.getCanonicalName();
    /**
     * Loads with this id are not queued twice, and onContentOperation ignores events without it.
     * It is derived from the base class TAG, so every subclass shares the same id.
     */
    private static final long LOADER_ID = Authorities.loaderId(TAG, "loader.id");
    private static final String FRAG_TAG_TIME_PICKER = Authorities.keyName(TAG, "fragmentTagTimePicker");
    private static final String FRAG_TAG_FREQUENCY_PICKER = Authorities.keyName(TAG, "fragmentTagFrequencyPicker");
    private static final String FRAG_TAG_RECURRENCE_PICKER = Authorities.keyName(TAG, "fragmentTagRecurrencePicker");

    /**
     * Picks the dialog type that sDialogOption assigns to the two registered subclasses; while
     * false, both get the frequency picker.
     */
    private static final boolean ENABLE_RECURRENCE_DIALOG_PICKER = false;
    /**
     * Shared formatter that turns the stored 24-hour time string into display text, and back into
     * a Date for the time picker.
     */
    protected static Formatter.CZFormatter sFormatter = Formatter.CZFormatter.getInstance();
    /**
     * Recurrence phrases, loaded once per process because loading needs a Context. They are added
     * to every row's clickable words, and the click listeners use them to tell a recurrence word
     * from a time word.
     */
    private static List<String> sRecurrenceConstants;

    protected FrequencyPickerDialog mFrequencyPicker;
    protected RemindersLoader<PARENT, REMINDER, CACHE> mRemindersLoader;
    /**
     * Set only when the loader reports success; while true, loadReminders does nothing, and reload
     * clears it.
     */
    protected boolean mLoaded;

    @BindView(R.id.module_reminders_edit_root) LinearLayout mRootView;
    @BindView(R.id.list_item_reminder_edit_add_text) TextView mAddView;
    @BindView(R.id.module_reminders_edit_container) LinearLayout mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sRecurrenceConstants == null) {
            sRecurrenceConstants = EventRecurrenceUtils.getRecurrenceConstants(getActivity());
        }
        // The loader owns the one cache instance for this fragment, and every row listener
        // receives that same instance, so dialog edits are what isChanged and refreshRemindersView
        // later see.
        mRemindersLoader = new RemindersLoader<>(this, createCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Both layouts must declare a LayoutTransition, because getLayoutTransition returns null
        // when none is set. CHANGING lets rows resize smoothly when their text changes.
        final LayoutTransition rootTransition = mRootView.getLayoutTransition();
        rootTransition.enableTransitionType(LayoutTransition.CHANGING);

        final LayoutTransition containerTransition = mContainer.getLayoutTransition();
        containerTransition.enableTransitionType(LayoutTransition.CHANGING);
        // With no start delay on CHANGE_DISAPPEARING, the rows below a removed row move up at once
        // instead of waiting for the removal animation.
        containerTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

        // Started once views are bound, so the success event can rebuild the rows; when mLoaded is
        // already true, nothing is resubmitted.
        loadReminders();
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_reminders_edit;
    }

    @Override
    public void onDestroyView() {
        if (mFrequencyPicker != null) {
            // Clears the callback before dropping the reference, so a picker that outlives this
            // view cannot call back into it.
            mFrequencyPicker.setOnFrequencySetListener(null);
            mFrequencyPicker = null;
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onContentOperation(@Nullable ContentOperationEvent event) {
        // The bus delivers every content operation, so events are ignored when there is no view,
        // when they are null, or when they come from another loader id.
        if (ensureView() && event != null) {
            if (event.getLoaderId() == LOADER_ID) {
                if (event.isSuccess()) {
                    mLoaded = true;
                    refreshRemindersView();
                } else {
                    // On failure mLoaded stays false, so a later reload or a new view submits the
                    // load again.
                    CareDroidBugReport.reportWithException(TAG, "Failed while trying to create reminder edit", event.getResult());
                }
            }
        }
    }

    public void reload() {
        // Clearing the flag makes loadReminders submit again, unless a task with this id is still
        // pending.
        mLoaded = false;
        loadReminders();
    }

    protected boolean isReminderExists(CACHE reminders, REMINDER reminder) {
        // A linear scan using Reminder.equals rather than the map's own lookup, so the result
        // depends only on equals; an empty cache gives false.
        for (Reminder existing : reminders.keySet()) {
            if (existing.equals(reminder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test if the reminder list has been changed
     * @return true if changed false otherwise
     */
    public boolean isChanged() {
        // Returns false before onCreate has built the loader; otherwise it defers to the cache's
        // own change tracking.
        return mRemindersLoader != null && mRemindersLoader.mEditCache.isChanged();
    }

    /**
     * Refresh the reminders modules views
     */
    @SuppressLint("InflateParams")
    protected void refreshRemindersView() {
        // Skips the rebuild when the view has been destroyed or the fragment is detached, because
        // the event can arrive after either.
        if (getView() != null && isAdded()) {
            CACHE cache = mRemindersLoader.getEditCache();

            // Rows are rebuilt from scratch in cache iteration order. DELETED entries stay in the
            // cache so their removal can be applied later, but they get no row.
            mContainer.removeAllViews();
            for (Map.Entry<REMINDER, State> entry : cache.entrySet()) {
                REMINDER key = entry.getKey();
                State value = entry.getValue();
                if (value.getOperation() != State.Operation.DELETED) {
                    View view = newReminderView(mContainer, cache, key);
                    bindReminderView(view, key, cache);
                    mContainer.addView(view);
                }
            }

            // The add text is coloured by whether creating is currently allowed, as the subclass
            // decides.
            mAddView.setTextColor(resolveColorFromAction(getActivity(), cache, Action.CREATE_TIME));
        }
    }

    @OnClick(R.id.list_item_reminder_edit_add_text)
    public void onAddReminderClicked() {
        CACHE cache = mRemindersLoader.getEditCache();
        // When the subclass refuses creation, the click does nothing.
        if (ensureAction(cache, Action.CREATE_TIME)) {
            REMINDER reminder = createReminder();
            // A new reminder defaults to a daily rule and the cache's next free time. It is marked
            // CREATED, so later edits keep that state and removing it needs no confirmation.
            reminder.setRRule("FREQ=DAILY");
            reminder.setRemindAt(cache.getNextAvailableReminder(true));
            cache.put(reminder, new State(State.Operation.CREATED));

            // Only the new row is appended; existing rows are not rebuilt.
            View newReminderView = newReminderView(mContainer, cache, reminder);
            bindReminderView(newReminderView, reminder, cache);
            mContainer.addView(newReminderView);
        }
    }

    private View newReminderView(LinearLayout layout, CACHE cache, REMINDER reminder) {
        // The container is given only for layout parameters and attachToRoot is false, so the
        // caller decides when the row is added.
        View entryView = CareDroidTheme.createThemedInflater(getActivity()).inflate(R.layout.list_item_reminder_edit, mContainer, false);

        FilterImageView removeView = (FilterImageView) entryView.findViewById(R.id.list_item_reminder_edit_icon);
        // Each row's remove listener captures its own row view, reminder and the layout it belongs
        // to, so it can detach exactly that row.
        removeView.setOnClickListener(new RemoveReminderListener<>(this, layout, entryView, reminder, cache));
        removeView.setColorFilter(resolveColorFromAction(getActivity(), cache, Action.REMOVE_TIME));

        return entryView;
    }

    private void bindReminderView(View rootView, REMINDER reminder, CACHE cache) {
        // Reminders no longer in the cache are left unbound.
        if (cache.containsKey(reminder)) {
            // The words passed to spannify are all recurrence constants plus this row's time
            // string and, when it is non-empty, its formatted rule; a tapped word comes back to
            // the click listeners for routing.
            List<String> needles = new ArrayList<>();
            needles.addAll(sRecurrenceConstants);

            String recurrence = EventRecurrenceUtils.formatRRule(getActivity(), reminder.getRRule());
            String time = sFormatter.formatTimeFrom24H(reminder.getRemindAt());

            needles.add(time);
            if (!TextUtils.isEmpty(recurrence)) {
                needles.add(recurrence);
            }

            final SpannableTextView recurrenceView = (SpannableTextView) rootView.findViewById(R.id.list_item_reminder_edit_frequency_text);
            if (recurrenceView != null) {
                // The recurrence text ends with the localized "at" phrase and a trailing space,
                // while the time goes into its own view, so both read as one sentence.
                recurrenceView.setText(String.format("%s %s ", recurrence, getString(R.string.reminder_format_part_at)));
                // Both text views share one list of words but have different listeners; each
                // listener acts only on the words it recognises.
                recurrenceView.spannify(
                        resolveColorFromAction(getActivity(), cache, Action.EDIT_FREQUENCY),
                        true,
                        new ReminderFrequencyClickListener<>(this, reminder, cache),
                        needles
                );
            }

            final SpannableTextView timeView = (SpannableTextView) rootView.findViewById(R.id.list_item_reminder_edit_time_text);
            if (timeView != null) {
                timeView.setText(time);
                timeView.spannify(
                        resolveColorFromAction(getActivity(), cache, Action.EDIT_TIME),
                        true,
                        new ReminderTimeClickListener<>(this, reminder, cache),
                        needles
                );
            }
        }
    }

    /**
     * Finds the concrete class given as the third type argument of the subclass's generic
     * superclass and creates it through its no-argument constructor. For example, a subclass
     * declared with type arguments X, Y, Z gets a new Z.
     */
    protected CACHE createCache() {
        CACHE cache = null;
        try {
            //noinspection unchecked
            cache = (CACHE) ReflectUtils.resolveSuperTypeArgument(getClass(), 2).newInstance();
        } catch (Exception e) {
            // a cache that cannot be instantiated leaves the result null
        }
        return cache;
    }

    private void loadReminders() {
        if (!mLoaded) {
            Content.getInstance().getEdit();
            // A load that is still pending under LOADER_ID is not queued again. perform runs
            // mRemindersLoader, and onContentOperation expects the outcome as an event carrying
            // this id.
            if (!Content.Edit.hasLoadTask(LOADER_ID)) {
                Content.getInstance().getEdit().perform(LOADER_ID, mRemindersLoader);
            }
        }
    }

    /**
     * Passed to ensureAction to allow or refuse a gesture, and to resolveColorFromAction to colour
     * the control for it.
     */
    public enum Action {
        CREATE_TIME,
        REMOVE_TIME,
        EDIT_TIME,
        EDIT_FREQUENCY
    }

    /**
     * Chooses which picker ReminderFrequencyClickListener opens for a recurrence word.
     */
    protected enum DialogType {
        RECURRENCE,
        FREQUENCY
    }

    /**
     * Keyed by the canonical name of the runtime subclass; only the two names registered below
     * have entries.
     */
    private static final Map<String, DialogType> sDialogOption;

    static {
        Map<String, DialogType> temp = new HashMap<>();
        temp.put(SampleRemindersEditFragment.class.getCanonicalName(), ENABLE_RECURRENCE_DIALOG_PICKER ? DialogType.RECURRENCE : DialogType.FREQUENCY);
        temp.put(MedicationRemindersEditFragment.class.getCanonicalName(), ENABLE_RECURRENCE_DIALOG_PICKER ? DialogType.RECURRENCE : DialogType.FREQUENCY);
        // Wrapped unmodifiable, so the mapping cannot change after class initialisation.
        sDialogOption = Collections.unmodifiableMap(temp);
    }

    /**
     * Called for the add text, each remove icon and both text spans on every bind, so the colour
     * can follow the current cache state.
     */
    protected abstract int resolveColorFromAction(Context context, CACHE cache, Action action);

    /**
     * Not called within this class; callers outside it use it with the owning PARENT.
     */
    public abstract boolean resolveRemindersModifications(PARENT parent, boolean compareOnly) throws Exception;

    /**
     * Invoked from RemindersLoader.run on the edit queue; it must put the loaded reminders into
     * the given cache, and an SQLException propagates out of run.
     */
    protected abstract void fillCache(CACHE cache) throws SQLException;

    /**
     * Must return a new reminder. onAddReminderClicked then sets its rule and time before adding
     * it to the cache.
     */
    protected abstract REMINDER createReminder();

    /**
     * Checked before opening any dialog and again when its result arrives, so a gesture can be
     * refused even while its dialog is already open.
     */
    protected abstract boolean ensureAction(CACHE cache, Action action);

    /**
     * Listeners hold the fragment weakly, so a pending click or dialog callback does not keep a
     * destroyed fragment alive, and they keep the cache strongly; a collected fragment turns every
     * callback into a no-op.
     */
    private static class BaseReminderListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>> {

        protected final WeakReference<BaseRemindersEditFragment<PARENT, REMINDER, CACHE>> fragmentRef;
        protected final CACHE editCache;

        BaseReminderListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, CACHE editCache) {
            fragmentRef = new WeakReference<>(fragment);
            this.editCache = editCache;
        }
    }

    private static class RemoveReminderListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>>
            extends BaseReminderListener<PARENT, REMINDER, CACHE> implements View.OnClickListener {

        final LinearLayout layout;
        final View view;
        final REMINDER reminder;

        RemoveReminderListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment,
                               LinearLayout layout,
                               View view,
                               REMINDER reminder,
                               CACHE editCache) {
            super(fragment, editCache);
            this.layout = layout;
            this.view = view;
            this.reminder = reminder;
        }

        @Override
        public void onClick(View v) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = fragmentRef.get();
            if (fragment != null && fragment.ensureAction(editCache, Action.REMOVE_TIME)) {
                if (editCache.containsKey(reminder)) {
                    // An entry still marked CREATED is removed from the cache and the layout at
                    // once, without asking. Any other entry needs confirmation and stays in the
                    // cache marked DELETED.
                    if (editCache.get(reminder).getOperation() == State.Operation.CREATED) {
                        editCache.remove(reminder);
                        layout.removeView(view);
                    } else {
                        FragmentActivity activity = fragment.getActivity();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The title shows the formatted rule and time, so the user can see which
                        // reminder is being deleted.
                        builder.setTitle(String.format("%s - %s",
                                EventRecurrenceUtils.formatRRule(activity, reminder.getRRule()),
                                sFormatter.formatTimeFrom24H(reminder.getRemindAt())));
                        builder.setMessage(R.string.reminder_dialog_delete_msg);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The State is fetched again when the user confirms, and the row
                                // is removed from the layout without a full refresh.
                                editCache.get(reminder).setOperation(State.Operation.DELETED);
                                layout.removeView(view);
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        }
    }

    private static class ReminderTimeClickListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>>
            extends BaseReminderListener<PARENT, REMINDER, CACHE> implements SpannableTextView.ClickifyListener {

        private final REMINDER reminder;

        ReminderTimeClickListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment,
                                  REMINDER reminder,
                                  CACHE editCache) {
            super(fragment, editCache);
            this.reminder = reminder;
        }

        @Override
        public void onClick(View v, int pos, String word) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = fragmentRef.get();
            if (fragment != null) {
                // Words from the recurrence constants belong to the frequency listener, so only
                // other words, such as the time itself, open the time picker.
                if (!sRecurrenceConstants.contains(word)) {
                    if (fragment.ensureAction(editCache, Action.EDIT_TIME)) {
                        // An empty stored time falls back to now as the picker's starting value.
                        Date reminderTime = !TextUtils.isEmpty(reminder.getRemindAt()) ? sFormatter.getTimeFrom24H(reminder.getRemindAt())
                                : new Date();
                        Time reminderTimeTime = new Time();
                        reminderTimeTime.setToNow();
                        // setToNow is overwritten by set(millis); only the resulting hour and
                        // minute reach the picker.
                        reminderTimeTime.set(reminderTime.getTime());
                        reminderTimeTime.normalize(true);

                        TimePickerDialog picker = TimePickerDialog.newInstance(
                                new TimeListener<>(fragment, v, reminder, editCache),
                                reminderTimeTime.hour,
                                reminderTimeTime.minute,
                                DateFormat.is24HourFormat(fragment.getActivity())
                        );
                        picker.show(fragment.getChildFragmentManager(), FRAG_TAG_TIME_PICKER);
                    }
                }
            }
        }
    }

    private static class TimeListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>>
            extends BaseReminderListener<PARENT, REMINDER, CACHE> implements TimePickerDialog.OnTimeSetListener {

        private final View view;
        private final REMINDER reminder;

        TimeListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment,
                     View view,
                     REMINDER reminder,
                     CACHE editCache) {
            super(fragment, editCache);
            this.view = view;
            this.reminder = reminder;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = fragmentRef.get();
            if (fragment != null && fragment.ensureAction(editCache, Action.EDIT_TIME)) {
                if (editCache.containsKey(reminder)) {
                    Time time = new Time();
                    time.setToNow();
                    // Builds today's date at the chosen hour and minute with zero seconds, then
                    // keeps only "HH:mm". For example, 7 and 5 give "07:05".
                    time.set(0, minute, hourOfDay,
                            time.monthDay, time.month, time.year);
                    time.normalize(true);
                    reminder.setRemindAt(
                            DateFormat.format(
                                    "HH:mm",
                                    time.toMillis(true)
                            ).toString()
                    );

                    State state = editCache.get(reminder);
                    // CREATED stays CREATED, so the reminder is still treated as new; any other
                    // state becomes UPDATED.
                    if (state.getOperation() != State.Operation.CREATED) {
                        state.setOperation(State.Operation.UPDATED);
                    }

                    // Rebinds through the view that received the original click; bindReminderView
                    // skips either text view it cannot find from that view.
                    fragment.bindReminderView(this.view, reminder, editCache);
                }
            }
        }
    }

    private static class ReminderFrequencyClickListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>>
            extends BaseReminderListener<PARENT, REMINDER, CACHE> implements SpannableTextView.ClickifyListener {

        private final REMINDER reminder;

        ReminderFrequencyClickListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment,
                                       REMINDER reminder,
                                       CACHE editCache) {
            super(fragment, editCache);
            this.reminder = reminder;
        }

        @Override
        public void onClick(View v, int pos, String word) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = fragmentRef.get();
            if (fragment != null) {
                // Phrases with a count match after the first run of digits becomes "n". For
                // example, "every 3 weeks" is checked as "every n weeks".
                if (sRecurrenceConstants.contains(word) || sRecurrenceConstants.contains(word.replaceFirst("\\d+", "n"))) {
                    if (fragment.ensureAction(editCache, Action.EDIT_FREQUENCY)) {
                        Bundle data = new Bundle();
                        // The picker gets the current rule under "bundle_event_rrule" as its
                        // starting value.
                        data.putString("bundle_event_rrule", reminder.getRRule());

                        DialogFragment dialog;
                        String tag;
                        // Looked up by the runtime subclass name, so the choice comes from
                        // sDialogOption.
                        switch (sDialogOption.get(fragment.getClass().getCanonicalName())) {
                            case FREQUENCY: {
                                dialog = FrequencyPickerDialog.newInstance(new FrequencyListener<>(fragment, v, reminder, editCache), data);
                                tag = FRAG_TAG_FREQUENCY_PICKER;
                                break;
                            }

                            case RECURRENCE: {
                                // FrequencyListener implements both callback types, so either
                                // picker reports into the same applyFrequency.
                                RecurrencePickerDialog.OnRecurrenceSetListener listener = new FrequencyListener<>(fragment, v, reminder, editCache);
                                dialog = RecurrenceCustomPicker.create()
                                        .viewOption(RecurrenceCustomPicker.ViewType.MEDICATION)
                                        .args(data)
                                        .listener(listener)
                                        .build();
                                tag = FRAG_TAG_RECURRENCE_PICKER;
                                break;
                            }

                            default: {
                                throw new IllegalStateException("Unhandled calendar dialog picker");
                            }
                        }

                        dialog.show(fragment.getChildFragmentManager(), tag);
                    }
                }
            }
        }
    }

    private static class FrequencyListener<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>>
            extends BaseReminderListener<PARENT, REMINDER, CACHE> implements FrequencyPickerDialog.OnFrequencySetListener, RecurrencePickerDialog.OnRecurrenceSetListener {

        private final View view;
        private final REMINDER reminder;

        FrequencyListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment,
                          View view,
                          REMINDER reminder,
                          CACHE editCache) {
            super(fragment, editCache);
            this.view = view;
            this.reminder = reminder;
        }

        @Override
        public void onRecurrenceSet(String rrule) {
            applyFrequency(rrule);
        }

        @Override
        public void onFrequencySet(String rrule) {
            applyFrequency(rrule);
        }

        /**
         * Both picker callbacks end here, after the fragment and ensureAction checks have passed
         * again.
         */
        private void applyFrequency(String rrule) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = fragmentRef.get();
            if (fragment != null && fragment.ensureAction(editCache, Action.EDIT_FREQUENCY)) {
                if (editCache.containsKey(reminder)) {
                    // Picking the rule already stored changes nothing, so the state is not marked
                    // UPDATED. TextUtils.equals treats two nulls as equal.
                    if (!TextUtils.equals(reminder.getRRule(), rrule)) {
                        State state = editCache.get(reminder);
                        reminder.setRRule(rrule);
                        // As with time edits, a CREATED entry keeps its state; any other becomes
                        // UPDATED.
                        if (state.getOperation() != State.Operation.CREATED) {
                            state.setOperation(State.Operation.UPDATED);
                        }

                        fragment.bindReminderView(view, reminder, editCache);
                    }
                }
            }
        }
    }

    /**
     * The task queued on the content edit queue. It holds the fragment weakly but owns the cache
     * strongly, so the cache outlives a collected fragment.
     */
    public static final class RemindersLoader<PARENT, REMINDER extends Reminder, CACHE extends BaseRemindersEdit<REMINDER>>
            implements RunnableExt {

        private final WeakReference<BaseRemindersEditFragment<PARENT, REMINDER, CACHE>> mFragmentRef;
        private final CACHE mEditCache;

        public RemindersLoader(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment,
                               CACHE cache) {
            mFragmentRef = new WeakReference<>(fragment);
            mEditCache = cache;
        }

        /**
         * Returns the single instance shared with the fragment and every row listener.
         */
        public final CACHE getEditCache() {
            return mEditCache;
        }

        @Override
        public final void run() throws SQLException {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();
            // If the fragment has been collected before the queue runs this, the cache is left
            // unfilled and no exception is raised.
            if (fragment != null) {
                fragment.fillCache(mEditCache);
            }
        }
    }
}

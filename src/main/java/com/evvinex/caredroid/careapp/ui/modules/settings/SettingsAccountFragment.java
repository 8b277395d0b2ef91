/*
 * Shows and edits one person's notification, time zone and account-deletion settings, the person
 * being picked by the URI stored in the fragment arguments. A loader fetches the person's extended
 * row, onLoadFinished restores a Person, and updateView fills the checkboxes and time zone
 * summary. Calendar toggles save CareGiverSettings and a time zone pick saves Settings through
 * content().getEdit(), while medication and tracker toggles go to SettingsController and
 * reschedule alarms on a background task. Otto events from stored or updated content set mSync and
 * mFullSync, which onDetach reads to start a sync of this person or a full sync.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.PreferenceFragmentCompat;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.evvinex.caredroid.pods.timezonepicker.TimeZoneInfo;
import com.evvinex.caredroid.pods.timezonepicker.TimeZonePickerDialog;
import com.squareup.otto.Subscribe;

public class SettingsAccountFragment extends PreferenceFragmentCompat implements
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
    LoaderManager.LoaderCallbacks<LoaderResult>, TimeZonePickerDialog.OnTimeZoneSetListener {

  public static final String TAG = SettingsAccountFragment.class.getSimpleName();
  /**
   * Action placed in the result URI sent when the toolbar navigation closes the screen as a
   * cancelled edit.
   */
  public static final String ACTION_ACCOUNT_CHANGED = Authorities.actionName("accountChanged");

  /**
   * Fixed tag so that onCreate can find a picker dialog that outlived a configuration change and
   * so that onPreferenceClick can replace an existing one.
   */
  private static final String FRAG_TAG_TIMEZONE_PICKER = Authorities.keyName(TAG, "fragmentTagTimeZonePicker");
  /**
   * Used by initLoader, onCreateLoader, onLoadFinished and destroyLoader, so all four must agree
   * on this value.
   */
  private static final int PERSON_CONTACT_EXT_LOADER_ID =
      Authorities.loaderId(TAG, "belovedLoader");
  /**
   * Tags each CareGiverSettings save so that onStoreEvent can match the StoreContentEvent it
   * produces.
   */
  private static final int CAREGIVER_SETTINGS_UPDATER_ID =
      Authorities.loaderId(TAG, "caregiverSettingsUpdater");
  /**
   * Tags each time zone (Settings) save for the same matching in onStoreEvent.
   */
  private static final int SETTINGS_UPDATER_ID = Authorities.loaderId(TAG, "settingsUpdater");
  /**
   * Passed to Beloveds.uncare and compared with UpdateContentEvent.getLoaderId to detect that the
   * deletion has gone through.
   */
  private static final long BELOVED_UPDATER_ID = Authorities.loaderId(TAG, "beloved.update.id");
  /**
   * Keys for the sync flags, saved so a sync still starts on detach after the fragment is
   * recreated.
   */
  private static final String KEY_STATE_SYNC = Authorities.stateName(TAG, "state.sync");
  private static final String KEY_STATE_FULL_SYNC = Authorities.stateName(TAG, "state.sync.full");

  /* Checkboxes */
  private CheckBoxPreference mBelovedNotificationCalendarPhonePreference;
  private CheckBoxPreference mBelovedNotificationCalendarEmailPreference;
  private CheckBoxPreference mBelovedNotificationMedicationPhonePreference;
  private CheckBoxPreference mBelovedNotificationTrackersPhonePreference;
  /* TimeZone */
  private Preference mBelovedTimeZonePreference;
  /**
   * Kept so onDestroy can detach this fragment as the listener.
   */
  private TimeZonePickerDialog mTimeZonePickerDialog;
  /* Account deletion */
  private Preference mBelovedDeleteAccount;

  /* Datas */
  private Person mPerson;

  /* State */
  private boolean mFullSync;
  /**
   * mSync asks for a sync of this person on detach; mFullSync, set only together with mSync after
   * deletion, upgrades it to a full sync.
   */
  private boolean mSync;

  /* Toolbar */
  private Toolbar mToolbar;


  /* Callbacks */
  ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

  /**
   * The URI must carry a person id, because onCreateLoader and onUpdateEvent read it through
   * ModuleUri.getPersonId.
   */
  public static SettingsAccountFragment newInstance(Uri uri) {
    SettingsAccountFragment fragment = new SettingsAccountFragment();
    Bundle args = new Bundle();
    args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
    fragment.setArguments(args);

    return fragment;
  }

  public void setCallback(ModuleCallback moduleCallback) {
    // A null callback is replaced by the fallback instance, so later calls on mCallback need no
    // null check.
    mCallback = moduleCallback == null ? ModuleCallback.Fallback.INSTANCE : moduleCallback;
  }

  /******************************************************
   * ANDROID
   ******************************************************/

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Restores the pending sync request from before recreation.
    if (savedInstanceState != null) {
      mSync = savedInstanceState.getBoolean(KEY_STATE_SYNC);
      mFullSync = savedInstanceState.getBoolean(KEY_STATE_FULL_SYNC);
    }

    setHasOptionsMenu(true);
    // The preference keys looked up below are expected to exist in this resource.
    addPreferencesFromResource(R.xml.settings_beloved_accounts);

    // Rebinds a picker restored by the fragment manager so a zone chosen in it still reaches
    // onTimeZoneSet.
    mTimeZonePickerDialog = (TimeZonePickerDialog) getFragmentManager().findFragmentByTag(
        FRAG_TAG_TIMEZONE_PICKER);
    if (mTimeZonePickerDialog != null) {
      mTimeZonePickerDialog.setOnTimeZoneSetListener(this);
    }

    mBelovedNotificationCalendarPhonePreference = (CheckBoxPreference) findPreference(
        "beloved_notifications_calendar_phone");
    mBelovedNotificationCalendarPhonePreference.setOnPreferenceChangeListener(this);

    mBelovedNotificationCalendarEmailPreference = (CheckBoxPreference) findPreference(
        "beloved_notifications_calendar_email");
    mBelovedNotificationCalendarEmailPreference.setOnPreferenceChangeListener(this);

    // Both reminder icons get the same grey tint.
    int drawableColor = ResourcesCompat.getColor(getResources(), R.color.grey_500, null);

    final Drawable medicationIcon = DrawableCompat.wrap(
        getResources().getDrawable(R.drawable.ic_menu_medications));
    // mutate gives this drawable its own state, so the tint does not spread to other uses of the
    // same resource.
    DrawableCompat.setTint(medicationIcon.mutate(), drawableColor);
    mBelovedNotificationMedicationPhonePreference = (CheckBoxPreference) findPreference(
        "beloved_notifications_medications_phone");
    mBelovedNotificationMedicationPhonePreference.setIcon(medicationIcon);
    mBelovedNotificationMedicationPhonePreference.setOnPreferenceChangeListener(this);

    final Drawable trackingIcon = DrawableCompat.wrap(
        getResources().getDrawable(R.drawable.ic_menu_tracking));
    DrawableCompat.setTint(trackingIcon.mutate(), drawableColor);
    mBelovedNotificationTrackersPhonePreference = (CheckBoxPreference) findPreference(
        "beloved_notifications_trackers_phone");
    mBelovedNotificationTrackersPhonePreference.setIcon(trackingIcon);
    mBelovedNotificationTrackersPhonePreference.setOnPreferenceChangeListener(this);

    // Time zone and deletion react to clicks, handled in onPreferenceClick, not to value changes.
    mBelovedTimeZonePreference = findPreference("settings_beloved_timezone");
    mBelovedTimeZonePreference.setOnPreferenceClickListener(this);

    mBelovedDeleteAccount = findPreference("settings_beloved_delete");
    mBelovedDeleteAccount.setOnPreferenceClickListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    // The layout returned by the superclass is expected to contain this toolbar; updateView later
    // sets its title.
    mToolbar = (Toolbar) view.findViewById(R.id.preference_toolbar);
    mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Navigation closes the module as a cancelled edit, still passing an account-changed
        // result for this person.
        Uri moduleResult =
            ModuleUri.perform(ACTION_ACCOUNT_CHANGED).forPerson(getUri()).build();
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
            .withModuleResultUri(moduleResult)
            .forEveryone().build());
      }
    });

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saves the sync flags so onCreate can restore them.
    outState.putBoolean(KEY_STATE_SYNC, mSync);
    outState.putBoolean(KEY_STATE_FULL_SYNC, mFullSync);

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // initLoader reuses an existing loader after recreation, so the person is not queried twice.
    getLoaderManager().initLoader(PERSON_CONTACT_EXT_LOADER_ID, null, this);
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Sync happens only once the person was loaded: after a time zone or settings save only mSync
    // is set, so just this person is synced by local id; after deletion both flags are set, so a
    // full sync runs instead.
    if (getActivity() != null && mPerson != null) {
      if (!mFullSync && mSync) {
        UiUtils.sync(getActivity(), mPerson.getLocalId());
      } else if (mFullSync && mSync) {
        UiUtils.fullSync(getActivity());
      }
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // The dialog can outlive this fragment, so its listener is cleared to stop it calling back
    // here.
    if (mTimeZonePickerDialog != null) {
      mTimeZonePickerDialog.setOnTimeZoneSetListener(null);
      mTimeZonePickerDialog = null;
    }

    getLoaderManager().destroyLoader(PERSON_CONTACT_EXT_LOADER_ID);
  }

  /******************************************************
   * LOADERS
   ******************************************************/

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    // Only the person loader is known; any other id gets null.
    if (id == PERSON_CONTACT_EXT_LOADER_ID) {
      return SettingsAdapter.createPersonLoader(getActivity(), ModuleUri.getPersonId(getUri()));
    }

    return null;
  }

  @Override
  public void onLoadFinished(Loader loader, LoaderResult data) {
    if (loader.getId() == PERSON_CONTACT_EXT_LOADER_ID) {
      // Only the first row is used; an empty or null cursor leaves mPerson and the view unchanged.
      Cursor cursor = (Cursor) data.data;

      if (cursor != null && cursor.moveToFirst()) {
        mPerson = PersonAdapter.restoreExt(cursor);
        updateView(mPerson);
      }
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

  /******************************************************
   * CHANGE LISTENER
   ******************************************************/

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // Before the person or caregiver settings are loaded nothing is saved, yet true is still
    // returned, so the checkbox toggles anyway.
    if (mPerson != null) {
      CareGiverSettings careGiverSettings = mPerson.getCareGiverSettings();

      if (careGiverSettings != null) {
        // Every preference wired to this listener is a CheckBoxPreference, so the new value is a
        // Boolean.
        boolean settingsValue = (Boolean) newValue;

        if (preference == mBelovedNotificationCalendarPhonePreference) {
          // Saves only when the value really changed, so a toggle that matches the stored value
          // causes no write.
          if (careGiverSettings.isReceivePushNotificationCalendarReminders() != settingsValue) {
            careGiverSettings.setReceivePushNotificationCalendarReminders(settingsValue);
            // The resulting StoreContentEvent sets mSync and, on success, notifies observers of
            // the persons data.
            content()
                .getEdit()
                .save(CAREGIVER_SETTINGS_UPDATER_ID, CareGiverSettings.class, careGiverSettings);
          }
        } else if (preference == mBelovedNotificationCalendarEmailPreference) {
          if (careGiverSettings.isReceiveEmailCalendarReminders() != settingsValue) {
            careGiverSettings.setReceiveEmailCalendarReminders(settingsValue);
            content()
                .getEdit()
                .save(CAREGIVER_SETTINGS_UPDATER_ID, CareGiverSettings.class, careGiverSettings);
          }
        } else if (preference == mBelovedNotificationMedicationPhonePreference) {
          SettingsController.getInstance()
              .setMedicationReminder(mPerson.getId(), settingsValue, true);
          // Alarm work runs on a serial background task: false removes only medication alarms,
          // true calls resetAlarms.
          new ChangeScheduleSettingsTask(MedicationReminder.class)
              .executeSerial(new Boolean[]{settingsValue});

          // The medication reminder change is applied locally by SettingsController and the alarm
          // task, so it leaves any pending sync request as it is.
        } else if (preference == mBelovedNotificationTrackersPhonePreference) {
          SettingsController.getInstance().setTrackerReminder(mPerson.getId(), settingsValue, true);
          new ChangeScheduleSettingsTask(SampleReminder.class)
              .executeSerial(new Boolean[]{settingsValue});

          // Same as for medications: the tracker reminder toggle is local, so it leaves the
          // pending sync request as it is.
        }
      }
    }
    // Returning true lets the checkbox keep its new state in every case.
    return true;
  }

  @Override
  public void onTimeZoneSet(TimeZoneInfo tzi) {
    ViewUtils.hideKeyboardAfter(getBaseActivity(), 200);

    // After a configuration change the picker can report a zone before the person has loaded
    // again; nothing can be saved then.
    if (mPerson == null) {
      return;
    }

    // The summary is updated at once, before the save is confirmed.
    mBelovedTimeZonePreference.setSummary(tzi.mTzId);
    Settings settings = mPerson.getSettings();
    // Changes the loaded Settings in place, so the next picker opens on the new zone.
    settings.setTimeZone(tzi.mTzId);
    content()
        .getEdit()
        .save(SETTINGS_UPDATER_ID, Settings.class, settings);

    // Set here as well as in onStoreEvent, so detaching asks for a sync even before the store
    // event arrives.
    mSync = true;
  }

  /******************************************************
   * CLICKLISTENER
   ******************************************************/

  @Override
  public boolean onPreferenceClick(Preference preference) {
    boolean ret = false;

    // Clicks are ignored, returning false, until the person has loaded and while the fragment is
    // paused.
    if (mPerson != null && !isPaused()) {
      if (preference == mBelovedTimeZonePreference) {
        // Any existing picker is removed in the same transaction, so only one dialog stays under
        // the tag.
        Fragment prev = getFragmentManager().findFragmentByTag(FRAG_TAG_TIMEZONE_PICKER);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (prev != null) {
          ft.remove(prev);
        }

        final Bundle args = new Bundle();
        // The current zone is handed to the picker so it opens on it.
        args.putString("bundle_event_time_zone",
            mPerson.getSettings().getTimeZone());

        mTimeZonePickerDialog = TimeZonePickerDialog.newInstance(args);
        mTimeZonePickerDialog.setOnTimeZoneSetListener(this);
        mTimeZonePickerDialog.show(ft, FRAG_TAG_TIMEZONE_PICKER);
        ret = true;
      } else if (preference == mBelovedDeleteAccount) {
        // Deletion finishes asynchronously; its UpdateContentEvent tagged with BELOVED_UPDATER_ID
        // is handled in onUpdateEvent.
        Beloveds.uncare(getActivity(), mPerson, BELOVED_UPDATER_ID, true);
        ret = true;
      }
    }

    return ret;
  }

  @Override public Uri getUri() {
    // Reads back the URI stored by newInstance.
    return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
  }

  /******************************************************
   * VIEW UPDATING
   ******************************************************/

  private void updateView(Person person) {
    // Skipped until onCreateView has run, since mToolbar is only set there.
    if (person != null && getView() != null) {
      Settings settings = person.getSettings();
      CareGiverSettings caregiverSettings = person.getCareGiverSettings();

      // The title says "you" when the person is the session user, otherwise it names the person by
      // best name.
      String title = TextUtils.equals(SessionController.getInstance().getPersonId(),
          person.getId()) ? getString(R.string.settings_account_title_you)
          : getString(R.string.settings_account_title_beloved, person.getContact().getBestName());
      mToolbar.setTitle(title);

      SettingsController controller = SettingsController.getInstance();
      boolean isReceiveNotificationCalendar =
          caregiverSettings.isReceivePushNotificationCalendarReminders();
      boolean isReceiveCalendarEmail = caregiverSettings.isReceiveEmailCalendarReminders();
      // Medication and tracker states come from SettingsController, the same place
      // onPreferenceChange writes them, not from the loaded row.
      boolean isReceiveMedicationNotifEnabled =
          controller.isMedicationReminderEnabled(person.getId());
      boolean isReceiveTrackerNotifEnabled = controller.isTrackerReminderEnabled(person.getId());

      mBelovedNotificationCalendarPhonePreference.setChecked(isReceiveNotificationCalendar);
      mBelovedNotificationCalendarEmailPreference.setChecked(isReceiveCalendarEmail);
      mBelovedNotificationMedicationPhonePreference.setChecked(isReceiveMedicationNotifEnabled);
      mBelovedNotificationTrackersPhonePreference.setChecked(isReceiveTrackerNotifEnabled);

      mBelovedTimeZonePreference.setSummary(settings.getTimeZone());

      // The session user's own time zone cannot be changed from this screen.
      if (TextUtils.equals(mPerson.getId(), SessionController.getInstance().getPersonId())) {
        mBelovedTimeZonePreference.setEnabled(false);
        mBelovedTimeZonePreference.setShouldDisableView(true);
      }

      // Deletion is offered only when the person allows it.
      mBelovedDeleteAccount.setEnabled(person.canDelete());
      mBelovedDeleteAccount.setShouldDisableView(!person.canDelete());
    }
  }

  /******************************************************
   * AsyncTasks
   ******************************************************/

  private static class ChangeScheduleSettingsTask extends EnhancedAsyncTask {

    /**
     * Reminder type whose alarms are removed when its toggle is switched off.
     */
    private final Class<? extends Reminder> reminderClass;

    ChangeScheduleSettingsTask(Class<? extends Reminder> reminderClass) {
      super(null);
      this.reminderClass = reminderClass;
    }

    @Override
    protected Object doInBackground(Object... args) {
      // args[0] is the new checkbox value: false unschedules alarms of reminderClass, true calls
      // resetAlarms, which is not limited to that type.
      if (!((Boolean) args[0])) {
        AlertManager.getInstance().unscheduleAlarms(reminderClass);
      } else {
        AlertManager.getInstance().resetAlarms();
      }

      return null;
    }
  }

  /******************************************************
   * EventBUS
   ******************************************************/

  @Subscribe
  public void onUpdateEvent(UpdateContentEvent event) {
    // Only the deletion update counts: both flags are set so onDetach runs a full sync, then the
    // module closes with a delete_beloved result for this person.
    if (event.getLoaderId() == BELOVED_UPDATER_ID) {
      mSync = true;
      mFullSync = true;

      Uri result = ModuleUri.performResult("delete_beloved")
          .forPerson(ModuleUri.getPersonId(getUri())).build();
      mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend()
          .withModuleResultUri(result)
          .forPerson(ModuleUri.getPersonId(getUri())).build()
      );
    }
  }

  @Subscribe
  public void onStoreEvent(StoreContentEvent event) {
    // Every store event sets mSync, whatever its loader id or outcome.
    mSync = true;

    if (event.getLoaderId() == CAREGIVER_SETTINGS_UPDATER_ID) {
      // Observers of the persons data are notified only when the result satisfies
      // CareDroidException.isNull.
      if (CareDroidException.isNull(event.getResult())) {
        SettingsAdapter.notifyPersonsChanged(getActivity());
      }
    } else if (event.getLoaderId() == SETTINGS_UPDATER_ID) {
      if (CareDroidException.isNull(event.getResult())) {
        SettingsAdapter.notifyPersonsChanged(getActivity());
      }
    }
  }
}

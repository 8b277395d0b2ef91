/*
 * Edits the reminders of one tracker for one person, both taken from the fragment URI in onCreate.
 * fillCache loads that pair's non-deleted reminders into the edit cache, or seeds the cache with
 * an optional default reminder when none exist. resolveRemindersModifications then writes each
 * cached entry to the database according to its State operation. Every edit action, and the color
 * of its control, depends on whether network editing is allowed.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingUtils;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class SampleRemindersEditFragment extends BaseRemindersEditFragment<Tracker, SampleReminder, SampleRemindersEdit> {
	public static final String TAG = SampleRemindersEditFragment.class.getSimpleName();
	/**
	 * Argument key under which newInstance stores the optional default reminder.
	 */
	private static final String KEY_DEFAULT_REMINDER = Authorities.keyName(TAG, "defReminder");

	private long mPersonId;
	private Tracker mTracker;

	public SampleRemindersEditFragment() {
	}

	public static SampleRemindersEditFragment newInstance(Uri uri) {
		return newInstance(uri, null);
	}

	/**
	 * The default reminder is put into the arguments bundle that setupInstance attached, and
	 * getDefaultReminder reads it back later.
	 */
	public static SampleRemindersEditFragment newInstance(Uri uri, final SampleReminder defaultReminder) {
		final SampleRemindersEditFragment fragment = setupInstance(new SampleRemindersEditFragment(), uri);
		// The retained fragment keeps mPersonId, mTracker and the loader across configuration
		// changes.
		fragment.setRetainInstance(true);
		if (defaultReminder != null) {
			Bundle args = fragment.getArguments();
			args.putParcelable(KEY_DEFAULT_REMINDER, defaultReminder);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPersonId = ModuleUri.getPersonId(getUri());
		// The tracker is null when the URI's entity id matches no registered tracker; fillCache
		// then leaves the cache empty.
		mTracker = TrackingRegistry.getInstance().getTracker(ModuleUri.getEntityIdString(getUri()));
	}

	@Override
	public boolean resolveRemindersModifications(Tracker tracker, boolean makeCopy) throws SQLException {
		boolean modified = false;
		if (mRemindersLoader != null) {
			SampleRemindersEdit remindersEdit = mRemindersLoader.getEditCache();
			if (!remindersEdit.isEmpty()) {
				if (makeCopy) {
					remindersEdit.consolidate();
				}

				final Content content = Content.getInstance();
				final SampleReminderDao dao = (SampleReminderDao) content.getSyncableDao(SampleReminder.class, false);
				for (Map.Entry<SampleReminder, State> entry : remindersEdit.entrySet()) {
					final SampleReminder isActionNeeded = entry.getKey();
					final State state = entry.getValue();
					switch (state.getOperation()) {
						case UNCHANGED:
							break;
						// A soft delete: the row stays in place, with is_deleted set and is_draft
						// cleared, and the update matches on the reminder's id.
						case DELETED: {
							final UpdateBuilder<SampleReminder, Long> updateBuilder = dao.updateBuilder();
							updateBuilder.updateColumnValue("is_draft", false);
							updateBuilder.updateColumnValue("is_deleted", true).where().idEq(dao, isActionNeeded);
							updateBuilder.update();
							trackUpdate("Item removed");
							modified = true;
							break;
						}
						case UPDATED: {
							// Marked dirty so the change counts as a pending update for sync.
							isActionNeeded.setIsDirty(true);
							dao.createOrUpdate(isActionNeeded);
							trackUpdate("Item edited");
							modified = true;
							break;
						}
						case CREATED: {
							// Marked new so the reminder counts as a pending creation for sync.
							isActionNeeded.setIsNew(true);
							dao.createOrUpdate(isActionNeeded);
							trackUpdate("Item added");
							modified = true;
							break;
						}
					}
				}

				// Change listeners are notified once, after all entries are written, and only if
				// something changed.
				if (modified) {
					content.getSyncableDao(SampleReminder.class, true).notifyContentChanges();
				}
			}
		}
		return modified;
	}

	private void trackUpdate(final String action) {
		// The analytics event carries the tracker type, so mTracker must be set by this point.
		Analytics.getInstance().trackModuleEvent(action, "Tracking reminder", TrackingUtils.getType(mTracker.getType()));
	}

	@Override
	protected boolean isReminderExists(SampleRemindersEdit edit, SampleReminder reminder) {
		return false;
	}

	@Override
	protected void fillCache(SampleRemindersEdit cache) throws SQLException {
		// The cache is cleared first, so a second call rebuilds it from the database instead of
		// merging.
		cache.clear();

		if (mTracker != null) {
			final List<SampleReminder> reminders = content().getDao(SampleReminder.class).queryBuilder()
					.where()
					.eq("person_local_id", mPersonId).and()
					.eq("type", mTracker.getType()).and()
					.eq("is_deleted", false)
					.query();

			// A default reminder is seeded only when the person has no reminders for this tracker
			// and editing is allowed. It is marked CREATED, so saving stores it even if the user
			// never touches it.
			if (reminders == null || reminders.isEmpty()) {
				if (isSyncable()) {
					final SampleReminder defaultReminder = getDefaultReminder();
					if (defaultReminder != null) {
						cache.put(defaultReminder, new State(State.Operation.CREATED));
					}
				}
			} else {
				for (SampleReminder reminder : reminders) {
					if (!isReminderExists(cache, reminder)) {
						cache.put(reminder, new State(State.Operation.UNCHANGED));
					}
				}
			}
		}
	}

	/**
	 * Null when newInstance was called without a default reminder.
	 */
	private SampleReminder getDefaultReminder() {
		return getArguments().getParcelable(KEY_DEFAULT_REMINDER);
	}

	@Override
	protected SampleReminder createReminder() {
		// New reminders belong to the URI's person and take the tracker's type, so mTracker must
		// not be null here.
		final SampleReminder reminder = SampleReminder.create(mPersonId);
		reminder.setType(mTracker.getType());
		return reminder;
	}

	@Override
	protected int resolveColorFromAction(Context context, SampleRemindersEdit cache, Action action) {
		int color = 0;
		if (ensureAction(cache, action, false)) {
			switch (action) {
				case CREATE_TIME: {
					color = CareDroidTheme.getInstance().getAccentColor();
					break;
				}
				case EDIT_FREQUENCY:
				case EDIT_TIME:
				case REMOVE_TIME: {
					color = CareDroidTheme.getInstance().getPrimaryColor();
					break;
				}
			}

		} else {
			color = context.getResources().getColor(R.color.grey_500);
		}
		return color;
	}

	@Override
	protected boolean ensureAction(SampleRemindersEdit cache, Action action) {
		return ensureAction(cache, action, true);
	}

	/**
	 * The result ignores cache and action and depends only on whether network editing is allowed.
	 * When it is refused and showToast is true, the user sees a no-network alert.
	 */
	protected boolean ensureAction(SampleRemindersEdit cache, Action action, boolean showToast) {
		final boolean isSyncable = isSyncable();
		if (!isSyncable && showToast) {
			CareDroidToast.showTextResource(getActivity(), R.string.module_tracking_sample_reminders_edit_no_network, CareDroidToast.Style.ALERT);
		}
		return isSyncable;
	}

	@Override
	protected SampleRemindersEdit createCache() {
		return new SampleRemindersEdit();
	}

	private boolean isSyncable() {
		return UiUtils.allowNetworkEdition();
	}
}

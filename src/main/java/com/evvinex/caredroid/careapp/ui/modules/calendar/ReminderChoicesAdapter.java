/*
 * Supplies a fixed, ordered list of reminder choices and shows them as spinner rows. Each choice
 * pairs an Integer value, which is null for "none", with a label string resource. Static lookups
 * map a stored value or label back to its choice. The adapter reads the same shared static list,
 * so a spinner position equals the list index.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ReminderChoicesAdapter extends BaseAdapter
{
	@SuppressWarnings("unused")
	private static final String TAG = ReminderChoicesAdapter.class.getSimpleName();

	/**
	 * These indexes depend on the insertion order below: index 0 is the null-valued entry and
	 * index 5 is the entry with value 3600.
	 */
	private static final int REMINDER_CHOICE_NONE_INDEX = 0;
	private static final int REMINDER_CHOICE_DEFAULT_INDEX = 5;

	/**
	 * Insertion order is the spinner order, so reordering or inserting entries shifts both index
	 * constants above.
	 */
	private static final List<ReminderChoice> sReminderChoices = new LinkedList<ReminderChoice>();
	static
	{
		sReminderChoices.add(new ReminderChoice(null, R.string.module_calendar_reminder_choice_none));
		sReminderChoices.add(new ReminderChoice(0, R.string.module_calendar_reminder_choice_at_time_of_event));
		sReminderChoices.add(new ReminderChoice(300, R.string.module_calendar_reminder_choice_5_minutes_before));
		sReminderChoices.add(new ReminderChoice(900, R.string.module_calendar_reminder_choice_15_minutes_before));
		sReminderChoices.add(new ReminderChoice(1800, R.string.module_calendar_reminder_choice_30_minutes_before));
		sReminderChoices.add(new ReminderChoice(3600, R.string.module_calendar_reminder_choice_1_hour_before));
		sReminderChoices.add(new ReminderChoice(7200, R.string.module_calendar_reminder_choice_2_hours_before));
		sReminderChoices.add(new ReminderChoice(86400, R.string.module_calendar_reminder_choice_1_day_before));
		sReminderChoices.add(new ReminderChoice(172800, R.string.module_calendar_reminder_choice_2_days_before));
		sReminderChoices.add(new ReminderChoice(604800, R.string.module_calendar_reminder_choice_1_week_before));
	}

	private final Context mContext;
	private final LayoutInflater mInflater;

	public ReminderChoicesAdapter(Context context)
	{
		mContext = context;
		mInflater = CareDroidTheme.createThemedInflater(context);
	}

	public static ReminderChoice getNone()
	{
		return sReminderChoices.get(REMINDER_CHOICE_NONE_INDEX);
	}

	public static ReminderChoice getDefault()
	{
		return sReminderChoices.get(REMINDER_CHOICE_DEFAULT_INDEX);
	}

	/**
	 * A null value, or one matching no entry, falls back to the none choice. For example, 900
	 * returns the fourth entry and 1000 returns none.
	 */
	public static ReminderChoice fromValue(Integer value)
	{
		final ReminderChoice defaultReminderChoice = getNone();

		for (final ReminderChoice reminderChoice : sReminderChoices)
		{
			// The null checks skip the none entry, whose value is null, so a null value can never
			// match through compareTo.
			if (value != null && reminderChoice.getValue() != null && value.compareTo(reminderChoice.getValue()) == 0)
			{
				return reminderChoice;
			}
		}

		return defaultReminderChoice;
	}

	/**
	 * The label id must be non-null, since compareTo is called on it. Returns null, not none, when
	 * no entry uses that resource.
	 */
	public static ReminderChoice fromStringResId(Integer stringResId)
	{
		for (final ReminderChoice reminderChoice : sReminderChoices)
		{
			if (stringResId.compareTo(reminderChoice.getStringResId()) == 0)
			{
				return reminderChoice;
			}
		}

		return null;
	}

	@Override
	public ReminderChoice getItem(int position)
	{
		return sReminderChoices.get(position);
	}

	@Override
	public int getCount()
	{
		return sReminderChoices.size();
	}

	@Override
	public long getItemId(int position)
	{
		// The position works as a stable id because the list is never changed after static
		// initialisation.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return createViewFromResource(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return createViewFromResource(position, convertView, parent, R.layout.list_item_highlight_spinner_dropdown);
	}

	/**
	 * Reuses convertView when one is given, otherwise inflates without attaching to the parent.
	 * Either layout must contain android.R.id.text1 to receive the label.
	 */
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource)
	{
		View view = convertView;
		if (view == null)
		{
			view = mInflater.inflate(resource, parent, false);
		}

		final String stringForPosition = mContext.getResources().getString(sReminderChoices.get(position).getStringResId());
		ViewUtils.setTextById(view, android.R.id.text1, stringForPosition);

		return view;
	}

	/**
	 * first holds the choice value and second holds its label string resource id.
	 */
	public final static class ReminderChoice extends PairCompat<Integer, Integer>
	{
		public ReminderChoice(Integer value, Integer stringResId)
		{
			super(value, stringResId);
		}

		public final Integer getValue()
		{
			return first;
		}

		public final Integer getStringResId()
		{
			return second;
		}
	}
}

package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.utils.PairCompat;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Process-wide dispatcher between calendar views. Handlers are keyed by int. Registering an
 * existing key replaces its handler but keeps its place in the call order.
 */
public class CalendarController
{
	private static final String TAG = CalendarController.class.getSimpleName();

	private static CalendarController sInstance;
	private static final Object sLock = new Object();

	/**
	 * Bit flags carried in EventInfo.mFlags.
	 */
	public static final long EXTRA_GOTO_DATE = 1L;
	public static final long EXTRA_GOTO_TIME = 2L;
	public static final long EXTRA_GOTO_BACK_TO_PREVIOUS = 4L;
	public static final long EXTRA_GOTO_TODAY = 8L;
	public static final long EXTRA_REFRESH_EVENTS = 128L;
	public static final long EXTRA_CREATE_ALL_DAY = 16L;

	public static final long EXTRA_IS_RECURRING = 32L;
	public static final long EXTRA_IS_CUSTOMIZED = 64L;

	/**
	 * Dispatch iterates this map directly, so it is only changed when no dispatch is running.
	 * Changes requested meanwhile wait in the queues below.
	 */
	private final LinkedHashMap<Integer, EventHandler> eventHandlers = new LinkedHashMap<Integer, EventHandler>(5);
	private final LinkedList<Integer> mToBeRemovedEventHandlers = new LinkedList<Integer>();
	private final LinkedHashMap<Integer, EventHandler> mToBeAddedEventHandlers = new LinkedHashMap<Integer, EventHandler>();
	private PairCompat<Integer, EventHandler> mFirstEventHandler;
	private PairCompat<Integer, EventHandler> mToBeAddedFirstEventHandler;
	private final Time mTime = new Time();
	/**
	 * Depth of sendEvent calls in progress. It exceeds 1 when a handler sends another event from
	 * handleEvent, which the reentrant lock on sLock allows.
	 */
	private volatile int mDispatchInProgressCounter = 0;

	public static interface ViewType
	{
		final int DETAIL = 0;
		final int CURRENT = 1;
		final int DAY = 2;
	}

	/**
	 * Powers of two, so types can be combined. A handler receives an event when its supported mask
	 * shares any bit with eventType.
	 */
	public static interface EventType
	{
		final long CREATE_EVENT = 1L;
		final long CREATE_QUICK_EVENT = 2L;
		final long VIEW_EVENT = 4L;
		final long VIEW_EVENT_DETAILS = 8L;
		final long EDIT_EVENT = 16L;
		final long DELETE_EVENT = 32L;
		final long GO_TO = 64L;
		final long EVENTS_CHANGED = 128L;
		final long UPDATE_RANGE = 256L;
	}

	public static class EventInfo
	{
		public long eventType; // one of the EventType values
		public long id; // event id
		public Time startTime; // start of a range of time
		public Time endTime; // end of a range of time
		public Time selectedTime; // Time to select (an instance)
		public int x; // x coordinate in the activity space
		public int y; // y coordinate in the activity space
		public int viewType; // ViewType
		public long mFlags; // flags to control the response
	}

	static public interface EventHandler
	{
		long getSupportedEventTypes(); // Gets the eventTypes the handler is interested in

		void handleEvent(EventInfo event); // Informs about the specified event

		void eventsChanged(); // Informs that the displayed events may need to be refreshed
	}
	
	/**
	 * Creates or returns an existing CalendarController.
	 */
	public static CalendarController getInstance(Context context)
	{
		// Creation happens under sLock, so concurrent first calls get the same instance.
		synchronized (sLock)
		{
			if (sInstance == null)
			{
				sInstance = new CalendarController();
			}

			return sInstance;
		}
	}

	private CalendarController()
	{
		mTime.setToNow();
	}

	public void sendEventRelatedEvent(long eventType, long eventId, long startMillis, long endMillis, int x, int y, long selectedMillis)
	{
		sendEventRelatedEventWithExtra(eventType, eventId, startMillis, endMillis, x, y, 0, selectedMillis);
	}

	public void sendEventRelatedEventWithExtra(long eventType, long eventId, long startMillis, long endMillis, int x, int y, long
			extraLong, long selectedMillis)
	{
		EventInfo info = new EventInfo();
		info.eventType = eventType;

		// set the view type for the event
		if(eventType == EventType.EDIT_EVENT ||
				eventType == EventType.VIEW_EVENT_DETAILS )
		{
			info.viewType = ViewType.CURRENT;
		}
		
		info.id = eventId;
		// create separate Time objects for start and end time
		info.startTime = new Time(Calendars.getTimeZone());
		info.startTime.set(startMillis);

		// A selectedMillis of -1 makes the selected time the same Time object as the start time.
		if (selectedMillis != -1)
		{
			info.selectedTime = new Time(Calendars.getTimeZone());
			info.selectedTime.set(selectedMillis);
		}
		else
		{
			info.selectedTime = info.startTime;
		}

		info.endTime = new Time(Calendars.getTimeZone());
		info.endTime.set(endMillis);
		info.x = x;
		info.y = y;
		info.mFlags = extraLong;
		sendEvent(info);
	}

	/**
	 * Helper for sending new events with ids
	 **/
	public void sendEvent(long eventType, final Time startTime, final Time endTime, long id, int viewType)
	{
		// The start time doubles as the selected time, and the flags request EXTRA_GOTO_TIME.
		sendEvent(eventType, startTime, endTime, startTime, id, viewType, EXTRA_GOTO_TIME);
	}

	/**
	 * Helper for sending non-calendar-event events
	 */
	public void sendEvent(long eventType, final Time startTime, final Time endTime, final Time selectedTime, long id, int viewType, long
			extraLong)
	{
		EventInfo event = new EventInfo();
		event.eventType = eventType;
		event.startTime = startTime;
		event.selectedTime = selectedTime;
		event.endTime = endTime;
		event.id = id;
		event.viewType = viewType;
		event.mFlags = extraLong;
		sendEvent(event);
	}

	/***
	 * Sends an event to whoever wants to listen.
	 *
	 * @param event
	 */
	public void sendEvent(EventInfo event)
	{
		Log.isLoggable("CZGoogle", Log.VERBOSE);

		// A null start, or one at 0 millis, means no time was given. Such an event gets the
		// controller's current time as its start below.
		long timeMillis = event.startTime != null ? event.startTime.toMillis(false) : 0;
		// Fix the range for the time to search on. If the selected time is out of range, adjust it.
		if (event.selectedTime != null && event.selectedTime.toMillis(false) != 0)
		{
			mTime.set(event.selectedTime);
		}
		else if (timeMillis != 0)
		{
			// mTime moves to the start only when it lies outside start..end. For example, with a
			// 00:00 to 23:59 range and mTime at 10:00 that day, mTime stays put.
			long newTimeMillis = mTime.toMillis(false);
			if (newTimeMillis < timeMillis || (event.endTime != null && newTimeMillis > event.endTime.toMillis(false)))
			{
				mTime.set(event.startTime);
			}
		}

		if (timeMillis == 0)
		{
			// Handlers receive the controller's own Time object here.
			event.startTime = mTime;
		}

		synchronized (sLock)
		{
			// Registration changes made while this is above zero are queued and applied once the
			// outermost dispatch ends.
			mDispatchInProgressCounter++;

			// Send to the first handler before everyone else
			if(mFirstEventHandler != null)
			{
				// The first handler is called before all others. Handlers deregistered earlier in
				// this same dispatch are skipped.
				EventHandler eventHandler = mFirstEventHandler.second;
				if (eventHandler != null && (event.eventType & eventHandler.getSupportedEventTypes()) != 0
						&& !mToBeRemovedEventHandlers.contains(mFirstEventHandler.first))
				{
					eventHandler.handleEvent(event);
				}
			}

			for (Map.Entry<Integer, EventHandler> handlerEntry : eventHandlers.entrySet())
			{
				int key = handlerEntry.getKey();
				// registerFirstEventHandler also stores the first handler in eventHandlers, so it
				// is skipped here to avoid calling it twice.
				if(mFirstEventHandler != null && key == mFirstEventHandler.first)
				{
					// We already handled this important entry first, so take it out
					continue;
				}

				EventHandler eventHandler = handlerEntry.getValue();
				if (eventHandler != null && (event.eventType & eventHandler.getSupportedEventTypes()) != 0
						&& !mToBeRemovedEventHandlers.contains(key))
				{
					eventHandler.handleEvent(event);
				}
			}

			mDispatchInProgressCounter--;
			// Only the outermost dispatch applies the queues. Removals run before additions, so a
			// key deregistered and then registered again within one dispatch ends up registered.
			// Handlers added during a dispatch only receive later events.
			if (mDispatchInProgressCounter == 0)
			{
				// Deregister removed handlers
				if (mToBeRemovedEventHandlers.size() > 0)
				{
					for (Integer zombie : mToBeRemovedEventHandlers)
					{
						eventHandlers.remove(zombie);

						// If this is the important handler that's being removed, take it out completely
						if (mFirstEventHandler != null && zombie.equals(mFirstEventHandler.first))
						{
							mFirstEventHandler = null;
						}
					}
					mToBeRemovedEventHandlers.clear();
				}
				// Add the newly registered handlers
				if(mToBeAddedFirstEventHandler != null)
				{
					mFirstEventHandler = mToBeAddedFirstEventHandler;
					mToBeAddedFirstEventHandler = null;
				}
				if (mToBeAddedEventHandlers.size() > 0)
				{
					for (Map.Entry<Integer, EventHandler> addedEntry : mToBeAddedEventHandlers.entrySet())
					{
						eventHandlers.put(addedEntry.getKey(), addedEntry.getValue());
					}
					mToBeAddedEventHandlers.clear();
				}
			}
		}
	}

	/**
	 * To register a handler, a handler must implement the getSupportedEventType() and handleEvent()
	 */
	public void registerEventHandler(int key, EventHandler eventHandler)
	{
		synchronized (sLock)
		{
			if (mDispatchInProgressCounter > 0)
			{
				mToBeAddedEventHandlers.put(key, eventHandler);
			}
			else
			{
				eventHandlers.put(key, eventHandler);
			}
		}
	}

	/**
	 * There is only one first handler. A new call replaces the previous one, which stays
	 * registered as an ordinary handler under its key.
	 */
	public void registerFirstEventHandler(int key, EventHandler eventHandler)
	{
		synchronized (sLock)
		{
			// Add as usual, and then mark it as the 'first' handler and put it in front of everyone else
			registerEventHandler(key, eventHandler);
			if (mDispatchInProgressCounter > 0)
			{
				mToBeAddedFirstEventHandler = new PairCompat<Integer, EventHandler>(key, eventHandler);
			}
			else
			{
				mFirstEventHandler = new PairCompat<Integer, EventHandler>(key, eventHandler);
			}
		}
	}

	/**
	 * Deregistering a key that is not registered has no effect.
	 */
	public void deregisterEventHandler(Integer key)
	{
		synchronized (sLock)
		{
			if (mDispatchInProgressCounter > 0)
			{
				mToBeRemovedEventHandlers.add(key);
			}
			else
			{
				eventHandlers.remove(key);

				// If this is the important handler that's being removed
				if(mFirstEventHandler != null && mFirstEventHandler.first.equals(key))
				{
					// Take it out completely
					mFirstEventHandler = null;
				}
			}
		}
	}

	/**
	 * During a dispatch only the currently registered keys are queued. Handlers registered within
	 * the same dispatch, including a pending first handler, are still added when it ends.
	 */
	public void deregisterAllEventHandlers()
	{
		synchronized (sLock)
		{
			if (mDispatchInProgressCounter > 0)
			{
				mToBeRemovedEventHandlers.addAll(eventHandlers.keySet());
			}
			else
			{
				eventHandlers.clear();
				mFirstEventHandler = null;
			}
		}
	}

	public long getTime()
	{
		return mTime.toMillis(false);
	}

	public void setTime(long time)
	{
		mTime.set(time);
	}

	/**
	 * Types are tested in this fixed order, so a combined eventType takes the label of the first
	 * bit found. For example, GO_TO | EVENTS_CHANGED (192) reads "Go to time/event".
	 */
	public String eventInfoToString(EventInfo eventInfo)
	{
		String eventType = "Unknown";
		if ((eventInfo.eventType & EventType.GO_TO) != 0)
		{
			eventType = "Go to time/event";
		}
		else if ((eventInfo.eventType & EventType.CREATE_EVENT) != 0)
		{
			eventType = "New event";
		}
		else if ((eventInfo.eventType & EventType.CREATE_QUICK_EVENT) != 0)
		{
			eventType = "New quick event";
		}
		else if ((eventInfo.eventType & EventType.VIEW_EVENT) != 0)
		{
			eventType = "View event";
		}
		else if ((eventInfo.eventType & EventType.VIEW_EVENT_DETAILS) != 0)
		{
			eventType = "View details";
		}
		else if ((eventInfo.eventType & EventType.EDIT_EVENT) != 0)
		{
			eventType = "Edit event";
		}
		else if ((eventInfo.eventType & EventType.DELETE_EVENT) != 0)
		{
			eventType = "Delete event";
		}
		else if ((eventInfo.eventType & EventType.EVENTS_CHANGED) != 0)
		{
			eventType = "Refresh events";
		}
		else if ((eventInfo.eventType & EventType.UPDATE_RANGE) != 0)
		{
			eventType = "Update title";
		}

		StringBuilder msgBuilder = new StringBuilder(eventType);

		msgBuilder.append(": id=").append(eventInfo.id);
		msgBuilder.append(", selected=").append(eventInfo.selectedTime);
		msgBuilder.append(", start=").append(eventInfo.startTime);
		msgBuilder.append(", end=").append(eventInfo.endTime);
		msgBuilder.append(", viewType=").append(eventInfo.viewType);
		msgBuilder.append(", x=").append(eventInfo.x);
		msgBuilder.append(", y=").append(eventInfo.y);
		return msgBuilder.toString();
	}
}

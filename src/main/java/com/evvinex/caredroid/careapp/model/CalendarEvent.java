/*
 * Models one calendar event three ways: as a row in the calendar_events table through the ORMLite
 * annotations, as JSON through the Gson names, and as a Parcelable for passing between Android
 * components. Times arrive as RFC 3339 strings (starts_at, ends_at). computeTimeMetaDatas turns
 * them into millis, minutes and julian days. drawAsAllday and the static computePositions layout
 * pass then read those values to give each event a column and a column count for side-by-side
 * drawing. Responsible people are kept as one JSON string and decoded again on each read. The
 * nested QueryMap and ResponsiblePerson types reuse the same Gson cache factory.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Object which models a calendar event.
 * Contains all the parameters of an event, as well as helping computation for fast display.
 */
@DatabaseTable(daoClass = CalendarEventDao.class, tableName = "calendar_events")
public class CalendarEvent extends BaseCachedModel implements Parcelable, Cloneable {

    public static final String TYPE_NORMAL = "CalendarEvent";
    public static final String TYPE_RECURRING = "RecurringEventInstance";

    /**
     * Each string serves as both the database column name and the JSON key for the fields
     * annotated with it, so changing a value changes the table schema and the wire format
     * together.
     */
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String AUTHOR_ID = "author_id";
    public static final String PERSON_ID = "beloved_id";
    public static final String DESCRIPTION = "description";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String ORIGINAL_STARTS_AT = "original_starts_at";
    public static final String STARTS_AT = "starts_at";
    public static final String START_DAY = "start_day";
    public static final String START_TIME = "start_time";
    public static final String START_MILLIS = "start_millis";
    public static final String END_AT = "ends_at";
    public static final String END_DAY = "end_day";
    public static final String END_TIME = "end_time";
    public static final String END_MILLIS = "end_millis";
    public static final String ZONE_AT_CREATION = "zone_at_creation";
    public static final String IS_ASSIGNMENT_REQUIRED = "assignment_required";
    public static final String IS_CUSTOMIZED_RECURRING_EVENT = "is_customized_recurring_event";
    public static final String LAST_END_AT = "last_ends_at";
    public static final String LOCATION = "location";
    public static final String RECURRING_EVENT_ID = "recurring_event_id";
    public static final String RECURRENCE_RULE = "recurrence_rule";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String REMINDER_1 = "reminder1";
    public static final String REMINDER_2 = "reminder2";
    public static final String RESPONSIBLE_PEOPLE = "responsible_people";
    public static final String RRULE = "rrule";
    public static final String IS_RESPONSIBLE_PERSON_CHANGED = "is_responsible_person_changed";
    public static final String RECURRENT_EVENT_ACTION = "recurrent_event_action";
    public static final String DELETE_ONE = "delete_one";
    public static final String DELETE_ALL = "delete_all";
    public static final String UPDATE_ONE = "update_one";
    public static final String UPDATE_ALL = "update_all";
    public static final String LINKS = "links";
    public static final String REFILL_REMINDER_LINK = "refill_reminder";
    public static final String IS_REFILL_REMINDER_LINK_CHANGED = "is_refill_reminders_link_changed";
    public static final String FOREIGN_LINK_ID = "foreign_link_id";

    /**
     * Android looks up this static field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CalendarEvent> CREATOR = new CalendarEventCreator();

    /**
     * Drawing bounds that callers assign directly; they are written to the Parcel but have no
     * database column.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;

    /**
     * Foreign key to persons(_id): deleting or re-keying that person row cascades to its events.
     * It has no Gson name and is set from the constructor or from setParentLocalId.
     */
    @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade", columnName = PERSON_LOCAL_ID)
    private long mPersonLocalId;

    @SerializedName(value = AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    private String mAuthorId;

    @SerializedName(value = PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    private String mPersonId;

    @SerializedName(value = DESCRIPTION)
    @DatabaseField(columnName = DESCRIPTION)
    private String mDescription;

    @SerializedName(value = CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    private String mCreatedAt;

    @SerializedName(value = UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    private String mUpdatedAt;

    @SerializedName(value = IS_ASSIGNMENT_REQUIRED)
    @DatabaseField(columnName = IS_ASSIGNMENT_REQUIRED)
    private boolean mIsAssignmentRequired;

    @SerializedName(value = IS_CUSTOMIZED_RECURRING_EVENT)
    @DatabaseField(columnName = IS_CUSTOMIZED_RECURRING_EVENT)
    private boolean mIsCustomizedRecurringEvent;

    @SerializedName(value = LAST_END_AT)
    @DatabaseField(columnName = LAST_END_AT)
    private String mLastEndAt;

    @SerializedName(value = LOCATION)
    @DatabaseField(columnName = LOCATION)
    private String mLocation;

    @SerializedName(value = ORIGINAL_STARTS_AT)
    @DatabaseField(columnName = ORIGINAL_STARTS_AT)
    private String mOriginalStartsAt;

    @SerializedName(value = RRULE)
    @DatabaseField(columnName = RRULE)
    private String mRRule;

    @SerializedName(value = RECURRING_EVENT_ID)
    @DatabaseField(columnName = RECURRING_EVENT_ID)
    private String mRecurringEventId;

    /**
     * Holds a JSON array of ResponsiblePerson written by setResponsiblePerson; the getters decode
     * it on every call, so edits to a returned object are not saved back here.
     */
    @DatabaseField(columnName = RESPONSIBLE_PEOPLE)
    private String mResponsiblePeople;

    @SerializedName(value = TITLE)
    @DatabaseField(columnName = TITLE)
    private String mTitle;

    @SerializedName(value = TYPE)
    @DatabaseField(columnName = TYPE)
    private String mType;

    /**
     * Julian day numbers filled in by computeTimeMetaDatas; they go stale if starts_at or ends_at
     * change and are not recomputed, and all-day layout compares them.
     */
    @DatabaseField(columnName = START_DAY)
    private int mStartDay;

    @DatabaseField(columnName = END_DAY)
    private int mEndDay;

    /**
     * Minutes into the day, as returned by Calendars.getMinutes, also filled in by
     * computeTimeMetaDatas.
     */
    @DatabaseField(columnName = START_TIME)
    private int mStartTime;

    @DatabaseField(columnName = END_TIME)
    private int mEndTime;

    /**
     * Epoch millis used by drawAsAllday and timed-event layout; both stay 0 until
     * computeTimeMetaDatas runs, so a fresh event counts as not all-day.
     */
    @DatabaseField(columnName = START_MILLIS)
    private long mStartMillis;

    @DatabaseField(columnName = END_MILLIS)
    private long mEndMillis;

    @SerializedName(value = STARTS_AT)
    @DatabaseField(columnName = STARTS_AT)
    private String mStartsAt;

    @SerializedName(value = END_AT)
    @DatabaseField(columnName = END_AT)
    private String mEndAt;

    @SerializedName(value = IS_RESPONSIBLE_PERSON_CHANGED)
    @DatabaseField(columnName = IS_RESPONSIBLE_PERSON_CHANGED)
    private boolean mIsResponsiblePersonChanged;

    @SerializedName(value = RECURRENT_EVENT_ACTION)
    @DatabaseField(columnName = RECURRENT_EVENT_ACTION)
    private String mRecurrentEventAction;

    /**
     * Created on demand by setRefillReminderLink when absent, so a null value and an empty links
     * object can both mean "no refill link".
     */
    @SerializedName(value = LINKS)
    @DatabaseField(columnName = LINKS)
    private CalendarEventLinks mLinks;

    @SerializedName(value = IS_REFILL_REMINDER_LINK_CHANGED)
    @DatabaseField(columnName = IS_REFILL_REMINDER_LINK_CHANGED)
    private boolean mIsRefillRemindersLinkChanged;

    @DatabaseField(columnName = FOREIGN_LINK_ID)
    private String mForeignLinkId;

    // --------------------------------------------------------------------------------
    private int mColumn; // Maps the day column onto a "new line". Starts at 0, i.e.:
    // In [--] and [--] columns are respectively 0 and 1

    private int mMaxColumns; // Maximum simultaneous column
    /**
     * Fallback color for resolveColor; setColor always forces the alpha byte to opaque. It is
     * parceled but has no database column.
     */
    private int mColor;
    // --------------------------------------------------------------------------------

    // <-- Transient fields for displaying -->
    private CalendarEvent mNextRight;
    /**
     * Navigation neighbours are neither persisted nor written to the Parcel, so they are null on
     * any unparceled copy.
     */
    private CalendarEvent mNextLeft;
    private CalendarEvent mNextUp;
    private CalendarEvent mNextDown;

    /**
     * Boxed Integer so an unset reminder stays null instead of reading as 0; the Parcel code
     * writes it with writeSerializable, which accepts null.
     */
    @SerializedName(value = REMINDER_1)
    @DatabaseField(columnName = REMINDER_1)
    private Integer mReminder1;

    @SerializedName(value = REMINDER_2)
    @DatabaseField(columnName = REMINDER_2)
    private Integer mReminder2;

    /**
     * ORMLite builds rows through a no-argument constructor, so this one must stay.
     */
    public CalendarEvent() {
        super();
    }

    public CalendarEvent(final String id) {
        super(id);
    }

    public CalendarEvent(final long personLocalId) {
        // Passes 0L to the base constructor and then ties the event to the given person row.
        super(0L);
        mPersonLocalId = personLocalId;
    }

    protected CalendarEvent(final Parcel in) {
        // Reads must follow writeToParcel field for field and type for type; the base class state
        // comes first. Any added or reordered field must change both methods or later values
        // shift.
        super(in);
        left = in.readFloat();
        right = in.readFloat();
        top = in.readFloat();
        bottom = in.readFloat();
        mPersonLocalId = in.readLong();
        mAuthorId = in.readString();
        mPersonId = in.readString();
        mDescription = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mIsAssignmentRequired = in.readByte() != 0;
        mIsCustomizedRecurringEvent = in.readByte() != 0;
        mLastEndAt = in.readString();
        mLocation = in.readString();
        mOriginalStartsAt = in.readString();
        mRRule = in.readString();
        mRecurringEventId = in.readString();
        mResponsiblePeople = in.readString();
        mTitle = in.readString();
        mType = in.readString();
        mStartDay = in.readInt();
        mEndDay = in.readInt();
        mStartTime = in.readInt();
        mEndTime = in.readInt();
        mStartMillis = in.readLong();
        mEndMillis = in.readLong();
        mStartsAt = in.readString();
        mEndAt = in.readString();
        mIsResponsiblePersonChanged = in.readByte() != 0;
        mRecurrentEventAction = in.readString();
        // Uses the class loader of CalendarEventLinks so its creator can be found; a null written
        // by writeParcelable comes back as null.
        mLinks = in.readParcelable(CalendarEventLinks.class.getClassLoader());
        mIsRefillRemindersLinkChanged = in.readByte() != 0;
        mForeignLinkId = in.readString();
        mColumn = in.readInt();
        mMaxColumns = in.readInt();
        mColor = in.readInt();
        // readSerializable returns null when null was written, so the cast keeps unset reminders
        // null.
        mReminder1 = (Integer) in.readSerializable();
        mReminder2 = (Integer) in.readSerializable();
    }

    public static CalendarEvent create() {
        // An event with person local id 0, i.e. not yet tied to a person row.
        return create(0L);
    }

    public static CalendarEvent create(final long personLocalId) {
        return new CalendarEvent(personLocalId);
    }

    public static CalendarEvent create(final String id) {
        return new CalendarEvent(id);
    }

    /**
     * Compute the positions of each event
     */
    public static void computePositions(final ArrayList<CalendarEvent> events, final long drawnStartTime) {
        // A null list is ignored. Timed events are laid out first and all-day events second, each
        // pass on its own, so the two kinds never share column numbers. Columns are given in list
        // order, and the removal tests compare each event's start with earlier ends, so the list
        // should be sorted by start.
        if (events != null) {
            // Compute the column positions separately for the all-day events and the others.
            doComputePositions(events, drawnStartTime, false);
            doComputePositions(events, drawnStartTime, true);
        }
    }

    /**
     * First-fit column assignment: each bit of colmask marks a column held by an event in
     * activeList. eventgrouplist gathers a run of events that overlap one after another, and every
     * member of a run gets the run's peak overlap as its max column count.
     */
    private static void doComputePositions(final ArrayList<CalendarEvent> eventsozer, final long drawnStartTime, final boolean doAllDay) {
        final ArrayList<CalendarEvent> eventgrouplist = new ArrayList<CalendarEvent>();
        final ArrayList<CalendarEvent> activeList = new ArrayList<CalendarEvent>();
        // A negative drawn start time is clamped to 0 before it enters the timed-event end
        // calculation.
        final long daybegin = drawnStartTime < 0 ? 0 : drawnStartTime;
        long colmask = 0;
        int maxColumns = 0;
        for (final CalendarEvent ev : eventsozer) {
            // Events of the other kind are skipped here and handled by the other pass.
            if (ev.drawAsAllday() != doAllDay) {
                continue;
            }

            if (!doAllDay) {
                // Frees the columns of active events that have ended by the time this event
                // starts, before a column is picked for it.
                colmask = removeNonAlldayActiveEvents(ev, activeList.iterator(), daybegin, colmask);
            } else {
                colmask = removeAlldayActiveEvents(ev, activeList.iterator(), colmask);
            }
            // An empty active list means the previous run is over. Example: A 9:00-10:00 gets
            // column 0 (max 1), B 9:30-11:00 gets column 1 (max 2). C 12:00-13:00 removes both, so
            // A and B are given 2 here, and C starts a new run in column 0.
            if (activeList.isEmpty()) {
                // Process the current group of events
                for (final CalendarEvent pev : eventgrouplist) {
                    pev.setMaxColumns(maxColumns);
                }
                maxColumns = 0;
                colmask = 0;
                eventgrouplist.clear();
            }

            // Takes the lowest free column. A result of 64 is clamped to 63 so the shift below
            // stays inside a 64-bit mask; any events past 64 at once then share column 63.
            int column = Calendars.findFirstZeroBit(colmask);
            if (column == 64) {
                // Valid values are [0..63]
                column = 63;
            }
            colmask |= (1L << column);
            ev.setColumn(column);
            activeList.add(ev);

            // And update the list of event to the processed one
            eventgrouplist.add(ev);

            // Update the maximum number of simultaneous events for this group
            final int activeCount = activeList.size();
            // The max column count is the peak number of events active at once in the run, not the
            // highest column index used.
            if (maxColumns < activeCount) {
                maxColumns = activeCount;
            }
        }

        // Process the last group of events
        for (final CalendarEvent pev : eventgrouplist) {
            pev.setMaxColumns(maxColumns);
        }
    }

    /**
     * All-day events compare julian days. An active event ending on the same day this one starts
     * still overlaps and keeps its column; only one that ended on an earlier day frees it.
     */
    private static long removeAlldayActiveEvents(final CalendarEvent ev, final Iterator<CalendarEvent> iter, long colmask) {
        while (iter.hasNext()) {
            final CalendarEvent active = iter.next();
            if (active.mEndDay < ev.mStartDay) {
                colmask &= ~(1L << active.getColumn());
                iter.remove();
            }
        }
        return colmask;
    }

    /**
     * Timed events compare millis; the active end is rebuilt from the active event's start plus
     * the larger of its duration and daybegin before the comparison.
     */
    private static long removeNonAlldayActiveEvents(final CalendarEvent ev, final Iterator<CalendarEvent> iter, final long daybegin, long colmask) {
        final long start = ev.getStartMillis();
        while (iter.hasNext()) {
            final CalendarEvent active = iter.next();
            long activeEnd = active.getEndMillis();
            final long arrDur = activeEnd - active.getStartMillis();
            activeEnd = Math.max(arrDur, daybegin) + active.getStartMillis();

            // An end equal to the new start frees the column, so back-to-back events such as
            // 9:00-10:00 and 10:00-11:00 can reuse column 0.
            if (activeEnd <= start) {
                colmask &= ~(1L << active.getColumn());
                iter.remove();
            }
        }
        return colmask;
    }

    public String serializeForPost() {
        // Uses the models serializer from GsonFactory rather than the cache factory that the
        // responsible-people and QueryMap code uses.
        return GsonFactory.getModelsTypeFactorySerializerWithNulls().toJson(this);
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(final long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(final String authorId) {
        mAuthorId = authorId;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(final String personId) {
        mPersonId = personId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(final String description) {
        mDescription = description;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(final String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(final String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public String getStartsAt() {
        return mStartsAt;
    }

    public void setStartsAt(final String startsAt) {
        mStartsAt = startsAt;
    }

    public String getEndAt() {
        return mEndAt;
    }

    public void setEndAt(final String endAt) {
        mEndAt = endAt;
    }

    public int getStartDay() {
        return mStartDay;
    }

    public void setStartDay(final int startDay) {
        mStartDay = startDay;
    }

    public int getEndDay() {
        return mEndDay;
    }

    public void setEndDay(final int endDay) {
        mEndDay = endDay;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public void setStartTime(final int startTime) {
        mStartTime = startTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setEndTime(final int endTime) {
        mEndTime = endTime;
    }

    public long getStartMillis() {
        return mStartMillis;
    }

    public void setStartMillis(final long startMillis) {
        mStartMillis = startMillis;
    }

    public long getEndMillis() {
        return mEndMillis;
    }

    public void setEndMillis(final long endMillis) {
        mEndMillis = endMillis;
    }

    public boolean isAssignmentRequired() {
        return mIsAssignmentRequired;
    }

    public void setIsAssignmentRequired(final boolean isAssignmentRequired) {
        mIsAssignmentRequired = isAssignmentRequired;
    }

    public boolean isCustomizedRecurringEvent() {
        return mIsCustomizedRecurringEvent;
    }

    public void setIsCustomizedRecurringEvent(final boolean isCustomizedRecurringEvent) {
        mIsCustomizedRecurringEvent = isCustomizedRecurringEvent;
    }

    public String getLastEndAt() {
        return mLastEndAt;
    }

    public void setLastEndAt(final String lastEndAt) {
        mLastEndAt = lastEndAt;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(final String location) {
        mLocation = location;
    }

    public String getOriginalStartsAt() {
        return mOriginalStartsAt;
    }

    public void setOriginalStartsAt(final String originalStartsAt) {
        mOriginalStartsAt = originalStartsAt;
    }

    public String getRRule() {
        return mRRule;
    }

    public void setRRule(final String rrule) {
        mRRule = rrule;
    }

    public String getRecurringEventId() {
        return mRecurringEventId;
    }

    public void setRecurringEventId(final String recurringEventId) {
        mRecurringEventId = recurringEventId;
    }

    public boolean isResponsiblePersonChanged() {
        return mIsResponsiblePersonChanged;
    }

    public void setResponsiblePersonChanged(final boolean responsiblePersonChanged) {
        this.mIsResponsiblePersonChanged = responsiblePersonChanged;
    }

    public String getRecurrentEventAction() {
        return mRecurrentEventAction;
    }

    public void setRecurrentEventAction(final String recurrentEventAction) {
        this.mRecurrentEventAction = recurrentEventAction;
    }

    public Integer getReminder1() {
        return mReminder1;
    }

    public void setReminder1(final Integer reminder1) {
        this.mReminder1 = reminder1;
    }

    public Integer getReminder2() {
        return mReminder2;
    }

    public void setReminder2(final Integer reminder2) {
        this.mReminder2 = reminder2;
    }

    /**
     * Returns the first entry of the decoded list, or null when the JSON is absent or holds an
     * empty array. Each call parses mResponsiblePeople again.
     */
    public ResponsiblePerson getResponsiblePerson() {
        final List<ResponsiblePerson> responsiblePersons = getResponsiblePersonList();
        if (responsiblePersons == null || responsiblePersons.isEmpty()) {
            return null;
        } else {
            return responsiblePersons.get(0);
        }
    }

    /**
     * Replaces any existing list with a single-element list; earlier responsible people are
     * dropped, not appended to.
     */
    public void setResponsiblePerson(final ResponsiblePerson responsiblePersonId) {
        final List<ResponsiblePerson> responsiblePersonIds = new ArrayList<>();
        responsiblePersonIds.add(responsiblePersonId);
        mResponsiblePeople = GsonFactory.getCacheFactory().toJson(responsiblePersonIds);
    }

    public List<ResponsiblePerson> getResponsiblePersonList() {
        // The type object gives Gson the generic List element type it needs. A null string yields
        // null, which getResponsiblePerson checks for.
        return GsonFactory.getCacheFactory().fromJson(mResponsiblePeople, new CalendarEventResponsiblePeopleType(this).getType());
    }

    public void setResponsiblePeople(final String responsiblePeople) {
        mResponsiblePeople = responsiblePeople;
    }

    public void setNoResponsiblePeople() {
        mResponsiblePeople = null;
    }

    /**
     * Priority order: with no context the stored color is returned. An event with a responsible
     * person is grey. An event needing assignment takes the theme report color. Otherwise the
     * stored color. getColor skips all these rules.
     */
    public int resolveColor(final Context context) {
        if(context == null) {
            return mColor;
        } else if (getResponsiblePerson() != null) {
            return context.getResources().getColor(R.color.grey_500);
        } else if (isAssignmentRequired()) {
            return CareDroidTheme.getInstance().getReportColor();
        } else {
            return mColor;
        }
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(final int color) {
        // ORing in 0xFF000000 sets the alpha byte to full: 0x3366CC becomes 0xFF3366CC, and
        // 0x803366CC also becomes 0xFF3366CC.
        this.mColor = 0xFF000000 | color; // Make the alpha opaque
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getType() {
        return mType;
    }

    public void setType(final String type) {
        mType = type;
    }

    public CalendarEvent getNextRight() {
        return mNextRight;
    }

    public void setNextRight(final CalendarEvent nextRight) {
        mNextRight = nextRight;
    }

    public CalendarEvent getNextLeft() {
        return mNextLeft;
    }

    public void setNextLeft(final CalendarEvent nextLeft) {
        mNextLeft = nextLeft;
    }

    public CalendarEvent getNextUp() {
        return mNextUp;
    }

    public void setNextUp(final CalendarEvent nextUp) {
        mNextUp = nextUp;
    }

    public CalendarEvent getNextDown() {
        return mNextDown;
    }

    public void setNextDown(final CalendarEvent nextDown) {
        mNextDown = nextDown;
    }

    public int getColumn() {
        return mColumn;
    }

    public void setColumn(final int column) {
        mColumn = column;
    }

    public int getMaxColumns() {
        return mMaxColumns;
    }

    public void setMaxColumns(final int maxColumns) {
        mMaxColumns = maxColumns;
    }

    public String getForeignLinkId() {
        return mForeignLinkId;
    }

    public void setForeignLinkId(final String id) {
        mForeignLinkId = id;
    }

    public boolean drawAsAllday() {
        // Any span of at least 24 hours counts as all-day, whatever time it starts: 10:00 to 10:00
        // next day is all-day, 23 h 59 min is not. The result drives which computePositions pass
        // takes the event.
        return mEndMillis - mStartMillis >= DateUtils.DAY_IN_MILLIS;
    }

    @Override
    public void setParentLocalId(final Reference reference) {
        // The parent reference's id becomes the person foreign key.
        mPersonLocalId = reference.getId();
    }

    public void computeTimeMetaDatas() {
        // The stored strings are parsed as UTC and then moved into the device time zone, so the
        // derived minutes and julian days follow local wall-clock time. starts_at and ends_at must
        // be set before this is called.
        final Time start = new Time(Time.TIMEZONE_UTC);
        start.parse3339(getStartsAt());
        start.switchTimezone(Time.getCurrentTimezone());
        final Time end = new Time(Time.TIMEZONE_UTC);
        end.parse3339(getEndAt());
        end.switchTimezone(Time.getCurrentTimezone());
        computeTimeMetaDatas(start, end);
    }

    public void computeTimeMetaDatas(final Time start, final Time end) {
        // Time.toMillis(true) ignores DST, so the stored millis, minutes and julian days
        // are expressed relative to the default timezone.
        setStartMillis(start.toMillis(true));
        // The start and end values are derived on their own, so an end before the start gives a
        // negative duration; drawAsAllday then reports false.
        setEndMillis(end.toMillis(true));
        setStartTime(Calendars.getMinutes(start));
        setEndTime(Calendars.getMinutes(end));
        // Must run before computePositions, whose all-day pass compares these days and whose timed
        // pass compares the millis above.
        setStartDay(Calendars.getJulianDay(start));
        setEndDay(Calendars.getJulianDay(end));
    }

    @Override
    public Object clone() {
        // Yields null instead of throwing if the base clone fails, so callers get either a copy or
        // null.
        Object ret = null;
        try {
            ret = super.clone();
        } catch (final CloneNotSupportedException e) {

        }

        return ret;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Base state is written first to match the Parcel constructor; the order of the writes
        // below is the Parcel format.
        super.writeToParcel(dest, flags);
        dest.writeFloat(left);
        dest.writeFloat(right);
        dest.writeFloat(top);
        dest.writeFloat(bottom);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mAuthorId);
        dest.writeString(mPersonId);
        dest.writeString(mDescription);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeByte((byte) (mIsAssignmentRequired ? 1 : 0));
        dest.writeByte((byte) (mIsCustomizedRecurringEvent ? 1 : 0));
        dest.writeString(mLastEndAt);
        dest.writeString(mLocation);
        dest.writeString(mOriginalStartsAt);
        dest.writeString(mRRule);
        dest.writeString(mRecurringEventId);
        dest.writeString(mResponsiblePeople);
        dest.writeString(mTitle);
        dest.writeString(mType);
        dest.writeInt(mStartDay);
        dest.writeInt(mEndDay);
        dest.writeInt(mStartTime);
        dest.writeInt(mEndTime);
        dest.writeLong(mStartMillis);
        dest.writeLong(mEndMillis);
        dest.writeString(mStartsAt);
        dest.writeString(mEndAt);
        dest.writeByte((byte) (mIsResponsiblePersonChanged ? 1 : 0));
        dest.writeString(mRecurrentEventAction);
        // writeParcelable stores a null marker when there are no links, which the constructor
        // reads back as null.
        dest.writeParcelable(mLinks, flags);
        dest.writeByte((byte) (mIsRefillRemindersLinkChanged ? 1 : 0));
        dest.writeString(mForeignLinkId);
        dest.writeInt(mColumn);
        dest.writeInt(mMaxColumns);
        dest.writeInt(mColor);
        // writeSerializable accepts null, matching the boxed reminder fields.
        dest.writeSerializable(mReminder1);
        dest.writeSerializable(mReminder2);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * String-to-string map with its own JSON round trip through the Gson cache factory.
     */
    public static class QueryMap extends HashMap<String, String> {
        public static final String TAG = QueryMap.class.getSimpleName();

        public QueryMap() {
        }

        public static QueryMap deserialize(final String queryMapJson) {
            QueryMap queryMap = null;
            // Empty or unparsable input is reported and falls back to an empty map, so deserialize
            // never returns null.
            if (!TextUtils.isEmpty(queryMapJson)) {
                try {
                    queryMap = GsonFactory.getCacheFactory().fromJson(queryMapJson, QueryMap.class);
                } catch (final Exception e) {
                    CareDroidBugReport.reportWithException(TAG, "Cannot deserialize QueryMap '" + queryMapJson + "'", e);
                }
            }
            if (queryMap == null) {
                queryMap = new QueryMap();
            }
            return queryMap;
        }

        @Override
        public String put(final String key, final String value) {
            String put;
            // A null key or the literal text "null" is refused and reported with a stack trace;
            // the map is left unchanged and null is returned, as for a key with no earlier value.
            if (key == null || "null".equals(key)) {
                CareDroidBugReport.reportWithException(TAG, "Putting null key into QueryMap with value '" + value + "'", new Exception());
                put = null;
            } else {
                put = super.put(key, value);
            }
            return put;
        }

        public String serialize() {
            // Passes QueryMap.class so the map is written in the form that deserialize reads back.
            return GsonFactory.getCacheFactory().toJson(this, QueryMap.class);
        }
    }

    @Override
    public String toString() {
        // Covers only identity, text, flag and reminder fields; the times, rule, links and layout
        // values are left out.
        return "CalendarEvent{" +
                "mPersonLocalId=" + mPersonLocalId +
                ", mAuthorId='" + mAuthorId + '\'' +
                ", mPersonId='" + mPersonId + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mUpdatedAt='" + mUpdatedAt + '\'' +
                ", mIsAssignmentRequired=" + mIsAssignmentRequired +
                ", mIsCustomizedRecurringEvent=" + mIsCustomizedRecurringEvent +
                ", mLocation='" + mLocation + '\'' +
                ", mOriginalStartsAt='" + mOriginalStartsAt + '\'' +
                ", mRecurringEventId='" + mRecurringEventId + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mType='" + mType + '\'' +
                ", mReminder1=" + mReminder1 +
                ", mReminder2=" + mReminder2 +
                ", mColor=" + mColor +
                '}';
    }

    public CalendarEventLinks getLinks() {
        return mLinks;
    }

    public void setLinks(final CalendarEventLinks links) {
        this.mLinks = links;
    }

    public void setRefillReminderLink(final String refillMedicationId) {
        // Creates the links object on first use, so clearing the id with null leaves an empty
        // links object and isRefillReminder then reports false.
        if (mLinks == null) {
            mLinks = new CalendarEventLinks();
        }
        mLinks.mRefillReminderMedicationId = refillMedicationId;
    }

    public void setRefillReminderLinkChanged(final boolean refillReminderLinkChanged) {
        mIsRefillRemindersLinkChanged = refillReminderLinkChanged;
    }

    public boolean isRefillReminder() {
        // True only when links exist and hold a non-empty medication id.
        return mLinks != null && !TextUtils.isEmpty(mLinks.mRefillReminderMedicationId);
    }

    public String getRefillMedicationId() {
        return mLinks != null ? mLinks.mRefillReminderMedicationId : null;
    }

    /**
     * One entry of the responsible-people JSON array, with Gson names for the server id, display
     * names and avatar; it can also be passed through a Parcel.
     */
    public static class ResponsiblePerson implements Parcelable {
        public static final String SERVER_ID = "id";
        public static final String PERSON_ID = "person_id";
        public static final String RESPONSIBLE_PERSON_IDS = "responsible_person_ids";
        public static final String BEST_NAME_OR_YOU = "best_name_or_you";
        public static final String BEST_NAME_OR_YOU_TRUNCATED = "best_name_or_you_truncated";
        public static final String AVATAR_SMALLER = "avatar_smaller";

        /**
         * Android's Parcel entry point for this type.
         */
        public static final Parcelable.Creator<ResponsiblePerson> CREATOR = new CalendarEventResponsiblePersonCreator();

        @SerializedName(value = SERVER_ID)
        private String mServerId;

        @SerializedName(value = AVATAR_SMALLER)
        private String mAvatarSmaller;

        @SerializedName(value = BEST_NAME_OR_YOU)
        private String mBestNameOrYou;

        @SerializedName(value = BEST_NAME_OR_YOU_TRUNCATED)
        private String mBestNameOrYouTruncated;

        /**
         * Private, so code outside uses create with a server id; the other fields come from JSON
         * or a Parcel.
         */
        private ResponsiblePerson(final String serverId) {
            mServerId = serverId;
        }

        public static ResponsiblePerson create(final String serverId) {
            return new ResponsiblePerson(serverId);
        }

        public static ResponsiblePerson deserialize(final String responsiblePerson) {
            // Uses the same cache factory that CalendarEvent uses to encode its responsible-people
            // array.
            return GsonFactory.getCacheFactory().fromJson(responsiblePerson, ResponsiblePerson.class);
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this);
        }

        public String getServerId() {
            return mServerId;
        }

        public void setServerId(final String serverId) {
            mServerId = serverId;
        }

        public String getAvatarSmaller() {
            return mAvatarSmaller;
        }

        public void setAvatarSmaller(final String avatarSmaller) {
            mAvatarSmaller = avatarSmaller;
        }

        public String getBestNameOrYou() {
            return mBestNameOrYou;
        }

        public void setBestNameOrYou(final String bestNameOrYou) {
            mBestNameOrYou = bestNameOrYou;
        }

        public String getBestNameOrYouTruncated() {
            return mBestNameOrYouTruncated;
        }

        public void setBestNameOrYouTruncated(final String bestNameOrYouTruncated) {
            mBestNameOrYouTruncated = bestNameOrYouTruncated;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        ResponsiblePerson(final Parcel in) {
            // Must read in the same order that writeToParcel writes: server id, avatar, full name,
            // truncated name.
            mServerId = in.readString();
            mAvatarSmaller = in.readString();
            mBestNameOrYou = in.readString();
            mBestNameOrYouTruncated = in.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Write order is the Parcel format the package-private constructor reads back.
            dest.writeString(mServerId);
            dest.writeString(mAvatarSmaller);
            dest.writeString(mBestNameOrYou);
            dest.writeString(mBestNameOrYouTruncated);
        }
    }

}

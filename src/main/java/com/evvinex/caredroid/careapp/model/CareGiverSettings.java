/*
 * Holds one person's caregiver preferences (a display color, three notification switches and a
 * relationship label) as a row stored through ORMLite, as JSON through Gson, and as a Parcelable
 * passed between Android components. The row is tied to its person row by a local key, set through
 * the long constructor, create(long) or setParentLocalId, while mPersonId carries the string id
 * used in JSON. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order, after the base class's own fields.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CareGiverSettingsDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CareGiverSettings.CAREGIVER_SETTINGS_ROOT, daoClass = CareGiverSettingsDao.class)
public class CareGiverSettings extends BaseCachedModel implements Parcelable {

	// DTO Properties
	public final static String    CAREGIVER_SETTINGS_ROOT                             = "caregiver_settings";
	public final static String    CAREGIVER_SETTINGS_ATTRIBUTES                       = "caregiver_settings_attributes";
	public final static String    PERSON_LOCAL_ID                                     = "person_local_id";
	public final static String    PERSON_ID                                           = "person_id";
	public final static String    COLOR                                               = "color";
	public final static String    RECEIVE_CAREGIVER_SUMMARY_EMAILS                    = "receive_caregiver_summary_emails";
	public final static String    RECEIVE_EMAIL_CALENDAR_REMINDERS                    = "receive_email_calendar_reminders";
	public final static String    RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS        = "receive_push_notification_calendar_reminders";
	public final static String    RELATIONSHIP                                        = "relationship";

	/**
	 * Written in lowercase so it can be compared with values stored through setRelationship, which
	 * lowercases its input.
	 */
	public final static String    RELATIONSHIP_SELF_CARE                              = "yourself";

    /**
     * The column definition makes this a foreign key to persons(_id), so deleting or renumbering a
     * person row cascades to its settings rows; unlike the other persisted fields it has no
     * SerializedName.
     */
    @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade", columnName = PERSON_LOCAL_ID)
    private long                    mPersonLocalId;

    @SerializedName(value = PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    private String                        mPersonId;

    /**
     * Packed int color as stored; getMaskedColor forces its top (alpha) byte to 0xff.
     */
    @SerializedName(value = COLOR)
    @DatabaseField(columnName = COLOR)
    private int                           mColor;

    @SerializedName(value = RECEIVE_CAREGIVER_SUMMARY_EMAILS)
    @DatabaseField(columnName = RECEIVE_CAREGIVER_SUMMARY_EMAILS)
    private boolean                       mReceiveCaregiverSummaryEmails;

    @SerializedName(value = RECEIVE_EMAIL_CALENDAR_REMINDERS)
    @DatabaseField(columnName = RECEIVE_EMAIL_CALENDAR_REMINDERS)
    private boolean                       mReceiveEmailCalendarReminders;

    @SerializedName(value = RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS)
    @DatabaseField(columnName = RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS)
    private boolean                       mReceivePushNotificationCalendarReminders;

    @SerializedName(value = RELATIONSHIP)
    @DatabaseField(columnName = RELATIONSHIP)
    private String                        mRelationship;

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long parentId) {
        mPersonLocalId = parentId;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(String id) {
        mPersonId = id;
    }

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

    // Color with the alpha channel forced to fully opaque
    public int getMaskedColor() {
        // A stored 0x336699 becomes 0xFF336699, which is negative as a signed int; a value that
        // already has an alpha byte, such as 0x80336699, also comes back as 0xFF336699.
        return mColor | 0xff000000;
    }

	public boolean isReceiveCaregiverSummaryEmails() {
		return mReceiveCaregiverSummaryEmails;
	}

	public void setReceiveCaregiverSummaryEmails(boolean mReceiveCaregiverSummaryEmails) {
		this.mReceiveCaregiverSummaryEmails = mReceiveCaregiverSummaryEmails;
	}

	public boolean isReceiveEmailCalendarReminders() {
		return mReceiveEmailCalendarReminders;
	}

	public void setReceiveEmailCalendarReminders(boolean receiveEmailCalendarReminders) {
		mReceiveEmailCalendarReminders = receiveEmailCalendarReminders;
	}

	public boolean isReceivePushNotificationCalendarReminders() {
		return mReceivePushNotificationCalendarReminders;
	}

	public void setReceivePushNotificationCalendarReminders(boolean receivePushNotificationCalendarReminders) {
		mReceivePushNotificationCalendarReminders = receivePushNotificationCalendarReminders;
	}

	public String getRelationship() {
		return mRelationship;
	}

	public void setRelationship(String relationship) {
		// Lowercases so comparisons such as against RELATIONSHIP_SELF_CARE see one case, and keeps
		// null as null. Gson deserialization and the Parcel constructor assign the field directly,
		// so values arriving that way keep their original case.
		mRelationship = relationship != null ? relationship.toLowerCase() : null;
	}

	// ALT CONSTRUCTOR METHODS
    public static CareGiverSettings create() {
        // Starts with local person id 0 until setParentLocalId or setPersonLocalId assigns one.
        return new CareGiverSettings(0);
    }

    public static CareGiverSettings create(long parentLocalId) {
        return new CareGiverSettings(parentLocalId);
    }

	/**
	 * The id goes to the base class constructor, not to mPersonId.
	 */
	public static CareGiverSettings create(String id) {
		return new CareGiverSettings(id);
	}

	/**
	 * Reads JSON in the form serialize writes, through the same cache Gson instance, with keys
	 * taken from the SerializedName values.
	 */
	public static CareGiverSettings deserialize(String serializedPerson) {
		return GsonFactory.getCacheFactory().fromJson(serializedPerson, CareGiverSettings.class);
	}

	public CareGiverSettings() {
		super();
	}

	public CareGiverSettings(String id) {
		super(id);
	}

    /**
     * Unlike the String constructor, the long argument is the local person key, not this model's
     * own id; the base class gets its no-argument constructor.
     */
    public CareGiverSettings(long id) {
        mPersonLocalId = id;
    }

    // PARCELABLE CREATOR IMPLEMENTATION
	protected CareGiverSettings(Parcel in) {
		super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
		mColor = in.readInt();
		mReceiveCaregiverSummaryEmails = in.readByte() != 0;
		mReceiveEmailCalendarReminders = in.readByte() != 0;
		mReceivePushNotificationCalendarReminders = in.readByte() != 0;
		mRelationship = in.readString();
	}

    /**
     * Android finds this public static field by the name CREATOR when unparceling the class.
     */
    public static final Parcelable.Creator<CareGiverSettings> CREATOR = new CareGiverSettingsCreator();

	@Override
	public int describeContents() {
		// Returns 0 because none of the written fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Base fields go first to match super(in) in the Parcel constructor.
		super.writeToParcel(out, flags);
        out.writeLong(mPersonLocalId);
        out.writeString(mPersonId);
		out.writeInt(mColor);
		out.writeByte((byte) (mReceiveCaregiverSummaryEmails ? 1 : 0));
		out.writeByte((byte) (mReceiveEmailCalendarReminders ? 1 : 0));
		out.writeByte((byte) (mReceivePushNotificationCalendarReminders ? 1 : 0));
		out.writeString(mRelationship);
	}

	public String serialize() {
		// Uses the cache Gson instance, the counterpart of deserialize.
		return GsonFactory.getCacheFactory().toJson(this, CareGiverSettings.class);
	}

	public String serializeForPost() {
		// Builds the JSON for posting with the models serializer rather than the cache instance
		// used by serialize and deserialize.
		return GsonFactory.getModelsFactorySerializer().toJson(this);
	}

    @Override
    public void setParentLocalId(Reference parentRef) {
        // Copies the reference's id into the foreign key field; a null reference throws
        // NullPointerException here.
        mPersonLocalId = parentRef.getId();
    }
}

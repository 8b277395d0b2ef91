/*
 * Holds one person's account and notification preferences. The same fields are mapped to Gson JSON
 * keys and to ORMLite columns in the "settings" table, and they are also carried through Android
 * parcels. There are three JSON paths. deserialize and serializeForPost use GsonFactory's models
 * deserializer and serializer, and serialize uses its cache factory. Persisted rows link to a
 * person through the person_local_id column, which setPersonLocalId or setParentLocalId fills in.
 * The Parcel constructor and writeToParcel must list the fields in the same order, with the
 * BaseCachedModel part first.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = SettingsDao.class, tableName = "settings")
public final class Settings extends BaseCachedModel implements Parcelable {

    /**
     * These constants serve as both JSON keys and column names. The one exception is
     * GOOGLE_API_KEY, which only ever names a JSON key.
     */
    public static final String COHORT = "cohort";
    public static final String EMAIL = "email";
    public static final String EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL = "exclude_body_from_journal_notifications_for_all";
    public static final String HIGHEST_NOTIFICATION_SEQ_READ = "highest_notification_seq_read";
    public static final String ICS_ALL_URL = "ics_all_url";
    public static final String INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS = "include_body_in_journal_notifications";
    public static final String RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS = "receive_account_summary_notifications";
    public static final String RECEIVE_ASSIGNMENT_NOTIFICATIONS = "receive_assignment_notifications";
    public static final String RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS = "receive_journal_entry_notifications";
    public static final String RECEIVE_JOURNAL_COMMENT_NOTIFICATION = "receive_journal_comment_notifications";
    public static final String TIME_ZONE = "time_zone";
    public static final String TIME_ZONE_CITY = "time_zone_city";
    public static final String PERSON_ID = "person_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String TRACKING_CODE = "tracking_code";
    private static final String GOOGLE_API_KEY = "google_api_key";
    public static final String TOPICS = "topics";
    public static final String HIGHEST_NEWS_FEED_SEQ_READ = "highest_news_feed_seq_read";
    public static final String SETTINGS_ROOT = "settings";
    public static final String PERIODIC_BACKGROUND_SYNC = "periodic_background_sync";


    @SerializedName(COHORT)
    @DatabaseField(columnName = COHORT)
    private String mCohort;

    @SerializedName(EMAIL)
    @DatabaseField(columnName = EMAIL)
    private String mEmail;

    @SerializedName(EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL)
    @DatabaseField(columnName = EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL)
    private boolean mExcludeBodyFromJournalNotificationsForAll;

    /**
     * The sequence value is kept as a String, exactly as received, not parsed into a number.
     */
    @SerializedName(HIGHEST_NOTIFICATION_SEQ_READ)
    @DatabaseField(columnName = HIGHEST_NOTIFICATION_SEQ_READ)
    private String mHighestNotificationSeqRed;

    @SerializedName(ICS_ALL_URL)
    @DatabaseField(columnName = ICS_ALL_URL)
    private String mIcsAllUrl;

    @SerializedName(INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS)
    @DatabaseField(columnName = INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS)
    private boolean mIncludeBodyInJournalNotifications;

    @SerializedName(RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS)
    @DatabaseField(columnName = RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS)
    private boolean mReceiveAccountSummaryNotifications;

    @SerializedName(RECEIVE_ASSIGNMENT_NOTIFICATIONS)
    @DatabaseField(columnName = RECEIVE_ASSIGNMENT_NOTIFICATIONS)
    private boolean mReceiveAssignmentNotifications;

    @SerializedName(RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS)
    @DatabaseField(columnName = RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS)
    private boolean mReceiveJournalEntryNotifications;

    @SerializedName(RECEIVE_JOURNAL_COMMENT_NOTIFICATION)
    @DatabaseField(columnName = RECEIVE_JOURNAL_COMMENT_NOTIFICATION)
    private boolean mReceiveJournalCommentNotifications;

    @SerializedName(TIME_ZONE)
    @DatabaseField(columnName = TIME_ZONE)
    private String mTimeZone;

    @SerializedName(TIME_ZONE_CITY)
    @DatabaseField(columnName = TIME_ZONE_CITY)
    private String mTimeZoneCity;

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    private String mPersonId;

    @SerializedName(TRACKING_CODE)
    @DatabaseField(columnName = TRACKING_CODE)
    private String mTrackingCode;

    @SerializedName(GOOGLE_API_KEY)
    private String mGoogleApiKey;

    /**
     * This can be null after a JSON or database load. getTopics replaces null with an empty list.
     */
    @SerializedName(TOPICS)
    @DatabaseField(columnName = TOPICS)
    private TopicList mTopics;

    @SerializedName(HIGHEST_NEWS_FEED_SEQ_READ)
    @DatabaseField(columnName = HIGHEST_NEWS_FEED_SEQ_READ)
    private String mHighestNewsFeedSeqRead;

    /**
     * This is a primitive int, so it defaults to 0 when the key is absent.
     * getPeriodicBackgroundSync hands it out boxed.
     */
    @SerializedName(PERIODIC_BACKGROUND_SYNC)
    @DatabaseField(columnName = PERIODIC_BACKGROUND_SYNC)
    private int mPeriodicBackgroundSync;

    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    private long mPersonLocalId;

    // -- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------------------

    public Settings() {
    }

    /**
     * This passes the string id to the base class. The person link stays 0 until a setter fills
     * it.
     */
    public Settings(String id) {
        super(id);
    }

    /**
     * This sets only the link to the person row and leaves the base id unset.
     */
    public Settings(long localId) {
        this.mPersonLocalId = localId;
    }

    /**
     * This copies only the time zone from src; every other field keeps its default, false, 0 or
     * null, including the ids and the person link.
     */
    private Settings(Settings src) {
        mTimeZone = src.getTimeZone();
    }

    /**
     * Reads happen in writeToParcel's order after super(in); swapping two reads of the same type
     * would silently exchange their values.
     */
    protected Settings(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mCohort = in.readString();
        mEmail = in.readString();
        // Each boolean travels as one byte. writeToParcel writes 0x01 or 0x00, and any nonzero
        // byte reads back as true.
        mExcludeBodyFromJournalNotificationsForAll = in.readByte() != 0x00;
        mHighestNotificationSeqRed = in.readString();
        mIcsAllUrl = in.readString();
        mIncludeBodyInJournalNotifications = in.readByte() != 0x00;
        mReceiveAccountSummaryNotifications = in.readByte() != 0x00;
        mReceiveAssignmentNotifications = in.readByte() != 0x00;
        mReceiveJournalEntryNotifications = in.readByte() != 0x00;
        mReceiveJournalCommentNotifications = in.readByte() != 0x00;
        mTimeZone = in.readString();
        mTimeZoneCity = in.readString();
        mTrackingCode = in.readString();
        mGoogleApiKey = in.readString();
        // TopicList's own class loader is passed so the parcel can instantiate it. A null written
        // by writeToParcel comes back as null.
        mTopics = in.readParcelable(TopicList.class.getClassLoader());
        mHighestNewsFeedSeqRead = in.readString();
        mPeriodicBackgroundSync = in.readInt();
    }

    // -- ACCESSORS ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public static final Creator<Settings> CREATOR = new Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel in) {
            return new Settings(in);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };

    public static Settings create() {
        return new Settings();
    }

    public static Settings create(long localId) {
        return new Settings(localId);
    }

    /**
     * The result shares only the time zone with src, as the private copy constructor sets nothing
     * else.
     */
    public static Settings create(Settings src) {
        return new Settings(src);
    }

    // -- SERIALIZE / DESERIALIZE -------------------------------------------------------------------------------------------------------------------------------------------

    public static Settings deserialize(String json) {
        // This parses JSON with GsonFactory's models deserializer, a separate accessor from the
        // cache factory used by serialize(). Keys are matched through the @SerializedName
        // constants.
        return GsonFactory.getModelsFactoryDeserializer().fromJson(json, Settings.class);
    }

    public final String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this, Settings.class);
    }

    public final String getCohort() {
        return mCohort;
    }

    public final void setCohort(String cohort) {
        mCohort = cohort;
    }

    public final String getEmail() {
        return mEmail;
    }

    public final void setEmail(String email) {
        mEmail = email;
    }

    public final boolean isExcludeBodyFromJournalNotificationsForAll() {
        return mExcludeBodyFromJournalNotificationsForAll;
    }

    public final void setExcludeBodyFromJournalNotificationsForAll(boolean excludeBodyFromJournalNotificationsForAll) {
        mExcludeBodyFromJournalNotificationsForAll = excludeBodyFromJournalNotificationsForAll;
    }

    /**
     * This returns the stored string unchanged; an absent key gives null.
     */
    public final String getHighestNotificationSeqRed() {
        return mHighestNotificationSeqRed;
    }

    public final void setHighestNotificationSeqRed(String highestNotificationSeqRed) {
        mHighestNotificationSeqRed = highestNotificationSeqRed;
    }

    public final String getHighestNewsFeedSeqRead() {
        return mHighestNewsFeedSeqRead;
    }

    public final void setHighestNewsFeedSeqRead(String highestNewsFeedSeqRead) {
        mHighestNewsFeedSeqRead = highestNewsFeedSeqRead;
    }

    /**
     * The first call stores a new empty TopicList in the field, so changes made to the returned
     * list stay on this object. writeToParcel will then write that list instead of null.
     */
    public final TopicList getTopics() {
        if (mTopics == null) {
            mTopics = new TopicList();
        }
        return mTopics;
    }

    public final String getIcsAllUrl() {
        return mIcsAllUrl;
    }

    public final void setIcsAllUrl(String icsAllUrl) {
        mIcsAllUrl = icsAllUrl;
    }

    public final boolean isIncludeBodyInJournalNotifications() {
        return mIncludeBodyInJournalNotifications;
    }

    public final void setIncludeBodyInJournalNotifications(boolean includeBodyInJournalNotifications) {
        mIncludeBodyInJournalNotifications = includeBodyInJournalNotifications;
    }

    public final boolean isReceiveAccountSummaryNotifications() {
        return mReceiveAccountSummaryNotifications;
    }

    public final void setReceiveAccountSummaryNotifications(boolean receiveAccountSummaryNotifications) {
        mReceiveAccountSummaryNotifications = receiveAccountSummaryNotifications;
    }

    public final boolean isReceiveAssignmentNotifications() {
        return mReceiveAssignmentNotifications;
    }

    public final void setReceiveAssignmentNotifications(boolean receiveAssignmentNotifications) {
        mReceiveAssignmentNotifications = receiveAssignmentNotifications;
    }

    public final boolean isReceiveJournalEntryNotifications() {
        return mReceiveJournalEntryNotifications;
    }

    public final void setReceiveJournalEntryNotifications(boolean receiveJournalEntryNotifications) {
        mReceiveJournalEntryNotifications = receiveJournalEntryNotifications;
    }

    public final boolean isReceiveJournalCommentNotifications() {
        return mReceiveJournalCommentNotifications;
    }

    public final void setReceiveJournalCommentNotifications(boolean receiveJournalCommentNotifications) {
        mReceiveJournalCommentNotifications = receiveJournalCommentNotifications;
    }

    public final String getTimeZone() {
        return mTimeZone;
    }

    public final void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public final long getPersonLocalId() {
        return mPersonLocalId;
    }

    public final void setPersonLocalId(long localId) {
        mPersonLocalId = localId;
    }

    public final String getPersonId() {
        return mPersonId;
    }

    public final void setPersonId(String personId) {
        mPersonId = personId;
    }

    public final String getTimeZoneCity() {
        return mTimeZoneCity;
    }

    public final void setTimeZoneCity(String timeZoneCity) {
        mTimeZoneCity = timeZoneCity;
    }

    public final String getTrackingCode() {
        return mTrackingCode;
    }

    public final void setTrackingCode(String trackingCode) {
        mTrackingCode = trackingCode;
    }

    public final String getGoogleApiKey() {
        return mGoogleApiKey;
    }

    /**
     * The int is autoboxed, so the result is never null and is 0 when the value was never set.
     */
    public final Integer getPeriodicBackgroundSync() {
        return mPeriodicBackgroundSync;
    }

    // -- BaseCachedModel IMPLEMENTATION ------------------------------------------------------------------------------------------------------------------------------------

    public final String serialize() {
        // This uses the cache Gson instance rather than the models serializer used by
        // serializeForPost. Passing Settings.class fixes which declared fields are considered.
        return GsonFactory.getCacheFactory().toJson(this, Settings.class);
    }

    @Override
    public final void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.getId();
    }

    // -- Parcelable IMPLEMENTATION -----------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The base part goes first, then the fields in exactly the order the Parcel constructor
        // reads them.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mCohort);
        dest.writeString(mEmail);
        dest.writeByte((byte) (mExcludeBodyFromJournalNotificationsForAll ? 0x01 : 0x00));
        dest.writeString(mHighestNotificationSeqRed);
        dest.writeString(mIcsAllUrl);
        dest.writeByte((byte) (mIncludeBodyInJournalNotifications ? 0x01 : 0x00));
        dest.writeByte((byte) (mReceiveAccountSummaryNotifications ? 0x01 : 0x00));
        dest.writeByte((byte) (mReceiveAssignmentNotifications ? 0x01 : 0x00));
        dest.writeByte((byte) (mReceiveJournalEntryNotifications ? 0x01 : 0x00));
        dest.writeByte((byte) (mReceiveJournalCommentNotifications ? 0x01 : 0x00));
        dest.writeString(mTimeZone);
        dest.writeString(mTimeZoneCity);
        dest.writeString(mTrackingCode);
        dest.writeString(mGoogleApiKey);
        // mTopics is written directly, so it is null in the parcel unless getTopics or a load has
        // set it.
        dest.writeParcelable(mTopics, flags);
        dest.writeString(mHighestNewsFeedSeqRead);
        dest.writeInt(mPeriodicBackgroundSync);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}

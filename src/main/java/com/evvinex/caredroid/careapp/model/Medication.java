/*
 * Medication record for one person, kept in the ORMLite table "medications", turned into JSON by
 * Gson and passed between Android components as a Parcelable. Each persisted field uses one string
 * constant as both its JSON key and its column name, so renaming a constant changes the stored
 * schema and the wire format together. The Parcel constructor and writeToParcel must read and
 * write the same fields in the same order, after the base class's own data. The getters for
 * reminders, links and local links create an empty object on first use and keep it.
 * computeIsReallyActive derives a stricter active flag from mActive and mEndOn, but only
 * setIsReallyActive stores a value in mIsReallyActive.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Time;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = MedicationDao.class, tableName = "medications")
public class Medication extends BaseCachedModel implements Parcelable, Cloneable
{
    /**
     * These values are the JSON keys and column names used by the annotations below. Some values
     * differ from the constant names, such as REFILLS_ORDERED_ON being "refill_ordered_on" and
     * UPDATED_AUTHOR_ID being "update_author_id". Always use the constant, not a retyped string.
     */
    public static final String MEDICATION_ROOT                      = "medication";
    public static final String PERSON_ID                            = "person_id";
    public static final String PERSON_LOCAL_ID                      = "person_local_id";
    public static final String AUTHOR_ID                            = "author_id";
    public static final String UPDATED_AUTHOR_ID                    = "update_author_id";
    public static final String ALLERGIC                             = "allergic";
    public static final String EFFECTIVE                            = "effective";
    public static final String ACTIVE                               = "active";
    public static final String CREATED_AT                           = "created_at";
    public static final String UPDATED_AT                           = "updated_at";
    public static final String DOSAGE                               = "dosage";
    public static final String DRUG_EXPIRES_ON                      = "drug_expires_on";
    public static final String START_ON                             = "start_on";
    public static final String END_ON                               = "end_on";
    public static final String FILLED_BY                            = "filled_by";
    public static final String FILLED_BY_PHONE                      = "filled_by_phone";
    public static final String FREQUENCY                            = "frequency";
    public static final String LAST_FILLED_ON                       = "last_filled_on";
    public static final String NAME                                 = "name";
    public static final String PRESCRIBED_BY                        = "prescribed_by";
    public static final String PRESCRIBED_BY_PHONE                  = "prescribed_by_phone";
    public static final String PRESCRIBED_ON                        = "prescribed_on";
    public static final String PRESCRIPTION_NUMBER                  = "prescription_number";
    public static final String PURPOSE                              = "purpose";
    public static final String QUANTITY                             = "quantity";
    public static final String REFILLS_ORDERED_ON                   = "refill_ordered_on";
    public static final String REFILLS_EXPIRE_ON                    = "refills_expire_on";
    public static final String REFILLS_REMAINING                    = "refills_remaining";
    public static final String REMARKS                              = "remarks";
    public static final String IS_REALLY_ACTIVE                     = "is_really_active";
    public static final String IS_REMINDERS_LINK_CHANGED            = "is_reminders_link_changed";
    public static final String IS_REFILL_REMINDER_LINK_CHANGED      = "is_refill_reminder_link_changed";
    public static final String LOCKED_BY_PHARMACY                   = "locked_by_pharmacy";
    public static final String IS_MEDICATION_SCAN                   = "is_med_scan";
    public static final String SCAN_APPROVED_AT                     = "scan_approved_at";
    public static final String SCAN_APPROVED_BY                     = "scan_approved_by_id";
    public static final String SCAN_BATCH                           = "scan_batch";
    public static final String DOSAGE_QUANTITY                      = "dosage_quantity";
    public static final String DOSAGE_UNIT                          = "dosage_unit";
    /**
     * LINKS is only the JSON key of mMedicationLinks. The same field is stored in the column named
     * by MEDICATION_REMINDERS_LINK, so the field has two different names in JSON and in the table.
     */
    public static final String LINKS                                = "links";
    public static final String MEDICATION_REMINDERS_LIST            = "medication_reminders_list";
    public static final String MEDICATION_REMINDERS_LINK            = "medication_reminders";
    public static final String REFILL_REMINDER_LINK                 = "refill_reminder";
    public static final String LOCAL_LINKS                          = "local_links";
    public static final String INACTIVATION_REASON                  = "inactivation_reason";
    public static final String STRIP_PACKAGING                      = "strip_packaging";
    public static final String SHOW_REFILL_BUTTON                   = "show_refill_button";
    public static final String STATUS_LABEL                         = "status_label";
    public static final String SHOW_MED_REMINDERS_PROMPT            = "show_med_reminders_prompt";
    public static final String SHOW_REFILL_REMINDER_PROMPT          = "show_refill_reminder_prompt";
    public static final String SHOW_MED_REMINDERS                   = "show_med_reminders";
    public static final String SHOW_REFILL_REMINDER                 = "show_refill_reminder";
    public static final String AUTO_REFILL                          = "auto_refill";
    public static final String BRAND_NAME                           = "brand_name";

    /**
     * Alias with the same value as MEDICATION_REMINDERS_LINK ("medication_reminders"), so both
     * names refer to the links column.
     */
    public static final String MEDICATION_LINKS                     = MEDICATION_REMINDERS_LINK;

    @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade", columnName = PERSON_LOCAL_ID)
    private long mPersonLocalId;

    /**
     * Server-side id of the owning person, kept apart from mPersonLocalId, which holds the local
     * row id.
     */
    @SerializedName(value = PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    private String mPersonId;

    @SerializedName(value = UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    private String mUpdateAt;

    @SerializedName(value = AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    private String mAuthorId;

    @SerializedName(value = UPDATED_AUTHOR_ID)
    @DatabaseField(columnName = UPDATED_AUTHOR_ID)
    private String mUpdateAuthorId;

    /**
     * Raw active flag as received. computeIsReallyActive narrows it using mEndOn.
     */
    @SerializedName(value = ACTIVE)
    @DatabaseField(columnName = ACTIVE)
    private boolean mActive;

    /**
     * Stored only locally, with no JSON key name. This class never recomputes it on its own. It
     * changes only through setIsReallyActive and parceling, so it stays stale until a caller
     * stores the result of computeIsReallyActive.
     */
    @DatabaseField(columnName = IS_REALLY_ACTIVE)
    private boolean mIsReallyActive;

    /**
     * Kept as a string rather than a boolean. isAllergic converts it and treats anything StringExt
     * cannot read as a boolean as not allergic.
     */
    @SerializedName(value = ALLERGIC)
    @DatabaseField(columnName = ALLERGIC)
    private String mAllergic;

    @SerializedName(value = CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    private String mCreatedAt;

    @SerializedName(value = DOSAGE)
    @DatabaseField(columnName = DOSAGE)
    private String mDosage;

    /**
     * Parsed as an ISO date-time by isExpired. An empty or null value means the drug never counts
     * as expired.
     */
    @SerializedName(value = DRUG_EXPIRES_ON)
    @DatabaseField(columnName = DRUG_EXPIRES_ON)
    private String mDrugExpiresOn;

    /**
     * Also kept as a string. Unlike mAllergic, a missing or unreadable value counts as effective
     * in isEffective.
     */
    @SerializedName(value = EFFECTIVE)
    @DatabaseField(columnName = EFFECTIVE)
    private String mEffective;

    @SerializedName(value = START_ON)
    @DatabaseField(columnName = START_ON)
    private String mStartOn;

    /**
     * ISO 8601 end date read by computeIsReallyActive. Null or empty means the course has no end.
     */
    @SerializedName(value = END_ON)
    @DatabaseField(columnName = END_ON)
    private String mEndOn;

    @SerializedName(value = FILLED_BY)
    @DatabaseField(columnName = FILLED_BY)
    private String mFilledBy;

    @SerializedName(value = FILLED_BY_PHONE)
    @DatabaseField(columnName = FILLED_BY_PHONE)
    private String mFilledByPhone;

    /**
     * Written by setInstructions and read by getFrequency, so instructions and frequency share
     * this one field and the "frequency" key.
     */
    @SerializedName(value = FREQUENCY)
    @DatabaseField(columnName = FREQUENCY)
    private String mFrequency;

    @SerializedName(value = LAST_FILLED_ON)
    @DatabaseField(columnName = LAST_FILLED_ON)
    private String mLastFilledOn;

    @SerializedName(value = NAME)
    @DatabaseField(columnName = NAME)
    private String mName;

    @SerializedName(value = PRESCRIBED_BY)
    @DatabaseField(columnName = PRESCRIBED_BY)
    private String mPrescribedBy;

    @SerializedName(value = PRESCRIBED_ON)
    @DatabaseField(columnName = PRESCRIBED_ON)
    private String mPrescribedOn;

    @SerializedName(value = PRESCRIPTION_NUMBER)
    @DatabaseField(columnName = PRESCRIPTION_NUMBER)
    private String mPrescriptionNumber;

    @SerializedName(value = PURPOSE)
    @DatabaseField(columnName = PURPOSE)
    private String mPurpose;

    @SerializedName(value = QUANTITY)
    @DatabaseField(columnName = QUANTITY)
    private String mQuantity;

    @SerializedName(value = REFILLS_ORDERED_ON)
    @DatabaseField(columnName = REFILLS_ORDERED_ON)
    private String mRefillsOrderedOn;

    @SerializedName(value = REFILLS_EXPIRE_ON)
    @DatabaseField(columnName = REFILLS_EXPIRE_ON)
    private String mRefillsExpireOn;

    @SerializedName(value = REFILLS_REMAINING)
    @DatabaseField(columnName = REFILLS_REMAINING)
    private String mRefillsRemaining;

    @SerializedName(value = REMARKS)
    @DatabaseField(columnName = REMARKS)
    private String mRemarks;

    /**
     * Links object. setMedicationLinks stores null instead of a links object with no ids, and
     * getLinks replaces null with a fresh object.
     */
    @SerializedName(value = LINKS)
    @DatabaseField(columnName = MEDICATION_REMINDERS_LINK)
    private MedicationLinks mMedicationLinks;

    /**
     * Flags that record whether the reminders link or the refill reminder link changed. They are
     * set through the two setters further down.
     */
    @SerializedName(value = IS_REMINDERS_LINK_CHANGED)
    @DatabaseField(columnName = IS_REMINDERS_LINK_CHANGED)
    private boolean mIsRemindersLinkChanged;

    @SerializedName(value = IS_REFILL_REMINDER_LINK_CHANGED)
    @DatabaseField(columnName = IS_REFILL_REMINDER_LINK_CHANGED)
    private boolean mIsRefillReminderLinkChanged;

    @SerializedName(value = SCAN_APPROVED_AT)
    @DatabaseField(columnName = SCAN_APPROVED_AT)
    private String mScanApprovedAt;

    @SerializedName(value = SCAN_APPROVED_BY)
    @DatabaseField(columnName = SCAN_APPROVED_BY)
    private String mScanApprovedBy;

    @SerializedName(value = SCAN_BATCH)
    @DatabaseField(columnName = SCAN_BATCH)
    private String mScanBatch;

    @SerializedName(value = IS_MEDICATION_SCAN)
    @DatabaseField(columnName = IS_MEDICATION_SCAN)
    private boolean mIsMedicationScan;

    @SerializedName(value = DOSAGE_QUANTITY)
    @DatabaseField(columnName = DOSAGE_QUANTITY)
    private String mDosageQuantity;

    @SerializedName(value = DOSAGE_UNIT)
    @DatabaseField(columnName = DOSAGE_UNIT)
    private String mDosageUnit;

    /**
     * Public, so callers may read it while it is still null. getReminders is the null-free way to
     * reach it.
     */
    @SerializedName(value = MEDICATION_REMINDERS_LIST)
    @DatabaseField(columnName = MEDICATION_REMINDERS_LIST)
    public MedicationReminderList mReminders;

    @SerializedName(value = LOCKED_BY_PHARMACY)
    @DatabaseField(columnName = LOCKED_BY_PHARMACY)
    public boolean mLockedByPharmacy;

    /**
     * Local-only links, saved in a column but with no JSON key name. getLocalLinks creates the
     * object if it is missing.
     */
    @DatabaseField(columnName = LOCAL_LINKS)
    public MedicationLocalLinks mMedicationLocalLinks;

    @SerializedName(value = INACTIVATION_REASON)
    @DatabaseField(columnName = INACTIVATION_REASON)
    public String mInactivationReason;

    @SerializedName(value = PRESCRIBED_BY_PHONE)
    public String mPrescribedByPhone;

    /**
     * Like mPrescribedByPhone, this field has no column and is lost when the record is reloaded
     * from the database.
     */
    @SerializedName(value = STRIP_PACKAGING)
    public boolean mIsStripPackaging;

    @SerializedName(value = SHOW_REFILL_BUTTON)
    @DatabaseField(columnName = SHOW_REFILL_BUTTON)
    public boolean mShowRefillButton;

    @SerializedName(value = STATUS_LABEL)
    @DatabaseField(columnName = STATUS_LABEL)
    public String mStatusLabel;

    @SerializedName(value = SHOW_MED_REMINDERS_PROMPT)
    @DatabaseField(columnName = SHOW_MED_REMINDERS_PROMPT)
    public boolean mShowMedRemindersPrompt;

    @SerializedName(value = SHOW_REFILL_REMINDER_PROMPT)
    @DatabaseField(columnName = SHOW_REFILL_REMINDER_PROMPT)
    public boolean mShowRefillReminderPrompt;

    @SerializedName(value = SHOW_MED_REMINDERS)
    @DatabaseField(columnName = SHOW_MED_REMINDERS)
    public boolean mShowMedReminders;

    @SerializedName(value = SHOW_REFILL_REMINDER)
    @DatabaseField(columnName = SHOW_REFILL_REMINDER)
    public boolean mShowRefillReminder;

    /**
     * Boxed Boolean, so it can stay null when the value is unknown. It is parceled with
     * writeSerializable so that null survives the round trip.
     */
    @SerializedName(value = AUTO_REFILL)
    @DatabaseField(columnName = AUTO_REFILL)
    public Boolean mAutoRefill;

    @SerializedName(value = BRAND_NAME)
    @DatabaseField(columnName = BRAND_NAME)
    public String mBrandName;

    /**
     * Has no annotations and is not written to the Parcel, so a parceled copy arrives with this
     * field null.
     */
    public Contact mCreatedByAuthor;

    /**
     * No-argument constructor, needed by ORMLite to build rows and used by Gson when it
     * deserializes.
     */
    public Medication() {
        super();
    }

    /**
     * The argument is the owning person's local id, not this medication's id. The base class
     * receives 0L, and localId goes into mPersonLocalId.
     */
    private Medication(long localId) {
        super(0L);
        mPersonLocalId = localId;
    }

    /**
     * Builds a medication that the base class identifies by its server id.
     */
    public Medication(String serverId) {
        super(serverId);
    }

    /**
     * Reads the base class data first, then each field in exactly the order writeToParcel writes
     * them. A mismatch in order or type would shift every later value.
     */
    protected Medication(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mUpdateAt = in.readString();
        mAuthorId = in.readString();
        mUpdateAuthorId = in.readString();
        mPersonId = in.readString();
        mActive = in.readByte() != 0;
        mIsReallyActive = in.readByte() != 0;
        mAllergic = in.readString();
        mCreatedAt = in.readString();
        mDosage = in.readString();
        mDrugExpiresOn = in.readString();
        mEffective = in.readString();
        mStartOn = in.readString();
        mEndOn = in.readString();
        mFilledBy = in.readString();
        mFilledByPhone = in.readString();
        mFrequency = in.readString();
        mLastFilledOn = in.readString();
        mName = in.readString();
        mPrescribedBy = in.readString();
        mPrescribedOn = in.readString();
        mPrescriptionNumber = in.readString();
        mPurpose = in.readString();
        mQuantity = in.readString();
        mRefillsOrderedOn = in.readString();
        mRefillsExpireOn = in.readString();
        mRefillsRemaining = in.readString();
        mRemarks = in.readString();
        // The three nested objects are read with their own class loaders. A null written by
        // writeParcelable comes back as null.
        mMedicationLinks = in.readParcelable(MedicationLinks.class.getClassLoader());
        mIsRemindersLinkChanged = in.readByte() != 0;
        mIsRefillReminderLinkChanged = in.readByte() != 0;
        mScanApprovedAt = in.readString();
        mScanApprovedBy = in.readString();
        mScanBatch = in.readString();
        mIsMedicationScan = in.readByte() != 0;
        mDosageQuantity = in.readString();
        mDosageUnit = in.readString();
        mReminders = in.readParcelable(MedicationReminderList.class.getClassLoader());
        mLockedByPharmacy = in.readByte() != 0;
        mMedicationLocalLinks = in.readParcelable(MedicationLocalLinks.class.getClassLoader());
        mPrescribedByPhone = in.readString();
        mIsStripPackaging = in.readByte() != 0;
        mShowRefillButton = in.readByte() != 0;
        mStatusLabel = in.readString();
        mShowMedRemindersPrompt = in.readByte() != 0;
        mShowRefillReminderPrompt = in.readByte() != 0;
        mShowMedReminders = in.readByte() != 0;
        mShowRefillReminder = in.readByte() != 0;
        // readSerializable returns the Boolean written by writeSerializable, including null, so
        // the tri-state value is kept.
        mAutoRefill = (Boolean)in.readSerializable();
        mBrandName = in.readString();
    }

    /**
     * Factory for a new medication attached to the person with this local id. The argument is
     * stored as mPersonLocalId.
     */
    public static Medication create(long localId) {
        return new Medication(localId);
    }

    public static Medication create(String serverId) {
        return new Medication(serverId);
    }

    /**
     * Inverse of serialize. It uses the same cache Gson instance, so JSON made by
     * serializeForPost's different serializer is not the intended input.
     */
    public static Medication deserialize(String medication) {
        return GsonFactory.getCacheFactory().fromJson(medication, Medication.class);
    }

    /*
     * Return whether the medication is to be taken as directed,
     * i.e. the medication bears no reminders links
     */
    public boolean isAsDirected() {
        // Goes through getLinks, which never returns null. A medication whose links are null or
        // were reset by setMedicationLinks is checked against a freshly created links object.
        return !getLinks().haveRemindersLink();
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(String mPersonId) {
        this.mPersonId = mPersonId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long mPersonLocalId) {
        this.mPersonLocalId = mPersonLocalId;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(String mAuthorId) {
        this.mAuthorId = mAuthorId;
    }

    public String getAllergic() {
        return mAllergic;
    }

    /**
     * Only a string that StringExt turns into TRUE gives true. A null or unreadable value gives a
     * null Boolean, which this method reports as false.
     */
    public boolean isAllergic() {
        Boolean isAllergic = StringExt.toBooleanOrNull(getAllergic());

        return isAllergic != null && isAllergic;
    }

    /**
     * The opposite default to isAllergic. A null Boolean from an absent or unreadable string
     * returns true, and only a value that reads as FALSE returns false.
     */
    public boolean isEffective() {
        Boolean isEffective = StringExt.toBooleanOrNull(getEffective());

        return isEffective == null || Boolean.TRUE.equals(isEffective);
    }

    public void setAllergic(String mAllergic) {
        this.mAllergic = mAllergic;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    public void setIsReallyActive(boolean isReallyActive) {
        mIsReallyActive = isReallyActive;
    }

    public boolean isReallyActive() {
        return mIsReallyActive;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public String getUpdateAt() {
        return mUpdateAt;
    }

    public void setUpdateAt(String mUpdateAt) {
        this.mUpdateAt = mUpdateAt;
    }

    public void setUpdateAuthorId(String mUpdateAuthorId) {
        this.mUpdateAuthorId = mUpdateAuthorId;
    }

    public String getDosage() {
        return mDosage;
    }

    public void setDosage(String mDosage) {
        this.mDosage = mDosage;
    }

    public String getDrugExpiresOn() {
        return mDrugExpiresOn;
    }

    public void setDrugExpiresOn(String mDrugExpiresOn) {
        this.mDrugExpiresOn = mDrugExpiresOn;
    }

    /**
     * Null or empty means not expired, and the parse is skipped. Otherwise the date-time from
     * DateUtils.parseIsoDateTime is compared with the current time, and a value in the past means
     * expired.
     */
    public boolean isExpired() {
        return (!TextUtils.isEmpty(mDrugExpiresOn) ? DateUtils.parseIsoDateTime(mDrugExpiresOn).isBeforeNow() : false);
    }

    public String getEffective() {
        return mEffective;
    }

    public void setEffective(String mEffective) {
        this.mEffective = mEffective;
    }

    public String getStartOn() {
        return mStartOn;
    }

    public void setStartOn(String mStartOn) {
        this.mStartOn = mStartOn;
    }

    public String getEndOn() {
        return mEndOn;
    }

    public void setEndOn(String mEndOn) {
        this.mEndOn = mEndOn;
    }

    public String getFilledBy() {
        return mFilledBy;
    }

    public void setFilledBy(String mFilledBy) {
        this.mFilledBy = mFilledBy;
    }

    public String getFilledByPhone() {
        return mFilledByPhone;
    }

    public void setFilledByPhone(String mFilledByPhone) {
        this.mFilledByPhone = mFilledByPhone;
    }

    /**
     * Stores into mFrequency, the same field getFrequency returns. There is no separate
     * instructions field.
     */
    public void setInstructions(String instructions) {
        this.mFrequency = instructions;
    }

    public String getFrequency() {
        return mFrequency;
    }

    public String getLastFilledOn() {
        return mLastFilledOn;
    }

    public void setLastFilledOn(String mLastFilledOn) {
        this.mLastFilledOn = mLastFilledOn;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getPrescribedBy() {
        return mPrescribedBy;
    }

    public void setPrescribedBy(String mPrescribedBy) {
        this.mPrescribedBy = mPrescribedBy;
    }

    public String getPrescribedOn() {
        return mPrescribedOn;
    }

    public void setPrescribedOn(String mPrescribedOn) {
        this.mPrescribedOn = mPrescribedOn;
    }

    public String getPrescriptionNumber() {
        return mPrescriptionNumber;
    }

    public void setPrescriptionNumber(String mPrescriptionNumber) {
        this.mPrescriptionNumber = mPrescriptionNumber;
    }

    public String getPurpose() {
        return mPurpose;
    }

    public void setPurpose(String mPurpose) {
        this.mPurpose = mPurpose;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public void setQuantity(String mQuantity) {
        this.mQuantity = mQuantity;
    }

    public String getRefillsOrderedOn() {
        return mRefillsOrderedOn;
    }

    public void setRefillsOrderedOn(String mRefillsOrderedOn) {
        this.mRefillsOrderedOn = mRefillsOrderedOn;
    }

    public String getRefillsExpireOn() {
        return mRefillsExpireOn;
    }

    public void setRefillsExpireOn(String mRefillsExpireOn) {
        this.mRefillsExpireOn = mRefillsExpireOn;
    }

    public String getRefillsRemaining() {
        return mRefillsRemaining;
    }

    public void setRefillsRemaining(String mRefillsRemaining) {
        this.mRefillsRemaining = mRefillsRemaining;
    }

    public String getRemarks() {
        return mRemarks;
    }

    public void setRemarks(String mRemarks) {
        this.mRemarks = mRemarks;
    }

    /**
     * Creates and keeps an empty list on first call, so later calls return the same object and
     * changes made to it stay on this medication.
     */
    public MedicationReminderList getReminders() {
        if (mReminders == null) {
            mReminders = new MedicationReminderList();
        }

        return mReminders;
    }

    public void setReminders(MedicationReminderList reminders) {
        this.mReminders = reminders;
    }

    /**
     * Creates links with MedicationLinks.create() on first call and keeps them, so callers can
     * change the returned object in place.
     */
    public MedicationLinks getLinks() {
        if (mMedicationLinks == null) {
            mMedicationLinks = MedicationLinks.create();
        }

        return mMedicationLinks;
    }

    /**
     * A links object with zero ids is stored as null. The next getLinks call then returns a new
     * object, not the empty one passed in.
     */
    public void setMedicationLinks(MedicationLinks medicationLinks) {
        if (medicationLinks != null && medicationLinks.getIds().size() == 0) {
            medicationLinks = null;
        }

        this.mMedicationLinks = medicationLinks;
    }

    public boolean isRemindersLinkChanged() {
        return mIsRemindersLinkChanged;
    }

    public void setRemindersLinkChanged(boolean isReminderChanged) {
        this.mIsRemindersLinkChanged = isReminderChanged;
    }

    public void setRefillRemindersLinkChanged(boolean isReminderChanged) {
        this.mIsRefillReminderLinkChanged = isReminderChanged;
    }

    public boolean isLockedByPharmacy() {
        return mLockedByPharmacy;
    }

    public String getScanApprovedAt() {
        return mScanApprovedAt;
    }

    public void setScanApprovedAt(String scanApprovedAt) {
        this.mScanApprovedAt = scanApprovedAt;
    }

    public String getScanApprovedBy() {
        return mScanApprovedBy;
    }

    public void setScanApprovedBy(String scanApprovedBy) {
        this.mScanApprovedBy = scanApprovedBy;
    }

    public String getScanBatch() {
        return mScanBatch;
    }

    public boolean isMedicationScan() {
        return mIsMedicationScan;
    }

    /*
     * Medication Model Serializer
     * return medication in a cache serialized form
     */
    public String serialize() {
        // Uses the cache Gson instance and the explicit class, so the output matches what
        // deserialize expects.
        return GsonFactory.getCacheFactory().toJson(this, Medication.class);
    }

    /*
     * Return medication serialized for posting to the server
     */
    public String serializeForPost() {
        // Uses the models serializer instead of the cache one, so the posted JSON can differ from
        // the cached form.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /*
     * Get medication local links object
     */
    public MedicationLocalLinks getLocalLinks() {
        // Same lazy pattern as getReminders: the object is created once and then reused.
        if (mMedicationLocalLinks == null) {
            mMedicationLocalLinks = new MedicationLocalLinks();
        }

        return mMedicationLocalLinks;
    }

    @Override
    public void setParentLocalId(Reference parentId) {
        // The parent reference's id becomes the person local id, which links this medication to
        // the persons row through the foreign key. parentId must not be null.
        this.mPersonLocalId = parentId.getId();
    }

    public String getDosageQuantity() {
        return mDosageQuantity;
    }

    public void setDosageQuantity(String dosageQuantity) {
        this.mDosageQuantity = dosageQuantity;
    }

    public String getDosageUnit() {
        return mDosageUnit;
    }

    public void setDosageUnit(String dosageUnit) {
        this.mDosageUnit = dosageUnit;
    }

    public boolean showRefillButton() {
        return mShowRefillButton;
    }

    public String getInactivationReason() {
        return mInactivationReason;
    }

    public void setInactivationReason(String mInactivationReason) {
        this.mInactivationReason = mInactivationReason;
    }

    @Override
    public Object clone() {
        // Returns null instead of throwing if the superclass refuses to clone. Callers cast the
        // result to Medication.
        Object cloned = null;

        try {
            cloned = super.clone();

        } catch (CloneNotSupportedException e) {
            // NOOP
        }
        return cloned;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on getId(), so two copies with the same id but different fields
        // are equal. TextUtils.equals also treats two null ids as equal.
        Medication medication = (Medication)o;

        return medication != null && TextUtils.equals(getId(), medication.getId());
    }

    /**
     * Computes isReallyActive in a more strict way :
     * - TRUE if medication is active and has no end date
     * - TRUE if medication is active and is ending today or later on
     * - FALSE for any other circumstances
     */
    public boolean computeIsReallyActive() {
        // Reference time in milliseconds, taken from TimeUtils.today and normalized with the time
        // of day considered.
        final long timeNow = TimeUtils.today(false).normalize(false);

        // An inactive medication is never really active, whatever its end date says.
        if (mActive) {
            // With no end date, an active medication stays active indefinitely.
            if (TextUtils.isEmpty(mEndOn)) {
                return true;

            } else {
                // Parses the end date and clears the all-day flag before converting it to
                // milliseconds.
                Time medEndTime = TimeUtils.parseIso8601(mEndOn);
                // The check adds one day (86,400,000 ms) to the end time, so the medication stays
                // active through its whole end day. If the end date parses to midnight of day E
                // and timeNow is midnight today, E equal to today gives E + 1 day > today, so
                // true. E equal to yesterday gives exactly today's midnight, which is not greater,
                // so false.
                medEndTime.allDay = false;

                // End date plus one day in milliseconds
                return (medEndTime.toMillis(false) + 86400000L) > timeNow;
            }
        }

        // Reached only when mActive is false.
        return false;
    }

    public String getPrescribedByPhone() {
        return mPrescribedByPhone;
    }

    public void setShowMedRemindersPrompt(boolean showMedRemindersPrompt) {
        this.mShowMedRemindersPrompt = showMedRemindersPrompt;
    }

    public void setShowRefillReminderPrompt(boolean showRefillReminderPrompt) {
        this.mShowRefillReminderPrompt = showRefillReminderPrompt;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, matching super(in) in the Parcel constructor. A new field
        // must be written here and read there at the same position.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mUpdateAt);
        dest.writeString(mAuthorId);
        dest.writeString(mUpdateAuthorId);
        dest.writeString(mPersonId);
        dest.writeByte((byte)(mActive ? 1 : 0));
        dest.writeByte((byte)(mIsReallyActive ? 1 : 0));
        dest.writeString(mAllergic);
        dest.writeString(mCreatedAt);
        dest.writeString(mDosage);
        dest.writeString(mDrugExpiresOn);
        dest.writeString(mEffective);
        dest.writeString(mStartOn);
        dest.writeString(mEndOn);
        dest.writeString(mFilledBy);
        dest.writeString(mFilledByPhone);
        dest.writeString(mFrequency);
        dest.writeString(mLastFilledOn);
        dest.writeString(mName);
        dest.writeString(mPrescribedBy);
        dest.writeString(mPrescribedOn);
        dest.writeString(mPrescriptionNumber);
        dest.writeString(mPurpose);
        dest.writeString(mQuantity);
        dest.writeString(mRefillsOrderedOn);
        dest.writeString(mRefillsExpireOn);
        dest.writeString(mRefillsRemaining);
        dest.writeString(mRemarks);
        // writeParcelable accepts null, so links, reminders and local links that were never
        // created travel as null and are read back as null.
        dest.writeParcelable(mMedicationLinks, flags);
        dest.writeByte((byte)(mIsRemindersLinkChanged ? 1 : 0));
        dest.writeByte((byte)(mIsRefillReminderLinkChanged ? 1 : 0));
        dest.writeString(mScanApprovedAt);
        dest.writeString(mScanApprovedBy);
        dest.writeString(mScanBatch);
        dest.writeByte((byte)(mIsMedicationScan ? 1 : 0));
        dest.writeString(mDosageQuantity);
        dest.writeString(mDosageUnit);
        dest.writeParcelable(mReminders, flags);
        dest.writeByte((byte)(mLockedByPharmacy ? 1 : 0));
        dest.writeParcelable(mMedicationLocalLinks, flags);
        dest.writeString(mPrescribedByPhone);
        dest.writeByte((byte)(mIsStripPackaging ? 1 : 0));
        dest.writeByte((byte)(mShowRefillButton ? 1 : 0));
        dest.writeString(mStatusLabel);
        dest.writeByte((byte)(mShowMedRemindersPrompt ? 1 : 0));
        dest.writeByte((byte)(mShowRefillReminderPrompt ? 1 : 0));
        dest.writeByte((byte)(mShowMedReminders ? 1 : 0));
        dest.writeByte((byte)(mShowRefillReminder ? 1 : 0));
        // writeSerializable is used instead of writeByte so that a null mAutoRefill can be told
        // apart from false.
        dest.writeSerializable(mAutoRefill);
        dest.writeString(mBrandName);
    }

    /**
     * The Parcelable contract needs a public static CREATOR. Here it is a MedicationCreator
     * instance, which the Android framework uses to rebuild Medication objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Medication> CREATOR = new MedicationCreator();
}

/*
 * Holds one person record that ORMLite keeps in the persons table, Gson turns to and from JSON,
 * and Android passes between components as a Parcelable. Most fields carry both a JSON key and a
 * column, but the names can differ: mIsBeloved is read from the cares_for_self key yet stored in
 * the is_beloved column. mHelpers, mContact, mDossier, mCareGiverSettings and mSettings have no
 * database column, and they are carried across parcels with the rest. serialize and deserialize
 * use the cache Gson instance, while the two post methods build request bodies through
 * PersonSerializer.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.factory.serializer.PersonSerializer;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(daoClass = PersonDao.class, tableName = "persons")
public class Person extends BaseCachedModel implements Parcelable {

    /**
     * The constants from IS_PATIENT down name the JSON keys and table columns used in the field
     * annotations below, so changing one renames the stored or sent field.
     */
    public static final String PERSON_ROOT = "person";

    public static final String MYSELF_ROOT = "myself";

    public static final String BELOVED_ROOT = "beloved";

    public static final String BELOVEDS_ROOT = "beloveds";

    public static final String IS_PATIENT = "is_patient";

    public static final String IS_BELOVED = "is_beloved";

    public static final String CAN_DELETE = "can_delete";

    public static final String MODULE_SETTINGS = "module_settings";

    public static final String OWN_GUESTBOOK = "own_guestbook";

    public static final String MODULES = "modules";

    public static final String COHORT = "cohort";

    public static final String CARES_FOR_SELF = "cares_for_self";

    public static final String HELPER_IDS = "helper_ids";

    public static final String ICS_URL = "ics_url";

    public static final long EVERYONE_ID = -1;

    /**
     * Starts with local id 0 and the base class's INVALID_SERVER_ID, with only the beloved flag
     * chosen by the caller.
     */
    protected Person(boolean isBeloved) {
        this(0, INVALID_SERVER_ID, isBeloved, false, null);
    }

    protected Person(String serverId, boolean isBeloved) {
        this(0, serverId, isBeloved, false, null);
    }

    protected Person(String serverId, String name) {
        this(0, serverId, false, false, name);
    }

    protected Person(long localId, String serverId) {
        this(localId, serverId, false, false, null);
    }

    /**
     * Every protected constructor above chains here. The test flag and the name go to the base
     * class with three fixed false flags, and the beloved flag is set afterwards.
     */
    protected Person(long localId, String serverId, boolean isBeloved, boolean isTest, String name) {
        super(localId, serverId, isTest, false, false, false, name);
        this.mIsBeloved = isBeloved;
    }

    /**
     * ORMLite builds rows through a no-argument constructor, so this one has to stay public.
     */
    public Person() {
    }

    public Person(long localId) {
        super(localId);
    }

    public Person(String serverId) {
        super(serverId);
    }

    public static Person create() {
        return new Person();
    }

    public static Person create(final String personServerId) {
        return new Person(personServerId);
    }

    /**
     * Counterpart of serialize: both go through the same cache Gson instance, so a string written
     * by serialize is read back here.
     */
    public static Person deserialize(final String payload) {
        return GsonFactory.getCacheFactory().fromJson(payload, Person.class);
    }

    /**
     * With defaultValue 0, a row inserted without this column reads back as not beloved.
     */
    @SerializedName(CARES_FOR_SELF)
    @DatabaseField(columnName = IS_BELOVED, defaultValue = "0")
    private boolean mIsBeloved;

    @SerializedName(CAN_DELETE)
    @DatabaseField(columnName = CAN_DELETE)
    private boolean mCanDelete;

    /**
     * This field has a column but no SerializedName, so its JSON name depends on how the Gson
     * instance is configured.
     */
    @DatabaseField(columnName = OWN_GUESTBOOK)
    private boolean mOwnGuestbook;

    @SerializedName(ICS_URL)
    @DatabaseField(columnName = ICS_URL)
    private String mIcsUrl;

    @SerializedName(MODULE_SETTINGS)
    @DatabaseField(columnName = MODULE_SETTINGS)
    private ModuleSettings mModuleSettings;

    /**
     * There is no column, so helper ids arrive only through JSON and parcels. getHelpers hands out
     * this list itself, and it may be null.
     */
    @SerializedName(HELPER_IDS)
    private List<String> mHelpers;

    @SerializedName(MODULES)
    @DatabaseField(columnName = MODULES)
    private ModulesList mModulesList;

    @SerializedName(COHORT)
    @DatabaseField(columnName = COHORT)
    private String mCohort;

    @SerializedName(IS_PATIENT)
    @DatabaseField(columnName = IS_PATIENT)
    private boolean mIsPatient;

    private Contact mContact;

    private Dossier mDossier;

    private CareGiverSettings mCareGiverSettings;

    private Settings mSettings;

    public boolean isBeloved() {
        return mIsBeloved;
    }

    public void setIsBeloved(boolean isBeloved) {
        this.mIsBeloved = isBeloved;
    }

    public boolean canDelete() {
        return mCanDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.mCanDelete = canDelete;
    }

    public boolean isOwnGuestbook() {
        return mOwnGuestbook;
    }

    public void setOwnGuestbook(boolean ownGuestbook) {
        this.mOwnGuestbook = ownGuestbook;
    }

    public String getIcsUrl() {
        return mIcsUrl;
    }

    public void setIcsUrl(String icsUrl) {
        this.mIcsUrl = icsUrl;
    }

    public ModuleSettings getModuleSettings() {
        return mModuleSettings;
    }

    public void setModuleSettings(ModuleSettings moduleSettings) {
        this.mModuleSettings = moduleSettings;
    }

    public List<String> getHelpers() {
        return mHelpers;
    }

    public ModulesList getModulesList() {
        return mModulesList;
    }

    public void setModulesList(ModulesList modulesList) {
        this.mModulesList = modulesList;
    }

    /**
     * Scans the module names in order and returns on the first match. A null list gives false.
     * TextUtils.equals also treats two nulls as equal, so a null name matches a null entry. For
     * modules x and y, asking for y returns true on the second entry.
     */
    public boolean isModuleEnabled(String moduleName) {
        ModulesList moduleList = getModulesList();
        if (moduleList != null) {
            for (String name : moduleList) {
                if (TextUtils.equals(name, moduleName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Contact getContact() {
        return mContact;
    }

    public void setContact(Contact contact) {
        this.mContact = contact;
    }

    public Dossier getDossier() {
        return mDossier;
    }

    public void setDossier(Dossier dossier) {
        this.mDossier = dossier;
    }

    public CareGiverSettings getCareGiverSettings() {
        return mCareGiverSettings;
    }

    public void setCareGiverSettings(CareGiverSettings careGiverSettings) {
        this.mCareGiverSettings = careGiverSettings;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public void setSettings(Settings settings) {
        this.mSettings = settings;
    }

    public String getCohort() {
        return mCohort;
    }

    public void setCohort(String cohort) {
        this.mCohort = cohort;
    }

    public boolean isPatient() {
        return mIsPatient;
    }

    /**
     * Intentionally empty: Person has no parent field. Sample and SampleReminder store the
     * reference's id as mPersonLocalId instead.
     */
    @Override
    public void setParentLocalId(Reference reference) {
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Person.class);
    }

    /**
     * Both post bodies come from PersonSerializer.getJsonObject and differ only in the flag
     * passed: false here, true in serializeBelovedForPost.
     */
    public String serializePersonForPost() {
        return PersonSerializer.getJsonObject(false, this).toString();
    }

    public String serializeBelovedForPost() {
        return PersonSerializer.getJsonObject(true, this).toString();
    }

    @Override
    public String toString() {
        // Prints only the beloved flag, contact and dossier, and ends with a newline.
        return "Person [" +
                "mIsBeloved=" + mIsBeloved +
                ", mContact=" + mContact +
                ", mDossier=" + mDossier +
                "]" + "\n";
    }

    public void setIsPatient(boolean isPatient) {
        this.mIsPatient = isPatient;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, and Person(Parcel) reads it first. The fields then follow
        // in an order that the parcel constructor repeats exactly, so a new field must go at the
        // same position in both. Booleans travel as bytes 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (mIsBeloved ? 1 : 0));
        dest.writeByte((byte) (mCanDelete ? 1 : 0));
        dest.writeParcelable(this.mModuleSettings, flags);
        dest.writeString(this.mCohort);
        dest.writeString(this.mIcsUrl);
        dest.writeByte((byte) (mOwnGuestbook ? 1 : 0));
        dest.writeStringList(this.mHelpers);
        dest.writeParcelable(this.mModulesList, flags);
        dest.writeByte((byte) (mIsPatient ? 1 : 0));
        dest.writeParcelable(this.mContact, flags);
        dest.writeParcelable(this.mDossier, flags);
        dest.writeParcelable(this.mCareGiverSettings, flags);
        dest.writeParcelable(this.mSettings, flags);
    }

    protected Person(Parcel in) {
        super(in);
        mIsBeloved = in.readByte() != 0;
        mCanDelete = in.readByte() != 0;
        mModuleSettings = in.readParcelable(ModuleSettings.class.getClassLoader());
        mCohort = in.readString();
        mIcsUrl = in.readString();
        mOwnGuestbook = in.readByte() != 0;
        // Pairs with writeStringList: a null list is written as null and comes back as null.
        mHelpers = in.createStringArrayList();
        mModulesList = in.readParcelable(ModulesList.class.getClassLoader());
        mIsPatient = in.readByte() != 0;
        mContact = in.readParcelable(Contact.class.getClassLoader());
        mDossier = in.readParcelable(Dossier.class.getClassLoader());
        mCareGiverSettings = in.readParcelable(CareGiverSettings.class.getClassLoader());
        mSettings = in.readParcelable(Settings.class.getClassLoader());
    }

    /**
     * createFromParcel always builds a plain Person through the parcel constructor, even when the
     * parcel was written by an object created through a protected constructor.
     */
    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}

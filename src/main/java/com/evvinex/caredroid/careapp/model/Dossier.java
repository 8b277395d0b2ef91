/*
 * Stores one person's care dossier, mapped to the dossiers table through ORMLite with DossierDao
 * and to JSON through Gson, each field using one name constant for both column and key. The
 * person_local_id column references persons(_id) with cascading delete and update, so removing or
 * renumbering a person row takes its dossier with it. Gender is kept as a one-letter code and
 * converted to and from localized display strings. The birth date is kept as text and parsed on
 * demand. Parcelling writes the BaseCachedModel state first, then this class's fields in a fixed
 * order that the Parcel constructor mirrors.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.DossierDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

@DatabaseTable(tableName = "dossiers",
        daoClass = DossierDao.class
)
public class Dossier extends BaseCachedModel implements Parcelable, Cloneable {
    /**
     * Environment fields ids. (Not mapped to the model)
     */
    public static final String DOSSIER_ROOT = "contact";
    public static final String DOSSIER_ATTRIBUTES = "dossier_attributes";

    /**
     * Server birth date format.
     */
    public static final String SERVER_BIRTHDATE_FORMAT = "yyyy-MM-dd";

    /**
     * Database fields ids.
     */
    public static final String PERSON_ID = "person_id";
    /**
     * Each of these constants names both the database column and the JSON key of the matching
     * field below.
     */
    public static final String PERSON_LOCAL_ID = "person_local_id";

    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String BLOOD_TYPE = "blood_type";
    public static final String BORN_ON = "born_on";
    public static final String SSN = "ssn";
    public static final String CONDITIONS = "conditions";
    public static final String ALLERGIES = "allergies";
    public static final String FAITH = "faith";
    public static final String GENDER = "gender";

    /**
     * Json gender codes.
     */
    public static final String GENDER_CODE_FEMALE = "f";
    /**
     * The display conversions below recognize only these three codes.
     */
    public static final String GENDER_CODE_MALE = "m";
    public static final String GENDER_CODE_SURPRISE = "u";

    /**
     * Constructor.
     */
    public Dossier() {
    }

    /**
     * Sets only the parent person's local id; every other field stays null.
     */
    private Dossier(long dummyPersonLocalId) {
        mPersonLocalId = dummyPersonLocalId;
    }

    /**
     * Passes the id to BaseCachedModel; the person local id keeps its default of 0.
     */
    public Dossier(String dummyId) {
        super(dummyId);
    }

    /**
     * Same as create(0): a dossier with person local id 0 and no other data.
     */
    public static Dossier create() {
        return new Dossier(0);
    }

    public static Dossier create(long dummyPersonLocalId) {
        return new Dossier(dummyPersonLocalId);
    }

    public static Dossier create(String dummyId) {
        return new Dossier(dummyId);
    }

    /**
     * @param context context
     * @return the full gender string for the display
     */
    public String displayGender(Context context) {
        // The null check comes first so that the equals calls below never run on a null code. Any
        // code other than f, m or u, for example "x", returns the literal "Unknown". That string
        // does not come from the string resources, so it is not translated.
        if (mGender == null) {
            return context.getString(R.string.gender_null);
        } else if (mGender.equals(GENDER_CODE_FEMALE)) {
            return context.getString(R.string.gender_female);
        } else if (mGender.equals(GENDER_CODE_MALE)) {
            return context.getString(R.string.gender_male);
        } else if (mGender.equals(GENDER_CODE_SURPRISE)) {
            return context.getString(R.string.gender_surprise);
        }else {
            return "Unknown";
        }
    }
    /**
     * Db fields ids.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @SerializedName(value = PERSON_LOCAL_ID)
    @DatabaseField(columnName = PERSON_LOCAL_ID,
            columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    private long mPersonLocalId;
    /**
     * Json fields declaration.
     */
    @SerializedName(value = PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    private String mPersonId;

    /**
     * Creation and update stamps are kept as the strings received and are not parsed in this
     * class.
     */
    @SerializedName(value = CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    private String mCreatedAt;

    @SerializedName(value = UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    private String mUpdatedAt;

    @SerializedName(value = BLOOD_TYPE)
    @DatabaseField(columnName = BLOOD_TYPE)
    private String mBloodType;

    /**
     * The born_on column and JSON key both feed mBirthDate, the text that getBirthDateCalendar
     * parses with SERVER_BIRTHDATE_FORMAT.
     */
    @SerializedName(value = BORN_ON)
    @DatabaseField(columnName = BORN_ON)
    private String mBirthDate;

    @SuppressWarnings("FieldCanBeLocal")
    @SerializedName(value = SSN)
    @DatabaseField(columnName = SSN)
    private String mSsn;

    @SerializedName(value = CONDITIONS)
    @DatabaseField(columnName = CONDITIONS)
    private String mConditions;

    @SerializedName(value = ALLERGIES)
    @DatabaseField(columnName = ALLERGIES)
    private String mAllergies;

    @SerializedName(value = FAITH)
    @DatabaseField(columnName = FAITH)
    private String mFaith;

    /**
     * Expected to hold one of the GENDER_CODE values, or null.
     */
    @SerializedName(value = GENDER)
    @DatabaseField(columnName = GENDER)
    private String mGender;

    /**
     * @return remote id.
     */
    public String getPersonId() {
        return mPersonId;
    }

    /**
     * @return creation date.
     */
    public String getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * @param createdAt creation date.
     */
    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    /**
     * @return last update date.
     */
    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * @param updatedAt last update date.
     */
    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    /**
     * @return blood type.
     */
    public String getBloodType() {
        return mBloodType;
    }

    /**
     * @param bloodType blood type.
     */
    public void setBloodType(String bloodType) {
        mBloodType = bloodType;
    }

    /**
     * @return birth date.
     */
    public String getBirthDate() {
        return mBirthDate;
    }

    /**
     * @return birth date calendar formatted.
     */
    public Calendar getBirthDateCalendar() {
        // Null or empty text returns null without parsing. Otherwise DateUtils parses the text,
        // such as "1980-04-02", with the yyyy-MM-dd pattern and turns the result into a Calendar.
        return !TextUtils.isEmpty(mBirthDate) ? DateUtils.toCalendar(DateUtils.parseDateTime2(mBirthDate, SERVER_BIRTHDATE_FORMAT)) : null;
    }

    /**
     * @return SSN.
     */
    public String getSsn() {
        return mSsn;
    }

    /**
     * @param ssn SSN
     */
    public void setSsn(String ssn) {
        mSsn = ssn;
    }

    /**
     * @return conditions.
     */
    public String getConditions() {
        return mConditions;
    }

    /**
     * @param conditions Conditions.
     */
    public void setConditions(String conditions) {
        mConditions = conditions;
    }

    /**
     * @return allergies.
     */
    public String getAllergies() {
        return mAllergies;
    }

    /**
     * @param allergies allergies.
     */
    public void setAllergies(String allergies) {
        mAllergies = allergies;
    }

    /**
     * @return faith.
     */
    public String getFaith() {
        return mFaith;
    }

    /**
     * @param faith faith.
     */
    public void setFaith(String faith) {
        mFaith = faith;
    }

    /**
     * @return gender (single letter, m, f or u).
     */
    public String getGender() {
        return mGender;
    }

    /**
     * @param gender gender.
     */
    public void setGender(String gender) {
        mGender = gender;
    }

    /**
     * @param bornOn birth date
     */
    public void setBornOn(String bornOn) {
        // Stores the text as given, with no format check; getBirthDateCalendar expects it in
        // SERVER_BIRTHDATE_FORMAT.
        mBirthDate = bornOn;
    }

    public void setGenderFromDisplay(Context context, String gender) {
        // Reverses displayGender, comparing against the strings of the current locale. Null or
        // empty input, the gender_null string, "Unknown" and any other unmatched text all set the
        // code to null.
        if (!TextUtils.isEmpty(gender)) {
            if(gender.equals(context.getString(R.string.gender_female))) {
                mGender = GENDER_CODE_FEMALE;
            } else if(gender.equals(context.getString(R.string.gender_male))) {
                mGender = GENDER_CODE_MALE;
            } else if(gender.equals(context.getString(R.string.gender_surprise))) {
                mGender = GENDER_CODE_SURPRISE;
            } else {
                mGender = null;
            }
        } else {
            mGender = null;
        }
    }

    @Override
    public void setParentLocalId(Reference parentLocalId) {
        // Copies the numeric id out of the Reference into the same person_local_id field that
        // setPersonLocalId writes.
        mPersonLocalId = parentLocalId.getId();
    }

    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    /**
     * @return json serialized dossier.
     */
    public String serialize() {
        // The JSON keys are the names given in the SerializedName annotations.
        return GsonFactory.getCacheFactory().toJson(this, Dossier.class);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Object clone() {
        // super.clone gives a shallow field-by-field copy, so the copy shares the same String
        // instances. If CloneNotSupportedException is thrown, null is returned instead.
        Object clone = null;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException ignored) {
        }

        return clone;
    }

    @Override
    public String toString() {
        // The remote person id is printed under the label mPersonServerId; the SSN and the person
        // local id are not printed.
        return String.format("Dossier [mPersonServerId=%s, mCreatedAt=%s, "
                        + "mUpdatedAt=%s, mBloodType=%s, mBirthDate=%s, mConditions=%s, "
                        + "mAllergies=%s, mFaith=%s, mGender=%s]\n",
                mPersonId, mCreatedAt, mUpdatedAt, mBloodType, mBirthDate,
                mConditions, mAllergies, mFaith, mGender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first because the Parcel constructor calls super(in) before it
        // reads these fields.
        super.writeToParcel(dest, flags);

        // Eleven values follow in this order: the local id as a long, then ten strings.
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mBloodType);
        dest.writeString(mBirthDate);
        dest.writeString(mSsn);
        dest.writeString(mConditions);
        dest.writeString(mAllergies);
        dest.writeString(mFaith);
        dest.writeString(mGender);
    }

    protected Dossier(Parcel in) {
        super(in);

        // Must mirror writeToParcel one for one. Reading a long where a string was written would
        // shift every later field.
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mBloodType = in.readString();
        mBirthDate = in.readString();
        mSsn = in.readString();
        mConditions = in.readString();
        mAllergies = in.readString();
        mFaith = in.readString();
        mGender = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild dossiers through the protected Parcel constructor.
     */
    public static final Creator<Dossier> CREATOR = new Creator<Dossier>() {
        @Override
        public Dossier createFromParcel(Parcel in) {
            return new Dossier(in);
        }

        @Override
        public Dossier[] newArray(int size) {
            return new Dossier[size];
        }
    };
}

/*
 * Models one medication dose record for a person, read from the server as JSON and cached in the
 * adherence_data_points table. Each record is tied to a person row through mPersonLocalId and to a
 * medication through the nested MedicationLink, which appears in JSON as a links object with a
 * medication key. Status is a string compared against the Status constants. createAsNeededADP
 * builds a new record with status unknown for a medication, and serializeForPost turns a record
 * into a JSON body. Fields travel through Parcels in one fixed order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable(tableName = "adherence_data_points", daoClass = AdherenceDataPointDao.class)
public class AdherenceDataPoint extends BaseCachedModel implements Parcelable, Cloneable {

    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String AS_NEEDED = "as_needed";
    public static final String DOSAGE = "dosage";
    public static final String FREQUENCY = "frequency";
    public static final String MEDICATION_NAME = "medication_name";
    public static final String MEDICATION_LINK = "medication";
    public static final String STATUS = "status";
    public static final String LINKS = "links";
    public static final String TIME_STAMP = "time_stamp";
    public static final String QUANTITY = "quantity";
    public static final String UNIT = "unit";

    //region FIELDS
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;

    /**
     * The JSON key as_needed maps onto mAsDirected, and createAsNeededADP sets it to true.
     */
    @SerializedName(value = AS_NEEDED)
    @DatabaseField(columnName = AS_NEEDED)
    public Boolean mAsDirected;

    @SerializedName(value = DOSAGE)
    @DatabaseField(columnName = DOSAGE)
    public String mDosage;

    @SerializedName(value = FREQUENCY)
    @DatabaseField(columnName = FREQUENCY)
    public String mFrequency;

    @SerializedName(value = MEDICATION_NAME)
    @DatabaseField(columnName = MEDICATION_NAME)
    public String mMedicationName;

    @SerializedName(value = STATUS)
    @DatabaseField(columnName = STATUS)
    public String mStatus;

    /**
     * The JSON key is links but the database column is named medication, so the same
     * MedicationLink is addressed by different names in JSON and in the table.
     */
    @SerializedName(value = LINKS)
    @DatabaseField(columnName = "medication")
    public MedicationLink mLinks;

    @SerializedName(value = TIME_STAMP)
    @DatabaseField(columnName = TIME_STAMP)
    public String mTimeStamp;

    @SerializedName(value = QUANTITY)
    @DatabaseField(columnName = QUANTITY)
    public String mQuantity;

    @SerializedName(value = UNIT)
    @DatabaseField(columnName = UNIT)
    public String mUnit;

    /**
     * Called only by createAsNeededADP, to start a record bound to the medication's person.
     */
    private AdherenceDataPoint(final long personLocalId) {
        super(0L);
        mPersonLocalId = personLocalId;
    }

    public AdherenceDataPoint(String id) {
        super(id);
    }

    public AdherenceDataPoint() {
        super();
    }

    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.getId();
    }

    /**
     * Builds a new record for a medication taken as needed. It copies the medication's person, id
     * and name, stores the given timestamp, starts with status unknown and is flagged new through
     * setIsNew. The link object must be created before its id is set, because mLinks is still null
     * after the private constructor.
     */
    public static AdherenceDataPoint createAsNeededADP(Medication medication, String timeStamp) {
        final AdherenceDataPoint adherenceDataPoint = new AdherenceDataPoint(medication.getPersonLocalId());
        adherenceDataPoint.mAsDirected = true;
        adherenceDataPoint.mLinks = new MedicationLink();
        adherenceDataPoint.mLinks.mMedicationId = medication.getId();
        adherenceDataPoint.mTimeStamp = timeStamp;
        adherenceDataPoint.mMedicationName = medication.getName();
        adherenceDataPoint.mStatus = Status.UNKNOWN;
        adherenceDataPoint.setIsNew(true);
        return adherenceDataPoint;
    }

    /**
     * Serializes the whole record with the models type factory serializer, not with the cache
     * factory that the nested link columns use.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsTypeFactorySerializerWithNulls().toJson(this);
    }

    public boolean isTaken() {
        // The emptiness check guards against null before equals is called on mStatus. A null or
        // empty status counts as neither taken nor unknown.
        return !TextUtils.isEmpty(mStatus) && mStatus.equals(Status.TAKEN);
    }

    public boolean isUnknown() {
        return !TextUtils.isEmpty(mStatus) && mStatus.equals(Status.UNKNOWN);
    }

    public void setTaken() {
        mStatus = Status.TAKEN;
    }

    public void setUnknown() {
        mStatus = Status.UNKNOWN;
    }

    public String getMedicationId() {
        // Returns null when no link object is present, so callers must handle a missing medication
        // id.
        return mLinks == null ? null : mLinks.mMedicationId;
    }

    /**
     * Drops a zero fraction from a numeric quantity: "2.0" becomes "2" (StringExt.stripTrailingZeros),
     * while "2.5" is kept as is. Null or empty is returned unchanged. A non-numeric value
     * throws NumberFormatException from Float.valueOf.
     */
    public String getQuantity() {
        String formattedQuantity = mQuantity;
        if(!TextUtils.isEmpty(formattedQuantity)) {
            final float quantityFloat = Float.valueOf(formattedQuantity);
            // Math.round returns an int that is compared back as a float. For 2.0 it gives 2 and
            // the test holds, while for 2.5 it gives 3 and the test fails. Values beyond the int
            // range, such as 1e10, round to Integer.MAX_VALUE and so keep their text.
            if(quantityFloat == Math.round(quantityFloat)) {
                formattedQuantity = StringExt.stripTrailingZeros(formattedQuantity);
            }
        }
        return formattedQuantity;
    }
    //endregion

    //region PARCELABLE
    protected AdherenceDataPoint(Parcel in) {
        // Base class data comes first, matching super.writeToParcel. Every read after it must
        // mirror the write order below, or the fields shift.
        super(in);
        mPersonLocalId = in.readLong();
        // The flag travels as a Serializable so that a null Boolean survives the round trip.
        mAsDirected = (Boolean) in.readSerializable();
        mDosage = in.readString();
        mFrequency = in.readString();
        mMedicationName = in.readString();
        mStatus = in.readString();
        // MedicationLink's class loader is passed so the nested Parcelable can be built. A null
        // link written by writeParcelable comes back as null.
        mLinks = in.readParcelable(MedicationLink.class.getClassLoader());
        mTimeStamp = in.readString();
        mQuantity = in.readString();
        mUnit = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeSerializable(mAsDirected);
        dest.writeString(mDosage);
        dest.writeString(mFrequency);
        dest.writeString(mMedicationName);
        dest.writeString(mStatus);
        dest.writeParcelable(mLinks, flags);
        dest.writeString(mTimeStamp);
        dest.writeString(mQuantity);
        dest.writeString(mUnit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AdherenceDataPoint> CREATOR = new Parcelable.Creator<AdherenceDataPoint>() {
        @Override
        public AdherenceDataPoint createFromParcel(Parcel in) {
            return new AdherenceDataPoint(in);
        }

        @Override
        public AdherenceDataPoint[] newArray(int size) {
            return new AdherenceDataPoint[size];
        }
    };
    //endregion

    //region INTERNAL CLASSES
    public static class MedicationLink extends BaseModel implements Parcelable {

        //region FIELDS
        @SerializedName(value = MEDICATION_LINK)
        public String mMedicationId;

        /**
         * A MedicationLink wraps one medication id, written in JSON under the key medication
         * inside the links object.
         */
        public MedicationLink() {
            super();
        }

        public static MedicationLink create() {
            return new MedicationLink();
        }

        /**
         * Builds a link that already holds the given medication id. The no-argument create leaves
         * the id null.
         */
        public static MedicationLink create(String pMedicationId) {
            MedicationLink medicationLink = new MedicationLink();
            medicationLink.mMedicationId = pMedicationId;
            return medicationLink;
        }

        /**
         * Parses link JSON with the cache Gson factory. The Persister below uses this on every
         * read path.
         */
        public static MedicationLink deserialize(final String json) {
            return GsonFactory.getCacheFactory().fromJson(json, MedicationLink.class);
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, MedicationLink.class);
        }
        //endregion

        //region PARCELABLE
        protected MedicationLink(Parcel in) {
            // Calls super() instead of reading base class data, which matches writeToParcel
            // because it writes only the medication id.
            super();
            mMedicationId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mMedicationId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<MedicationLink> CREATOR = new Parcelable.Creator<MedicationLink>() {
            @Override
            public MedicationLink createFromParcel(Parcel in) {
                return new MedicationLink(in);
            }

            @Override
            public MedicationLink[] newArray(int size) {
                return new MedicationLink[size];
            }
        };
        //endregion

        public static class Persister extends BaseDataType {

            /**
             * A single shared instance, created when the class loads and handed out by
             * getSingleton for ORMLite's lookup of custom persisters.
             */
            private static final Persister sInstance;

            static {
                sInstance = new Persister();
            }

            public Persister() {
                super(SqlType.LONG_STRING, new Class[] { MedicationLink.class });
            }

            public static Persister getSingleton() {
                return sInstance;
            }

            @Override
            public Object parseDefaultString(FieldType fieldType, String defaultStr) {
                return MedicationLink.deserialize(defaultStr);
            }

            @Override
            public Object resultToSqlArg(FieldType type, DatabaseResults results, int columnPos) throws SQLException {
                return MedicationLink.deserialize(results.getString(columnPos));
            }

            @Override
            public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
                return MedicationLink.deserialize(stringValue);
            }

            @Override
            public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
                // Writes the link back out as JSON text, the reverse of deserialize.
                return serialize(javaObject);
            }

            private String serialize(Object object) {
                return GsonFactory.getCacheFactory().toJson(object, MedicationLink.class);
            }
        }
    }
    //endregion

    //region CONSTANTS
    public interface Status {
        /**
         * Status strings matched by isTaken and isUnknown, and written by setTaken, setUnknown and
         * createAsNeededADP.
         */
        public static final String TAKEN = "taken";
        public static final String UNKNOWN = "unknown";
    }
    //endregion

}

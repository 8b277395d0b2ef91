/*
 * Links a helper record to a person through the person's remote id and local id. Records are
 * stored in the helpers table through ORMLite with HelperDao, and parcels carry them after the
 * BaseCachedModel state. getLocalId is overridden to compute its value from the record id and both
 * person ids. setParentLocalId does nothing, so the person link is set only through create or the
 * constructors.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.HelperDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "helpers",
        daoClass = HelperDao.class
)
public final class Helper extends BaseCachedModel implements Parcelable {
    /**
     * Database fields ids.
     */
    public static final String PERSON_ID = "person_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";

    /**
     * Db fields declarations.
     */
    @DatabaseField(columnName = PERSON_ID)
    private String mPersonId;

    @DatabaseField(columnName = PERSON_LOCAL_ID)
    private long mPersonLocalId;


    /**
     * Constructor.
     */
    public Helper() {
    }

    /**
     * Sets the record id through BaseCachedModel, then both person links.
     */
    private Helper(String dummyId, String dummyPersonId, long dummyPersonLocalId) {
        super(dummyId);

        mPersonId = dummyPersonId;
        mPersonLocalId = dummyPersonLocalId;
    }

    /**
     * Leaves the person id null and the person local id 0.
     */
    public Helper(String dummyId) {
        super(dummyId);
    }

    public static Helper create(String id, String personId, long personLocalId) {
        return new Helper(id, personId, personLocalId);
    }

    public static Helper create(String id, String personId, Reference personLocalId) {
        // Unwraps the Reference to its numeric id and delegates to the long overload.
        return Helper.create(id, personId, personLocalId.getId());
    }

    public final String getPersonId() {
        return mPersonId;
    }

    public final long getPersonLocalId() {
        return mPersonLocalId;
    }

    @Override
    public final long getLocalId() {
        // Concatenates the record id, the person id and the person local id into one string,
        // hashes it and takes the absolute value, widened to long. For example, ids 7, "p1" and 3
        // give the string "7p13". A null person id is concatenated as "null". Records that build
        // the same string get the same local id.
        return Math.abs((super.getId() + getPersonId() + String.valueOf(getPersonLocalId())).hashCode());
    }

    @Override
    public final void setParentLocalId(Reference local) {
        // The parent reference is not stored for helpers.
    }

    @Override
    public final String toString() {
        // Appends this class's line to the BaseCachedModel text; the person id is not printed.
        return super.toString()
                + String.format("Helper [mPersonLocalId=%s]\n", mPersonLocalId);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Base state goes first, then the person id and the local id; the Parcel constructor reads
        // them in this same order.
        super.writeToParcel(dest, flags);

        dest.writeString(mPersonId);
        dest.writeLong(mPersonLocalId);
    }

    protected Helper(Parcel in) {
        super(in);

        mPersonId = in.readString();
        mPersonLocalId = in.readLong();
    }

    /**
     * Android uses this CREATOR to rebuild helpers through the protected Parcel constructor.
     */
    public static final Creator<Helper> CREATOR = new Creator<Helper>() {
        @Override
        public Helper createFromParcel(Parcel in) {
            return new Helper(in);
        }

        @Override
        public Helper[] newArray(int size) {
            return new Helper[size];
        }
    };
}

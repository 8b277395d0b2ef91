/*
 * Keeps one typed string setting as a row of the metadatas table, read and written through
 * MetadataDao. The TYPE_* constants are the expected values of the type column, and the value
 * column carries the payload as free text. The create factories give an empty row or one already
 * tagged with a type, and the setters fill the rest. As a Parcelable, a Metadata writes the parent
 * class's parcel data first and then type and value, and the Parcel constructor reads them back in
 * that same order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = MetadataDao.class, tableName = "metadatas")
public class Metadata extends BaseCachedModel implements Parcelable {

    public static final String TYPE = "type";
    public static final String VALUE = "value";

    //******************************************************************************************************************
    // CONSTANTS
    //******************************************************************************************************************

    public static final String TYPE_TIMEZONE = "timezone";
    public static final String TYPE_OPTIONS = "options";
    public static final String TYPE_CALENDAR = "calendar_query";
    public static final String TYPE_MEDICATION_SCANS_STATUS = "medication_scans_status";
    public static final String TYPE_MEMBERSHIP_STATUS = "membership_status";
    public static final String TYPE_DRIVER_LICENSE_BARCODE = "driver_license_barcode";

    @SuppressWarnings("unused")
    @Deprecated
    public static final String TYPE_OPTIONS_ORDER_REFILL_ON_MEDICATION = "order_refill_on_medications";


    //******************************************************************************************************************
    // YIELD
    //******************************************************************************************************************

    public static Metadata create() {
        return new Metadata();
    }

    /**
     * Sets only the type. The value stays null until setValue is called, and the row gets nothing
     * beyond what the no-argument constructor gives.
     */
    public static Metadata create(String type) {
        Metadata metadata = new Metadata();
        metadata.setType(type);
        return metadata;
    }


    //******************************************************************************************************************
    // MEMBERS
    //******************************************************************************************************************

    @DatabaseField(columnName = TYPE)
    private String mType;

    @DatabaseField(columnName = VALUE)
    private String mValue;


    //******************************************************************************************************************
    // CONSTRUCTOR
    //******************************************************************************************************************

    public Metadata() {
        super();
    }

    public Metadata(String localId) {
        super(localId);
    }

    /**
     * Must read in exactly the order writeToParcel writes: the parent's fields first through
     * super(in), then type, then value. Swapping the two reads would silently exchange type and
     * value without any error.
     */
    protected Metadata(Parcel in) {
        super(in);
        mType = in.readString();
        mValue = in.readString();
    }


    //******************************************************************************************************************
    // MEMBERS ACCESSOR
    //******************************************************************************************************************

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    /**
     * Overridden as an empty method, so generic code that links children to a parent can pass any
     * reference here, including null, without changing the row.
     */
    @Override
    public void setParentLocalId(Reference parentReference) {
        // Nothing to do here, no parent for MetaData
    }


    //******************************************************************************************************************
    // BASE CODE
    //******************************************************************************************************************

    @Override
    public String toString() {
        // Shows only type and value, not the fields inherited from the parent class.
        return "Metadata{" +
                "mType='" + mType + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }


    //******************************************************************************************************************
    // PARCELABLE
    //******************************************************************************************************************

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data goes first so that super(in) in the Parcel constructor finds it at the
        // start of the stream, before type and value.
        super.writeToParcel(dest, flags);
        dest.writeString(mType);
        dest.writeString(mValue);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a parcel through the protected constructor.
     * newArray only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };
}

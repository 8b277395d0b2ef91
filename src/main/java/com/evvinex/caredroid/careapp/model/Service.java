/*
 * Holds one service entry for a person. ORMLite stores it in the "services" table, Gson maps it to
 * and from JSON, and Android parcels carry it between components. Each string constant is used as
 * both a column name and a JSON key, so one name serves both the database and the wire format. The
 * Parcel constructor reads fields in the same order that writeToParcel writes them, with the
 * BaseCachedModel part first in both. The layout string decides between banner and card
 * presentation through isLayoutBanner and isLayoutCard.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.ServiceDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Service : Webservice Service model
 * ===========================================================================
 */
@DatabaseTable(daoClass = ServiceDao.class, tableName = "services")
public class Service extends BaseCachedModel implements Parcelable {

    /**
     * Each constant is both an ORMLite column name and a Gson key, so changing a value renames the
     * stored column and the JSON field together.
     */
    public static final String ACTION_TEXT = "action_text";
    public static final String ACTION_URI = "action_url";
    public static final String BODY = "body";
    public static final String CREATED_AT = "created_at";
    public static final String IMAGE_URL = "image_url";
    public static final String LAYOUT = "layout";
    public static final String LAYOUT_ORDER = "layout_order";
    /**
     * These are the only two mLayout values the shown code recognises; any other value, or null,
     * makes both isLayoutBanner and isLayoutCard return false.
     */
    public static final String LAYOUT_TYPE_BANNER = "banner";
    public static final String LAYOUT_TYPE_CARD = "card";
    public static final String NAME = "name";
    public static final String PERSON_ID = "person_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String TITLE = "title";
    public static final String UPDATED_AT = "updated_at";
    // -- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------------------

    //<editor-fold desc="Model" >

    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    @SerializedName(PERSON_LOCAL_ID)
    private long mPersonLocalId;

    /**
     * This is the person's string id as it arrives in JSON. The numeric local row link is kept
     * separately in mPersonLocalId.
     */
    @DatabaseField(columnName = PERSON_ID)
    @SerializedName(PERSON_ID)
    private String mPersonId;

    @DatabaseField(columnName = CREATED_AT)
    @SerializedName(CREATED_AT)
    public String mCreatedAt;

    @DatabaseField(columnName = UPDATED_AT)
    @SerializedName(UPDATED_AT)
    public String mUpdatedAt;
    @DatabaseField(columnName = NAME)
    @SerializedName(NAME)
    public String mName;

    @DatabaseField(columnName = LAYOUT)
    @SerializedName(LAYOUT)
    public String mLayout;

    /**
     * This is a primitive, so it reads as 0 when the JSON has no layout_order key.
     */
    @DatabaseField(columnName = LAYOUT_ORDER)
    @SerializedName(LAYOUT_ORDER)
    public int mLayoutOrder;

    @DatabaseField(columnName = IMAGE_URL)
    @SerializedName(IMAGE_URL)
    public String mImageUrl;
    @DatabaseField(columnName = TITLE)
    @SerializedName(TITLE)
    public String mTitle;

    @DatabaseField(columnName = BODY)
    @SerializedName(BODY)
    public String mBody;

    @DatabaseField(columnName = ACTION_TEXT)
    @SerializedName(ACTION_TEXT)
    public String mActionText;

    @DatabaseField(columnName = ACTION_URI)
    @SerializedName(ACTION_URI)
    public String mActionUrl;

    //</editor-fold>

    public Service() {
        super();
    }

    /**
     * This constructor only sets the person link and leaves the id unset, because the implicit
     * super() runs instead of super(id).
     */
    private Service(final long localPersonId) {
        mPersonLocalId = localPersonId;
    }

    public Service(final String id) {
        super(id);
    }

    /**
     * These factories mirror the constructors one to one: with no argument, with a local person
     * row id, or with a string id.
     */
    public static Service create() {
        return new Service();
    }

    public static Service create(final long localPersonId) {
        return new Service(localPersonId);
    }

    public static Service create(final String id) {
        return new Service(id);
    }

    /**
     * The base-class fields must be read first via super(in), and the fields after that must
     * follow writeToParcel's exact order. If one read is missing or moved, every later value
     * shifts into the wrong field.
     */
    protected Service(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mName = in.readString();
        mLayout = in.readString();
        mLayoutOrder = in.readInt();
        mImageUrl = in.readString();
        mTitle = in.readString();
        mBody = in.readString();
        mActionText = in.readString();
        mActionUrl = in.readString();
    }

    // -- ACCESSORS ---------------------------------------------------------------------------------------------------------------------------------------------------------
    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    /**
     * TextUtils.equals treats two nulls as equal and one null as unequal, so a null mLayout
     * returns false here instead of throwing.
     */
    public boolean isLayoutBanner() {
        return TextUtils.equals(mLayout, LAYOUT_TYPE_BANNER);
    }

    public boolean isLayoutCard() {
        return TextUtils.equals(mLayout, LAYOUT_TYPE_CARD);
    }

    public String getPersonId() {
        return mPersonId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(final long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    /**
     * This links the service to its parent by copying the reference's id into the same field that
     * setPersonLocalId writes.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.getId();
    }

    //<editor-fold desc="[ SERIALIZE / DESERIALIZE ]" >

    public String serialize() {
        // Passing Service.class fixes the type Gson uses to pick fields. The cache Gson instance
        // is the same one used by the State and StringList column persisters.
        return GsonFactory.getCacheFactory().toJson(this, Service.class);
    }

    //</editor-fold>

    @Override
    public Object clone() {
        // This delegates to super.clone() and returns null when that throws
        // CloneNotSupportedException, so callers must check for null.
        Object clone;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            clone = null;
        }
        return clone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base part is written first to match super(in) in the Parcel constructor. The order
        // of these writes is the read order.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mName);
        dest.writeString(mLayout);
        dest.writeInt(mLayoutOrder);
        dest.writeString(mImageUrl);
        dest.writeString(mTitle);
        dest.writeString(mBody);
        dest.writeString(mActionText);
        dest.writeString(mActionUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}

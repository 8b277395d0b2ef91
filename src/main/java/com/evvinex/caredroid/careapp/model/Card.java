/*
 * Models an insurance or identity card that belongs to a person. It is stored in the
 * insurance_cards table through CardDao and exchanged as JSON under the same names used for its
 * columns. getFrontImageUri and getBackImageUri pass the matching temporary upload id and remote
 * url to getImageUri. That method asks ScanCache for a file under the client session id and falls
 * back to the url. The card can also be copied by clone and sent through a Parcel, with
 * CardCreator rebuilding it in the order writeToParcel wrote the fields.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable(daoClass = CardDao.class, tableName = "insurance_cards")
public class Card extends BaseCachedModel implements Parcelable, Cloneable {

    public static final String CARD_ROOT = "insurance_cards";

    /**
     * Each constant below is a database column name and, where a field carries SerializedName,
     * also its JSON key. Changing a value therefore changes the stored schema and the wire format
     * together.
     */
    public static final String PERSON_ID                        = "person_id";
    public static final String PERSON_LOCAL_ID                  = "person_local_id";
    public static final String AUTHOR_ID                        = "author_id";
    public static final String LABEL                            = "label";
    public static final String CLIENT_SESSION_ID                = "client_session_id";
    public static final String FRONT_PHOTO_URL                  = "front_photo_url";
    public static final String BACK_PHOTO_URL                   = "back_photo_url";
    public static final String FRONT_PHOTO_TEMPORARY_UPLOAD     = "front_photo_temporary_upload";
    public static final String BACK_PHOTO_TEMPORARY_UPLOAD      = "back_photo_temporary_upload";
    public static final String CREATED_AT                       = "created_at";
    public static final String NEED_TRIGGER                     = "need_trigger";
    public static final String CREATED_TIMESTAMP                = "created_timestamp";
    public static final String CARD_DATA                        = "card_data";

    /**
     * Label values for mLabel; the driver's license label contains an apostrophe and a space, and
     * the unknown label is lowercase.
     */
    public static final String CARD_LABEL_HEALTH         = "Health";
    public static final String CARD_LABEL_MEDICARE       = "Medicare";
    public static final String CARD_LABEL_DRIVER_LICENSE = "Driver's License";
    public static final String CARD_LABEL_OTHER          = "Other";
    public static final String CARD_LABEL_UNKNOWN        = "unknown";

    /**
     * Local database id of the owning person, set by setParentLocalId or the private constructor.
     * It has only a column mapping and no SerializedName.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID) public long mPersonLocalId;

    @SerializedName(value = PERSON_ID)
    @DatabaseField(columnName = PERSON_ID) public String mPersonId;

    @SerializedName(value = AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID) public String mAuthorId;

    @SerializedName(value = LABEL)
    @DatabaseField(columnName = LABEL) public String mLabel;

    @SerializedName(value = CLIENT_SESSION_ID)
    @DatabaseField(columnName = CLIENT_SESSION_ID) public String mClientSessionId;

    @SerializedName(value = FRONT_PHOTO_URL)
    @DatabaseField(columnName = FRONT_PHOTO_URL) public String mFrontPhotoUrl;

    @SerializedName(value = BACK_PHOTO_URL)
    @DatabaseField(columnName = BACK_PHOTO_URL) public String mBackPhotoUrl;

    @SerializedName(value = FRONT_PHOTO_TEMPORARY_UPLOAD)
    @DatabaseField(columnName = FRONT_PHOTO_TEMPORARY_UPLOAD) public String mFrontPhotoTemporaryUpload;

    @SerializedName(value = BACK_PHOTO_TEMPORARY_UPLOAD)
    @DatabaseField(columnName = BACK_PHOTO_TEMPORARY_UPLOAD) public String mBackPhotoTemporaryUpload;

    @SerializedName(value = CREATED_AT)
    @DatabaseField(columnName = CREATED_AT) public String mCreatedAt;

    @DatabaseField(columnName = NEED_TRIGGER) public boolean mNeedTrigger;

    @DatabaseField(columnName = CREATED_TIMESTAMP) public long mCreatedTimeStamp;

    @SerializedName(value = CARD_DATA)
    @DatabaseField(columnName = CARD_DATA) public CardData mCardData;

    public static Card create() {
        return new Card();
    }

    /**
     * Uses the models serializer factory, not the cache factory, to build the JSON text for
     * posting.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    public Card() {
    }

    private Card(final long personLocalId) {
        super(0L);
        mPersonLocalId = personLocalId;
    }

    public Card(String id) {
        super(id);
    }

    /**
     * Copies the reference's id into the person local id; the reference must not be null.
     */
    @Override
    public void setParentLocalId(Reference parentReference) {
        mPersonLocalId = parentReference.getId();
    }

    @Override
    public Object clone() {
        // If the base clone throws CloneNotSupportedException, this stays null and null is
        // returned.
        Object clone = null;
        try {
            clone = super.clone();
        } catch (final CloneNotSupportedException e) {
           //never occurs
        }
        return clone;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public Uri getFrontImageUri(Context context) {
        return getImageUri(context, mFrontPhotoTemporaryUpload, mFrontPhotoUrl);
    }

    public Uri getBackImageUri(Context context) {
        return getImageUri(context, mBackPhotoTemporaryUpload, mBackPhotoUrl);
    }

    /**
     * Returns a file Uri when a cached scan image exists, otherwise the parsed url, otherwise
     * null. For example, an empty session id skips the cache, so a non-empty front url yields
     * Uri.parse of that url.
     */
    private Uri getImageUri(Context context, String temporaryUpload, String url) {
        Uri uri = null;
        File cachedImage = getCachedImage(context, temporaryUpload);

        if (cachedImage != null) {
            uri = Uri.fromFile(cachedImage);
        } else if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
        return uri;
    }

    private File getCachedImage(Context context, String temporaryUploadId) {
        File file = null;
        // A ScanCache lookup needs both the session id and the upload id; if either is empty, no
        // lookup is made.
        if (!TextUtils.isEmpty(mClientSessionId) && !TextUtils.isEmpty(temporaryUploadId)) {
            file = ScanCache.get(context).getImageFile(mClientSessionId, temporaryUploadId);
            // A file that no longer exists on disk counts as not cached, so getImageUri falls back
            // to the remote url.
            if (file == null || !file.exists()) {
                file = null;
            }
        }
        return file;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes the base state first and then each field; the Parcel constructor must read them in
     * exactly this order and with the same types.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mAuthorId);
        dest.writeString(mLabel);
        dest.writeString(mClientSessionId);
        dest.writeString(mFrontPhotoUrl);
        dest.writeString(mBackPhotoUrl);
        dest.writeString(mFrontPhotoTemporaryUpload);
        dest.writeString(mBackPhotoTemporaryUpload);
        dest.writeString(mCreatedAt);
        // The flag is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(mNeedTrigger ? (byte) 1 : (byte) 0);
        dest.writeLong(mCreatedTimeStamp);
        dest.writeParcelable(mCardData, flags);
    }

    protected Card(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mAuthorId = in.readString();
        mLabel = in.readString();
        mClientSessionId = in.readString();
        mFrontPhotoUrl = in.readString();
        mBackPhotoUrl = in.readString();
        mFrontPhotoTemporaryUpload = in.readString();
        mBackPhotoTemporaryUpload = in.readString();
        mCreatedAt = in.readString();
        mNeedTrigger = in.readByte() != 0;
        mCreatedTimeStamp = in.readLong();
        // Uses CardData's class loader so the nested parcelable can be resolved; a null written
        // here reads back as null.
        mCardData = in.readParcelable(CardData.class.getClassLoader());
    }

    public static final Creator<Card> CREATOR = new CardCreator();
}

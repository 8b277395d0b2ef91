/*
 * A journal entry about a person, stored as an ORMLite row in the "journals" table, turned into
 * JSON through GsonFactory and passed between Android components as a Parcelable. Text, author,
 * related-item and timestamp fields sit beside photo URLs and video state: a local video path, a
 * streaming URL, temporary upload ids and pending/processed flags. writeToParcel and the Parcel
 * constructor must keep the same field order, each after the superclass's own part.
 * getVideoPlaybackUrl chooses between the local file and the streaming URL, and setParentLocalId
 * links the entry to its person row.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.util.UUID;

@DatabaseTable(tableName = "journals", daoClass = JournalDao.class)
public class Journal extends MutableEntry implements Parcelable{

    private static final String TAG = Journal.class.getSimpleName();

    public static final String CREATED_AT = "created_at";
    public static final String TIMESTAMP = "time_stamp";
    public static final String DELETABLE = "deletable";
    public static final String AUTHOR_ID = "author_id";
    public static final String PERSON_ID = "person_id";
    public static final String RELATED_ID = "related_id";
    public static final String RELATED_TYPE = "related_type";
    public static final String BODY = "body";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String IS_AUTHORED_BY_SYSTEM = "is_authored_by_system";
    public static final String PHOTO_INLINE_URL = "photo_inline_url";
    public static final String PHOTO_FULL_URL = "photo_full_url";
    public static final String VIDEO_LOCAL_PATH = "video_local_path";
    public static final String VIDEO_STREAMING_URL = "video_streaming_url";

    /**
     * These keys do not follow their field names: the photo upload id column is "temporary_upload"
     * and the video upload id column is "video_uuid".
     */
    public static final String PHOTO_TEMPORARY_UPLOAD_UUID = "temporary_upload";
    public static final String VIDEO_TEMPORARY_UPLOAD_UUID = "video_uuid";
    public static final String IS_VIDEO_PENDING_UPLOAD = "is_video_pending_upload";
    public static final String IS_VIDEO_PROCESSED = "is_video_processed";


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first, and the Parcel constructor reads it first; every field
        // after it must be read back in exactly this order and with the same type, or every later
        // field receives a shifted value.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mAuthorId);
        dest.writeString(mPersonId);
        dest.writeString(mRelatedId);
        dest.writeString(mBody);
        // Booleans travel as one byte, 1 or 0, and the Parcel constructor turns any non-zero byte
        // back into true.
        dest.writeByte((byte) (mDeletable ? 1 : 0));
        dest.writeByte((byte) (mIsAuthoredBySystem ? 1 : 0));
        dest.writeString(mRelatedType);
        dest.writeString(mTimeStamp);

        // The media fields follow the core fields here and in the same position in the Parcel
        // constructor; a new field must be added at the same point in both.
        dest.writeString(mPhotoInlineUrl);
        dest.writeString(mPhotoFullUrl);
        dest.writeString(mVideoLocalPath);
        dest.writeString(mStreamingVideoUrl);
        dest.writeString(mPhotoTemporaryUploadUuid);
        dest.writeString(mVideoTemporaryUploadUuid);
        dest.writeByte((byte) (mIsVideoPendingUpload ? 1 : 0));
        dest.writeByte((byte) (mIsVideoProcessed ? 1 : 0));
    }

    /**
     * The kinds of item an entry can relate to; getValue gives the string kept in related_type,
     * and JOURNAL's "Journal" matches that column's default value.
     */
    public static enum RelatedType {
        JOURNAL("Journal"),
        MEDICATION("Medication"),
        CONTACT("Contact");

        final String mValue;

        RelatedType(String value) {
            mValue = value;
        }

        public final String getValue() {
            return mValue;
        }
    }

    /**
     * Android's parcel factory for this type; it rebuilds an entry through the protected Parcel
     * constructor.
     */
    public static final Creator<Journal> CREATOR = new Creator<Journal>() {
        @Override
        public Journal createFromParcel(Parcel in) {
            return new Journal(in);
        }

        @Override
        public Journal[] newArray(int size) {
            return new Journal[size];
        }
    };

    public static Journal create(String id) {
        return new Journal(id);
    }

    /**
     * Starts a new entry for a person known by both its local row id and its server id, through
     * the protected constructor that passes 0L to the superclass.
     */
    public static Journal create(long personLocalId, String personId) {
        return new Journal(personLocalId, personId);
    }

    /**
     * Parses with the same cache Gson instance that serialize writes with, so a string from
     * serialize can be read back here.
     */
    public static Journal deserialize(final String serializedJournal) {
        return GsonFactory.getCacheFactory().fromJson(serializedJournal, Journal.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Journal.class);
    }

    /**
     * Uses a different Gson instance from serialize, so the JSON sent in a post can differ in
     * content or shape from the cached JSON.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * A random UUID's 36-character form is five hex groups (8-4-4-4-12) joined by four hyphens;
     * removing the hyphens leaves one 32-character hex string.
     */
    public static String generateTemporaryUploadUuid() {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        return uuid;
    }

    @SerializedName("author_id")
    @DatabaseField(columnName = "author_id")
    private String mAuthorId;

    @SerializedName("person_id")
    @DatabaseField(columnName = "person_id")
    private String mPersonId;

    /**
     * Local row id of the owning person; the column definition makes it reference persons(_id),
     * with deletes and id updates on that row cascading to its journal rows.
     */
    @DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    private long mPersonLocalId;

    @SerializedName("related_id")
    @DatabaseField(columnName = "related_id")
    private String mRelatedId;

    @SerializedName("body")
    @DatabaseField(columnName = "body")
    private String mBody;

    @SerializedName("deletable")
    @DatabaseField(columnName = "deletable")
    private boolean mDeletable;

    @SerializedName("is_authored_by_system")
    @DatabaseField(columnName = "is_authored_by_system")
    private boolean mIsAuthoredBySystem;

    /**
     * Rows inserted without a related type get "Journal" from the column default, the same string
     * as RelatedType.JOURNAL.
     */
    @SerializedName("related_type")
    @DatabaseField(columnName = "related_type", defaultValue = "Journal")
    private String mRelatedType;

    /**
     * Kept as a string exactly as received or set; no parsing or formatting happens in this class.
     */
    @SerializedName("time_stamp")
    @DatabaseField(columnName = "time_stamp")
    private String mTimeStamp;

    // Photo urls
    @SerializedName("photo_inline_url")
    @DatabaseField(columnName = "photo_inline_url")
    private String mPhotoInlineUrl;

    @SerializedName("photo_full_url")
    @DatabaseField(columnName = "photo_full_url")
    private String mPhotoFullUrl;

    // Video urls
    @DatabaseField(columnName = "video_local_path")
    private String mVideoLocalPath;

    @SerializedName("video_streaming_url")
    @DatabaseField(columnName = "video_streaming_url")
    private String mStreamingVideoUrl;

    // Unique id for detecting after a upload
    @DatabaseField(columnName = "temporary_upload")
    private String mPhotoTemporaryUploadUuid;

    @DatabaseField(columnName = "video_uuid")
    private String mVideoTemporaryUploadUuid;

    /**
     * Local flags only in the sense that pending upload has no SerializedName here, unlike
     * is_video_processed, which has a JSON key.
     */
    @DatabaseField(columnName = "is_video_pending_upload")
    private boolean mIsVideoPendingUpload;

    @SerializedName("is_video_processed")
    @DatabaseField(columnName = "is_video_processed")
    private boolean mIsVideoProcessed;


    /**
     * Passes 0L to the superclass constructor, then sets the person's server id and local row id;
     * the other fields start at Java defaults.
     */
    protected Journal(long personLocalId, String personId) {
        super(0L);
        mPersonId = personId;
        mPersonLocalId = personLocalId;
    }

    /**
     * ORMLite builds rows through a no-argument constructor, so this one must stay public and
     * empty.
     */
    public Journal() {
    }

    public Journal(final String id) {
        super(id);
    }

    /**
     * Reads back what writeToParcel wrote, field for field and in the same order, after the
     * superclass has read its own part.
     */
    protected Journal(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mAuthorId = in.readString();
        mPersonId = in.readString();
        mRelatedId = in.readString();
        mBody = in.readString();
        mDeletable = in.readByte() != 0;
        mIsAuthoredBySystem = in.readByte() != 0;
        mRelatedType = in.readString();
        mTimeStamp = in.readString();
        mPhotoInlineUrl = in.readString();
        mPhotoFullUrl = in.readString();
        mVideoLocalPath = in.readString();
        mStreamingVideoUrl = in.readString();
        mPhotoTemporaryUploadUuid = in.readString();
        mVideoTemporaryUploadUuid = in.readString();
        mIsVideoPendingUpload = in.readByte() != 0;
        mIsVideoProcessed = in.readByte() != 0;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public String getPhotoTemporaryUploadUuid() {
        return mPhotoTemporaryUploadUuid;
    }

    public void setPhotoTemporaryUploadUuid(String photoTemporaryUploadUuid) {
        mPhotoTemporaryUploadUuid = photoTemporaryUploadUuid;
    }

    public String getVideoTemporaryUploadUuid() {
        return mVideoTemporaryUploadUuid;
    }

    public void setVideoTemporaryUploadUuid(String videoTemporaryUploadUuid) {
        mVideoTemporaryUploadUuid = videoTemporaryUploadUuid;
    }

    public boolean isVideoPendingUpload() {
        return mIsVideoPendingUpload;
    }

    public void setIsVideoPendingUpload(boolean isVideoPendingUpload) {
        mIsVideoPendingUpload = isVideoPendingUpload;
    }

    public boolean isVideoProcessed() {
        return mIsVideoProcessed;
    }

    public void setIsVideoProcessed(boolean isVideoProcessed) {
        mIsVideoProcessed = isVideoProcessed;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(final String personId) {
        mPersonId = personId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(final long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public String getRelatedId() {
        return mRelatedId;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(final String body) {
        mBody = body;
    }

    public boolean isDeletable() {
        return mDeletable;
    }

    public void setIsDeletable(boolean isDeletable) {
        mDeletable = isDeletable;
    }

    public boolean isAuthoredBySystem() {
        return mIsAuthoredBySystem;
    }

    public String getRelatedType() {
        return mRelatedType;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(final String date) {
        mTimeStamp = date;
    }

    public String getPhotoInlineUrl() {
        return mPhotoInlineUrl;
    }

    public void setPhotoInlineUrl(String photoInlineUrl) {
        mPhotoInlineUrl = photoInlineUrl;
    }

    public String getPhotoFullUrl() {
        return mPhotoFullUrl;
    }

    public void setPhotoFullUrl(String photoFullUrl) {
        mPhotoFullUrl = photoFullUrl;
    }

    public String getVideoLocalPath() {
        return mVideoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        mVideoLocalPath = videoLocalPath;
    }

    public String getStreamingVideoUrl() {
        return mStreamingVideoUrl;
    }

    public void setStreamingVideoUrl(String streamingVideoUrl) {
        mStreamingVideoUrl = streamingVideoUrl;
    }

    public String getVideoPlaybackUrl() {
        // Video url should have the streaming video url for uploaded videos and the local path url for non-uploaded videos.
        String localPath = getVideoLocalPath();
        // TextUtils.isEmpty treats null and "" alike, so a path "/sdcard/clip.mp4" is returned as
        // is, while a null or empty path falls back to the streaming URL, which may itself be
        // null.
        return TextUtils.isEmpty(localPath) ? getStreamingVideoUrl() : localPath;
    }

    /**
     * Deletes the file only when the path contains the app's package name, so paths outside the
     * app's own directories, null paths and missing files are left alone; a failed delete is only
     * logged at debug level and the method returns normally.
     */
    public void deleteTempFile(final Context context, final String path) {
        if (path != null && path.contains(context.getPackageName())) {
            File scaledBitmapFile = new File(path);
            if (scaledBitmapFile.exists()) {
                if (!scaledBitmapFile.delete()) {
                    Log.d(TAG, "Failed to delete file at: " + path);
                }
            }
        }
    }


    /**
     * Takes the person's local row id from the reference; the server person id is left unchanged,
     * so it may need setting separately.
     */
    @Override
    public void setParentLocalId(Reference parentRef) {
        mPersonLocalId = parentRef.getId();
    }

    @Override
    public String toString() {
        // Lists every field, including the body text and the local media path, with string values
        // wrapped in single quotes.
        return "Journal{" +
                "mPersonLocalId=" + mPersonLocalId +
                ", mAuthorId='" + mAuthorId + '\'' +
                ", mPersonId='" + mPersonId + '\'' +
                ", mRelatedId='" + mRelatedId + '\'' +
                ", mBody='" + mBody + '\'' +
                ", mDeletable=" + mDeletable +
                ", mIsAuthoredBySystem=" + mIsAuthoredBySystem +
                ", mRelatedType='" + mRelatedType + '\'' +
                ", mTimeStamp='" + mTimeStamp + '\'' +
                ", mPhotoInlineUrl='" + mPhotoInlineUrl + '\'' +
                ", mPhotoFullUrl='" + mPhotoFullUrl + '\'' +
                ", mVideoLocalPath='" + mVideoLocalPath + '\'' +
                ", mStreamingVideoUrl='" + mStreamingVideoUrl + '\'' +
                ", mPhotoTemporaryUploadUuid='" + mPhotoTemporaryUploadUuid + '\'' +
                ", mVideoTemporaryUploadUuid='" + mVideoTemporaryUploadUuid + '\'' +
                ", mIsVideoProcessed=" + mIsVideoProcessed +
                ", mIsVideoPendingUpload=" + mIsVideoPendingUpload +
                '}';
    }
}

/*
 * Inbox message record, stored in inbox_messages through ORMLite and exchanged as JSON through
 * Gson, with one set of string constants serving as both JSON keys and column names. It is tied to
 * its owning person by a local row id and a server id, and to its conversation by mConversationId
 * and mConversationLocalId. The body is the one field with logic: setBody stores an HTML-escaped
 * form with newlines turned into line break tags. JSON parsing, database loading and the parcel
 * fill mBody directly, so a body can reach getBody without passing through setBody. Instances move
 * between components as Parcelables and compare equal by base id only.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = InboxMessageDao.class, tableName = "inbox_messages")
public class InboxMessage extends BaseCachedModel implements Parcelable, Cloneable {

   /**
    * These are the known values for mKind, and they are the same strings as InboxConversation's
    * categories.
    */
   public static final String MESSAGE_KIND_SUPPORT = "support";

   public static final String MESSAGE_KIND_NOTICE = "notice";

   /**
    * setBody puts this tag wherever the plain body had a newline.
    */
   public static final String BR_HTML_TAG = "<br />";

   public static final String MESSAGE_ROOT = "message";

   public static final String PERSON_ID = "person_id";

   public static final String PERSON_LOCAL_ID = "person_local_id";

   public static final String CONVERSATION_ID = "conversation_id";

   public static final String CONVERSATION_LOCAL_ID = "conversation_local_id";

   public static final String KIND = "kind";

   public static final String BODY = "body";

   public static final String FROM_ID = "from_id";

   public static final String FROM_NAME = "from_name";

   public static final String FROM_AVATAR_URL = "from_avatar_url";

   public static final String ICON_URL = "icon_url";

   public static final String READ = "read";

   public static final String CREATED_AT = "created_at";

   public static final String UPDATED_AT = "updated_at";

   public static final String SORTING_TIMESTAMP = "sorting_timestamp";

   public static final String URL = "url";

   /**
    * This is the only column without a JSON key, so it is filled locally. When SQLite enforces
    * foreign keys, deleting or renumbering the person row cascades to these messages.
    */
   @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade", columnName = PERSON_LOCAL_ID)
   public long mPersonLocalId;

   @SerializedName(PERSON_ID)
   @DatabaseField(columnName = PERSON_ID)
   public String mPersonId;

   @SerializedName(CONVERSATION_ID)
   @DatabaseField(columnName = CONVERSATION_ID)
   public String mConversationId;

   /**
    * Unlike the person local id, the conversation local id has a JSON key, so a payload carrying
    * conversation_local_id fills it directly.
    */
   @SerializedName(CONVERSATION_LOCAL_ID)
   @DatabaseField(columnName = CONVERSATION_LOCAL_ID)
   public long mConversationLocalId;

   @SerializedName(KIND)
   @DatabaseField(columnName = KIND)
   public String mKind;

   /**
    * mBody is private, unlike the other fields, so code outside the class can only change it
    * through setBody and its escaping.
    */
   @SerializedName(BODY)
   @DatabaseField(columnName = BODY)
   private String mBody;

   @SerializedName(FROM_ID)
   @DatabaseField(columnName = FROM_ID)
   public String mFromId;

   @SerializedName(FROM_NAME)
   @DatabaseField(columnName = FROM_NAME)
   public String mFromName;

   @SerializedName(FROM_AVATAR_URL)
   @DatabaseField(columnName = FROM_AVATAR_URL)
   public String mFromAvatarUrl;

   @SerializedName(ICON_URL)
   @DatabaseField(columnName = ICON_URL)
   public String mIconUrl;

   @SerializedName(READ)
   @DatabaseField(columnName = READ)
   public boolean mRead;

   @SerializedName(CREATED_AT)
   @DatabaseField(columnName = CREATED_AT)
   public String mCreatedAt;

   @SerializedName(UPDATED_AT)
   @DatabaseField(columnName = UPDATED_AT)
   public String mUpdatedAt;

   /**
    * The sorting timestamp is kept as the raw string from JSON and is not parsed here.
    */
   @SerializedName(SORTING_TIMESTAMP)
   @DatabaseField(columnName = SORTING_TIMESTAMP)
   public String mSortingTimestamp;

   @SerializedName(URL)
   @DatabaseField(columnName = URL)
   public String mUrl;

   // //// //
   // INIT //
   // //// //

   private InboxMessage(long personLocalId) {
      // Only the person link is set here; every other field keeps its Java default until filled.
      super(0L);
      mPersonLocalId = personLocalId;
   }

   public InboxMessage(String id) {
      super(id);
   }

   public InboxMessage() {
      // Default constructor for GSON and ORMLITE
   }

   /**
    * Fields must be read in exactly the order writeToParcel writes them, after the base class
    * state; any mismatch shifts every later field.
    */
   protected InboxMessage(Parcel in) {
      super(in);
      mPersonLocalId = in.readLong();
      mPersonId = in.readString();
      mConversationId = in.readString();
      mConversationLocalId = in.readLong();
      mKind = in.readString();
      mBody = in.readString();
      mFromId = in.readString();
      mFromName = in.readString();
      mFromAvatarUrl = in.readString();
      mIconUrl = in.readString();
      mRead = in.readByte() != 0;
      mCreatedAt = in.readString();
      mUpdatedAt = in.readString();
      mSortingTimestamp = in.readString();
      // mUrl is the last value; unlike InboxConversation, this parcel carries no nested object.
      mUrl = in.readString();
   }

   // ///////////////// //
   // STATIC BUILDERS //
   // ///////////////// //

   public static InboxMessage create(String id) {
      return new InboxMessage(id);
   }

   public static InboxMessage create(long personLocalId) {
      return new InboxMessage(personLocalId);
   }

   public static InboxMessage deserialize(String raw) {
      // Parsing uses the cache Gson instance and sets mBody straight from the JSON, without the
      // escaping that setBody applies.
      return GsonFactory.getCacheFactory().fromJson(raw, InboxMessage.class);
   }

   // ///////////// //
   // SERVER IDS //
   // //////////// //

   public String getPersonId() {
      return mPersonId;
   }

   public void setPersonId(String personId) {
      mPersonId = personId;
   }

   // ///////////////////// //
   // MODEL REALTIONS STUFF //
   // ///////////////////// //

   @Override
   public void setParentLocalId(Reference ref) {
      // The reference's id becomes the person local id, and mConversationLocalId and mPersonId are
      // left untouched.
      mPersonLocalId = ref.getId();
   }

   public long getPersonLocalId() {
      return mPersonLocalId;
   }

   public void setPersonLocalId(long personId) {
      mPersonLocalId = personId;
   }

   // //////////////////// //
   // SERIALIZATION STUFF //
   // //////////////////// //

   public String serializeForPost() {
      return GsonFactory.getModelsFactorySerializer().toJson(this);
   }

   public String getBody() {
      // The stored form is returned. It is escaped HTML when the body came through setBody, but as
      // received when it came from JSON, the database or a parcel.
      return mBody;
   }

   /**
    * Escapes HTML and turns newlines into line break tags so the body can be shown as HTML. For
    * example, "a<b\nc" becomes "a&lt;b<br />c". A null or empty body is stored unchanged.
    */
   public void setBody(String body) {

      if (!TextUtils.isEmpty(body)) {
         // The two replacements cover both forms a newline can take after escaping, the &#10;
         // entity and a raw newline. Text that is already escaped gets escaped again, so "a&lt;b"
         // becomes "a&amp;lt;b".
         mBody = Html.escapeHtml(body).replace("&#10;", BR_HTML_TAG).replace("\n", BR_HTML_TAG);
      } else {
         // Null stays null and "" stays "", since there is nothing to escape.
         mBody = body;
      }
   }

   @Override
   public Object clone() {
      // If a superclass refuses cloning, this returns null instead of throwing, so callers must
      // check the result.
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   @Override
   public boolean equals(Object object) {
      final InboxMessage other = object instanceof InboxMessage ? (InboxMessage) object : null;

      // Only the ids are compared, and TextUtils.equals counts two null ids as equal.
      return other != null && TextUtils.equals(getId(), other.getId());
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeLong(mPersonLocalId);
      dest.writeString(mPersonId);
      dest.writeString(mConversationId);
      dest.writeLong(mConversationLocalId);
      dest.writeString(mKind);
      // The body is written in its stored form, so the Parcel constructor restores it without
      // escaping it again.
      dest.writeString(mBody);
      dest.writeString(mFromId);
      dest.writeString(mFromName);
      dest.writeString(mFromAvatarUrl);
      dest.writeString(mIconUrl);
      // The flag is written as a 1 or 0 byte, and any nonzero byte reads back as true.
      dest.writeByte((byte) (mRead ? 1 : 0));
      dest.writeString(mCreatedAt);
      dest.writeString(mUpdatedAt);
      dest.writeString(mSortingTimestamp);
      dest.writeString(mUrl);
   }

   // /////// //
   // PARCEL //
   // /////// //

   public static final Parcelable.Creator<InboxMessage> CREATOR = new Parcelable.Creator<InboxMessage>() {

      @Override
      public InboxMessage createFromParcel(Parcel in) {
         // This delegates to the Parcel constructor, which reads fields in writeToParcel order.
         return new InboxMessage(in);
      }

      @Override
      public InboxMessage[] newArray(int size) {
         return new InboxMessage[size];
      }
   };

}

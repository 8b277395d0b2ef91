/*
 * Inbox conversation record, stored as a row in inbox_conversations through ORMLite and read from
 * or written to JSON through Gson. The same string constants name both the JSON keys and the table
 * columns. Instances come from the create builders, from deserialize on cached JSON, or from
 * ORMLite and Gson through the no-argument constructor, and they move between Android components
 * as Parcelables. The person link is kept twice: mPersonId holds the server id from JSON, and
 * mPersonLocalId holds the local persons row id, set through setParentLocalId or setPersonLocalId.
 * Equality rests only on the base id.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = InboxConversationDao.class, tableName = "inbox_conversations")
public class InboxConversation extends BaseCachedModel implements Parcelable, Cloneable {

   /**
    * These are the known values for mCategory, and the same strings serve as the message kinds in
    * InboxMessage.
    */
   public static final String CONVERSATION_CATEGORY_NOTICE = "notice";

   public static final String CONVERSATION_CATEGORY_SUPPORT = "support";

   public static final String CONVERSATION_ROOT = "conversation";

   public static final String PERSON_ID = "person_id";

   public static final String PERSON_LOCAL_ID = "person_local_id";

   public static final String CATEGORY = "category";

   public static final String ICON_URI = "icon_url";

   public static final String MESSAGES_COUNT = "messages_count";

   public static final String UNREAD_MESSAGES_COUNT = "unread_messages_count";

   public static final String READ = "read";

   public static final String SUBJECT = "subject";

   public static final String CREATED_AT = "created_at";

   public static final String UPDATED_AT = "updated_at";

   public static final String LINKS = "links";

   @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade", columnName = PERSON_LOCAL_ID)
   public long mPersonLocalId;

   @SerializedName(PERSON_ID)
   @DatabaseField(columnName = PERSON_ID)
   public String mPersonId;

   @SerializedName(CATEGORY)
   @DatabaseField(columnName = CATEGORY)
   public String mCategory;

   @SerializedName(ICON_URI)
   @DatabaseField(columnName = ICON_URI)
   public String mIconUri;

   /**
    * The counts and the read flag are kept as sent in JSON; nothing here keeps mUnreadMessageCount
    * within mMessageCount or in step with mRead.
    */
   @SerializedName(MESSAGES_COUNT)
   @DatabaseField(columnName = MESSAGES_COUNT)
   public int mMessageCount;

   @SerializedName(UNREAD_MESSAGES_COUNT)
   @DatabaseField(columnName = UNREAD_MESSAGES_COUNT)
   public int mUnreadMessageCount;

   @SerializedName(READ)
   @DatabaseField(columnName = READ)
   public boolean mRead;

   @SerializedName(SUBJECT)
   @DatabaseField(columnName = SUBJECT)
   public String mSubject;

   /**
    * Both timestamps stay raw strings from JSON; this class never parses them.
    */
   @SerializedName(CREATED_AT)
   @DatabaseField(columnName = CREATED_AT)
   public String mCreatedAt;

   @SerializedName(UPDATED_AT)
   @DatabaseField(columnName = UPDATED_AT)
   public String mUpdatedAt;

   // Beware, this does not correspond to the actual data in the db, it is there
   // as a helper
   public InboxMessage mMessage;

   // //// //
   // INIT //
   // //// //

   private InboxConversation(long personLocalId) {
      // Only the person link is set here; every other field keeps its Java default (null strings,
      // zero counts, false) until filled.
      super(0L);
      mPersonLocalId = personLocalId;
   }

   public InboxConversation(String id) {
      super(id);
   }

   public InboxConversation() {
      // Default constructor for GSON and ORMLITE
   }

   /**
    * Fields must be read in exactly the order writeToParcel writes them, starting with the base
    * class state. A field added to one method must go at the same position in the other, or every
    * later value lands in the wrong field.
    */
   protected InboxConversation(Parcel in) {
      super(in);
      mPersonLocalId = in.readLong();
      mPersonId = in.readString();
      mCategory = in.readString();
      mIconUri = in.readString();
      mMessageCount = in.readInt();
      mUnreadMessageCount = in.readInt();
      mRead = in.readByte() != 0;
      mSubject = in.readString();
      mCreatedAt = in.readString();
      mUpdatedAt = in.readString();
      // mMessage travels through the parcel even though it is not a column, and InboxMessage's
      // class loader is used to rebuild it.
      mMessage = in.readParcelable(InboxMessage.class.getClassLoader());
   }

   // ///////////////// //
   // STATIC BUILDERS //
   // ///////////////// //

   public static InboxConversation create(String id) {
      return new InboxConversation(id);
   }

   public static InboxConversation create(long personLocalId) {
      return new InboxConversation(personLocalId);
   }

   public static InboxConversation deserialize(String raw) {
      // Parsing uses the cache Gson instance from GsonFactory, and fields absent from the JSON
      // keep their constructor defaults.
      return GsonFactory.getCacheFactory().fromJson(raw, InboxConversation.class);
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
      // The reference's id is taken as the local persons row id, and mPersonId is left as it is.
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
      // This uses GsonFactory's models serializer, a different Gson instance from the cache one
      // that deserialize reads with.
      return GsonFactory.getModelsFactorySerializer().toJson(this);
   }

   @Override
   public Object clone() {
      try {
         // If a superclass refuses cloning, this returns null instead of throwing, so callers must
         // check the result.
         return super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   @Override
   public boolean equals(Object object) {
      if (object instanceof InboxConversation) {
         // Only the ids are compared, and TextUtils.equals treats two null ids as equal, so two
         // conversations that both lack an id compare equal.
         return TextUtils.equals(getId(), ((InboxConversation) object).getId());
      }
      return false;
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
      dest.writeString(mCategory);
      dest.writeString(mIconUri);
      dest.writeInt(mMessageCount);
      dest.writeInt(mUnreadMessageCount);
      // The flag is written as a 1 or 0 byte, and the Parcel constructor turns any nonzero byte
      // back into true.
      dest.writeByte((byte) (mRead ? 1 : 0));
      dest.writeString(mSubject);
      dest.writeString(mCreatedAt);
      dest.writeString(mUpdatedAt);
      // A null mMessage is written as null and read back as null by readParcelable.
      dest.writeParcelable(mMessage, flags);
   }

   // /////// //
   // PARCEL //
   // /////// //

   public static final Parcelable.Creator<InboxConversation> CREATOR = new Parcelable.Creator<InboxConversation>() {

      @Override
      public InboxConversation createFromParcel(Parcel in) {
         // This delegates to the Parcel constructor, which reads fields in writeToParcel order.
         return new InboxConversation(in);
      }

      @Override
      public InboxConversation[] newArray(int size) {
         return new InboxConversation[size];
      }
   };

}

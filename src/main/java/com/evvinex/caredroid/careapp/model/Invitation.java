/*
 * Invitation record kept in the invitations table through ORMLite and passed between components as
 * a Parcelable. create builds one for a person's local id with content and a type, stamps it with
 * the current UTC time and marks it unselected. mSelected is UI state with no column or JSON key,
 * so it survives parceling but not a database round trip. Only mContent carries a JSON key name,
 * message, while its column is named content.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InvitationDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This is a model class for invitation of types: 0 - helpers 1 - beloved - helper 2 - beloved - CZ self-care
 * invitations
 */
@DatabaseTable(daoClass = InvitationDao.class, tableName = "invitations")
public class Invitation extends BaseCachedModel implements Parcelable {

   public static final String PERSON_LOCAL_ID = "person_local_id";

   public static final String CONTENT = "content";

   public static final String TYPE = "invitation_type";

   public static final String TIMESTAMP = "timestamp";

   public static final String MESSAGE = "message";

   public static final int TYPE_HELPERS = 0;

   public static final int TYPE_BELOVED_HELPER = 1;

   public static final int TYPE_BELOVED_INVITATION = 2;

   /**
    * The column is declared with default -1, but the Java field starts at 0 in the no-argument
    * constructor until ORMLite or a parcel fills it.
    */
   @DatabaseField(columnName = "person_local_id", defaultValue = "-1")
   protected long mForPersonId;

   /**
    * The same text appears as message in JSON and as content in the table.
    */
   @SerializedName(MESSAGE)
   @DatabaseField(columnName = CONTENT)
   protected String mContent;

   // Type of invitation (0 = helpers, 1 = beloved - helper, 2 = beloved - CZ
   // self-care)
   @DatabaseField(columnName = TYPE)
   protected int mType;

   @DatabaseField(columnName = TIMESTAMP)
   protected String mTimestamp;

   // To track (locally) if invitation is active/selected
   protected boolean mSelected;

   protected Invitation(long forPersonId, String content, int type) {
      super();
      mForPersonId = forPersonId;
      mContent = content;
      mType = type;
      // The timestamp records when the object was built on the device, not a server value.
      mTimestamp = TimeUtils.nowUtcString();
      mSelected = false;
   }

   public Invitation() {
      // Empty default ctor needed for GSON and SQLite
   }

   public Invitation(String id) {
      super(id);
   }

   protected Invitation(Parcel in) {
      super(in);

      // Reading in correct parcel order
      mContent = in.readString();
      // The parcel order (content, type, person id, timestamp, selected) differs from field
      // declaration order, and it must match writeToParcel step for step.
      mType = in.readInt();
      mForPersonId = in.readLong();
      mTimestamp = in.readString();
      mSelected = in.readByte() != 0;
   }

   // ///////////////// //
   // STATIC BUILDERS //
   // ///////////////// //

   public static Invitation create(long forPersonId, String content, int type) {
      return new Invitation(forPersonId, content, type);
   }

   // ///////////////////// //
   // MODEL REALTIONS STUFF //
   // ///////////////////// //

   @Override
   public void setParentLocalId(Reference ref) {
   }

   // //////// //

   public long getForPersonId() {
      // The link is only set by create, setForPersonId, the database or a parcel, because
      // setParentLocalId ignores its reference.
      return mForPersonId;
   }

   public void setForPersonId(long forPersonId) {
      mForPersonId = forPersonId;
   }

   // //////////// //

   public String getContent() {
      return mContent;
   }

   public void setContent(String content) {
      mContent = content;
   }

   // //////// //

   public int getType() {
      // The type has no setter, so it is fixed by create, the database or a parcel.
      return mType;
   }

   // //////////// //

   public String getTimestamp() {
      return mTimestamp;
   }

   public void setTimestamp(String ts) {
      mTimestamp = ts;
   }

   // //////////// //

   public boolean isSelected() {
      // The selected flag is reset to false by create and restored from a parcel, but never stored
      // in the database.
      return mSelected;
   }

   public void setSelected(boolean selected) {
      mSelected = selected;
   }

   // /////// //
   // PARCEL //
   // /////// //

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      // Write in correct parcel order
      dest.writeString(mContent);
      dest.writeInt(mType);
      dest.writeLong(mForPersonId);
      dest.writeString(mTimestamp);
      // The flag is written as a 1 or 0 byte, and any nonzero byte reads back as true.
      dest.writeByte((byte) (mSelected ? 1 : 0));
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {

      @Override
      public Invitation createFromParcel(Parcel in) {
         // This delegates to the Parcel constructor, which reads fields in writeToParcel order.
         return new Invitation(in);
      }

      @Override
      public Invitation[] newArray(int size) {
         return new Invitation[size];
      }
   };
}

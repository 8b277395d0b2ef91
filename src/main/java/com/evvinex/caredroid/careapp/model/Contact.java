/*
 * Defines the contact record, one class that is at once an ORMLite row of the contacts table, a
 * Gson JSON model and an Android Parcelable. Each column name or JSON key is a string constant,
 * and the fields name those constants in their annotations, so changing a constant changes both
 * the column and the key for every field that carries both annotations. A contact hangs off a
 * person row through the person local id, which is set by the long factory, setPersonLocalId or
 * setParentLocalId. Phone and email data are held twice: as flat per-label columns with their ids,
 * and as Phone and Email lists that only JSON and the parcel carry. The parcel constructor and
 * writeToParcel must move the fields in the same order, after the superclass part.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceResult;
import com.evvinex.caredroid.careapp.utils.DriverLicenseParser;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.List;

/**
 * Rows of this table are read and written through ContactDao, named here, so queries on contacts
 * go through that DAO type.
 */
@DatabaseTable(tableName = "contacts", daoClass = ContactDao.class)
public class Contact extends BaseCachedModel implements Parcelable, Cloneable
{
    /**
     * Serves only as a column name; no field uses it as a JSON key.
     */
    public static final String       PERSON_LOCAL_ID                 = "person_local_id";

    public static final String       CONTACT_ROOT                    = "contact";

    public static final String       CONTACT_ATTRIBUTES              = "contact_attributes";

    public static final String       CONTACT_FOR_PERSON_ID           = "contact_for_person_id";

    public static final String       IS_CONTACT_FOR_PERSON           = "is_contact_for_person";

    public static final String       CREATED_AT                      = "created_at";

    public static final String       UPDATED_AT                      = "updated_at";

    public static final String       NAME                            = "name";

    /**
     * PHONE_NUMBERS is the JSON key of the phone list; the flat phone columns below hold one
     * number per label in the table.
     */
    public static final String       PHONE_NUMBERS                   = "phone_numbers";
    public static final String       PHONE_NUMBERS_ATTRIBUTES        = "phone_numbers_attributes";

    /**
     * Label values repeat across kinds: phones and emails both use "home" and "work", so a label
     * string alone does not tell a phone label from an email label.
     */
    public static final String       LABEL_PHONE_NUMBER_CELL         = "cell";
    public static final String       PHONE_NUMBER_CELL               = "phone_number_cell";
    public static final String       PHONE_NUMBER_CELL_ID            = "phone_number_cell_id";

    public static final String       LABEL_PHONE_NUMBER_WORK         = "work";
    public static final String       PHONE_NUMBER_WORK               = "phone_number_work";
    public static final String       PHONE_NUMBER_WORK_ID            = "phone_number_work_id";

    public static final String       LABEL_PHONE_NUMBER_HOME         = "home";
    public static final String       PHONE_NUMBER_HOME               = "phone_number_home";
    public static final String       PHONE_NUMBER_HOME_ID            = "phone_number_home_id";

    public static final String       LABEL_PHONE_NUMBER_FAX          = "fax";
    public static final String       PHONE_NUMBER_FAX                = "phone_number_fax";
    public static final String       PHONE_NUMBER_FAX_ID             = "phone_number_fax_id";

    public static final String       EMAIL_ADDRESSES                 = "email_addresses";
    public static final String       EMAIL_ADDRESSES_ATTRIBUTES      = "email_addresses_attributes";

    public static final String       LABEL_EMAIL_HOME                = "home";
    public static final String       EMAIL_ADDRESS_HOME              = "email_address_home";
    public static final String       EMAIL_ADDRESS_HOME_ID           = "email_address_home_id";

    public static final String       LABEL_EMAIL_WORK                = "work";
    public static final String       EMAIL_ADDRESS_WORK              = "email_address_work";
    public static final String       EMAIL_ADDRESS_WORK_ID           = "email_address_work_id";

    public static final String       LABEL_ID                        = "id";
    public static final String       ADDRESS                         = "address";
    public static final String       AVATAR_MEDIUM                   = "avatar_medium";
    public static final String       BEST_NAME                       = "best_name";
    public static final String       CALLED_BY                       = "called_by";
    public static final String       COMPANY_NAME                    = "company_name";
    public static final String       IS_CAREGIVER                    = "is_caregiver";
    /**
     * The constant name and its value differ: the column and the JSON key are both "synthetic".
     */
    public static final String       IS_SYNTHETIC                    = "synthetic";
    public static final String       DESCRIPTION                     = "description";
    public static final String       REMARKS                         = "remarks";
    public static final String       WEBSITE                         = "website";

    public static final String       INFO_SUGGESTION                 = "info_suggestion";
    public static final String       PLACE_SUGGESTION                = "place_suggestions";

    public static final String       AVATAR_HAS_CHANGED              = "avatar_has_changed";

    public static final String       TEMPORARY_UPLOAD                = "temporary_upload";

    /**
     * Deprecated, yet it still names the live column declared on mIsImmutable further down.
     */
    @Deprecated
    public static final String       IS_IMMUTABLE                    = "is_immutable";

    public static final String       IS_REAL_CONTACT                 = "is_real_contact";

    @SerializedName(value = CONTACT_FOR_PERSON_ID)
    @DatabaseField(columnName = CONTACT_FOR_PERSON_ID)
    private String                   mContactForPersonId;

    /**
     * Column without a JSON key; setContactForPersonId sets it to true as a side effect, and only
     * setIsContactForPerson can set it back to false.
     */
    @DatabaseField(columnName = IS_CONTACT_FOR_PERSON)
    private boolean                  mIsContactForPerson;

    /**
     * Declared as a foreign key to persons(_id) with cascading delete and update, so the value is
     * the local row id of a person, with 0 meaning none was given.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    private long                     mPersonLocalId;

    @SerializedName(value = CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    private String                   mCreatedAt;

    @SerializedName(value = UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    private String                   mUpdatedAt;

    @SerializedName(value = NAME)
    @DatabaseField(columnName = NAME)
    private String                   mName;

    @SerializedName(value = PHONE_NUMBER_CELL)
    @DatabaseField(columnName = PHONE_NUMBER_CELL)
    private String                   mPhoneNumberCell;

    @DatabaseField(columnName = PHONE_NUMBER_CELL_ID)
    private String                   mPhoneNumberCellId;

    @SerializedName(value = PHONE_NUMBER_WORK)
    @DatabaseField(columnName = PHONE_NUMBER_WORK)
    private String                   mPhoneNumberWork;

    @DatabaseField(columnName = PHONE_NUMBER_WORK_ID)
    private String                   mPhoneNumberWorkId;

    @SerializedName(value = PHONE_NUMBER_HOME)
    @DatabaseField(columnName = PHONE_NUMBER_HOME)
    private String                   mPhoneNumberHome;

    @DatabaseField(columnName = PHONE_NUMBER_HOME_ID)
    private String                   mPhoneNumberHomeId;

    @SerializedName(value = PHONE_NUMBER_FAX)
    @DatabaseField(columnName = PHONE_NUMBER_FAX)
    private String                   mPhoneNumberFax;

    @DatabaseField(columnName = PHONE_NUMBER_FAX_ID)
    private String                   mPhoneNumberFaxId;

    @SerializedName(value = EMAIL_ADDRESS_HOME)
    @DatabaseField(columnName = EMAIL_ADDRESS_HOME)
    private String                   mEmailAddressHome;

    @DatabaseField(columnName = EMAIL_ADDRESS_HOME_ID)
    private String                   mEmailAddressHomeId;

    @SerializedName(value = EMAIL_ADDRESS_WORK)
    @DatabaseField(columnName = EMAIL_ADDRESS_WORK)
    private String                   mEmailAddressWork;

    @DatabaseField(columnName = EMAIL_ADDRESS_WORK_ID)
    private String                   mEmailAddressWorkId;

    @SerializedName(value = PHONE_NUMBERS)
    private List<Phone>              mPhoneNumbers;

    @SerializedName(value = EMAIL_ADDRESSES)
    private List<Email>              mEmailAddresses;

    @SerializedName(value = ADDRESS)
    @DatabaseField(columnName = ADDRESS)
    private String                   mAddress;

    @SerializedName(value = AVATAR_MEDIUM)
    @DatabaseField(columnName = AVATAR_MEDIUM)
    private String                   mAvatarMedium;

    @SerializedName(value = BEST_NAME)
    @DatabaseField(columnName = BEST_NAME)
    private String                   mBestName;

    @SerializedName(value = CALLED_BY)
    @DatabaseField(columnName = CALLED_BY)
    private String                   mCalledBy;

    @SerializedName(value = COMPANY_NAME)
    @DatabaseField(columnName = COMPANY_NAME)
    private String                   mCompanyName;

    @SerializedName(value = IS_CAREGIVER)
    @DatabaseField(columnName = IS_CAREGIVER)
    private boolean                  mIsCareGiver;

    /**
     * The column default "0" makes rows with no stored value read back as false.
     */
    @SerializedName(value = IS_SYNTHETIC)
    @DatabaseField(columnName = IS_SYNTHETIC, defaultValue = "0")
    private boolean                  mIsSynthetic;

    @SerializedName(value = DESCRIPTION)
    @DatabaseField(columnName = DESCRIPTION)
    private String                   mDescription;

    @SerializedName(value = REMARKS)
    @DatabaseField(columnName = REMARKS)
    private String                   mRemarks;

    @SerializedName(value = WEBSITE)
    @DatabaseField(columnName = WEBSITE)
    private String                   mWebsite;

    @DatabaseField(columnName = IS_REAL_CONTACT)
    private boolean                  mIsRealContact;

    @DatabaseField(columnName = AVATAR_HAS_CHANGED)
    private boolean                  mAvatarHasChanged;

    /**
     * Ordered array whose first element getBestSuggestion treats as the best.
     */
    @SerializedName(value = INFO_SUGGESTION)
    @DatabaseField(columnName = INFO_SUGGESTION)
    private InfoSuggestion[]         mSuggestions;

    /**
     * Same first-is-best rule, used by getBestPlaceSuggestion; null and an empty array mean
     * different things to the has... checks.
     */
    @SerializedName(value = PLACE_SUGGESTION)
    @DatabaseField(columnName = PLACE_SUGGESTION)
    private PlaceResult[]            mPlaceSuggestions;

    /**
     * JSON key only, no column, so a contact loaded from the table has this null; the parcel does
     * carry it.
     */
    @SerializedName(value = TEMPORARY_UPLOAD)
    private String                   mTemporaryUploadUuid;

    /**
     * No annotation at all: not a column and with no fixed JSON key, so its value lives in memory
     * and in the parcel.
     */
    private boolean                  mIsAlreadySetup;

    /**
     * Still a column and still written to the parcel, so removing it changes both the table layout
     * and the parcel layout.
     */
    @DatabaseField(columnName = IS_IMMUTABLE)
    @Deprecated
    private boolean                  mIsImmutable;

    public static Contact create()
    {
        // The int 0 widens to long, so this calls create(long), not create(String), and yields a
        // contact whose person local id is 0.
        return create(0);
    }

    public static Contact createFromDriverLicense(final String text) throws ParseException
    {
        final Contact result = Contact.create();
        // If parse() throws ParseException the method ends there and returns no contact.
        final DriverLicenseParser parser = new DriverLicenseParser(text);
        // Only parses the text; the parsed values are not applied to the contact.
        parser.parse();
        return result;
    }

    public static Contact create(final long id)
    {
        Contact instance = new Contact(id);
        return instance;
    }

    public static Contact create(final String id)
    {
        Contact instance = new Contact(id);
        return instance;
    }

    public static Contact deserialize(String input)
    {
        // Reads with the same factory method serialize writes with, so cached JSON round-trips
        // through one Gson configuration.
        return GsonFactory.getCacheFactory().fromJson(input, Contact.class);
    }

    public static String resolveNameFromSession(final Context context, final String currentContactId,
            final String otherContactId, String otherContactName)
    {
        // TextUtils.equals accepts nulls, so two null ids also count as a match and return the
        // "you" string; any other case returns otherContactName as passed, which may be null.
        final boolean isYou = TextUtils.equals(currentContactId, otherContactId);
        return isYou ? context.getString(R.string.you) : otherContactName;
    }

    private Contact(final long personLocalId)
    {
        // The superclass id is always 0L here; the argument becomes the person local id, not the
        // contact's own id.
        super(0L);
        mPersonLocalId = personLocalId;
    }

    public Contact()
    {
        super();
    }

    public Contact(final String id)
    {
        // The string id goes to the superclass; the person local id stays 0 until set.
        super(id);
    }

    public String serialize()
    {
        return GsonFactory.getCacheFactory().toJson(this, Contact.class);
    }

    public String serializeForPost()
    {
        // Uses a different Gson from serialize, so the body sent to the server can differ in shape
        // from the cached JSON.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    public long getPersonLocalId()
    {
        return mPersonLocalId;
    }

    public void setPersonLocalId(final long value)
    {
        mPersonLocalId = value;
    }

    public String getContactForPersonId()
    {
        return mContactForPersonId;
    }

    public void setContactForPersonId(String value)
    {
        mContactForPersonId = value;
        // Any call, even with null, marks the contact as belonging to a person.
        mIsContactForPerson = true;
    }

    public boolean isContactForPerson()
    {
        return mIsContactForPerson;
    }

    public void setIsContactForPerson(boolean value)
    {
        mIsContactForPerson = value;
    }

    public String getCreatedAt()
    {
        return mCreatedAt;
    }

    public void setCreatedAt(String mCreatedAt)
    {
        this.mCreatedAt = mCreatedAt;
    }

    public String getUpdatedAt()
    {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String mUpdatedAt)
    {
        this.mUpdatedAt = mUpdatedAt;
    }

    public String getFullName()
    {
        return mName;
    }

    public void setFullName(String name)
    {
        mName = name;
    }

    public List<Phone> getPhoneNumbers()
    {
        // Returns the field itself, so changes to the list show on this contact; null when neither
        // JSON nor the parcel supplied one.
        return mPhoneNumbers;
    }

    public List<Email> getEmailAddresses()
    {
        return mEmailAddresses;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(final String value)
    {
        mAddress = value;
    }

    public String getAvatarMedium()
    {
        return mAvatarMedium;
    }

    public void setAvatarMedium(final String value)
    {
        mAvatarMedium = value;
    }

    public String getBestName()
    {
        return mBestName;
    }

    public void setBestName(final String value)
    {
        mBestName = value;
    }

    public void setIsCareGiver(final boolean value)
    {
        mIsCareGiver = value;
    }

    public void setIsSynthetic(final boolean value)
    {
        mIsSynthetic = value;
    }

    public InfoSuggestion[] getSuggestions()
    {
        return mSuggestions;
    }

    public PlaceResult[] getPlaceSuggestions()
    {
        return mPlaceSuggestions;
    }

    public void setPlaceSuggestions(final PlaceResult[] value)
    {
        mPlaceSuggestions = value;
    }

    public boolean hasPlaceSuggestions()
    {
        // Null gives false here and in hasEmptyPlaceSuggestions; a length-0 array makes only
        // hasEmptyPlaceSuggestions true; length 1 or more makes only this one true.
        return mPlaceSuggestions != null && mPlaceSuggestions.length > 0;
    }

    public boolean hasEmptyPlaceSuggestions()
    {
        return mPlaceSuggestions != null && mPlaceSuggestions.length == 0;
    }

    public void setSuggestion(final InfoSuggestion[] value)
    {
        mSuggestions = value;
    }

    /**
     * Same effect as setPlaceSuggestions; because of the two overloads, a bare null argument does
     * not compile without a cast.
     */
    public void setSuggestion(final PlaceResult[] value)
    {
        mPlaceSuggestions = value;
    }

    public InfoSuggestion getBestSuggestion()
    {
        final InfoSuggestion[] suggestions = mSuggestions;
        // Reads the field once into a local so the null check, length check and index use the same
        // array.
        return suggestions == null || suggestions.length == 0 ? null : suggestions[0];
    }

    public PlaceResult getBestPlaceSuggestion()
    {
        final PlaceResult[] suggestions = mPlaceSuggestions;
        return suggestions == null || suggestions.length == 0 ? null : suggestions[0];
    }

    public boolean isAvatarHasChanged()
    {
        return mAvatarHasChanged;
    }

    public void setAvatarHasChanged(final boolean value)
    {
        mAvatarHasChanged = value;
    }

    public String getPhoneNumberCell()
    {
        return mPhoneNumberCell;
    }

    public void setPhoneNumberCell(String value)
    {
        mPhoneNumberCell = value;
    }

    public String getPhoneNumberCellId()
    {
        return mPhoneNumberCellId;
    }

    public void setPhoneNumberCellId(String value)
    {
        mPhoneNumberCellId = value;
    }

    public String getPhoneNumberHome()
    {
        return mPhoneNumberHome;
    }

    public void setPhoneNumberHome(String value)
    {
        mPhoneNumberHome = value;
    }

    public String getPhoneNumberHomeId()
    {
        return mPhoneNumberHomeId;
    }

    public void setPhoneNumberHomeId(String value)
    {
        mPhoneNumberHomeId = value;
    }

    public String getPhoneNumberWork()
    {
        return mPhoneNumberWork;
    }

    public void setPhoneNumberWork(String value)
    {
        mPhoneNumberWork = value;
    }

    public String getPhoneNumberWorkId()
    {
        return mPhoneNumberWorkId;
    }

    public void setPhoneNumberWorkId(String value)
    {
        mPhoneNumberWorkId = value;
    }

    public String getPhoneNumberFax()
    {
        return mPhoneNumberFax;
    }

    public void setPhoneNumberFax(String value)
    {
        mPhoneNumberFax = value;
    }

    public String getPhoneNumberFaxId()
    {
        return mPhoneNumberFaxId;
    }

    public void setPhoneNumberFaxId(String value)
    {
        mPhoneNumberFaxId = value;
    }

    public String getEmailAddressHome()
    {
        return mEmailAddressHome;
    }

    public void setEmailAddressHome(String value)
    {
        mEmailAddressHome = value;
    }

    public String getEmailAddressHomeId()
    {
        return mEmailAddressHomeId;
    }

    public void setEmailAddressHomeId(String value)
    {
        mEmailAddressHomeId = value;
    }

    public String getEmailAddressWork()
    {
        return mEmailAddressWork;
    }

    public void setEmailAddressWork(String value)
    {
        mEmailAddressWork = value;
    }

    public String getEmailAddressWorkId()
    {
        return mEmailAddressWorkId;
    }

    public void setEmailAddressWorkId(String value)
    {
        mEmailAddressWorkId = value;
    }

    public String getTemporaryUploadUuid()
    {
        return mTemporaryUploadUuid;
    }

    public void setTemporaryUploadUuid(String value)
    {
        mTemporaryUploadUuid = value;
    }

    public boolean isAlreadySetup()
    {
        return mIsAlreadySetup;
    }

    public void setIsAlreadySetup(final boolean value)
    {
        mIsAlreadySetup = value;
    }

    public String getCalledBy()
    {
        return mCalledBy;
    }

    public void setCalledBy(final String value)
    {
        mCalledBy = value;
    }

    public String getCompanyName()
    {
        return mCompanyName;
    }

    public void setCompanyName(final String value)
    {
        mCompanyName = value;
    }

    public boolean isSynthetic()
    {
        return mIsSynthetic;
    }

    public boolean isCareGiver()
    {
        return mIsCareGiver;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(final String value)
    {
        mDescription = value;
    }

    public String getRemarks()
    {
        return mRemarks;
    }

    public void setRemarks(final String value)
    {
        mRemarks = value;
    }

    public String getWebsite()
    {
        return mWebsite;
    }

    public void setWebsite(final String value)
    {
        mWebsite = value;
    }

    public String getFirstName()
    {
        final String fullName = getFullName();
        String firstName = "";
        // A null or empty full name gives "".
        if (!TextUtils.isEmpty(fullName))
        {
            firstName = fullName;
            // Splits at the last space, so everything before it is the first name: "Mary Ann Lee"
            // gives index 8 and "Mary Ann"; a name with no space gives -1 and is returned whole.
            final int index = fullName.lastIndexOf(" ");
            if (index >= 0)
            {
                firstName = fullName.substring(0, index);
            }
        }
        return firstName;
    }

    public String getLastName()
    {
        final String fullName = getFullName();
        String lastName = "";
        if (!TextUtils.isEmpty(fullName))
        {
            // Uses the same last-space split as getFirstName, so the two parts cover the full name
            // between them.
            final int index = fullName.lastIndexOf(" ");
            if (index >= 0)
            {
                // The substring starts at the space itself: "Mary Ann Lee" gives " Lee" with its
                // leading space; with no space the last name stays "".
                lastName = fullName.substring(index, fullName.length());
            }
        }
        return lastName;
    }

    public String getBestFitName()
    {
        // Falls back to mName when the best name is null or "", so the result is null only if both
        // are unset or mName is null.
        return !TextUtils.isEmpty(mBestName) ? mBestName : mName;
    }

    @Override
    public void setParentLocalId(Reference reference)
    {
        // Ties the contact to its parent person through the reference's id, the same field the
        // long factory and setPersonLocalId write.
        mPersonLocalId = reference.getId();
    }

    @Override
    public Object clone()
    {
        Object cloned = null;
        try
        {
            // Delegates to the superclass clone; the result is typed Object, so callers cast it to
            // Contact.
            cloned = super.clone();
        }
        catch (CloneNotSupportedException e)
        {

        }
        return cloned;
    }

    @Override
    public String toString()
    {
        // Appends to the superclass string, prints mContactForPersonId under the label mPersonId,
        // and ends with a newline; the per-label phone and email fields and every flag except
        // mIsCareGiver are left out.
        return super.toString() + "Contact [mPersonLocalId=" + mPersonLocalId + ", mPersonId=" + mContactForPersonId
                + ", mCreatedAt=" + mCreatedAt + ", mUpdatedAt=" + mUpdatedAt + ", mName=" + mName
                + ", mPhoneNumbers=" + mPhoneNumbers + ", mEmailAddresses=" + mEmailAddresses + ", mAddress="
                + mAddress + ", mAvatarMedium=" + mAvatarMedium + ", mBestName=" + mBestName + ", mCalledBy="
                + mCalledBy + ", mCompanyName=" + mCompanyName + ", mIsCareGiver=" + mIsCareGiver
                + ", mDescription=" + mDescription + ", mRemarks=" + mRemarks + ", mWebsite=" + mWebsite + "]\n";
    }

    protected Contact(Parcel in)
    {
        // The superclass reads its part first, matching writeToParcel; every read below must stay
        // in the exact order and type of the writes, or every later field shifts.
        super(in);
        mPersonLocalId = in.readLong();
        mContactForPersonId = in.readString();
        // Booleans travel as one byte each; any nonzero byte reads as true.
        mIsContactForPerson = in.readByte() != 0;
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mName = in.readString();
        mPhoneNumberCell = in.readString();
        mPhoneNumberCellId = in.readString();
        mPhoneNumberWork = in.readString();
        mPhoneNumberWorkId = in.readString();
        mPhoneNumberHome = in.readString();
        mPhoneNumberHomeId = in.readString();
        mPhoneNumberFax = in.readString();
        mPhoneNumberFaxId = in.readString();
        mEmailAddressHome = in.readString();
        mEmailAddressHomeId = in.readString();
        mEmailAddressWork = in.readString();
        mEmailAddressWorkId = in.readString();
        mAddress = in.readString();
        mAvatarMedium = in.readString();
        mBestName = in.readString();
        mCalledBy = in.readString();
        mCompanyName = in.readString();
        mIsCareGiver = in.readByte() != 0;
        mIsSynthetic = in.readByte() != 0;
        mDescription = in.readString();
        mRemarks = in.readString();
        mWebsite = in.readString();
        mIsRealContact = in.readByte() != 0;
        mAvatarHasChanged = in.readByte() != 0;
        // createTypedArray returns null for an array written as null, so the null versus empty
        // distinction of the suggestion checks survives the parcel.
        mSuggestions = in.createTypedArray(InfoSuggestion.CREATOR);
        mPlaceSuggestions = in.createTypedArray(PlaceResult.CREATOR);
        mTemporaryUploadUuid = in.readString();
        // Lists come back as new ArrayLists built with the element CREATORs, or null when the
        // written list was null.
        mPhoneNumbers = in.createTypedArrayList(Phone.CREATOR);
        mEmailAddresses = in.createTypedArrayList(Email.CREATOR);
        mIsAlreadySetup = in.readByte() != 0;
        // Last field read, matching the last byte written.
        mIsImmutable = in.readByte() != 0;
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Superclass state goes first; the Parcel constructor reads it back with super(in) before
        // its own fields.
        super.writeToParcel(out, flags);
        out.writeLong(mPersonLocalId);
        out.writeString(mContactForPersonId);
        out.writeByte((byte) (mIsContactForPerson ? 1 : 0));
        out.writeString(mCreatedAt);
        out.writeString(mUpdatedAt);
        out.writeString(mName);
        out.writeString(mPhoneNumberCell);
        out.writeString(mPhoneNumberCellId);
        out.writeString(mPhoneNumberWork);
        out.writeString(mPhoneNumberWorkId);
        out.writeString(mPhoneNumberHome);
        out.writeString(mPhoneNumberHomeId);
        out.writeString(mPhoneNumberFax);
        out.writeString(mPhoneNumberFaxId);
        out.writeString(mEmailAddressHome);
        out.writeString(mEmailAddressHomeId);
        out.writeString(mEmailAddressWork);
        out.writeString(mEmailAddressWorkId);
        out.writeString(mAddress);
        out.writeString(mAvatarMedium);
        out.writeString(mBestName);
        out.writeString(mCalledBy);
        out.writeString(mCompanyName);
        out.writeByte((byte) (mIsCareGiver ? 1 : 0));
        out.writeByte((byte) (mIsSynthetic ? 1 : 0));
        out.writeString(mDescription);
        out.writeString(mRemarks);
        out.writeString(mWebsite);
        out.writeByte((byte) (mIsRealContact ? 1 : 0));
        out.writeByte((byte) (mAvatarHasChanged ? 1 : 0));
        // The flags are passed on to each element's own writeToParcel.
        out.writeTypedArray(mSuggestions, flags);
        out.writeTypedArray(mPlaceSuggestions, flags);
        out.writeString(mTemporaryUploadUuid);
        // Written after the upload id and before the trailing flags, which is where the
        // constructor reads them.
        out.writeTypedList(mPhoneNumbers);
        out.writeTypedList(mEmailAddresses);
        out.writeByte((byte) (mIsAlreadySetup ? 1 : 0));
        // New fields must be added at the same position here and in the Parcel constructor.
        out.writeByte((byte) (mIsImmutable ? 1 : 0));
    }

    /**
     * Android finds this factory by the field name CREATOR when unparcelling a Contact, including
     * inside typed lists and arrays.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>()
    {
        public Contact createFromParcel(Parcel in)
        {
            return new Contact(in);
        }

        public Contact[] newArray(int size)
        {
            // Returns an array of the given size with every slot null, for the framework to fill.
            return new Contact[size];
        }
    };
}

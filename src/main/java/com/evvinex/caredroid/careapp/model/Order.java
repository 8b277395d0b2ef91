/*
 * Holds one pharmacy order as a record that is stored in the "orders" table through OrmLite
 * annotations, turned into JSON by Gson for posting, and passed between Android components as a
 * Parcelable. The string constants serve as both column names and JSON keys, so an annotated field
 * maps to the same name in storage and in JSON. Orders come from the public constructors, from the
 * static create factory for a new order, or from CREATOR when rebuilt from a Parcel; the Parcel
 * constructor and writeToParcel must handle fields in the same order. The id lists are created
 * lazily by their add and get methods.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Represents a pharmacy order
 *
 */
@SuppressWarnings("unused")
@DatabaseTable(tableName = "orders", daoClass = OrderDao.class)
public class Order extends BaseCachedModel implements Parcelable, Cloneable {

    /**
     * A constant used in a DatabaseField or SerializedName annotation names both the stored column
     * and the JSON key, so changing its value renames both at once.
     */
    public static final String ORDER_ROOT = "order";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String PERSON_ID = "person_id";
    public static final String BELOVED_ID = "beloved_id";
    public static final String UPDATED_AT = "updated_at";
    public static final String SPECIAL_INSTRUCTIONS = "special_instructions";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String EMAIL = "email";
    public static final String DELIVERY_STREET = "delivery_street";
    public static final String DELIVERY_STREET2 = "delivery_street2";
    public static final String DELIVERY_CITY = "delivery_city";
    public static final String DELIVERY_STATE = "delivery_state";
    public static final String DELIVERY_ZIP_CODE = "delivery_zip_code";
    public static final String DELIVERY_PHONE_NUMBER = "delivery_phone_number";
    public static final String CREDIT_CARD_TOKEN = "credit_card_token";
    public static final String GENDER = "gender";
    public static final String BIRTH_DATE = "birth_date";
    public static final String ALLERGIES = "allergies";
    public static final String MEDICATIONS = "medications";
    @Deprecated
    public static final String OFFER_ID = "offer_id";
    public static final String OFFER_NAME = "offer_name";
    public static final String OFFER_MEDIUM = "app_module";
    public static final String OFFER_NAME_NATIVE_REFILL = "offer_26_refill";
    public static final String OFFER_NAME_NATIVE_PACKAGING = "offer_26";
    public static final String PREVIOUSLY_ORDERED_MEDICATION_IDS = "previously_ordered_medication_ids";
    public static final String SSN_LAST_4 = "ssn_last_4";
    public static final String PHARMACY_TOS_ACCEPTED = "pharmacy_tos_accepted";
    public static final String AUTOREFILL_UNDERSTOOD = "autorefill_understood";
    public static final String CHILD_SAFETY_CONSENT = "child_safety_consent";
    public static final String CONTROLLED_MEDICATION_CONSENT = "controlled_medication_consent";
    @Deprecated
    public static final String INSURANCE_BROKER_OF_RECORD_CONSENT = "insurance_broker_of_record_consent";
    public static final String COMPLETE = "complete";
    public static final String SCAN_SESSION_IDS = "scan_session_ids";
    public static final String IDENTIFICATION_CARD_IDS = "identification_card_ids";
    public static final String STATE = "state";
    /**
     * Compared against mOrderState by isCannotServeYet.
     */
    public static final String STATE_CANNOT_SERVE_YET = "cannot_serve_yet";
    public static final String DELIVERY_INFO_SUGGESTION = "delivery_info_suggestion";
    public static final String OFFER_CAMPAIGN_ADHERENCE = "med_adherence";
    public static final String OFFER_CAMPAIGN_LIST = "med_list";
    public static final String OFFER_CAMPAIGN_LIST_TRANSFER = "med_item";
    public static final String OFFER_SOURCE_MEDS = "meds_module";
    public static final String IS_PREGNANT = "is_pregnant";
    public static final String INSURANCE_PROVIDED = "insurance_provided";
    public static final String OFFER_CAMPAIGN_DETAILS = "med_details";
    public static final String REGISTRATION = "registration";
    public static final String OFFER_CAMPAIGN_TRACKERS = "trackers_list";
    public static final String OFFER_SOURCE_TRACKING = "trackers_module";
    public static final String ABANDONED_PAGE = "abandoned_page";
    public static final String ABANDONED_PAGE_HOME = "page-home";
    public static final String ABANDONED_PAGE_DRIVERS_LICENSE = "page-drivers-license";
    public static final String ABANDONED_PAGE_ID_CARDS = "page-id-cards";
    public static final String ABANDONED_PAGE_INSURANCE = "page-insurance";
    public static final String ABANDONED_PAGE_DELIVERY_INFO = "page-delivery-information";

    /**
     * Creator
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new Order[size];
        }
    };
    /**
     * Has a column but no SerializedName, so its JSON key is not taken from a constant here but
     * left to the Gson configuration in GsonFactory.
     */
    public
    @DatabaseField(columnName = DELIVERY_INFO_SUGGESTION)
    InfoSuggestion mDeliveryInfoSuggestion;
    /**
     * Private, so outside code reads it only through getBelovedId; create sets it to the same
     * value as mPersonId.
     */
    private
    @SerializedName(value = BELOVED_ID)
    @DatabaseField(columnName = BELOVED_ID)
    String mBelovedId;
    //Meta
    @SerializedName(value = PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;
    /**
     * Overwritten by setParentLocalId with the id of the parent Reference.
     */
    public
    @SerializedName(value = PERSON_LOCAL_ID)
    @DatabaseField(columnName = PERSON_LOCAL_ID)
    long mPersonLocalId;
    /**
     * create stamps this with TimeUtils.nowUtcString(); the setters in this class do not refresh
     * it.
     */
    @SerializedName(value = UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String mUpdatedAt;
    /**
     * May be null until getPreviouslyOrderedMedicationIds creates an empty list.
     */
    @SerializedName(value = PREVIOUSLY_ORDERED_MEDICATION_IDS)
    @DatabaseField(columnName = PREVIOUSLY_ORDERED_MEDICATION_IDS)
    public StringList mPreviouslyOrderedMedicationIds;
    //Patient
    @SerializedName(value = FIRST_NAME)
    @DatabaseField(columnName = FIRST_NAME)
    public String mFirstName;
    @SerializedName(value = LAST_NAME)
    @DatabaseField(columnName = LAST_NAME)
    public String mLastName;
    @SerializedName(value = BIRTH_DATE)
    @DatabaseField(columnName = BIRTH_DATE)
    public String mBirthdate;
    @SerializedName(value = GENDER)
    @DatabaseField(columnName = GENDER)
    public String mGender;
    public
    @SerializedName(value = SPECIAL_INSTRUCTIONS)
    @DatabaseField(columnName = SPECIAL_INSTRUCTIONS)
    String mSpecialInstructions;
    //Delivery information
    @SerializedName(value = EMAIL)
    @DatabaseField(columnName = EMAIL)
    public String mEmail;
    @SerializedName(value = DELIVERY_STREET)
    @DatabaseField(columnName = DELIVERY_STREET)
    public String mDeliveryStreet;
    public
    @SerializedName(value = DELIVERY_STREET2)
    @DatabaseField(columnName = DELIVERY_STREET2)
    String mDeliveryStreet2;
    @SerializedName(value = DELIVERY_CITY)
    @DatabaseField(columnName = DELIVERY_CITY)
    public String mDeliveryCity;
    @SerializedName(value = DELIVERY_STATE)
    @DatabaseField(columnName = DELIVERY_STATE)
    public String mDeliveryState;
    @SerializedName(value = DELIVERY_ZIP_CODE)
    @DatabaseField(columnName = DELIVERY_ZIP_CODE)
    public String mDeliveryZipCode;
    @SerializedName(value = DELIVERY_PHONE_NUMBER)
    @DatabaseField(columnName = DELIVERY_PHONE_NUMBER)
    public String mDeliveryPhoneNumber;
    //Credit card information
    @SerializedName(value = CREDIT_CARD_TOKEN)
    @DatabaseField(columnName = CREDIT_CARD_TOKEN)
    public String mCreditCardToken;
    @SerializedName(value = SSN_LAST_4)
    @DatabaseField(columnName = SSN_LAST_4)
    public String mSsnLast4;
    //Medication / contract offer information
    @SerializedName(value = PHARMACY_TOS_ACCEPTED)
    @DatabaseField(columnName = PHARMACY_TOS_ACCEPTED)
    public boolean mPharmacyTosAccepted;
    @SerializedName(value = AUTOREFILL_UNDERSTOOD)
    @DatabaseField(columnName = AUTOREFILL_UNDERSTOOD)
    public boolean mAutorefillUnderstood;
    @SerializedName(value = CHILD_SAFETY_CONSENT)
    @DatabaseField(columnName = CHILD_SAFETY_CONSENT)
    public boolean mChildSafetyConsent;
    @SerializedName(value = CONTROLLED_MEDICATION_CONSENT)
    @DatabaseField(columnName = CONTROLLED_MEDICATION_CONSENT)
    public boolean mControlledMedicationsConsent;
    @SerializedName(value = INSURANCE_BROKER_OF_RECORD_CONSENT)
    @DatabaseField(columnName = INSURANCE_BROKER_OF_RECORD_CONSENT)
    @Deprecated
    public boolean mInsuranceBrokerOfRecordConsent;
    /**
     * Boxed, so it can hold null as well as true or false; writeToParcel writes null as 0, so
     * after a Parcel round trip a null value comes back as false.
     */
    @SerializedName(value = IS_PREGNANT)
    @DatabaseField(columnName = IS_PREGNANT)
    public Boolean mIsPregnant;
    /**
     * Boxed like mIsPregnant and handled the same way in a Parcel round trip.
     */
    @SerializedName(value = INSURANCE_PROVIDED)
    @DatabaseField(columnName = INSURANCE_PROVIDED)
    public Boolean mInsuranceProvided;
    /**
     * Carries no DatabaseField, so OrmLite does not store it in the orders table; it travels only
     * through JSON and Parcels, and isRegistrationComplete reads its flag.
     */
    @SerializedName(value = REGISTRATION)
    public Registration mRegistration;
    @SerializedName(value = ALLERGIES)
    @DatabaseField(columnName = ALLERGIES)
    public String mAllergies;
    @SerializedName(value = MEDICATIONS)
    @DatabaseField(columnName = MEDICATIONS)
    public MedicationList mMedicationList;
    /**
     * Null until addPendingScanSessionId or getPendingScanSessionIds creates it.
     */
    @SerializedName(value = SCAN_SESSION_IDS)
    @DatabaseField(columnName = SCAN_SESSION_IDS)
    public ScanSessionIdList mPendingScanSessionIdList;
    /**
     * Null until addIdentificationCardId or getIdentificationCardIds creates it.
     */
    @SerializedName(value = IDENTIFICATION_CARD_IDS)
    @DatabaseField(columnName = IDENTIFICATION_CARD_IDS)
    public IdentificationCardIdList mIdentificationCardIdList;
    /**
     * Has a column but no SerializedName, so its JSON key comes from the Gson configuration;
     * setComplete writes it.
     */
    @DatabaseField(columnName = COMPLETE)
    public boolean mComplete;
    @SerializedName(value = STATE)
    @DatabaseField(columnName = STATE)
    public String mOrderState;
    @Deprecated
    @SerializedName(value = OFFER_ID)
    @DatabaseField(columnName = OFFER_ID)
    public String mOfferId;
    @SerializedName(value = OFFER_NAME)
    @DatabaseField(columnName = OFFER_NAME)
    public String mOfferName;
    @SerializedName(value = ABANDONED_PAGE)
    @DatabaseField(columnName = ABANDONED_PAGE)
    public String mAbandonedPage;

    /**
     * Passes the key straight to the BaseCachedModel constructor and leaves every field at its
     * default.
     */
    public Order(String key) {
        super(key);
    }

    /**
     * Required Constructor
     */
    public Order() {
        // OrmLite builds rows reflectively through this constructor, so it has to keep taking no
        // arguments.
        super();
    }

    /**
     * Creator constructor
     */
    protected Order(Parcel in) {
        // Base-class fields are read first to match super.writeToParcel; every following read must
        // stay at the same position as its write, or each later field is filled from the wrong
        // bytes.
        super(in);
        mPersonId = in.readString();
        mPersonLocalId = in.readLong();
        mSpecialInstructions = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mEmail = in.readString();
        mDeliveryStreet = in.readString();
        mDeliveryStreet2 = in.readString();
        mDeliveryCity = in.readString();
        mDeliveryState = in.readString();
        mDeliveryZipCode = in.readString();
        mDeliveryPhoneNumber = in.readString();
        mCreditCardToken = in.readString();
        mGender = in.readString();
        mBirthdate = in.readString();
        mAllergies = in.readString();
        mOfferId = in.readString();
        mBelovedId = in.readString();
        mUpdatedAt = in.readString();
        // readParcelable returns null when null was written, so the list fields can still be null
        // after unparcelling.
        mMedicationList = in.readParcelable(MedicationList.class.getClassLoader());
        mPreviouslyOrderedMedicationIds = in.readParcelable(StringList.class.getClassLoader());
        mSsnLast4 = in.readString();
        mPharmacyTosAccepted = in.readByte() != 0;
        mAutorefillUnderstood = in.readByte() != 0;
        mChildSafetyConsent = in.readByte() != 0;
        mControlledMedicationsConsent = in.readByte() != 0;
        mPendingScanSessionIdList = in.readParcelable(ScanSessionIdList.class.getClassLoader());
        mIdentificationCardIdList = in.readParcelable(IdentificationCardIdList.class.getClassLoader());
        mComplete = in.readByte() != 0;
        mOrderState = in.readString();
        mOfferName = in.readString();
        mDeliveryInfoSuggestion = in.readParcelable(InfoSuggestion.class.getClassLoader());
        // The byte is autoboxed, so after unparcelling this field is never null.
        mIsPregnant = in.readByte() != 0;
        mInsuranceProvided = in.readByte() != 0;
        mRegistration = in.readParcelable(Registration.class.getClassLoader());
        mAbandonedPage = in.readString();
    }

    /**
     * Private, so new orders with these values are built only through create.
     */
    private Order(final long personLocalId, final String personId, final String offerName) {
        super();
        mPersonLocalId = personLocalId;
        mPersonId = personId;
        // The beloved id starts equal to the person id for every order built here.
        mBelovedId = personId;
        mOfferName = offerName;
        mUpdatedAt = TimeUtils.nowUtcString();
    }

    /**
     * Example: create(5L, "p1", OFFER_NAME_NATIVE_REFILL) gives an order with local person id 5,
     * person and beloved ids "p1", offer name "offer_26_refill" and mUpdatedAt set to the current
     * UTC time string.
     */
    public static Order create(final long personLocalId, final String personId, final String offerName) {
        return new Order(personLocalId, personId, offerName);
    }

    @Override
    public void setParentLocalId(Reference parentRef) {
        // Overrides the base-class hook so the parent link lands in mPersonLocalId.
        mPersonLocalId = parentRef.getId();
    }

    public String getBelovedId() {
        return mBelovedId;
    }

    public String serializeForPost() {
        // Serializes the whole order with the shared model serializer; Gson reads fields by
        // reflection, so the private mBelovedId is included like the public fields.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    public void clearPendingScanSessionIds() {
        // When the list was never created there is nothing to clear, and it stays null rather than
        // becoming an empty list.
        if(mPendingScanSessionIdList != null) {
            mPendingScanSessionIdList.clear();
        }
    }

    public void clearIdentificationCardIds() {
        if(mIdentificationCardIdList != null) {
            mIdentificationCardIdList.clear();
        }
    }

    /**
     * A null argument throws NullPointerException from the for-each; duplicates in the input
     * collapse, so ["a", "a", "b"] adds "a" and "b" once each.
     */
    public void addPendingScanSessionIds(final List<String> scanSessionIds) {
        for(String sessionId : scanSessionIds) {
            addPendingScanSessionId(sessionId);
        }
    }

    public void addPendingScanSessionId(final String scanSessionId) {
        // Created on first add so callers need not check for null.
        if(mPendingScanSessionIdList == null) {
            mPendingScanSessionIdList = new ScanSessionIdList();
        }

        // The contains check makes repeated adds of the same id a no-op, at the cost of a linear
        // scan per add.
        if(!mPendingScanSessionIdList.contains(scanSessionId)) {
            mPendingScanSessionIdList.add(scanSessionId);
        }
    }

    /**
     * Same rules as addPendingScanSessionIds, applied to the identification card list.
     */
    public void addIdentificationCardIds(final List<String> scanSessionIds) {
        for(String sessionId : scanSessionIds) {
            addIdentificationCardId(sessionId);
        }
    }

    public void addIdentificationCardId(final String scanSessionId) {
        if(mIdentificationCardIdList == null) {
            mIdentificationCardIdList = new IdentificationCardIdList();
        }

        // Skips ids already present, so the list holds each id once when filled through this
        // method.
        if(!mIdentificationCardIdList.contains(scanSessionId)) {
            mIdentificationCardIdList.add(scanSessionId);
        }
    }

    public void removeScanSessionId(final String scanSessionId) {
        // Nothing is removed when the list was never created.
        if(mPendingScanSessionIdList != null) {
            mPendingScanSessionIdList.remove(scanSessionId);
        }
    }

    public boolean isCannotServeYet() {
        // TextUtils.equals handles null, so an order with no state returns false instead of
        // throwing.
        return TextUtils.equals(mOrderState, Order.STATE_CANNOT_SERVE_YET);
    }

    /**
     * Never returns null; the first call on an order without a list stores a new empty one, and
     * the returned list is the field itself, so changes made through it change the order.
     */
    public ScanSessionIdList getPendingScanSessionIds() {
        if(mPendingScanSessionIdList == null) {
            mPendingScanSessionIdList = new ScanSessionIdList();
        }
        return mPendingScanSessionIdList;
    }

    /**
     * Same lazy creation as getPendingScanSessionIds; the caller gets the live list, not a copy.
     */
    public List<String> getIdentificationCardIds() {
        if(mIdentificationCardIdList == null) {
            mIdentificationCardIdList = new IdentificationCardIdList();
        }
        return mIdentificationCardIdList;
    }

    public InfoSuggestion getDeliveryInfoSuggestion() {
        return mDeliveryInfoSuggestion;
    }

    public void setDeliveryInfoSuggestion(final InfoSuggestion deliveryInfoSuggestion) {
        mDeliveryInfoSuggestion = deliveryInfoSuggestion;
    }

    public void setMedicationList(final MedicationList medicationList) {
        mMedicationList = medicationList;
    }

    public boolean hasMedications() {
        // False both when no list is set and when the list is empty.
        return mMedicationList != null && !mMedicationList.isEmpty();
    }

    public String getOfferName() {
        return mOfferName;
    }

    public void setOfferName(final String offerName) {
        mOfferName = offerName;
    }

    public void setComplete(boolean isComplete) {
        mComplete = isComplete;
    }

    public boolean isRegistrationComplete() {
        // False when no registration data was received.
        return mRegistration != null && mRegistration.mComplete;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(mPersonId);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mSpecialInstructions);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mEmail);
        dest.writeString(mDeliveryStreet);
        dest.writeString(mDeliveryStreet2);
        dest.writeString(mDeliveryCity);
        dest.writeString(mDeliveryState);
        dest.writeString(mDeliveryZipCode);
        dest.writeString(mDeliveryPhoneNumber);
        dest.writeString(mCreditCardToken);
        dest.writeString(mGender);
        dest.writeString(mBirthdate);
        dest.writeString(mAllergies);
        dest.writeString(mOfferId);
        dest.writeString(mBelovedId);
        dest.writeString(mUpdatedAt);
        dest.writeParcelable(mMedicationList, flags);
        dest.writeParcelable(mPreviouslyOrderedMedicationIds, flags);
        dest.writeString(mSsnLast4);
        dest.writeByte((byte) (mPharmacyTosAccepted ? 1 : 0));
        dest.writeByte((byte) (mAutorefillUnderstood ? 1 : 0));
        dest.writeByte((byte) (mChildSafetyConsent ? 1 : 0));
        dest.writeByte((byte) (mControlledMedicationsConsent ? 1 : 0));
        dest.writeParcelable(mPendingScanSessionIdList, flags);
        dest.writeParcelable(mIdentificationCardIdList, flags);
        dest.writeByte((byte) (mComplete ? 1 : 0));
        dest.writeString(mOrderState);
        dest.writeString(mOfferName);
        dest.writeParcelable(mDeliveryInfoSuggestion, flags);
        // Boolean.TRUE.equals treats null as false, so a null value is written as 0 without
        // unboxing a null.
        dest.writeByte((byte) (Boolean.TRUE.equals(mIsPregnant) ? 1 : 0));
        dest.writeByte((byte) (Boolean.TRUE.equals(mInsuranceProvided) ? 1 : 0));
        dest.writeParcelable(mRegistration, flags);
        dest.writeString(mAbandonedPage);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Lazily creates and stores an empty list, so callers never get null and changes to the
     * returned list change the order.
     */
    public List<String> getPreviouslyOrderedMedicationIds() {
        if (mPreviouslyOrderedMedicationIds == null) {
            mPreviouslyOrderedMedicationIds = new StringList();
        }
        return mPreviouslyOrderedMedicationIds;
    }

    /**
     * Holds a single completion flag read from the JSON key "complete"; its only constructor reads
     * from a Parcel, so code here gets instances through CREATOR or reflection-based
     * deserialization.
     */
    static final class Registration implements Parcelable {
        @SerializedName(value = COMPLETE)
        boolean mComplete;

        protected Registration(Parcel in) {
            mComplete = in.readByte() != 0;
        }

        public static final Creator<Registration> CREATOR = new Creator<Registration>() {
            @Override
            public Registration createFromParcel(Parcel in) {
                return new Registration(in);
            }

            @Override
            public Registration[] newArray(int size) {
                return new Registration[size];
            }
        };

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Writes exactly one byte, which the Parcel constructor reads back as byte != 0.
            dest.writeByte((byte) (mComplete ? 1 : 0));
        }

        @Override
        public final int describeContents() {
            return 0;
        }
    }
}

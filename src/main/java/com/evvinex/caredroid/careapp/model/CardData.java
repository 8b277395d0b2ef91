package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.DriverLicenseParser;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.microblink.recognizers.blinkbarcode.usdl.USDLScanResult;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Scanned identity card fields kept as the strings read from the barcode. The same data is carried
 * by Parcel, by Gson JSON and by an ORMLite column through Persister.
 */
@SuppressWarnings("UnusedDeclaration")
public class CardData implements Parcelable, Serializable
{
    /**
     * Pattern for both the value stored in mDateOfBirth and its parsing in getDateOfBirth. For
     * example "07041990" reads as 4 July 1990.
     */
    public static final String BIRTHDATE_FORMAT   = "MMddyyyy";
    /**
     * Values of getGender come from parsing mSex as an integer, so these constants must match the
     * numbers found in that field.
     */
    public static final int    GENDER_FEMALE      = 2;
    public static final int    GENDER_MALE        = 1;
    /**
     * Returned by getGender when mSex is empty, null or not a whole number.
     */
    private static final int   GENDER_UNKNOWN     = 0;

    public static final String RAW_DATA_TYPE_PDF417 = "pdf417";

    /**
     * Builds the card from the barcode's text and then sets the raw type from the barcode format.
     */
    public static CardData create(Barcode barcode)
    {
        // The String overload already sets the type to pdf417, so a barcode of any other format
        // keeps that value, because the switch below only matches PDF417.
        CardData cardData = CardData.create(barcode.c);

        switch (barcode.b)
        {
            case Barcode.PDF417:
                cardData.mRawDataType = RAW_DATA_TYPE_PDF417;
                break;
        }

        return cardData;
    }

    /**
     * Parses the text and never throws. Any exception from parsing is swallowed, so the caller
     * gets a card whose raw data is always set and whose other fields may be null or only partly
     * filled.
     */
    public static CardData create(String stringData)
    {
        CardData cardData = new CardData();

        cardData.mRawData = stringData;
        // Set before parsing so the raw data and its type survive even if parsing fails.
        cardData.mRawDataType = CardData.RAW_DATA_TYPE_PDF417;

        try
        {
            DriverLicenseParser driverLicenseParser = new DriverLicenseParser(cardData.mRawData);
            // Called before any field is read. Every read below depends on the parser state this
            // call leaves behind.
            driverLicenseParser.A();

            cardData.mAamvaVersionNumber = driverLicenseParser.a();

            DriverLicenseParser.StringResult addressCity =
                    driverLicenseParser.o();
            DriverLicenseParser.StringResult addressJurisdictionCode =
                    driverLicenseParser.p();
            DriverLicenseParser.StringResult addressPostalCode =
                    driverLicenseParser.q();
            DriverLicenseParser.StringResult addressStreet =
                    driverLicenseParser.m();
            DriverLicenseParser.StringResult addressStreet2 =
                    driverLicenseParser.n();
            DriverLicenseParser.StringResult countryIdentification =
                    driverLicenseParser.s();
            DriverLicenseParser.StringResult familyName =
                    driverLicenseParser.e();
            DriverLicenseParser.StringResult firstName =
                    driverLicenseParser.d();
            DriverLicenseParser.StringResult middleName =
                    driverLicenseParser.f();
            DriverLicenseParser.StringResult nameSuffix =
                    driverLicenseParser.z();
            DriverLicenseParser.StringResult customerIDNumber =
                    driverLicenseParser.r();
            DriverLicenseParser.StringResult documentDiscriminator =
                    driverLicenseParser.t();
            DriverLicenseParser.StringResult documentExpirationDate =
                    driverLicenseParser.u();
            DriverLicenseParser.StringResult documentIssueDate =
                    driverLicenseParser.v();
            DriverLicenseParser.EyesColor eyesColor =
                    driverLicenseParser.h();
            DriverLicenseParser.StringResult height =
                    driverLicenseParser.i();
            DriverLicenseParser.StringResult jurisdictionEndorsementCodes =
                    driverLicenseParser.w();
            DriverLicenseParser.StringResult jurisdictionRestrictionCodes =
                    driverLicenseParser.x();
            DriverLicenseParser.StringResult jurisdictionVehicleClass =
                    driverLicenseParser.y();
            DriverLicenseParser.Gender genderInfo =
                    driverLicenseParser.g();
            DriverLicenseParser.Weight weightKg =
                    driverLicenseParser.l();
            DriverLicenseParser.Weight weightLbs =
                    driverLicenseParser.j();
            DriverLicenseParser.StringResult weightRange =
                    driverLicenseParser.k();

            // A null result leaves the field null rather than overwriting it, so each field is set
            // only when the parser returned something.
            if (addressCity != null) cardData.mAddressCity = addressCity.a;
            if (addressJurisdictionCode != null) cardData.mAddressJurisdictionCode = addressJurisdictionCode.a;
            if (addressPostalCode != null) cardData.mAddressPostalCode = addressPostalCode.a;
            if (addressStreet != null) cardData.mAddressStreet = addressStreet.a;
            if (addressStreet2 != null) cardData.mAddressStreet2 = addressStreet2.a;
            if (countryIdentification != null) cardData.mCountryIdentification = countryIdentification.a;
            if (familyName != null) cardData.mCustomerFamilyName = familyName.a;
            if (firstName != null) cardData.mCustomerFirstName = firstName.a;
            if (middleName != null) cardData.mCustomerMiddleName = middleName.a;
            if (nameSuffix != null) cardData.mNameSuffix = nameSuffix.a;
            if (customerIDNumber != null) cardData.mCustomerIdNumber = customerIDNumber.a;
            // Read with BIRTHDATE_FORMAT so that getDateOfBirth can parse the stored string back
            // with the same pattern.
            cardData.mDateOfBirth = driverLicenseParser.a(CardData.BIRTHDATE_FORMAT);
            if (documentDiscriminator != null) cardData.mDocumentDiscriminator = documentDiscriminator.a;
            if (documentExpirationDate != null) cardData.mDocumentExpirationDate = documentExpirationDate.a;
            if (documentIssueDate != null) cardData.mDocumentIssueDate = documentIssueDate.a;
            // Stores the enum constant's name, not a code from the card.
            if (eyesColor != null) cardData.mEyeColor = eyesColor.name();
            if (height != null) cardData.mHeight = height.a;
            cardData.mIssuerIdentificationNumber = driverLicenseParser.b();
            if (jurisdictionEndorsementCodes != null) cardData.mJurisdictionEndorsementCodes = jurisdictionEndorsementCodes.a;
            if (jurisdictionRestrictionCodes != null) cardData.mJurisdictionRestrictionCodes = jurisdictionRestrictionCodes.a;
            if (jurisdictionVehicleClass != null) cardData.mJurisdictionVehicleClass = jurisdictionVehicleClass.a;
            cardData.mJurisdictionVersionNumber = driverLicenseParser.c();
            // Stored as text; getGender later turns it into GENDER_MALE, GENDER_FEMALE or another
            // number.
            if (genderInfo != null) cardData.mSex = genderInfo.a;
            if (weightKg != null) cardData.mWeightKilograms = weightKg.a;
            if (weightLbs != null) cardData.mWeightPounds = weightLbs.a;
            if (weightRange != null) cardData.mWeightRange = weightRange.a;
        }
        catch (Exception e)
        {
        }

        return cardData;
    }

    /**
     * Maps each result field by its exact label, and a label spelled differently reads a different
     * field. Unlike the String overload, this sets mCustomerFullName, the height in cm and in
     * inches, the issuing jurisdiction and the federal commercial vehicle codes. It stores the
     * date of birth exactly as the scanner reports it, without reformatting to BIRTHDATE_FORMAT.
     */
    public static CardData create(USDLScanResult usdlScanResult)
    {
        CardData cardData = new CardData();

        cardData.mRawData = usdlScanResult.getStringData();
        cardData.mRawDataType = CardData.RAW_DATA_TYPE_PDF417;

        cardData.mAamvaVersionNumber = usdlScanResult.getField("Standard Version Number");
        cardData.mAddressCity = usdlScanResult.getField("Address - City");
        cardData.mAddressJurisdictionCode = usdlScanResult.getField("Address - Jurisdiction Code");
        cardData.mAddressPostalCode = usdlScanResult.getField("Address - Postal Code");
        cardData.mAddressStreet = usdlScanResult.getField("Address - Street 1");
        cardData.mAddressStreet2 = usdlScanResult.getField("Address - Street 2");
        cardData.mCountryIdentification = usdlScanResult.getField("Country Identification");
        cardData.mCustomerFirstName = usdlScanResult.getField("Customer First Name");
        cardData.mCustomerMiddleName = usdlScanResult.getField("Customer Middle Name");
        cardData.mCustomerFamilyName = usdlScanResult.getField("Customer Family Name");
        cardData.mCustomerFullName = usdlScanResult.getField("Customer Name");
        cardData.mCustomerIdNumber = usdlScanResult.getField("Customer ID Number");
        cardData.mDateOfBirth = usdlScanResult.getField("Date of Birth");
        cardData.mDocumentDiscriminator = usdlScanResult.getField("Document Discriminator");
        cardData.mDocumentExpirationDate = usdlScanResult.getField("Document Expiration Date");
        cardData.mDocumentIssueDate = usdlScanResult.getField("Document Issue Date");
        cardData.mEyeColor = usdlScanResult.getField("Eye Color");
        cardData.mFederalCommercialVehicleCodes = usdlScanResult.getField("Federal Commercial Vehicle Codes");
        cardData.mHeight = usdlScanResult.getField("Height");
        cardData.mHeightCm = usdlScanResult.getField("Height cm");
        cardData.mHeightIn = usdlScanResult.getField("Height in");
        cardData.mIssuerIdentificationNumber = usdlScanResult.getField("Issuer Identification Number");
        cardData.mIssuingJurisDiction = usdlScanResult.getField("Issuing jurisdiction");
        cardData.mJurisdictionEndorsementCodes = usdlScanResult.getField("Jurisdiction-specific endorsement codes");
        cardData.mJurisdictionRestrictionCodes = usdlScanResult.getField("Jurisdiction-specific restriction codes");
        cardData.mJurisdictionVehicleClass = usdlScanResult.getField("Jurisdiction-specific vehicle class");
        cardData.mJurisdictionVersionNumber = usdlScanResult.getField("Jurisdiction Version Number");
        cardData.mSex = usdlScanResult.getField("Sex");
        cardData.mWeightKilograms = usdlScanResult.getField("Weight (kilograms)");
        cardData.mWeightPounds = usdlScanResult.getField("Weight (pounds)");
        cardData.mWeightRange = usdlScanResult.getField("Weight Range");

        return cardData;
    }

    /**
     * Each JSON key below is what serialize and Persister write and read. Renaming a key makes
     * previously stored rows lose that field on reading.
     */
    @SerializedName(a = "aamva_version_number")
    public String mAamvaVersionNumber;

    @SerializedName(a = "address_city")
    public String mAddressCity;

    @SerializedName(a = "address_jurisdiction_code")
    public String mAddressJurisdictionCode;

    @SerializedName(a = "address_postal_code")
    public String mAddressPostalCode;

    @SerializedName(a = "address_street")
    public String mAddressStreet;

    @SerializedName(a = "address_street2")
    public String mAddressStreet2;

    @SerializedName(a = "country_identification")
    public String mCountryIdentification;

    @SerializedName(a = "customer_family_name")
    public String mCustomerFamilyName;

    @SerializedName(a = "customer_first_name")
    public String mCustomerFirstName;

    @SerializedName(a = "customer_middle_name")
    public String mCustomerMiddleName;

    @SerializedName(a = "customer_full_name")
    public String mCustomerFullName;

    @SerializedName(a = "name_suffix")
    public String mNameSuffix;

    @SerializedName(a = "customer_id_number")
    public String mCustomerIdNumber;

    @SerializedName(a = "date_of_birth")
    public String mDateOfBirth;

    @SerializedName(a = "document_discriminator")
    public String mDocumentDiscriminator;

    @SerializedName(a = "document_expiration_date")
    public String mDocumentExpirationDate;

    @SerializedName(a = "document_issue_date")
    public String mDocumentIssueDate;

    @SerializedName(a = "eye_color")
    public String mEyeColor;

    @SerializedName(a = "federal_commercial_vehicle_codes")
    public String mFederalCommercialVehicleCodes;

    @SerializedName(a = "height")
    public String mHeight;

    @SerializedName(a = "height_cm")
    public String mHeightCm;

    @SerializedName(a = "height_in")
    public String mHeightIn;

    @SerializedName(a = "issuer_identification_number")
    public String mIssuerIdentificationNumber;

    @SerializedName(a = "issuing_jurisdiction")
    public String mIssuingJurisDiction;

    @SerializedName(a = "jurisdiction_endorsement_codes")
    public String mJurisdictionEndorsementCodes;

    @SerializedName(a = "jurisdiction_restriction_codes")
    public String mJurisdictionRestrictionCodes;

    @SerializedName(a = "jurisdiction_vehicle_class")
    public String mJurisdictionVehicleClass;

    @SerializedName(a = "jurisdiction_version_number")
    public String mJurisdictionVersionNumber;

    @SerializedName(a = "raw_data")
    public String mRawData;

    @SerializedName(a = "raw_data_type")
    public String mRawDataType;

    @SerializedName(a = "sex")
    public String mSex;

    @SerializedName(a = "weight_kilograms")
    public String mWeightKilograms;

    @SerializedName(a = "weight_pounds")
    public String mWeightPounds;

    @SerializedName(a = "weight_range")
    public String mWeightRange;

    public CardData() { }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later value into the wrong field.
     */
    protected CardData(Parcel in)
    {
        mRawData = in.readString();
        mRawDataType = in.readString();
        mAamvaVersionNumber = in.readString();
        mAddressCity = in.readString();
        mAddressJurisdictionCode = in.readString();
        mAddressPostalCode = in.readString();
        mAddressStreet = in.readString();
        mAddressStreet2 = in.readString();
        mCountryIdentification = in.readString();
        mCustomerFamilyName = in.readString();
        mCustomerFirstName = in.readString();
        mCustomerMiddleName = in.readString();
        mCustomerFullName = in.readString();
        mNameSuffix = in.readString();
        mCustomerIdNumber = in.readString();
        mDateOfBirth = in.readString();
        mDocumentDiscriminator = in.readString();
        mDocumentExpirationDate = in.readString();
        mDocumentIssueDate = in.readString();
        mEyeColor = in.readString();
        mFederalCommercialVehicleCodes = in.readString();
        mHeight = in.readString();
        mHeightCm = in.readString();
        mHeightIn = in.readString();
        mIssuerIdentificationNumber = in.readString();
        mIssuingJurisDiction = in.readString();
        mJurisdictionEndorsementCodes = in.readString();
        mJurisdictionRestrictionCodes = in.readString();
        mJurisdictionVehicleClass = in.readString();
        mJurisdictionVersionNumber = in.readString();
        mSex = in.readString();
        mWeightKilograms = in.readString();
        mWeightPounds = in.readString();
        mWeightRange = in.readString();
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Order must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mRawData);
        dest.writeString(mRawDataType);
        dest.writeString(mAamvaVersionNumber);
        dest.writeString(mAddressCity);
        dest.writeString(mAddressJurisdictionCode);
        dest.writeString(mAddressPostalCode);
        dest.writeString(mAddressStreet);
        dest.writeString(mAddressStreet2);
        dest.writeString(mCountryIdentification);
        dest.writeString(mCustomerFamilyName);
        dest.writeString(mCustomerFirstName);
        dest.writeString(mCustomerMiddleName);
        dest.writeString(mCustomerFullName);
        dest.writeString(mNameSuffix);
        dest.writeString(mCustomerIdNumber);
        dest.writeString(mDateOfBirth);
        dest.writeString(mDocumentDiscriminator);
        dest.writeString(mDocumentExpirationDate);
        dest.writeString(mDocumentIssueDate);
        dest.writeString(mEyeColor);
        dest.writeString(mFederalCommercialVehicleCodes);
        dest.writeString(mHeight);
        dest.writeString(mHeightCm);
        dest.writeString(mHeightIn);
        dest.writeString(mIssuerIdentificationNumber);
        dest.writeString(mIssuingJurisDiction);
        dest.writeString(mJurisdictionEndorsementCodes);
        dest.writeString(mJurisdictionRestrictionCodes);
        dest.writeString(mJurisdictionVehicleClass);
        dest.writeString(mJurisdictionVersionNumber);
        dest.writeString(mSex);
        dest.writeString(mWeightKilograms);
        dest.writeString(mWeightPounds);
        dest.writeString(mWeightRange);
    }

    /**
     * Returns null when the string is empty or null, or when it does not match MMddyyyy.
     * SimpleDateFormat is lenient by default, so an out-of-range value such as month 13 rolls into
     * the next year instead of failing.
     */
    public Date getDateOfBirth()
    {
        Date birthDate = null;

        if(!TextUtils.isEmpty(mDateOfBirth))
        {
            try
            {
                // A new formatter is made on each call.
                birthDate = new SimpleDateFormat(BIRTHDATE_FORMAT, Locale.getDefault()).parse(mDateOfBirth);
            }
            catch(Exception ignore)
            {
            }
        }

        return birthDate;
    }

    /**
     * Returns GENDER_UNKNOWN for an empty or non-numeric value. Any other integer is passed
     * through unchanged, so "9" gives 9 and callers must handle values beyond 1 and 2.
     */
    public int getGender()
    {
        int gender = GENDER_UNKNOWN;

        if(!TextUtils.isEmpty(mSex))
        {
            try
            {
                gender = Integer.parseInt(mSex);
            }
            catch(Exception ignore)
            {
            }
        }

        return gender;
    }

    /**
     * Produces the same JSON form that Persister stores, keyed by the SerializedName values.
     */
    public String serialize()
    {
        return GsonFactory.getCacheFactory().b(this);
    }

    @Override
    public String toString()
    {
        return "CardData{" + "mRawData='" + mRawData + '\'' + ", mRawDataType='" + mRawDataType + '\'' + ", mAamvaVersionNumber='" + mAamvaVersionNumber + '\'' + ", mAddressCity='" + mAddressCity + '\'' + ", mAddressJurisdictionCode='" + mAddressJurisdictionCode + '\'' + ", mAddressPostalCode='" + mAddressPostalCode + '\'' + ", mAddressStreet='" + mAddressStreet + '\'' + ", mAddressStreet2='" + mAddressStreet2 + '\'' + ", mCountryIdentification='" + mCountryIdentification + '\'' + ", mCustomerFamilyName='" + mCustomerFamilyName + '\'' + ", mCustomerFirstName='" + mCustomerFirstName + '\'' + ", mCustomerMiddleName='" + mCustomerMiddleName + '\'' + ", mCustomerFullName='" + mCustomerFullName + '\'' + ", mNameSuffix='" + mNameSuffix + '\'' + ", mCustomerIdNumber='" + mCustomerIdNumber + '\'' + ", mDateOfBirth='" + mDateOfBirth + '\'' + ", mDocumentDiscriminator='" + mDocumentDiscriminator + '\'' + ", mDocumentExpirationDate='" + mDocumentExpirationDate + '\'' + ", mDocumentIssueDate='" + mDocumentIssueDate + '\'' + ", mEyeColor='" + mEyeColor + '\'' + ", mFederalCommercialVehicleCodes='" + mFederalCommercialVehicleCodes + '\'' + ", mHeight='" + mHeight + '\'' + ", mHeightCm='" + mHeightCm + '\'' + ", mHeightIn='" + mHeightIn + '\'' + ", mIssuerIdentificationNumber='" + mIssuerIdentificationNumber + '\'' + ", mIssuingJurisDiction='" + mIssuingJurisDiction + '\'' + ", mJurisdictionEndorsementCodes='" + mJurisdictionEndorsementCodes + '\'' + ", mJurisdictionRestrictionCodes='" + mJurisdictionRestrictionCodes + '\'' + ", mJurisdictionVehicleClass='" + mJurisdictionVehicleClass + '\'' + ", mJurisdictionVersionNumber='" + mJurisdictionVersionNumber + '\'' + ", mSex='" + mSex + '\'' + ", mWeightKilograms='" + mWeightKilograms + '\'' + ", mWeightPounds='" + mWeightPounds + '\'' + ", mWeightRange='" + mWeightRange + '\'' + '}';
    }

    /**
     * Required by Parcelable to rebuild instances through the Parcel constructor.
     */
    public static final Creator<CardData> CREATOR = new Creator<CardData>()
    {
        @Override
        public CardData createFromParcel(Parcel in)
        {
            return new CardData(in);
        }

        @Override
        public CardData[] newArray(int size)
        {
            return new CardData[size];
        }
    };

    /**
     * ORMLite persister that keeps a whole CardData as one JSON text column.
     */
    public static class Persister extends BaseDataType
    {
        /**
         * One shared instance is returned through getSingleton.
         */
        private final static Persister sInstance = new Persister();

        public static Persister getSingleton()
        {
            return sInstance;
        }

        public Persister()
        {
            // LONG_STRING fits the full JSON, which includes the entire raw barcode text.
            super(SqlType.LONG_STRING, new Class<?>[] { CardData.class });
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr)
        {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos)
        {
            return serialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
        {
            // Reads the column as a string and turns the JSON back into a CardData.
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject)
        {
            // Turns the CardData into JSON text for the database.
            return serialize(javaObject);
        }

        private Object deserialize(String data)
        {
            return GsonFactory.getCacheFactory().a(data, CardData.class);
        }

        private String serialize(Object data)
        {
            return GsonFactory.getCacheFactory().b(data, CardData.class);
        }
    }
}

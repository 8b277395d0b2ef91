/*
 * Holds the fields decoded from a PDF417 driver-license barcode, all as strings, built by one of
 * three factories: from a Play Services vision Barcode (which hands its raw text to the string
 * factory), from raw text run through DriverLicenseParser, or from a USDLScanResult whose fields
 * are looked up by label. The object travels between Android components as a Parcel, whose read
 * and write order must match. It becomes JSON through GsonFactory.getCacheFactory(), both in
 * serialize() and in the nested Persister, which lets ORMLite keep it in one long text column.
 * getDateOfBirth() and getGender() turn the stored strings back into a Date and an int code.
 */
package com.evvinex.caredroid.careapp.model;

import java.sql.SQLException;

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

@SuppressWarnings("UnusedDeclaration")
public class CardData implements Parcelable, Serializable
{
    /**
     * Pattern shared by the string factory, which asks the parser to format the birth date with
     * it, and by getDateOfBirth(), which parses mDateOfBirth back with it. Changing it alone would
     * break reading rows saved under the old pattern.
     */
    public static final String BIRTHDATE_FORMAT   = "MMddyyyy";
    /**
     * getGender() returns these codes only when mSex holds the matching digit, so "2" maps to
     * GENDER_FEMALE and "1" to GENDER_MALE.
     */
    public static final int    GENDER_FEMALE      = 2;
    public static final int    GENDER_MALE        = 1;
    /**
     * Fallback of getGender() when mSex is empty or not an integer.
     */
    private static final int   GENDER_UNKNOWN     = 0;

    /**
     * Both parsing factories store this in mRawDataType, whatever the source.
     */
    public static final String RAW_DATA_TYPE_PDF417 = "pdf417";

    /**
     * Does all field parsing through create(String) on barcode.rawValue, then checks the barcode
     * format. A non-PDF417 format leaves the type the string factory already set.
     */
    public static CardData create(Barcode barcode)
    {
        CardData cardData = CardData.create(barcode.rawValue);

        switch (barcode.format)
        {
            case Barcode.PDF417:
                cardData.mRawDataType = RAW_DATA_TYPE_PDF417;
                break;
        }

        return cardData;
    }

    /**
     * Fills a CardData from raw barcode text with DriverLicenseParser. The raw text and type are
     * set before parsing, so they survive any failure.
     */
    public static CardData create(String stringData)
    {
        CardData cardData = new CardData();

        cardData.mRawData = stringData;
        cardData.mRawDataType = CardData.RAW_DATA_TYPE_PDF417;

        // Any exception from here on is swallowed and the partly filled object is returned. All
        // getters run before the field assignments, so a throw in the constructor or parse()
        // leaves every parsed field null, and a throw in a later getter leaves only
        // mAamvaVersionNumber set.
        try
        {
            DriverLicenseParser driverLicenseParser = new DriverLicenseParser(cardData.mRawData);
            // parse() is called before any getter, which reads the parsed result.
            driverLicenseParser.parse();

            cardData.mAamvaVersionNumber = driverLicenseParser.getAamvaVersion();

            DriverLicenseParser.StringResult addressCity =
                    driverLicenseParser.getCity();
            DriverLicenseParser.StringResult addressJurisdictionCode =
                    driverLicenseParser.getState();
            DriverLicenseParser.StringResult addressPostalCode =
                    driverLicenseParser.getPostalCode();
            DriverLicenseParser.StringResult addressStreet =
                    driverLicenseParser.getStreetAddress1();
            DriverLicenseParser.StringResult addressStreet2 =
                    driverLicenseParser.getStreetAddress2();
            DriverLicenseParser.StringResult countryIdentification =
                    driverLicenseParser.getCountry();
            DriverLicenseParser.StringResult familyName =
                    driverLicenseParser.getLastName();
            DriverLicenseParser.StringResult firstName =
                    driverLicenseParser.getFirstName();
            DriverLicenseParser.StringResult middleName =
                    driverLicenseParser.getMiddleName();
            DriverLicenseParser.StringResult nameSuffix =
                    driverLicenseParser.getNameSuffix();
            DriverLicenseParser.StringResult customerIDNumber =
                    driverLicenseParser.getLicenseNumber();
            DriverLicenseParser.StringResult documentDiscriminator =
                    driverLicenseParser.getDocumentDiscriminator();
            DriverLicenseParser.StringResult documentExpirationDate =
                    driverLicenseParser.getExpirationDate();
            DriverLicenseParser.StringResult documentIssueDate =
                    driverLicenseParser.getIssueDate();
            DriverLicenseParser.EyesColor eyesColor =
                    driverLicenseParser.getEyesColor();
            DriverLicenseParser.StringResult height =
                    driverLicenseParser.getHeight();
            DriverLicenseParser.StringResult jurisdictionEndorsementCodes =
                    driverLicenseParser.getEndorsements();
            DriverLicenseParser.StringResult jurisdictionRestrictionCodes =
                    driverLicenseParser.getRestrictions();
            DriverLicenseParser.StringResult jurisdictionVehicleClass =
                    driverLicenseParser.getVehicleClass();
            DriverLicenseParser.Gender genderInfo =
                    driverLicenseParser.getGender();
            DriverLicenseParser.Weight weightKg =
                    driverLicenseParser.getWeightKilograms();
            DriverLicenseParser.Weight weightLbs =
                    driverLicenseParser.getWeightPounds();
            DriverLicenseParser.StringResult weightRange =
                    driverLicenseParser.getWeightRange();

            if (addressCity != null) cardData.mAddressCity = addressCity.raw;
            if (addressJurisdictionCode != null) cardData.mAddressJurisdictionCode = addressJurisdictionCode.raw;
            if (addressPostalCode != null) cardData.mAddressPostalCode = addressPostalCode.raw;
            if (addressStreet != null) cardData.mAddressStreet = addressStreet.raw;
            if (addressStreet2 != null) cardData.mAddressStreet2 = addressStreet2.raw;
            if (countryIdentification != null) cardData.mCountryIdentification = countryIdentification.raw;
            if (familyName != null) cardData.mCustomerFamilyName = familyName.raw;
            if (firstName != null) cardData.mCustomerFirstName = firstName.raw;
            if (middleName != null) cardData.mCustomerMiddleName = middleName.raw;
            if (nameSuffix != null) cardData.mNameSuffix = nameSuffix.raw;
            if (customerIDNumber != null) cardData.mCustomerIdNumber = customerIDNumber.raw;
            // Stored already formatted as BIRTHDATE_FORMAT, so getDateOfBirth() can read it back
            // without knowing the parser.
            cardData.mDateOfBirth = driverLicenseParser.formatBirthDate(CardData.BIRTHDATE_FORMAT);
            if (documentDiscriminator != null) cardData.mDocumentDiscriminator = documentDiscriminator.raw;
            if (documentExpirationDate != null) cardData.mDocumentExpirationDate = documentExpirationDate.raw;
            if (documentIssueDate != null) cardData.mDocumentIssueDate = documentIssueDate.raw;
            if (eyesColor != null) cardData.mEyeColor = eyesColor.name();
            if (height != null) cardData.mHeight = height.raw;
            // These values are assigned without a null check, unlike the result objects above,
            // since the getters return the value itself.
            cardData.mIssuerIdentificationNumber = driverLicenseParser.getIssuerId();
            if (jurisdictionEndorsementCodes != null) cardData.mJurisdictionEndorsementCodes = jurisdictionEndorsementCodes.raw;
            if (jurisdictionRestrictionCodes != null) cardData.mJurisdictionRestrictionCodes = jurisdictionRestrictionCodes.raw;
            if (jurisdictionVehicleClass != null) cardData.mJurisdictionVehicleClass = jurisdictionVehicleClass.raw;
            cardData.mJurisdictionVersionNumber = driverLicenseParser.getJurisdictionVersion();
            // The gender code ends up as text in mSex; getGender() later parses it with
            // Integer.parseInt, so only a numeric code maps to a gender constant.
            if (genderInfo != null) cardData.mSex = genderInfo.code;
            if (weightKg != null) cardData.mWeightKilograms = weightKg.raw;
            if (weightLbs != null) cardData.mWeightPounds = weightLbs.raw;
            if (weightRange != null) cardData.mWeightRange = weightRange.raw;
        }
        catch (Exception e)
        {
        }

        return cardData;
    }

    /**
     * Copies each field out of the USDL scan result by its text label. A label that does not match
     * the library's naming makes that getField call produce whatever the library returns for an
     * unknown key.
     */
    public static CardData create(USDLScanResult usdlScanResult)
    {
        CardData cardData = new CardData();

        // Unlike the string factory, this path never goes through DriverLicenseParser, so it fills
        // fields the parser path leaves null: full name, commercial vehicle codes, the two height
        // units and issuing jurisdiction.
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
        // Stored as the scan result gives it, not reformatted to BIRTHDATE_FORMAT, so
        // getDateOfBirth() yields a Date only when that text matches the pattern.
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
        // getGender() parses this text as an integer; non-numeric text gives GENDER_UNKNOWN.
        cardData.mSex = usdlScanResult.getField("Sex");
        cardData.mWeightKilograms = usdlScanResult.getField("Weight (kilograms)");
        cardData.mWeightPounds = usdlScanResult.getField("Weight (pounds)");
        cardData.mWeightRange = usdlScanResult.getField("Weight Range");

        return cardData;
    }

    @SerializedName(value = "aamva_version_number")
    public String mAamvaVersionNumber;

    @SerializedName(value = "address_city")
    public String mAddressCity;

    @SerializedName(value = "address_jurisdiction_code")
    public String mAddressJurisdictionCode;

    @SerializedName(value = "address_postal_code")
    public String mAddressPostalCode;

    @SerializedName(value = "address_street")
    public String mAddressStreet;

    @SerializedName(value = "address_street2")
    public String mAddressStreet2;

    @SerializedName(value = "country_identification")
    public String mCountryIdentification;

    @SerializedName(value = "customer_family_name")
    public String mCustomerFamilyName;

    @SerializedName(value = "customer_first_name")
    public String mCustomerFirstName;

    @SerializedName(value = "customer_middle_name")
    public String mCustomerMiddleName;

    /**
     * Filled only by the USDL factory; the parser path leaves it null.
     */
    @SerializedName(value = "customer_full_name")
    public String mCustomerFullName;

    @SerializedName(value = "name_suffix")
    public String mNameSuffix;

    @SerializedName(value = "customer_id_number")
    public String mCustomerIdNumber;

    /**
     * Text in BIRTHDATE_FORMAT on the parser path, the scan result's own text on the USDL path.
     * Read through getDateOfBirth().
     */
    @SerializedName(value = "date_of_birth")
    public String mDateOfBirth;

    @SerializedName(value = "document_discriminator")
    public String mDocumentDiscriminator;

    @SerializedName(value = "document_expiration_date")
    public String mDocumentExpirationDate;

    @SerializedName(value = "document_issue_date")
    public String mDocumentIssueDate;

    /**
     * Holds an enum constant name on the parser path and the scan result's text on the USDL path,
     * so the two sources may spell colors differently.
     */
    @SerializedName(value = "eye_color")
    public String mEyeColor;

    /**
     * This field, the two height-unit fields and mIssuingJurisDiction are set only by the USDL
     * factory.
     */
    @SerializedName(value = "federal_commercial_vehicle_codes")
    public String mFederalCommercialVehicleCodes;

    @SerializedName(value = "height")
    public String mHeight;

    @SerializedName(value = "height_cm")
    public String mHeightCm;

    @SerializedName(value = "height_in")
    public String mHeightIn;

    @SerializedName(value = "issuer_identification_number")
    public String mIssuerIdentificationNumber;

    @SerializedName(value = "issuing_jurisdiction")
    public String mIssuingJurisDiction;

    @SerializedName(value = "jurisdiction_endorsement_codes")
    public String mJurisdictionEndorsementCodes;

    @SerializedName(value = "jurisdiction_restriction_codes")
    public String mJurisdictionRestrictionCodes;

    @SerializedName(value = "jurisdiction_vehicle_class")
    public String mJurisdictionVehicleClass;

    @SerializedName(value = "jurisdiction_version_number")
    public String mJurisdictionVersionNumber;

    /**
     * The full undecoded barcode text, kept so the fields can be parsed again from it later.
     */
    @SerializedName(value = "raw_data")
    public String mRawData;

    @SerializedName(value = "raw_data_type")
    public String mRawDataType;

    /**
     * Holds a numeric code as text when it comes from the parser; getGender() turns it into an
     * int.
     */
    @SerializedName(value = "sex")
    public String mSex;

    @SerializedName(value = "weight_kilograms")
    public String mWeightKilograms;

    @SerializedName(value = "weight_pounds")
    public String mWeightPounds;

    @SerializedName(value = "weight_range")
    public String mWeightRange;

    /**
     * No-argument constructor, which the factories call before filling fields.
     */
    public CardData() { }

    /**
     * Rebuilds an instance through CREATOR. It reads the 34 strings in exactly the order
     * writeToParcel writes them, so adding, removing or reordering a field in one method without
     * the other shifts every later value into the wrong field.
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
     * Zero means the parcel holds no file descriptors, only strings.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes every field as a string, null included, in the order the Parcel constructor reads
     * them back.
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
     * Parses mDateOfBirth with BIRTHDATE_FORMAT in the default locale. Empty or null text, or text
     * that fails to parse, gives null instead of an exception. SimpleDateFormat is lenient by
     * default and stops at the end of the pattern, so out-of-range digits roll over into the next
     * month or year and trailing characters are ignored.
     */
    public Date getDateOfBirth()
    {
        Date birthDate = null;

        if(!TextUtils.isEmpty(mDateOfBirth))
        {
            try
            {
                birthDate = new SimpleDateFormat(BIRTHDATE_FORMAT, Locale.getDefault()).parse(mDateOfBirth);
            }
            catch(Exception ignore)
            {
            }
        }

        return birthDate;
    }

    /**
     * Converts mSex to an int by plain integer parsing. For example "1" gives 1 (GENDER_MALE),
     * while "M" throws NumberFormatException, which is caught, so GENDER_UNKNOWN (0) is returned.
     * Any other integer, such as "9", comes back unchanged and matches none of the constants.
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
     * Uses the same factory as Persister, so this JSON matches what is stored in the database
     * column.
     */
    public String serialize()
    {
        return GsonFactory.getCacheFactory().toJson(this);
    }

    /**
     * Lists every field, raw barcode text included, in parcel order.
     */
    @Override
    public String toString()
    {
        return "CardData{" + "mRawData='" + mRawData + '\'' + ", mRawDataType='" + mRawDataType + '\'' + ", mAamvaVersionNumber='" + mAamvaVersionNumber + '\'' + ", mAddressCity='" + mAddressCity + '\'' + ", mAddressJurisdictionCode='" + mAddressJurisdictionCode + '\'' + ", mAddressPostalCode='" + mAddressPostalCode + '\'' + ", mAddressStreet='" + mAddressStreet + '\'' + ", mAddressStreet2='" + mAddressStreet2 + '\'' + ", mCountryIdentification='" + mCountryIdentification + '\'' + ", mCustomerFamilyName='" + mCustomerFamilyName + '\'' + ", mCustomerFirstName='" + mCustomerFirstName + '\'' + ", mCustomerMiddleName='" + mCustomerMiddleName + '\'' + ", mCustomerFullName='" + mCustomerFullName + '\'' + ", mNameSuffix='" + mNameSuffix + '\'' + ", mCustomerIdNumber='" + mCustomerIdNumber + '\'' + ", mDateOfBirth='" + mDateOfBirth + '\'' + ", mDocumentDiscriminator='" + mDocumentDiscriminator + '\'' + ", mDocumentExpirationDate='" + mDocumentExpirationDate + '\'' + ", mDocumentIssueDate='" + mDocumentIssueDate + '\'' + ", mEyeColor='" + mEyeColor + '\'' + ", mFederalCommercialVehicleCodes='" + mFederalCommercialVehicleCodes + '\'' + ", mHeight='" + mHeight + '\'' + ", mHeightCm='" + mHeightCm + '\'' + ", mHeightIn='" + mHeightIn + '\'' + ", mIssuerIdentificationNumber='" + mIssuerIdentificationNumber + '\'' + ", mIssuingJurisDiction='" + mIssuingJurisDiction + '\'' + ", mJurisdictionEndorsementCodes='" + mJurisdictionEndorsementCodes + '\'' + ", mJurisdictionRestrictionCodes='" + mJurisdictionRestrictionCodes + '\'' + ", mJurisdictionVehicleClass='" + mJurisdictionVehicleClass + '\'' + ", mJurisdictionVersionNumber='" + mJurisdictionVersionNumber + '\'' + ", mSex='" + mSex + '\'' + ", mWeightKilograms='" + mWeightKilograms + '\'' + ", mWeightPounds='" + mWeightPounds + '\'' + ", mWeightRange='" + mWeightRange + '\'' + '}';
    }

    /**
     * Android finds a Parcelable's creator through this public static field named CREATOR;
     * createFromParcel hands the parcel to the reading constructor.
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
     * ORMLite data type that stores a whole CardData as JSON text in a single LONG_STRING column.
     * Writing goes through javaToSqlArg, and reading goes through resultToSqlArg,
     * resultStringToJava or parseDefaultString, all using one Gson factory.
     */
    public static class Persister extends BaseDataType
    {
        /**
         * Shared instance returned by getSingleton(), the static method ORMLite looks for on a
         * persister class.
         */
        private final static Persister sInstance = new Persister();

        public static Persister getSingleton()
        {
            return sInstance;
        }

        /**
         * Registers CardData as the Java class this type handles and LONG_STRING as its column
         * type.
         */
        public Persister()
        {
            super(SqlType.LONG_STRING, new Class<?>[] { CardData.class });
        }

        /**
         * A default value declared for the column is expected as JSON text and is parsed like a
         * stored value.
         */
        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr)
        {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos)
        {
            return deserialize(stringValue);
        }

        /**
         * Reads the column as a string and decodes the JSON there, so the value handed back is
         * already a CardData.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
 throws SQLException {
            return deserialize(results.getString(columnPos));
        }

        /**
         * Encodes the object as JSON before it is written to the column.
         */
        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject)
        {
            return serialize(javaObject);
        }

        private Object deserialize(String data)
        {
            return GsonFactory.getCacheFactory().fromJson(data, CardData.class);
        }

        /**
         * Passing CardData.class makes Gson encode the argument with the CardData field layout
         * rather than looking up its runtime class.
         */
        private String serialize(Object data)
        {
            return GsonFactory.getCacheFactory().toJson(data, CardData.class);
        }
    }
}

package com.microblink.recognizers.blinkbarcode.usdl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.IResultHolder;
import com.microblink.results.barcode.BarcodeDetailedData;

import java.util.Set;

/**
 * Result class for USDL recognizer.
 * This result can contain all information encoded in USDL barcode.
 * Consult USDL specification to get the description for each field.
 * In addition to fields which are present in ANSI D.20 specification
 * you can find following fields which are only used internally:
 * <ul>
 * <li>"uncertain" - if result is uncertain - this element will be present
 * in the result</li>
 * <li>"Rawpdf417" - containing raw data read from PDF417 barcode which
 * you can use for further processing</li>
 * </ul>
 *
 */
public class USDLScanResult extends BaseRecognitionResult {
    
    /**
     * These constants are the keys passed to getField; each string must match the key the result
     * holder stores, so spelling stays as is even where it differs from the constant name.
     */
    public static final String kFullAddress = "Full Address";
    public static final String kCustomerFullName = "Customer Name";
    public static final String kCustomerFirstName = "Customer First Name";
    public static final String kCustomerFamilyName = "Customer Family Name";
    public static final String kCustomerMiddleName = "Customer Middle Name";
    public static final String kPermitIdentifier = "Permit Identifier";
    public static final String kDocumentExpirationDate = "Document Expiration Date";
    public static final String kPermitExpirationDate = "Driver Permit Expiration Date";
    public static final String kPermitIssueDate = "Driver Permit Issue Date";
    public static final String kDateOfBirth = "Date of Birth";
    public static final String kSocialSecurityNumber = "Social Security Number";
    public static final String kFederalCommercialVehicleCodes = "Federal Commercial Vehicle Codes";
    public static final String kIssuingJurisdiction = "Issuing jurisdiction";
    public static final String kIssuingJurisdictionName = "Issuing jurisdiction name";
    public static final String kStandardVehicleClassification = "Standard vehicle classification";
    public static final String kJurisdictionVehicleClass = "Jurisdiction-specific vehicle class";
    public static final String kJurisdictionVehicleClassificationDescription = "Jurisdiction-specific vehicle classification description";
    public static final String kStandardEndorsementCode = "Standard endorsement code";
    public static final String kJurisdictionEndorsementCodes = "Jurisdiction-specific endorsement codes";
    /**
     * The value spells "endorsment" in both the name and the string; correcting either one stops
     * lookups through this key from matching.
     */
    public static final String kJurisdictionEndorsmentCodeDescription = "Jurisdiction-specific endorsment code description";
    public static final String kStandardRestrictionCode = "Standard restriction code";
    public static final String kJurisdictionRestrictionCodes = "Jurisdiction-specific restriction codes";
    /**
     * The string reads "spacific", and it is the stored key, so lookups must use it unchanged.
     */
    public static final String kJurisdictionRestrictionCodeDescription = "Jurisdiction-spacific restriction code description";
    public static final String kDocumentDiscriminator = "Document Discriminator";
    public static final String kCountryIdentification = "Country Identification";
    public static final String kFirstNameTruncation = "First name truncation";
    public static final String kMiddleNameTruncation = "Middle name truncation";
    public static final String kFamilyNameTruncation = "Family name truncation";
    public static final String kAddressStreet = "Address - Street 1";
    public static final String kAddressStreet2 = "Address - Street 2";
    public static final String kAddressCity = "Address - City";
    public static final String kAddressJurisdictionCode = "Address - Jurisdiction Code";
    public static final String kAddressPostalCode = "Address - Postal Code";
    public static final String kIssuerIdentificationNumber = "Issuer Identification Number";
    public static final String kSecurityVersion = "Security Version";
    public static final String kPlaceOfBirth = "Place of birth";
    public static final String kAuditInformation = "Audit information";
    public static final String kInventoryControlNumber = "Inventory control number";
    public static final String kHairColor = "Hair color";
    public static final String kEyeColor = "Eye Color";
    public static final String kHeight = "Height";
    public static final String kWeightRange = "Weight Range";
    public static final String kWeightPounds = "Weight (pounds)";
    public static final String kWeightKilograms = "Weight (kilograms)";
    public static final String kMedicalIndicator = "Medical Indicator/Codes";
    public static final String kNonResident = "Non-Resident Indicator";
    public static final String kUniqueCustomerId = "Unique Customer Identifier";
    public static final String kDataDiscriminator = "Data discriminator";
    public static final String kCardRevisionDate = "Card Revision Date";
    public static final String kLimitedDurationDocument = "Limited Duration Document Indicator";
    /**
     * Height arrives under two keys, "Height in" and "Height cm", separate from kHeight, so
     * callers choose the unit by key.
     */
    public static final String kHeightIn = "Height in";
    public static final String kHeightCm = "Height cm";
    public static final String kDocumentExpirationMonth = "Document Expiration Month";
    public static final String kDocumentIssueDate = "Document Issue Date";
    public static final String kDocumentNonexpiring = "Document Nonexpiring";
    public static final String kUnder18 = "Under 18 Until";
    public static final String kUnder19 = "Under 19 Until";
    public static final String kUnder21 = "Under 21 Until";
    public static final String kOrganDonor = "Organ Donor Indicator";
    public static final String kVeteran = "Veteran Indicator";
    public static final String kIssueTimestamp = "Issue Timestamp";
    public static final String kNumberOfDuplicates = "Number of Duplicates";
    public static final String kNameSuffix = "Name Suffix";
    public static final String kNamePrefix = "Name Prefix";
    public static final String kHAZMATExpirationDate = "HAZMAT Endorsement Expiration Date";
    public static final String kJurisdictionVersionNumber = "Jurisdiction Version Number";
    public static final String kDocumentType = "Document Type";
    public static final String kResidenceStreetAddress = "Driver Residence Street Address";
    public static final String kResidenceStreetAddress2 = "Driver Residence Street Address 2";
    public static final String kResidenceCity = "Driver Residence City";
    public static final String kResidenceJurisdictionCode = "Driver Residence Jurisdiction Code";
    public static final String kResidencePostalCode = "Driver Residence Postal Code";
    public static final String kResidenceFullAddress = "Driver Residence Full Address";
    public static final String kRaceEthnicity = "Race / ethnicity";
    public static final String kStandardVersionNumber = "Standard Version Number";
    public static final String kAKAFullName = "Alias / AKA Name";
    public static final String kAKAFamilyName = "Alias / AKA Family Name";
    public static final String kAKAGivenName = "Alias / AKA Given Name";
    public static final String kAKAMiddleName = "Alias / AKA Middle Name";
    public static final String kAKASuffixName = "Alias / AKA Suffix Name";
    public static final String kAKAPrefixName = "Alias / AKA Prefix Name";
    public static final String kAKADateOfBirth = "Alias / AKA Date of Birth";
    public static final String kComplianceType = "Compliance Type";
    public static final String kSex = "Sex";
    public static final String kAKASocialSecurityNumber = "Alias / AKA Social Security Number";
    public static final String kCustomerIdNumber = "Customer ID Number";

    /**
     * Wraps a result that lives in native memory; the owner and isCopy flags are passed through to
     * the base class, which decides what happens to that memory.
     */
    public USDLScanResult(long nativeContext, boolean owner, boolean isCopy) {
        super(nativeContext, owner, isCopy);
    }

    /**
     * Adds no fields of its own, so the parcel holds only what the base class writes, and the
     * Parcel constructor below reads back the same layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
    
    /**
     * Returns null when the key is absent; keys are the k* constants above or the internal ones
     * "uncertain", "Rawpdf417" and "pdf417".
     */
    @Nullable
    public String getField(String key) {
        IResultHolder data = getResultHolder();
        return data.getString(key);
    }

    /**
     * Returns if result obtained is uncertain. The result is marked as uncertain if some of
     * critical data elements was not properly parsed or not all data elements could be extracted.
     * This flag is not related to processing quality of individual characters, but rather means that
     * result does not look valid.
     * @return if result obtained is uncertain
     */
    public boolean isUncertain() {
        IResultHolder data = getResultHolder();
        // Defaults to false, so a result with no "uncertain" entry counts as certain.
        return data.getBoolean("uncertain", false);
    }

    /**
     * Returns raw data in ZXing detailed format.
     * @return raw data in ZXing detailed format or null on error
     */
    @Nullable
    public BarcodeDetailedData getRawData() {
        IResultHolder data = getResultHolder();
        // The cast assumes the parcelable under "Rawpdf417" is a BarcodeDetailedData; an object of
        // another type there would throw ClassCastException.
        return (BarcodeDetailedData) data.getParcelable("Rawpdf417");
    }

    /**
     * Returns stored string data. It is equivalent to calling {@link #getField(String)}
     * with key "pdf417".
     * @return stored string data
     */
    @Nullable
    public String getStringData() {
        IResultHolder data = getResultHolder();
        // Reads the whole barcode text under "pdf417", which toString leaves out so the decoded
        // fields are not printed twice.
        return data.getString("pdf417");
    }

    /**
     * Gets the title of the current recognition result. Title is a short description of
     * the result, which can be used to present result in the result list. It is not meant
     * to hold actual result data, but rather only a short description, such as
     * "Business card scan result" or "Passport result".
     *
     * @return title of the current recognition result
     */
    @Override
    public String getTitle() {
        // Fixed for every USDL result, unlike the ZXing title, which depends on the barcode type.
        return "US Driver's Licence Scan Result";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        IResultHolder data = getResultHolder();
        // Output order follows the holder's key set, with no sorting of its own.
        Set<String> keys = data.keySet();
        for (String key : keys) {
            // Skips the raw text and the type marker, so only decoded fields appear, one "key:
            // value" line each.
            if(!"pdf417".equals(key) && !"PaymentDataType".equals(key)) {
                String field = data.getString(key);
                // Skips keys whose value does not come back as a String, such as the "uncertain"
                // flag or the raw parcelable, so they add no "null" lines.
                if (field != null) {
                    sb.append(key).append(": ").append(field).append("\n");
                }
            }
        }
        // Returns an empty string when no printable field is present.
        return sb.toString();
    }

    /**
     * Android needs this static CREATOR field to rebuild the result from a Parcel; it delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<USDLScanResult> CREATOR =
            new USDLScanResultCreator();

    protected USDLScanResult(Parcel in) {
        super(in);
    }
}

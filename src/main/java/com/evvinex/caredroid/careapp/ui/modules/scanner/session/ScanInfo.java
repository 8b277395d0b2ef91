/*
 * Base for scan records stored as JSON, holding the session and scan ids, a scan type and a legacy
 * session path. Only @Expose fields are written or read. deserialize chooses the concrete subclass
 * from the scan_type value through ScanInfoDeserializer. ScanSession registers the same
 * deserializer, so each entry of its list is rebuilt as the right subclass.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.UUID;

/**
 * Base class holding scan information
 * <ul>
 * <li>Scan identifier ({@link #mScanId})</li>
 * <li>Session identifier ({@link #mSessionId})</li>
 * <li>Scan path ({@link #mSessionPath})</li>
 * <li>Scan type ({@link #mScanType})</li>
 * </ul>
 */
public abstract class ScanInfo {
    /**
     * Still mapped to mSessionPath, so older JSON that carries session_path still fills that
     * field.
     */
    @Deprecated
    public final static String SCAN_PATH = "session_path";
    public final static String SESSION_ID = "session_id";
    public final static String SCAN_ID = "scan_id";
    public final static String SCAN_TYPE = "scan_type";

    /**
     * Scan type enumeration
     */
    public enum ScanType {
        /**
         * Medication scan
         */
        MEDICATION_SCAN,

        /**
         * Medication unwarp scan
         */
        MEDICATION_UNWARP_SCAN,

        /**
         * Insurance card scan
         */
        INSURANCE_SCAN,

        /**
         * Drivers licence card scan
         */
        DRIVER_LICENCE_SCAN,

        /**
         * Barcode scan
         */
        BARCODE_SCAN,
        /**
         * Original unwarp scan
         */
        UNWARP_ORIGINAL_SCAN,

        /**
         * Unwarp scan
         */
        UNWARP_SCAN,
    }

    @Expose
    @SerializedName(value = SESSION_ID)
    protected String mSessionId;

    @Expose
    @SerializedName(value = SCAN_ID)
    protected String mScanId;

    @Deprecated
    @Expose
    @SerializedName(value = SCAN_PATH)
    protected String mSessionPath;

    @Expose
    @SerializedName(value = SCAN_TYPE)
    protected ScanType mScanType;

    protected ScanInfo(String sessionId, ScanType scanType) {
        super();

        // Each new scan gets a fresh random id, and ScanCache uses that id to name its .jpg and
        // .info files.
        mScanId = String.valueOf(UUID.randomUUID());
        mScanType = scanType;
        mSessionId = sessionId;
    }

    /**
     * Elapsed milliseconds since creationTime: a time 1500 ms in the past gives 1500, and a time
     * in the future gives a negative value.
     */
    protected static long diffTime(long creationTime) {
        return System.currentTimeMillis() - creationTime;
    }

    public abstract String serialize();

    public static ScanInfo deserialize(String jsonString) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        // Without this adapter Gson could not build the abstract ScanInfo from JSON.
        gsonBuilder.registerTypeAdapter(ScanInfo.class, new ScanInfoDeserializer());

        return gsonBuilder.create().fromJson(jsonString, ScanInfo.class);
    }

    /**
     * Retrieves scan identifier
     *
     * @return scan identifier
     */
    public String getScanId() {
        return mScanId;
    }

    /**
     * Retrieves scan type
     *
     * @return scan type
     */
    public ScanType getScanType() {
        return mScanType;
    }

    /**
     * Retrieves session identifier
     *
     * @return session identifier
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Dispatches on scan_type. MEDICATION_SCAN becomes MedicationScanInfo, INSURANCE_SCAN and
     * DRIVER_LICENCE_SCAN become CardScanInfo, and every other type yields null.
     */
    public static class ScanInfoDeserializer implements JsonDeserializer<ScanInfo> {
        @Override
        public ScanInfo deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            String jsonString = json.toString();
            ScanInfo scanInfo = null;

            // This builder does not register the adapter, so the concrete subclass is parsed by
            // plain field mapping and does not come back into this method.
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            // If scan_type is missing, get returns null and getAsString then throws. The value
            // must match the enum name exactly.
            String scanType = json.getAsJsonObject().get(SCAN_TYPE).getAsString();
            if (scanType.equals(ScanType.MEDICATION_SCAN.name())) {
                scanInfo = gsonBuilder.create().fromJson(jsonString, MedicationScanInfo.class);
            } else if (scanType.equals(ScanType.INSURANCE_SCAN.name())) {
                scanInfo = gsonBuilder.create().fromJson(jsonString, CardScanInfo.class);
            } else if (scanType.equals(ScanType.DRIVER_LICENCE_SCAN.name())) {
                scanInfo = gsonBuilder.create().fromJson(jsonString, CardScanInfo.class);
            }

            return scanInfo;
        }
    }
}

/*
 * Holds one scan session in memory and mirrors it to <sessionId>.info in its ScanCache folder.
 * Creating a session makes its folder and writes the file at once. Each add, remove or metadata
 * change rewrites the whole file as JSON of the @Expose fields, and close writes it again but lets
 * write errors escape. load rebuilds a session from that file and reattaches the manager and the
 * cache, which are not serialized. A single lock shared by all instances serializes these writes
 * and changes to the list.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.exception.ScanSessionFileNotFoundException;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanResult;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * Scan session encapsulates a set of scans.
 */
public class ScanSession {
    public enum Type {
        MEDICATION_SCAN,
        MEDICATION_UNWARP_PROTO_SCAN,
        INSURANCE_CARD_SCAN,
        DRIVER_LICENCE_CARD_SCAN
    }

    @Expose
    @SerializedName(value = "id")
    private String mId;

    @Expose
    @SerializedName(value = "type")
    private Type mType;

    /**
     * Holds concrete ScanInfo subclasses. When read back, each element goes through ScanInfo's
     * deserializer, and a missing infos key leaves this null until getScanInfoList creates it.
     */
    @Expose
    @SerializedName(value = "infos")
    private ArrayList<ScanInfo> mScanInfo;

    @Expose
    @SerializedName(value = "metadata")
    String mMetadata;

    /**
     * Not exposed to Gson, so a deserialized session has both of these null until load sets them.
     */
    private ScanSessionManager mScanSessionManager;
    private ScanCache mScanCache;

    /**
     * Static, so every session shares it. The locked methods enter it again through updateInfos,
     * which Java's intrinsic locks allow.
     */
    private static final Object sLock = new Object();

    private ScanSession(ScanSessionManager scanSessionManager, Type type) {
        super();

        mScanInfo = new ArrayList<ScanInfo>();

        mType = type;
        mScanSessionManager = scanSessionManager;
        mScanCache = ScanCache.get(mScanSessionManager.getContext());
        mId = String.valueOf(UUID.randomUUID());

        // Uses mkdirs, so this also recreates the cache root if it has been deleted; a failure
        // throws IllegalStateException.
        final String path = mScanCache.getScanSessionFolderPath(mId);
        final File scanCacheDir = new File(path);
        if (!scanCacheDir.exists()) {
            if (!scanCacheDir.mkdirs()) {
                throw new IllegalStateException("Failed to create scan session directory");
            }
            ScanLog.d("Scan cache has been created in: " + path);
        }

        // Writes the info file right away, so the new session can be loaded before close is
        // called.
        updateInfos();

        ScanLog.d("Scan path: " + path);
        ScanLog.d("Scan session id: " + mId);
    }

    /**
     * Factory method to create new scan session
     *
     * @param scanSessionManager scan session manager
     * @param type session type
     * @return scan session
     */
    public static ScanSession create(ScanSessionManager scanSessionManager, Type type) {
        return new ScanSession(scanSessionManager, type);
    }

    /**
     * A missing info file throws ScanSessionFileNotFoundException carrying the id, and an empty
     * file throws a plain Exception. Each call builds a new instance, so two loads of the same id
     * share no state.
     */
    public static ScanSession load(ScanSessionManager scanSessionManager, String sessionId) throws Exception {
        final ScanCache scanCache = ScanCache.get(scanSessionManager.getContext());
        final String scanSessionInfoFilePath = scanCache.getScanSessionInfoFilePath(sessionId);
        final File scanSessionInfoFile = new File(scanSessionInfoFilePath);
        if (!scanSessionInfoFile.exists()) {
            throw new ScanSessionFileNotFoundException("Root scan path is invalid " + scanSessionInfoFile, sessionId);
        }

        ScanSession scanSession = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(scanSessionInfoFile);
            final byte[] buffer = new byte[inputStream.available()];
            int read = inputStream.read(buffer, 0, buffer.length);
            String jsonString = new String(buffer, "UTF-8");
            if (read > 0) {
                scanSession = deserialize(jsonString);
                scanSession.mScanSessionManager = scanSessionManager;
                scanSession.mScanCache = scanCache;
            } else {
                throw new Exception("Failed to read session file");
            }
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return scanSession;
    }

    /**
     * Gson does not run the private constructor here, so no folder is created, no file is written
     * and the non-exposed fields stay null.
     */
    public static ScanSession deserialize(String jsonString) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.registerTypeAdapter(ScanInfo.class, new ScanInfo.ScanInfoDeserializer());

        return gsonBuilder.create().fromJson(jsonString, ScanSession.class);
    }

    /**
     * Retrieves scan session manager
     *
     * @return session manager
     */
    public ScanSessionManager getScanSessionManager() {
        return mScanSessionManager;
    }

    /**
     * Closes session by writing its info file
     */
    public void close() throws IOException {
        // Writes the same content as updateInfos, but lets an IOException from opening or writing
        // the file escape instead of logging it.
        synchronized (sLock) {
            final String scanInfoFilePath = getScanSessionInfoFilePath();

            FileOutputStream fileOutputStream = null;
            try {
                File scanInfoFile = new File(scanInfoFilePath);

                fileOutputStream = new FileOutputStream(scanInfoFile);
                fileOutputStream.write(serialize().getBytes());
            } finally {
                IOUtils.closeQuietly(fileOutputStream);
            }
        }
    }

    private String getScanSessionInfoFilePath() {
        return mScanCache.getScanSessionInfoFilePath(mId);
    }

    public String serialize() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();

        return gsonBuilder.create().toJson(this, ScanSession.class);
    }

    public MedicationScanInfo addMedicationScan(BaseScanCameraHost scanHost, MedicationScanResult result) throws Exception {
        synchronized (sLock) {
            final MedicationScanInfo info = MedicationScanInfo.builder(scanHost, result);

            mScanInfo.add(info);
            // The new scan is written to the info file before the method returns; if that write
            // fails, the failure is only logged and the scan stays in memory.
            updateInfos();
            ScanLog.i("Medication scan information: " + info.toString());

            return info;
        }
    }

    public CardScanInfo addInsuranceScan(BaseScanCameraHost scanHost, CardScanInfo.Side side, CardScanResult result) throws Exception {
        synchronized (sLock) {
            final CardScanInfo info = CardScanInfo.builder(scanHost, side, result);

            mScanInfo.add(info);
            updateInfos();
            ScanLog.i("Insurance scan information: " + info.toString());

            return info;
        }
    }

    /**
     * Deletes the scan's image and info files, then drops every list entry with its id and
     * rewrites the session file. The results of the deletes are not checked.
     */
    public void removeScan(ScanInfo info) {
        synchronized (sLock) {
            final File imgFile = mScanCache.getImageFile(info);
            if (imgFile.exists()) {
                imgFile.delete();
            }

            final File infoFile = mScanCache.getInfoFile(info);
            if (infoFile.exists()) {
                infoFile.delete();
            }

            // Calls the private String overload, which neither locks nor writes on its own.
            removeScan(info.getScanId());
            updateInfos();
        }
    }

    /**
     * A linear search by scan id that returns the first match. It returns null when nothing
     * matches, which includes a null id checked against non-null ids.
     */
    public ScanInfo getScan(String id) {
        synchronized (sLock) {
            ScanInfo scanInfo = null;
            for (ScanInfo si : mScanInfo) {
                if (TextUtils.equals(id, si.getScanId())) {
                    scanInfo = si;
                    break;
                }
            }
            return scanInfo;
        }
    }

    /**
     * Retrieves the identifier
     *
     * @return session id
     */
    public String getId() {
        return mId;
    }

    /**
     * Retrieves the scan session type
     *
     * @return session type
     * @see Type
     */
    public Type getType() {
        return mType;
    }

    public String getMetadata() {
        return mMetadata;
    }

    public void setMetadata(String metadata) {
        mMetadata = metadata;
        // Rewrites the info file at once, so the metadata reaches disk without a call to close.
        updateInfos();
    }

    private void removeScan(String id) {
        // Iterator.remove drops every entry with the id in one pass, including duplicates, without
        // a ConcurrentModificationException.
        for (Iterator<ScanInfo> iter = mScanInfo.iterator(); iter.hasNext(); ) {
            ScanInfo scanInfo = iter.next();
            if (TextUtils.equals(id, scanInfo.getScanId())) {
                iter.remove();
            }
        }
    }

    /**
     * Errors are logged and swallowed, so the file can fall behind the in-memory state. Opening
     * the stream truncates the file before the new JSON is written.
     */
    private void updateInfos() {
        synchronized (sLock) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(getScanSessionInfoFilePath()));
                fos.write(serialize().getBytes());
            } catch (Exception e) {
                ScanLog.e("Failed to update session infos", e);
            } finally {
                IOUtils.closeQuietly(fos);
            }
        }
    }

    public ArrayList<ScanInfo> getScanInfoList() {
        // Creates the list when it is null, as after reading JSON with no infos key. Migration
        // clears and refills this list directly.
        if(mScanInfo == null) {
            mScanInfo = new ArrayList<ScanInfo>();
        }
        return mScanInfo;
    }
}

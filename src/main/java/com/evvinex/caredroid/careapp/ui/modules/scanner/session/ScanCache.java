/*
 * Maps session and scan ids to files in an app-private folder tree, and moves older data into it.
 * A single process-wide instance, built on the first get, roots everything at scan_cache under the
 * app's files directory and creates that folder once. Each session has a folder named by its id,
 * holding <sessionId>.info for the session and <scanId>.jpg plus <scanId>.info for each scan.
 * migrateScanCacheDirectory copies matching sessions from scan_cache under the cache directory
 * through the inner migrator, rewriting their info files on the way. The path getters only compute
 * paths and never create files.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import android.content.Context;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.utils.FileUtilsExt;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ScanCache {
    /**
     * listFiles filters take extensions without the leading dot, unlike IMAGE_FILE_EXT and
     * INFO_FILE_EXT, which build file names; each pair must name the same extension or migration
     * misses files.
     */
    private final static String JPG = "jpg";
    private final static String SCAN_CACHE_PATH = "scan_cache";
    private final static String TAG = ScanCache.class.getCanonicalName();
    private final static String INFO = "info";

    private final static String IMAGE_FILE_EXT = ".jpg";
    private final static String INFO_FILE_EXT = ".info";

    /**
     * Guards instance creation and deleteCache. It is a separate object from the locks in
     * ScanSession and ScanSessionManager, so holding it does not wait for their file writes.
     */
    private static final Object sLock = new Object();
    private static ScanCache sInstance = null;

    private final Context mContext;
    private final String mRootScanCachePath;
    private final String mOldRootScanCachePath;

    private ScanCache(Context context) {
        super();

        mContext = context;

        // The root is created only here, once per process; if mkdirs fails, get throws
        // IllegalStateException.
        final File directory = getNewCacheDirectory();
        mRootScanCachePath = new File(directory, SCAN_CACHE_PATH).getAbsolutePath();
        mOldRootScanCachePath = new File(getOldCacheDirectory(), SCAN_CACHE_PATH).getAbsolutePath();
        final File scanCacheDir = new File(mRootScanCachePath);
        if (!scanCacheDir.exists()) {
            if (!scanCacheDir.mkdirs()) {
                throw new IllegalStateException("Failed to create root scans cache directory");
            }
            ScanLog.d("Root scans cache has been created in: " + mRootScanCachePath);
        }
    }

    /**
     * Later calls ignore their context and return the first instance, which keeps only the
     * application context.
     */
    public static ScanCache get(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new ScanCache(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    /**
     * Example: sessionId "s1" gives <filesDir>/scan_cache/s1. The id is joined as given, so an id
     * with separators would give a nested path.
     */
    public String getScanSessionFolderPath(String sessionId) {
        return new File(mRootScanCachePath, sessionId).getAbsolutePath();
    }

    /**
     * This file shares the .info extension with the scan info files; migrateSession tells it apart
     * only by its name matching the session id.
     */
    public String getScanSessionInfoFilePath(String sessionId) {
        return new File(getScanSessionFolderPath(sessionId), sessionId + INFO_FILE_EXT).getAbsolutePath();
    }

    public File getImageFile(ScanInfo info) {
        return getImageFile(info.getSessionId(), info.getScanId());
    }

    public File getImageFile(String sessionId, String scanId) {
        return new File(getImageFilePath(sessionId, scanId));
    }

    /**
     * Gives the same absolute path as getImageFilePath, since File.toString returns the path the
     * File was built from.
     */
    public String getImageFileName(String sessionId, String scanId) {
        return getImageFile(sessionId, scanId).toString();
    }

    /**
     * Example: session "s1" and scan "a" give <filesDir>/scan_cache/s1/a.jpg.
     */
    public String getImageFilePath(String sessionId, String scanId) {
        return new File(getScanSessionFolderPath(sessionId), scanId + IMAGE_FILE_EXT).getAbsolutePath();
    }

    public File getInfoFile(ScanInfo info) {
        return getInfoFile(info.getSessionId(), info.getScanId());
    }

    public File getInfoFile(String sessionId, String scanId) {
        return new File(getInfoFilePath(sessionId, scanId));
    }

    public String getInfoFilePath(String sessionId, String scanId) {
        return new File(getScanSessionFolderPath(sessionId), scanId + INFO_FILE_EXT).getAbsolutePath();
    }

    /**
     * Failures are reported, not thrown, so callers cannot tell whether anything was removed.
     * Sessions created later still get folders, because ScanSession's constructor uses mkdirs,
     * which creates any missing parents.
     */
    public void deleteCache() {
        synchronized (sLock) {
            File scanCacheDir = new File(mRootScanCachePath);
            try {
                FileUtilsExt.deleteRecursive(scanCacheDir, true);
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG, "Failed to delete the session manager root cache " + mRootScanCachePath, e);
            }
        }
    }

    /**
     * Runs only when the old folder still exists; since migrateAll deletes that folder after a
     * successful run, a second call then does nothing.
     */
    public void migrateScanCacheDirectory() {
        if (isOldScanCacheDirExists()) {
            CareDroidBugReport.report(TAG, "Migrating scan cache");
            new ScanCacheMigrator().migrateAll();
        }
    }

    private boolean isOldScanCacheDirExists() {
        return new File(mOldRootScanCachePath).exists();
    }

    private File getOldCacheDirectory() {
        return mContext.getApplicationContext().getCacheDir();
    }

    private File getNewCacheDirectory() {
        return mContext.getApplicationContext().getFilesDir();
    }

    /**
     * Inner class, so it reads the outer instance's old and new root paths.
     */
    private class ScanCacheMigrator {
        private ScanCache cache = ScanCache.this;

        public final void migrateAll() {
            boolean failed = false;
            try {
                ScansSessionDao dao = (ScansSessionDao) Content.getInstance().getDao(ScansSession.class);
                QueryBuilder<ScansSession, Long> builder = dao.queryBuilder();
                // Only sessions whose state column is 0, 5 or 4 are migrated. Old folders of other
                // sessions are not copied, and they go away with the old root when the run
                // succeeds.
                builder.where().eq("state", 0).or().eq("state", 5).or().eq("state", 4);
                List<ScansSession> sessions = dao.query(builder.prepare());
                if (sessions != null) {
                    for (ScansSession session : sessions) {
                        String scanSessionFolderPath = getOldSessionFolderPath(session.mScanSessionId);
                        // A session with no old folder is skipped and does not count as a failure.
                        if (new File(scanSessionFolderPath).exists()) {
                            try {
                                migrateSession(session.mScanSessionId);
                                // A migrated session leaves the old folder, so a retry does not
                                // copy its old files over newer ones.
                                FileUtilsExt.deleteRecursive(new File(scanSessionFolderPath), true);
                            } catch (Exception e) {
                                // A failing session marks the whole run as failed, but the loop
                                // goes on with the remaining sessions.
                                failed = true;
                                CareDroidBugReport.reportWithException(TAG, "Failure when migrating scan session " + session.mScanSessionId, e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                failed = true;
                CareDroidBugReport.reportWithException(TAG, "Failure when migrating scan cache", e);
            }

            // Skipped after any failure above, so the old folder stays and migration is retried
            // on a later call.
            if (!failed) {
                FileUtilsExt.deleteRecursive(new File(cache.mOldRootScanCachePath), true);
            }
        }

        private String getOldSessionFolderPath(String sessionId) {
            return new File(cache.mOldRootScanCachePath, sessionId).getAbsolutePath();
        }

        /**
         * The order is fixed: rewrite each scan info file, rewrite the session info file with
         * those scans, then copy everything. Copying last means the new folder gets the updated
         * content. Example: an old folder s1 holding s1.info, a.info and a.jpg ends with a.info
         * stamped with session s1, s1.info listing only that scan, and all three files copied to
         * <filesDir>/scan_cache/s1.
         */
        private void migrateSession(final String scanSessionId) throws IOException {
            String infoFilePath = new File(getOldSessionFolderPath(scanSessionId), scanSessionId + INFO_FILE_EXT).getAbsolutePath();
            // Both paths start from the same absolute old folder path, so the listed
            // <sessionId>.info compares equal to this one.
            String infoFilePathToMatch = new File(infoFilePath).getPath();
            File oldScanSessionFolder = new File(getOldSessionFolderPath(scanSessionId));
            File newScanSessionFolder = new File(cache.getScanSessionFolderPath(scanSessionId));
            List<File> infoFiles = new ArrayList<File>();
            List<File> jpgFiles = new ArrayList<File>();

            // The listing is not recursive, so files in subfolders or with other extensions are
            // not copied.
            if (oldScanSessionFolder.exists()) {
                infoFiles.addAll(FileUtils.listFiles(oldScanSessionFolder, new String[]{INFO}, false));
                jpgFiles.addAll(FileUtils.listFiles(oldScanSessionFolder, new String[]{JPG}, false));
            }

            List<ScanInfo> scanInfos = new ArrayList<ScanInfo>();
            File scanSessionInfoFile = null;

            for (File infoFile : infoFiles) {
                if (infoFile.getPath().equals(infoFilePathToMatch)) {
                    scanSessionInfoFile = infoFile;
                } else {
                    // A scan file that reads as null, because it is empty or has a scan type the
                    // deserializer does not map, is not rewritten and is left out of the session's
                    // list. It is still copied below.
                    ScanInfo scanInfo = migrateInfoFile(infoFile, scanSessionId);
                    if (scanInfo != null) {
                        scanInfos.add(scanInfo);
                    }
                }
            }

            if (scanSessionInfoFile != null) {
                ScanSession scanSession = readSession(scanSessionInfoFile);
                // The session's scan list is rebuilt from the scan files found on disk, so it
                // drops entries whose files are gone. A failed write here is only reported, so the
                // session still counts as migrated and the file is copied as it then stands.
                if (scanSession != null) {
                    scanSession.getScanInfoList().clear();
                    scanSession.getScanInfoList().addAll(scanInfos);

                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(scanSessionInfoFile);
                        fileOutputStream.write(scanSession.serialize().getBytes());
                    } catch (Exception e) {
                        CareDroidBugReport.reportWithException(TAG, "Failed to update scan session when migrating", e);
                    } finally {
                        IOUtils.closeQuietly(fileOutputStream);
                    }
                }
            }

            for (File infoFile : infoFiles) {
                // copyFileToDirectory replaces any same-named file already in the new folder.
                FileUtils.copyFileToDirectory(infoFile, newScanSessionFolder);
            }

            for (File jpgFile : jpgFiles) {
                FileUtils.copyFileToDirectory(jpgFile, newScanSessionFolder);
            }
        }

        private ScanSession readSession(File file) throws IOException {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                // available() sets the buffer size and a single read fills it. An empty file gives
                // a zero-length buffer; read then returns 0 and the result is null.
                byte[] buffer = new byte[inputStream.available()];
                int read = inputStream.read(buffer, 0, buffer.length);
                return read > 0 ? ScanSession.deserialize(new String(buffer, "UTF-8")) : null;
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }

        private ScanInfo migrateInfoFile(File file, final String scanSessionId) throws IOException {
            ScanInfo scanInfo = readScanInfo(file);
            if (scanInfo != null) {
                // Stamps the migrating session's id into the scan and overwrites the old file in
                // place, before the copy step.
                scanInfo.mSessionId = scanSessionId;
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(file);
                    stream.write(scanInfo.serialize().getBytes());
                } finally {
                    IOUtils.closeQuietly(stream);
                }
            }
            return scanInfo;
        }

        private ScanInfo readScanInfo(File file) throws IOException {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                byte[] buffer = new byte[inputStream.available()];
                int read = inputStream.read(buffer, 0, buffer.length);
                return read > 0 ? ScanInfo.deserialize(new String(buffer, "UTF-8")) : null;
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
    }
}

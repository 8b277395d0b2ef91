/*
 * Process-wide holder for the current scan session and camera host, built on the application
 * context. startSession creates a session and marks it in progress; closeSession writes it out and
 * clears the flag. loadSession and deleteSession act on stored sessions by id and leave the
 * current one alone.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.utils.FileUtilsExt;

import java.io.File;

/**
 * Scan session manager manages the state and the lifecycle of the multiple
 * scan session.
 */
public class ScanSessionManager {
    private final static String TAG = ScanSessionManager.class.getCanonicalName();
    private static final Object sLock = new Object();
    private static ScanSessionManager sInstance = null;

    private final Context mContext;
    /**
     * Each startSession replaces this without closing the previous session, and getSession reads
     * it without taking the lock.
     */
    private ScanSession mSession;
    private BaseScanCameraHost mCameraHost;
    private boolean mSessionInProgress;

    private ScanSessionManager(Context context) {
        super();

        mContext = context;
    }

    public static ScanSessionManager get(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new ScanSessionManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public BaseScanCameraHost getCameraHost() {
        synchronized (sLock) {
            return mCameraHost;
        }
    }

    public void setCameraHost(BaseScanCameraHost cameraHost) {
        synchronized (sLock) {
            mCameraHost = cameraHost;
        }
    }

    /**
     * Start a new session
     *
     * @param type Type of the session
     * @return the session id
     */
    public String startSession(ScanSession.Type type) {
        synchronized (sLock) {
            // The session folder and its info file exist as soon as this returns.
            mSession = ScanSession.create(this, type);
            mSessionInProgress = true;
            return mSession.getId();
        }
    }

    /**
     * Finishes the session and writes its info file.
     */
    public void closeSession() {
        synchronized (sLock) {
            try {
                // If no session has been started, this throws a NullPointerException, which the
                // catch logs like a write failure. On any failure the in-progress flag keeps its
                // old value.
                mSession.close();
                mSessionInProgress = false;
            } catch (Exception e) {
                ScanLog.e("Failed to close the session.", e);
            }
        }
    }

    public ScanSession loadSession(String sessionId) throws Exception {
        synchronized (sLock) {
            // Returns a new instance and does not make it the current session.
            return ScanSession.load(ScanSessionManager.this, sessionId);
        }
    }

    /**
     * Deletes the session folder and its content
     */
    public void deleteSession(String sessionId) {
        // Does not clear mSession, even when sessionId is the current session's id.
        synchronized (sLock) {
            final ScanCache scanCache = ScanCache.get(mContext);
            final File scanSessionFolder = new File(scanCache.getScanSessionFolderPath(sessionId));
            if (scanSessionFolder.exists()) {
                FileUtilsExt.deleteRecursive(scanSessionFolder, true);
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public ScanSession getSession() {
        return mSession;
    }

    public boolean isSessionInProgress() {
        synchronized (sLock) {
            return mSessionInProgress;
        }
    }
}

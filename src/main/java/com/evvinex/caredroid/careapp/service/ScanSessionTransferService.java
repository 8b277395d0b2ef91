/*
 * Runs scan session uploads in a started service, using ScansSession rows as a persistent queue
 * whose state column decides what is picked next. An enqueue request creates or resets a row to
 * state 0; ProcessReadyTransferTask then takes the first row in state 0, 4 or 5, loads its files
 * and hands a TransferInfo to UploadTransferTask. The upload task sends each scan according to the
 * session type while updating the row state, a foreground progress notification and bus events.
 * Success chains to the next ready row; a failure, an empty queue or a cancel stops the service. A
 * logout cancels the running transfer.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.service.api.MedicationScanApi;
import com.evvinex.caredroid.careapp.service.api.TempUploadApi;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.exception.ScanSessionFileNotFoundException;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.sql.SQLException;

/**
 * Service that process scan session transfert.
 */
public class ScanSessionTransferService extends Service implements SessionController.Callback {

    // Debugging and log
    private static final String TAG = ScanSessionTransferService.class.getCanonicalName();

    // Intent actions
    private static final String ACTION_CANCEL = "com.evvinex.caredroid.careapp.aarp.rx.intent.scan_transfert.action.scan_session.cancel";
    /**
     * ACTION_PROCESS only starts a queue pass, while ACTION_CANCEL stops the current transfer and
     * the service; onStartCommand ignores any other or missing action.
     */
    private static final String ACTION_PROCESS = "com.evvinex.caredroid.careapp.aarp.rx.intent.scan_transfert.action.scan_session.process";
    private static final String ACTION_ENQUEUE = "com.evvinex.caredroid.careapp.aarp.rx.intent.scan_transfert.action.scan_session.enqueue";

    // Intent extras
    private static final String EXTRA_TRANSFER_SCAN_SESSION_ID = "com.evvinex.caredroid.careapp.aarp.rx.intent.scan_transfert.extras.scan_session.id";
    /**
     * Read with a default of 0 in onStartCommand, so an intent without this extra yields person
     * local id 0.
     */
    private static final String EXTRA_TRANSFER_PERSON_LOCAL_ID = "com.evvinex.caredroid.careapp.aarp.rx.intent.scan_transfert.extras.scan_session.person_local_id";

    // Open notification
    private static final int OPEN_NOTIFICATION_ID = Authorities.notificationId(TAG,
                                                                               "transfer_open_notification");
    // Ongoing notification
    private static final int ONGOING_NOTIFICATION_ID = Authorities.notificationId(TAG,
                                                                                  "transfer_ongoing_notification");

    /** The transfer any in progress. */
    private TransferInfo currentTransfer = null;

    /** Whether the transfer service is running. */
    private static boolean transferring = false;

    /** The notification builder. */
    private Notification.Builder notificationBuilder = null;

    /** Cached large icon bitmap. */
    private static Bitmap largeIcon = null;

    // Tasks
    private EnhancedAsyncTask<TransferInfo, Integer, Boolean> uploadTask;
    /**
     * executeNextTransfer checks both task fields, so a new processing pass does not start while a
     * processing or upload task is still pending or running.
     */
    private AsyncTask<Void, Void, TransferInfo> processTask;

    /**
     * Add a scan session to the list of the scan session to upload.
     *
     * @param context   Context.
     * @param sessionId Scan session's ID.
     * @param accountId Local id of the person owning the scan session.
     */
    public static void enqueueScanSession(Context context, String sessionId, long accountId) {
        // Only posts the request. The database work happens later in EnqueueTransfertTask on a
        // background thread, and accountId travels as the person local id extra.
        ScanLog.v("enqueueScanSessionTransfert()");

        Intent service = new Intent(context, ScanSessionTransferService.class);
        service.setAction(ACTION_ENQUEUE);
        service.putExtra(EXTRA_TRANSFER_SCAN_SESSION_ID, sessionId);
        service.putExtra(EXTRA_TRANSFER_PERSON_LOCAL_ID, accountId);
        context.startService(service);
    }

    /**
     * Process the scan session transfer queue.
     *
     * @param context Context.
     */
    public static void processScanSessions(Context context) {
        ScanLog.v("processScanSessionsTransfert()");

        // The queue is read from the database, so this also resumes rows left in state 4 or 5 by
        // earlier failed or cancelled uploads.
        Intent service = new Intent(context, ScanSessionTransferService.class);
        service.setAction(ACTION_PROCESS);
        context.startService(service);
    }

    /**
     * Update a scan session state.
     *
     * @param sessionId   The scan session ID.
     * @param state       The new state of the transfert scan session.
     * @return Always true.
     */
    private static boolean updateScanState(String sessionId, int state) {
        // Errors are reported rather than thrown, so callers can use this inside their own catch
        // blocks. When no row matches the id, nothing is changed.
        try {
            ScansSessionDao scansSessionDao = (ScansSessionDao) Content.getInstance()
                                                                       .getDao(ScansSession.class);
            ScansSession scansSession = findScansSession(sessionId);

            if (scansSession != null) {
                scansSession.mState = state;
                scansSessionDao.update(scansSession);
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to update scan state", e);
        }
        return true;
    }

    /**
     * Update a scan session state and content.
     *
     * @param sessionId   The scan session ID.
     * @param state       The new state of the transfer scan session.
     * @param uuids Uploaded scan ids.
     * @param fullSectionUuids Uploaded images UUID.
     * @return Always true.
     */
    private static boolean updateScanStateAndIds(String sessionId, int state,
                                                 List<String> uuids,
                                                 List<String> fullSectionUuids) {
        // Stores the uploaded scan ids and image UUIDs together with the state, so a later retry
        // of a medication session can skip the scans recorded here.
        try {
            ScansSessionDao scansSessionDao = (ScansSessionDao) Content.getInstance().getDao(ScansSession.class);
            ScansSession scansSession = findScansSession(sessionId);

            if (scansSession != null) {
                scansSession.mState = state;
                scansSession.setUploadedScanIds(uuids);
                scansSession.setImageUuids(fullSectionUuids);
                scansSessionDao.update(scansSession);
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG,
                                                   "Failed to update scan state and uploaded scan ids",
                                                   e);
        }
        return true;
    }

    /**
     * Find the scan session in the DB by it's ID.
     *
     * @param sessionId The scan session ID.
     * @return A scan session matching the given ID.
     */
    private static ScansSession findScansSession(String sessionId) throws SQLException {
        // Matches on the scan_session_id column and returns the first row, or null when none
        // matches; query errors propagate as SQLException.
        ScansSessionDao scansSessionDao = (ScansSessionDao) Content.getInstance().getDao(ScansSession.class);
        QueryBuilder<ScansSession, Long> builder = scansSessionDao.queryBuilder();
        builder.where().eq("scan_session_id", sessionId);
        return scansSessionDao.queryForFirst(builder.prepare());
    }

    //*********************************************************************************************
    // SERVICE CALLBACKS
    //*********************************************************************************************

    @Override
    public void onCreate() {
        ScanLog.v("onCreate()");
        super.onCreate();
        // Registered so that onSessionLogoutStarted can cancel a running transfer; onDestroy
        // removes the registration again.
        SessionController.getInstance().addCallback(this);
    }

    @Override
    public void onDestroy() {
        SessionController.getInstance().removeCallback(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ScanLog.v("onStartCommand()");

        // These defaults cover a null intent, which matches none of the actions below, so the
        // service just returns.
        String action = "";
        String sessionId = "";
        long personLocalId = 0;
        if (intent != null) {
            action = intent.getAction();
            sessionId = intent.getStringExtra(EXTRA_TRANSFER_SCAN_SESSION_ID);
            personLocalId = intent.getLongExtra(EXTRA_TRANSFER_PERSON_LOCAL_ID, 0);
        }

        if (ACTION_ENQUEUE.equals(action)) {
            try {
                // The session files are loaded here on the calling thread; a failed load is
                // reported and nothing is enqueued.
                ScanSessionManager sessionManager = ScanSessionManager.get(getApplicationContext());
                ScanSession session = sessionManager.loadSession(sessionId);

                // The enqueue is skipped only when this same session is already the current
                // transfer.
                if (currentTransfer == null || !TextUtils.equals(currentTransfer.session.getId(),
                                                                 session.getId())) {
                    // The database write runs on the thread pool rather than the main thread; the
                    // task then triggers a processing pass.
                    new EnqueueTransfertTask(personLocalId).executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR,
                                                                              session);
                }
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG,
                                                       "Failed to start session transfert : " + sessionId,
                                                       e);
            }
        } else if (ACTION_PROCESS.equals(action)) {
            executeNextTransfer();
        } else if (ACTION_CANCEL.equals(action)) {
            try {
                cancelTransfer();
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG,
                                                       "Failed to cancel session transfert : " + sessionId,
                                                       e);
            }
        }
        // START_NOT_STICKY means a killed process does not restart the service, and the queue
        // waits in the database until processScanSessions is called again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // This is a started-only service, and binding is not supported.
        return null;
    }

    //*********************************************************************************************
    // INTERNAL
    //*********************************************************************************************

    /**
     * Cancels the ongoing transfert.
     */
    private void cancelTransfer() {
        ScanLog.v("cancelScanSessionTransfert()");
        if (currentTransfer != null) {
            // The upload task was built with this tracker, so this is how it is cancelled. Its
            // onCancelled then writes state 5, which is in the ready set, so the session is picked
            // again later.
            currentTransfer.tracker.cancel();
            currentTransfer = null;
        }
        // stopSelf is called only when a transfer was marked as running; the flag is static, so it
        // is shared by every instance in the process.
        if (transferring) {
            transferring = false;
            stopSelf();
        }
    }

    /** Starts a {@link ProcessReadyTransferTask} if no upload or process task is currently running */
    private void executeNextTransfer() {
        ScanLog.v("executeNextTransfert()");
        // A task counts as idle when it was never created or has FINISHED. Otherwise the request
        // is dropped, and a running chain calls this again after a successful upload.
        if ((uploadTask == null || uploadTask.getStatus() == AsyncTaskCompat.Status.FINISHED)
            && (processTask == null || processTask.getStatus() == AsyncTask.Status.FINISHED)) {

            processTask = new ProcessReadyTransferTask()
                    .executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * @return a {@link android.app.Notification.Builder} with all of the properties needed to push
     *         an upload progress notifcation preset
     */
    public final Notification.Builder createNotificationBuilder() {
        // A fresh builder is made for each transfer, and tapping the notification opens
        // MainActivity. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent that uses the same
        // request code.
        Notification.Builder builder = new Notification.Builder(this);
        Intent mainIntent = IntentUtils.newMainIntent(this, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this,
                                                     OPEN_NOTIFICATION_ID,
                                                     mainIntent,
                                                     PendingIntent.FLAG_CANCEL_CURRENT);
        // The decoded launcher bitmap is kept in a static field, so it is decoded once per process
        // and reused by later transfers.
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(getResources(),
                                                     R.drawable.ic_launcher);
        }

        builder.setSmallIcon(R.drawable.ic_notification_icon);
        // Auto-cancel is off so a tap does not remove the progress notification; the ongoing flag
        // and the progress are set later by the upload task.
        builder.setLargeIcon(largeIcon)
               .setAutoCancel(false)
               .setContentIntent(pi);
        return builder;
    }

    //*********************************************************************************************
    // SESSION CALLBACKS
    //*********************************************************************************************
    @Override
    public void onSessionLoginStarted() {
    }

    @Override
    public void onSessionLoginFinished() {
    }

    @Override
    public void onSessionLoginFailed(CareDroidException exception) {
    }

    @Override
    public void onSessionLogoutStarted() {
        // Starting a logout cancels the current upload and stops the service, so no transfer runs
        // past the end of the account session.
        cancelTransfer();
    }

    @Override
    public void onSessionLogoutFinished() {

    }

    @Override
    public void onSessionLogoutFailed(CareDroidException exception) {

    }

    @Override
    public void onSessionInvalidated(CareDroidException exception) {

    }

    @Override
    public void onSessionFatalFailure(CareDroidException exception) {

    }
    //*********************************************************************************************
    // TASKS
    //*********************************************************************************************

    /**
     * Task to enqueue a scan session transfert.
     */
    private class EnqueueTransfertTask extends AsyncTask<ScanSession, Void, TransferInfo> {

        /** Service instance. */
        private ScanSessionTransferService owner = ScanSessionTransferService.this;
        /** Person local id. */
        private final long personLocalId;

        /**
         * The person local id is kept here because doInBackground receives only the scan sessions.
         */
        public EnqueueTransfertTask(long localId) {
            this.personLocalId = localId;
        }

        @Override
        protected TransferInfo doInBackground(ScanSession... params) {
            return createTransfer(params);
        }

        @Override
        protected void onPostExecute(TransferInfo transfer) {
            // The returned TransferInfo only signals success. Processing then picks the next ready
            // row from the database, which can be a different session from the one just enqueued.
            if (transfer != null) {
                owner.executeNextTransfer();
            }
        }

        /**
         * Create a transfer for a scan session.
         *
         * @param scanSessions The scan session to transfer.
         * @return The transfer information.
         */
        private TransferInfo createTransfer(ScanSession... scanSessions) {
            TransferInfo transferInfo = null;
            try {
                // The cache directory migration runs before any scan file is touched, here and in
                // the other two tasks.
                ScanCache.get(owner.getApplicationContext()).migrateScanCacheDirectory();

                // Only the first session passed is used.
                ScanSession scanSession = scanSessions[0];
                String sessionId = scanSession.getId();
                ScansSessionDao scansSessionDao = (ScansSessionDao) Content.getInstance()
                                                                           .getDao(ScansSession.class);
                QueryBuilder<ScansSession, Long> queryBuilder = scansSessionDao.queryBuilder();
                queryBuilder.where().eq("scan_session_id", sessionId);
                ScansSession scansSession = scansSessionDao.queryForFirst(queryBuilder.prepare());

                if (scansSession == null) {
                    // The type code is 1 for INSURANCE_CARD_SCAN and 0 for MEDICATION_SCAN, null
                    // or any other type. For example, an insurance session fails the outer test
                    // and passes the inner one, which gives 1.
                    scansSession = ScansSession.create(sessionId,
                                                       scanSession.getType()
                                                       != ScanSession.Type.MEDICATION_SCAN ?
                                                               scanSession.getType()
                                                               == ScanSession.Type.INSURANCE_CARD_SCAN ?
                                                                       1 : 0 : 0, personLocalId);
                }

                scansSessionDao.createOrUpdate(scansSession);

                // Writing state 0 after createOrUpdate makes an existing row ready again whatever
                // state it held, including 3 or 7, so enqueueing a session a second time retries
                // it.
                updateScanState(sessionId, 0);
                transferInfo = new TransferInfo(scanSession, personLocalId);
            } catch (Exception e) {
                // On any failure null is returned, so onPostExecute starts no processing.
                CareDroidBugReport.reportWithException(TAG,
                                                       "Failed to execute enqueue transfert task",
                                                       e);
            }
            return transferInfo;
        }
    }

    /**
     * Task to process scan session the next enqueue transfer.
     */
    private class ProcessReadyTransferTask extends AsyncTask<Void, Void, TransferInfo> {

        /** Service instance. */
        private ScanSessionTransferService owner = ScanSessionTransferService.this;

        @Override
        protected TransferInfo doInBackground(Void... params) {
            return loadReadyTransfer();
        }

        @Override
        protected void onPostExecute(TransferInfo transfer) {
            if (transfer != null) {
                // From here on the transfer counts as running. The cancel and failure paths read
                // these fields, and the upload task needs notificationBuilder set before it
                // starts.
                transferring = true;
                owner.currentTransfer = transfer;
                owner.notificationBuilder = createNotificationBuilder();

                ScanLog.v("uploadSession()");
                // When offline, no upload task starts and the row keeps its ready state, while the
                // service stays running with currentTransfer set. A later processScanSessions call
                // finds no running task and retries.
                if (NetworkController.getInstance().isConnected()) {
                    owner.uploadTask = new UploadTransferTask(transfer)
                                               .executeSerial(transfer);
                } else {
                    EventProvider.getBus().post(ScanSessionTransferEvent.noNetwork(transfer.session));
                }
                // The ready event is posted in both branches, after the noNetwork event when there
                // is no connection.
                EventProvider.getBus().post(ScanSessionTransferEvent.ready(transfer.session));
            } else {
                // A null result covers both an empty queue and a failed query, and in either case
                // the service stops.
                transferring = false;
                owner.stopSelf();
            }
        }

        /**
         * Load the next scan session to process.
         *
         * @return The transfer information.
         */
        private TransferInfo loadReadyTransfer() {
            // Loops until one session's files load. Each row that fails to load gets state 7 and
            // the next ready row is queried, so the loop ends on a successful load or when no
            // ready row remains.
            TransferInfo transferInfo = null;

            boolean ready = false;
            ScansSession scansSession = queryReadyScansSession();
            while (!ready && scansSession != null) {
                try {
                    ScanCache.get(owner.getApplicationContext()).migrateScanCacheDirectory();

                    ScanSessionManager sessionManager = ScanSessionManager.get(owner
                                                                                       .getApplicationContext());
                    // A ScanSessionFileNotFoundException from this load or from the migration is
                    // handled apart from other failures.
                    ScanSession scanSession = sessionManager.loadSession(scansSession.mScanSessionId);
                    transferInfo = new TransferInfo(scanSession, scansSession.mPersonLocalId);
                    ready = true;
                } catch (ScanSessionFileNotFoundException e) {
                    // For this exception the session id comes from the exception itself rather
                    // than from the row.
                    String scanSessionId = e.getScanSessionId();
                    CareDroidBugReport.reportWithException(TAG,
                                                           "Critical Failure during process ready transfert task",
                                                           e);
                    // State 7 marks a session whose files are gone or unreadable. It is outside the
                    // 0/4/5 ready set, so the next query moves on instead of looping on the same row
                    // forever.
                    updateScanState(scanSessionId, 7);
                    scansSession = queryReadyScansSession();
                } catch (Exception e) {
                    CareDroidBugReport.reportWithException(TAG,
                                                           "Failed to execute process ready transfert task",
                                                           e);
                    // A session file that can't be read (e.g. corrupt) fails again on every retry,
                    // so it takes state 7 too and the next query moves on.
                    updateScanState(scansSession.mScanSessionId, 7);
                    scansSession = queryReadyScansSession();
                }
            }
            return transferInfo;
        }

        /**
         * Query a scans session ready to transfert.
         *
         * @return A scans session to process.
         */
        private ScansSession queryReadyScansSession() {
            ScansSession scansSession = null;
            try {
                ScansSessionDao scansSessionDao = (ScansSessionDao) Content.getInstance()
                                                                           .getDao(ScansSession.class);
                QueryBuilder<ScansSession, Long> queryBuilder = scansSessionDao.queryBuilder();
                // The ready set is states 0, 4 and 5, which are written by enqueue, by a failed
                // upload and by a cancelled upload. No ordering is set, so when several rows
                // match, the database decides which one comes first.
                queryBuilder.where()
                            .eq("state", 0)
                            .or()
                            .eq("state", 5)
                            .or()
                            .eq("state", 4);
                scansSession = scansSessionDao.queryForFirst(queryBuilder.prepare());
            } catch (Exception e) {
                // The failure is reported and null is returned, which the caller handles the same
                // way as an empty queue.
                CareDroidBugReport.reportWithException(TAG,
                                                       "Failed to get scans session during process ready transfert task",
                                                       e);
            }
            return scansSession;
        }
    }

    /**
     * Task to upload one scan session.
     */
    private class UploadTransferTask
            extends EnhancedAsyncTask<TransferInfo, Integer, Boolean> {

        private TransferInfo transferInfo;
        /** Service instance. */
        private ScanSessionTransferService owner = ScanSessionTransferService.this;

        UploadTransferTask(TransferInfo transfer) {
            // Building the task with the transfer's tracker is what lets cancelTransfer reach it
            // through currentTransfer.tracker.
            super(transfer.tracker);
            // Set here, so onCancelled has it when the task is cancelled before it runs.
            transferInfo = transfer;
        }

        @Override
        protected Boolean doInBackground(TransferInfo... params) {
            // ProcessReadyTransferTask passes the same TransferInfo to the constructor and to
            // execute, so this assigns the same object again.
            transferInfo = params[0];
            return uploadSession2();
        }

        @Override
        protected void onCancelled(Boolean result) {
            ScanLog.v("scanSessionTransfertCancelled()");
            if (owner.currentTransfer != null) {
                // The cancelled event is posted only while currentTransfer is still set.
                EventProvider.getBus().post(ScanSessionTransferEvent.cancelled(transferInfo.session));
            }
            // State 5 is in the ready set, so a cancelled session is retried by the next
            // processing pass.
            updateScanState(transferInfo.session.getId(), 5);
        }

        @Override
        protected void onSuccess(Boolean result) {
            // A failed upload does not call executeNextTransfer, so the queue stalls until
            // processScanSessions is called again; the service leaves the foreground and stops.
            if (!result) {
                ScanLog.v("scanSessionTransfertFailed()");
                EventProvider.getBus().post(ScanSessionTransferEvent.failed(transferInfo.session));
                owner.stopForeground(true);
                owner.currentTransfer = null;
                transferring = false;
                owner.stopSelf();
            } else {
                ScanLog.v("scanSessionTransfertFinished()");
                if (owner.currentTransfer != null) {
                    // Leaving the foreground and posting the finished event happen only while
                    // currentTransfer is set.
                    owner.stopForeground(true);
                    EventProvider.getBus().post(ScanSessionTransferEvent.finished(transferInfo.session));
                }
                // Clearing uploadTask and calling executeNextTransfer processes the next ready
                // row, and the service runs until a pass finds none.
                owner.uploadTask = null;
                owner.executeNextTransfer();
            }
        }

        /**
         * Upload a scan session.
         *
         * @return True if the upload is successful, false otherwise.
         */
        private boolean uploadSession2() {
            // Returns true only after every scan and the type-specific final step have succeeded
            // and state 3 has been written. Any exception gives false and state 4, while a failed
            // cache deletion leaves the result true.
            boolean uploaded = false;
            boolean scoped = false;
            try {
                ScanCache.get(owner.getApplicationContext()).migrateScanCacheDirectory();

                ScanSession session = transferInfo.session;
                SessionController sessionController = SessionController.getInstance();
                // A begun scope is paired with the endScope in the finally block; when this check
                // throws, no scope was begun and none is ended.
                if (!sessionController.beginScope()) {
                    throw new Exception("Session is invalid to upload the scan session");
                }
                scoped = true;

                // The scoped session is the account session passed to every API call made during
                // this upload.
                Session scopedSession = sessionController.getScopedSession();
                String sessionId = session.getId();
                // The local row must exist, because uploadMedicationScans reads and extends the id
                // lists it holds.
                ScansSession scansSession = findScansSession(sessionId);
                if (scansSession == null) {
                    throw new Exception("Local scans session is invalid");
                }

                ScanLog.v("scanSessionTransfertStarted()");
                // The notification and the events are produced only while currentTransfer is set.
                // After cancelTransfer has cleared it, the upload goes on without them.
                if (owner.currentTransfer != null) {
                    // Push notification to update the status bar
                    owner.notificationBuilder.setContentTitle(getUploadTitle(session))
                                             .setTicker(getUploadTicker(session))
                                             .setContentText(getUploadTicker(session))
                                             .setOngoing(true)  // can't be dismissed
                                             .setOnlyAlertOnce(true)
                                             .setProgress(100, 0, false);
                    // Entering the foreground shows the ongoing notification at 0 of 100. Later
                    // per-scan updates switch the bar to a scan count.
                    owner.startForeground(ONGOING_NOTIFICATION_ID,
                                          owner.notificationBuilder.build());
                    EventProvider.getBus().post(ScanSessionTransferEvent.started(session));
                }
                // State goes to 1 when the upload starts, to 2 after each uploaded scan, and to 3
                // once all scans and the final step are done.
                updateScanState(sessionId, 1);

                ArrayList<ScanInfo> scanInfoList = session.getScanInfoList();
                ScanSession.Type scanType = session.getType();

                // A null type is uploaded as a medication session, the same way
                // ScansSession.create maps it to type code 0.
                if (scanType == null || scanType == ScanSession.Type.MEDICATION_SCAN) {
                    uploadMedicationScans(scopedSession, session, scansSession, scanInfoList);
                } else if (scanType == ScanSession.Type.INSURANCE_CARD_SCAN) {
                    uploadInsuranceScans(scopedSession, session, scanInfoList);
                } else {
                    throw new IllegalStateException("Failed to resolve scan session type.");
                }

                // State 3 is written before the cache files are deleted, so the row leaves the
                // ready set even if deletion fails.
                updateScanState(sessionId, 3);

                // Delete files from the cache
                try {
                    ScanSessionManager sessionManager = ScanSessionManager.get(owner
                                                                                       .getApplicationContext());
                    // Deletion errors are only reported, because the upload has already succeeded.
                    sessionManager.deleteSession(sessionId);
                } catch (Exception e) {
                    CareDroidBugReport.reportException(e);
                }
                uploaded = true;
            } catch (Exception e) {
                CareDroidBugReport.reportWithException(TAG, "Failed to upload the session", e);
                // A failure after the scans (e.g. the medication scan's create) puts the session
                // back in the ready set too, instead of leaving it at state 1 or 2 for good.
                updateScanState(transferInfo.session.getId(), 4);
            } finally {
                if (scoped) {
                    SessionController.getInstance().endScope();
                }
            }
            return uploaded;
        }

        /**
         * Upload medication scans.
         *
         * @param session     Account session.
         * @param scanSession The scan session to upload.
         * @param ids         The local scans session holding the uploaded ids.
         * @param scans       The scan images.
         * @throws CareDroidException
         */
        private void uploadMedicationScans(final Session session,
                                           ScanSession scanSession,
                                           ScansSession ids,
                                           ArrayList<ScanInfo> scans) throws CareDroidException, SQLException {
            String sessionId = scanSession.getId();
            int scanCount = 0;
            // Scans whose id is already in the row's uploaded id list are skipped. For example,
            // with scans A, B and C and a failure on C, A and B were saved with state 4, so the
            // next pass uploads only C.
            for (ScanInfo scanInfo : scans) {
                String scanId = scanInfo.getScanId();
                List<String> uuids = ids.getImageUuids().get();
                List<String> scanIds = ids.getUploadedScanIds().get();
                try {
                    if (!scanIds.contains(scanId)) {
                        String fullUuid = uploadScanFile(session, scanInfo, null);
                        if (!TextUtils.isEmpty(fullUuid)) {
                            uuids.add(fullUuid);
                            scanIds.add(scanId);
                        }
                        // scanCount counts only the scans uploaded in this run, while the progress
                        // maximum is the full list size. For example, resuming a session of 4
                        // scans with 2 already done shows 1 of 4 and then 2 of 4.
                        scanCount++;
                        ScanLog.v("scanSessionTransfertProgress()");
                        if (owner.currentTransfer != null) {
                            // Push notification to update the status bar
                            owner.notificationBuilder.setContentTitle(getUploadTitle(scanSession))
                                                     .setContentText(getUploadTicker(scanSession))
                                                     .setOngoing(true)  // can't be dismissed
                                                     .setOnlyAlertOnce(true)
                                                     .setProgress(scanSession.getScanInfoList()
                                                                             .size(), scanCount,
                                                                  false);
                            owner.startForeground(ONGOING_NOTIFICATION_ID,
                                                  owner.notificationBuilder.build());
                            EventProvider.getBus().post(ScanSessionTransferEvent.progress(scanSession,
                                                                                       scanInfo,
                                                                                       scanCount));
                        }
                        updateScanState(sessionId, 2);
                    }
                } catch (Exception e) {
                    ScanLog.v("scanSessionTransfertFailed()");
                    EventProvider.getBus().post(ScanSessionTransferEvent.failed(transferInfo.session,
                                                                             scanInfo));
                    // The ids collected so far are saved with state 4 before rethrowing;
                    // uploadSession2's catch then writes 4 again, and the next pass resumes after
                    // the saved scans.
                    updateScanStateAndIds(sessionId,
                                          4,
                                          scanIds,
                                          uuids);
                    throw e;
                }
            }
            // The create call happens only when the person row exists and has a non-empty id.
            // Otherwise the method returns without it and the upload still counts as successful.
            Person person = OrmLiteUtils.findPersonById(transferInfo.personLocalId);
            if (person != null && !TextUtils.isEmpty(person.getId())) {
                new MedicationScanApi();
                owner.getApplicationContext();
                SyncParameters parameters = SyncParameters.NO_PARAMS;
                // Creates the medication scan record from the row's collected ids. An exception
                // here lands in uploadSession2's catch and sets state 4.
                MedicationScanApi.create(session, person, ids);
            }
        }

        /**
         * Upload an insurance scan.
         *
         * @param session     Account session.
         * @param scanSession The scan session to upload.
         * @param scans       The insurance scan images.
         * @throws CareDroidException
         */
        private void uploadInsuranceScans(final Session session,
                                          ScanSession scanSession,
                                          ArrayList<ScanInfo> scans) throws CareDroidException {
            String sessionId = scanSession.getId();
            int scanCount = 0;
            // No uploaded ids are tracked for insurance sessions, so a retry uploads every scan
            // again, each with its scan id as the file UUID.
            for (ScanInfo scanInfo : scans) {
                try {
                    // Upload the scan by making the scan id the file uuid
                    String scanId = uploadScanFile(session, scanInfo, scanInfo.getScanId());
                    scanCount++;
                    ScanLog.v("scanSessionTransfertProgress()");
                    if (owner.currentTransfer != null) {
                        // Push notification to update the status bar
                        owner.notificationBuilder.setContentTitle(getUploadTitle(scanSession))
                                                 .setContentText(getUploadTicker(scanSession))
                                                 .setOngoing(true)  // can't be dismissed
                                                 .setOnlyAlertOnce(true)
                                                 .setProgress(scanSession.getScanInfoList().size(),
                                                              scanCount, false);
                        owner.startForeground(ONGOING_NOTIFICATION_ID,
                                              owner.notificationBuilder.build());
                        EventProvider.getBus().post(ScanSessionTransferEvent.progress(scanSession,
                                                                                   scanInfo,
                                                                                   scanCount));
                    }
                    updateScanState(sessionId, 2);
                } catch (Exception e) {
                    ScanLog.v("scanSessionTransfertFailed()");
                    EventProvider.getBus().post(ScanSessionTransferEvent.failed(transferInfo.session,
                                                                             scanInfo));
                    // State 4 is written before rethrowing so the row stays in the ready set for a
                    // later pass.
                    updateScanStateAndIds(sessionId, 4, null, null);
                    throw e;
                }
            }

            // Request a partial sync of the person
            SyncService.requestPartialPersonSync(owner.getApplicationContext(),
                                                 transferInfo.personLocalId,
                                                 new Integer[]{52});
        }

        /**
         * Upload a file.
         *
         * @param session  Current account session.
         * @param scanInfo The scan image to upload.
         * @param fileUuid The file UUID.
         * @return The file UUID.
         * @throws CareDroidException
         */
        private String uploadScanFile(final Session session,
                                      ScanInfo scanInfo,
                                      String fileUuid) throws CareDroidException {
            // A new temp file of kind LABEL_PHOTO with type image/jpeg is made for each scan. A
            // non-empty fileUuid (insurance scans pass their scan id) replaces its UUID, while
            // null leaves it as create set it.
            TempUploadFile file = TempUploadFile.create(TempUploadFile.Kind.LABEL_PHOTO,
                                                        "image/jpeg");
            if (!TextUtils.isEmpty(fileUuid)) {
                file.setUuid(fileUuid);
            }
            ScanCache cache = ScanCache.get(owner.getApplicationContext());
            owner.getApplicationContext();
            SyncParameters parameters = SyncParameters.NO_PARAMS;
            // The cached image file of this scan is uploaded, and the UUID of the returned file is
            // what the caller records.
            file = TempUploadApi.uploadTempFile(session,
                                                file,
                                                cache.getImageFile(scanInfo));
            // A null result or an empty UUID throws, so callers never get an empty UUID back.
            if (file != null && !TextUtils.isEmpty(file.getUuid())) {
                return file.getUuid();
            } else {
                throw new CareDroidException("Failed to upload scan. File does not contain UUID");
            }
        }
    }

    //*********************************************************************************************
    // MEMBERS
    //*********************************************************************************************

    private String getUploadTitle(ScanSession session) {
        // The insurance text is used for every type other than MEDICATION_SCAN, including null;
        // getUploadTicker below follows the same rule.
        return session.getType() == ScanSession.Type.MEDICATION_SCAN ? getString(R.string.meds_scan_upload_title)
                                                                      : getString(R.string.insurance_scan_upload_title);
    }

    private String getUploadTicker(ScanSession session) {
        return session.getType()
               == ScanSession.Type.MEDICATION_SCAN ? getString(R.string.meds_scan_upload_ticker)
                                                   : getString(R.string.insurance_scan_upload_ticker);
    }

    /**
     * Information about transfer.
     */
    private static class TransferInfo {

        /** Person local id. */
        long personLocalId;
        /** The scan session to transfer. */
        ScanSession session;
        /** The {@link EnhancedAsyncTask.Tracker} used to cancel the upload task. */
        EnhancedAsyncTask.Tracker tracker;

        /**
         * Each TransferInfo gets its own tracker, so cancelling one transfer does not reach a task
         * built for another.
         */
        public TransferInfo(ScanSession scanSession, long accountLocalId) {
            this.personLocalId = accountLocalId;
            this.session = scanSession;
            this.tracker = new EnhancedAsyncTask.Tracker();
        }
    }
}

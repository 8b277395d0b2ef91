/*
 * Runs queued file uploads and downloads one at a time as a started service, and its queue methods
 * assert that they run on the main thread. onStartCommand drops requests that findMatchingTransfer
 * finds already queued and appends the rest to pendingIntents. When the static transferring flag
 * is false, it builds the notification builder and calls startTransfer on the queue head. An
 * upload shows a foreground notification, broadcasts the started action, then fetches temporary
 * credentials on a worker thread whose result is posted back to the main looper. failTransfer
 * broadcasts the failure and executeNextTransfer moves to the next entry or stops the service.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.TempCredentials;
import com.evvinex.caredroid.careapp.service.api.TempUploadApi;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.utils.IntentUtils;

import java.io.File;
import java.util.LinkedList;

/**
 * Registers as a session callback in onCreate and unregisters in onDestroy; of the session events,
 * only the start of a logout has any effect.
 */
public class FileTransferService extends Service implements SessionController.Callback
{
    private static final String TAG = "CZFileTransfer";

    /**
     * Action names accepted in start intents. onStartCommand dispatches on them, and
     * cancelTransfer recognises the current request by these actions rather than by its direction
     * extra.
     */
    private static String uploadAction = Authorities.actionName("upload");
    private static String downloadAction = Authorities.actionName("download");
    private static String cancelAction = Authorities.actionName("cancel");

    /**
     * Outgoing broadcasts are clones of the current request intent with only the action replaced,
     * so receivers also get its local path, file key, file type and direction extras.
     */
    public static final String transferStarted = Authorities.actionName("transfer_started");
    public static final String transferProgress = Authorities.actionName("transfer_progress");
    public static final String transferCompleted = Authorities.actionName("transfer_completed");
    public static final String transferFailed = Authorities.actionName("transfer_failed");
    public static final String transferCancelled = Authorities.actionName("transfer_cancelled");

    /**
     * The file type travels as the enum name and is read back with FileType.valueOf. The direction
     * is the literal "upload" or "download" that the matching and title code compares against.
     */
    static String localPathExtra = Authorities.extraName("local_path");
    public static final String fileKeyExtra = Authorities.extraName("file_key");
    private static String fileTypeExtra = Authorities.extraName("file_type");
    public static final String directionExtra = Authorities.extraName("direction");

    static
    {
        Authorities.extraName("progress");
    }

    /**
     * Holds the FailureReason name on the failed broadcast, so a receiver can turn it back into
     * the enum with FailureReason.valueOf.
     */
    public static final String failureReasonExtra = Authorities.extraName("failure_reason");

    public enum FailureReason
    {
        /**
         * NO_NETWORK is chosen when the connection check fails at start, CELLULAR_FILE_SIZE_LIMIT
         * when checkForLargeFiles blocks an upload, and UNKNOWN for a credentials failure or any
         * exception while reading the file.
         */
        UNKNOWN, NO_NETWORK, CELLULAR_FILE_SIZE_LIMIT;
    }

    public enum FileType
    {
        UNKNOWN, IMAGE, VIDEO;
    }

    private static final int notificationId = Authorities.notificationId(TAG, "transfer_notification");
    /**
     * Set to the main looper in onCreate; the credentials worker posts its results through a
     * Handler on it, so those callbacks run on the main thread.
     */
    private Looper looper = null;

    /**
     * Request being processed, or null when idle. It stays at the head of pendingIntents until
     * executeNextTransfer removes it, so duplicate checks and cancels also see it.
     */
    private Intent currentIntent = null;
    /**
     * Built when the service goes from idle to transferring, then reused by notifyTransferStarted
     * for every later queue entry of the same run.
     */
    private Notification.Builder notificationBuilder = null;

    /**
     * The file name becomes the file key that identifies the upload for duplicate checks and
     * cancellation. fileType must not be null, because its name is stored as an extra.
     */
    public static void enqueueUpload(Context context, final String localPath, String fileName,
                                     FileType fileType)
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "enqueueUpload()");
        }

        final Intent intent = new Intent(context, FileTransferService.class);
        intent.setAction(uploadAction);
        intent.putExtra(localPathExtra, localPath);
        intent.putExtra(fileKeyExtra, fileName);
        intent.putExtra(fileTypeExtra, fileType.toString());
        intent.putExtra(directionExtra, "upload");

        context.startService(intent);
    }

    /**
     * Only the file key is set. A null fileName therefore leaves both the key and the local path
     * null, and onStartCommand cancels every transfer instead of one.
     */
    public static void cancelUpload(Context context, final String fileName)
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "cancelUpload()");
        }

        final Intent intent = new Intent(context, FileTransferService.class);
        intent.setAction(cancelAction);
        intent.putExtra(fileKeyExtra, fileName);
        intent.putExtra(directionExtra, "upload");

        context.startService(intent);
    }

    /**
     * direction must be "upload" or "download", since any other value leaves resId at 0 for
     * getString, and fileType must be non-null for the switch. For example, ("download", VIDEO)
     * yields video_download_title and ("upload", UNKNOWN) yields file_upload_title.
     */
    public static String getTransferTitle(Context context, String direction, FileType fileType)
    {
        int resId = 0;
        if ("upload".equals(direction))
        {
            switch (fileType)
            {
                case IMAGE:
                    resId = R.string.image_upload_title;
                    break;

                case VIDEO:
                    resId = R.string.video_upload_title;
                    break;

                case UNKNOWN:
                default:
                    resId = R.string.file_upload_title;
                    break;
            }
        }
        else if ("download".equals(direction))
        {
            switch (fileType)
            {
                case IMAGE:
                    resId = R.string.image_download_title;
                    break;

                case VIDEO:
                    resId = R.string.video_download_title;
                    break;

                case UNKNOWN:
                default:
                    resId = R.string.file_download_title;
                    break;
            }
        }

        return context.getString(resId);
    }

    /**
     * Throws AssertionError off the main thread. The queue, current intent and request field are
     * read and written without locks, relying on this single-thread rule.
     */
    static void assertMainThread()
    {
        final Thread mainThread = Looper.getMainLooper().getThread();
        final Thread currentThread = Thread.currentThread();
        if (mainThread != currentThread)
        {
            throw new AssertionError("This method is expected to be called on the main thread.");
        }
    }

    @Override
    public void onCreate()
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "onCreate()");
        }

        assertMainThread();

        // transferring is static, so it outlives a service instance; a fresh instance while it is
        // still true means the previous run never reached the empty-queue branch of
        // executeNextTransfer.
        if (transferring)
        {
            throw new AssertionError("The system instantiated FileTransferService when another one is still running.");
        }

        super.onCreate();

        looper = Looper.getMainLooper();
        new Handler(looper);
        pendingIntents = new LinkedList<Intent>();

        // The registration lets a logout clear the queue and cancel a running credentials request.
        SessionController.getInstance().addCallback(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "onStartCommand()");
        }

        assertMainThread();

        // The intent is used without a null check; with START_NOT_STICKY the system does not
        // restart the service with a null intent.
        String action = intent.getAction();
        if (cancelAction.equals(action))
        {
            // A cancel intent with neither local path nor file key means cancel everything;
            // anything else is matched against a single request.
            boolean cancelAll = (intent.getStringExtra(localPathExtra) == null &&
                                 intent.getStringExtra(fileKeyExtra) == null);
            if (cancelAll)
            {
                cancelAllTransfers();
            }
            else
            {
                cancelTransfer(intent);
            }
        }
        else if (uploadAction.equals(action) || downloadAction.equals(action))
        {
            // The check covers the current head as well, because it is still queued. For example,
            // enqueueing file key "a" while "a" is uploading leaves a single entry.
            final Intent matchedIntent = findMatchingTransfer(intent);

            // Only add the intent to the queue if it doesn't match a pending or current transfer.
            if (matchedIntent == null)
            {
                pendingIntents.add(intent);

                // Only the idle-to-busy transition starts work; while busy, the new entry waits
                // until executeNextTransfer reaches it.
                if (transferring == false)
                {
                    transferring = true;
                    currentIntent = pendingIntents.peekFirst();

                    final Notification.Builder builder = new Notification.Builder(this);

                    // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent
                    // of the same request, so tapping the notification opens the launcher activity
                    // with fresh extras.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
                                                                                  IntentUtils.newLaunchIntent(this, LauncherActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);

                    // The bitmap is static, so it is decoded once per process and shared by later
                    // instances.
                    if (largeIcon == null)
                    {
                        largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    }

                    builder.setSmallIcon(R.drawable.ic_notification_icon).setLargeIcon(largeIcon).setAutoCancel(false).setContentIntent(pendingIntent);
                    notificationBuilder = builder;

                    startTransfer(currentIntent);
                }
            }
        }

        // Not sticky: if the process is killed, the in-memory queue is lost and the service is not
        // restarted by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        SessionController.getInstance().removeCallback(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    private static boolean transferring = false;
    private static Bitmap largeIcon = null;

    private LinkedList<Intent> pendingIntents = null;

    /**
     * Returns the queued intent, the current one included, for the same request. The incoming
     * intent's direction extra picks the key: uploads match on file key, downloads on local path.
     * A null key or path, or any other direction, matches nothing.
     */
    private Intent findMatchingTransfer(Intent intent)
    {
        assertMainThread();

        final String direction = intent.getStringExtra(directionExtra);

        if ("upload".equals(direction))
        {
            final String fileKey = intent.getStringExtra(fileKeyExtra);
            for (Intent i : pendingIntents)
            {
                if (fileKey != null && fileKey.equals(i.getStringExtra(fileKeyExtra)))
                {
                    return i;
                }
            }
        }
        else if ("download".equals(direction))
        {
            final String localPath = intent.getStringExtra(localPathExtra);
            for (Intent i : pendingIntents)
            {
                if (localPath != null && localPath.equals(i.getStringExtra(localPathExtra)))
                {
                    return i;
                }
            }
        }

        return null;
    }

    private void cancelAllTransfers()
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "cancelAllTransfers()");
        }

        assertMainThread();

        // Clearing first leaves executeNextTransfer nothing to advance to when the current
        // transfer ends.
        pendingIntents.clear();

        cancelCurrentTransfer();
    }

    private void cancelTransfer(Intent intent)
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "cancelTransfer()");
        }

        /** This method performs a best effort to cancel the transfer of the requested file. In the
         * case that the requested file is only queued, it will be removed from the queue and will
         * never begin. */

        assertMainThread();

        // Remove the file from the queue if it is present.
        final Intent matchedIntent = findMatchingTransfer(intent);
        if (matchedIntent != null)
        {
            pendingIntents.remove(matchedIntent);
        }

        // If the matching file is currently being transferred, attempt to cancel it.
        if (currentIntent != null)
        {
            // Unlike findMatchingTransfer, this branch identifies the current request by its
            // action, and only then compares the key or path carried by the cancel intent.
            if (uploadAction.equals(currentIntent.getAction()))
            {
                String fileKey = currentIntent.getStringExtra(fileKeyExtra);
                if (fileKey != null && fileKey.equals(intent.getStringExtra(fileKeyExtra)))
                {
                    cancelCurrentTransfer();
                }
            }
            else if (downloadAction.equals(currentIntent.getAction()))
            {
                String localPath = currentIntent.getStringExtra(localPathExtra);
                if (localPath != null && localPath.equals(intent.getStringExtra(localPathExtra)))
                {
                    cancelCurrentTransfer();
                }
            }
        }

        // A cancel that reaches an idle service stops it again, so the service does not stay
        // running just for the cancel.
        if (transferring == false)
        {
            stopSelf();
        }
    }

    /**
     * Flags any outstanding credentials request as cancelled. Its posted result checks the flag on
     * the main thread, so a result already queued on the main looper is ignored.
     */
    private void cancelCurrentTransfer()
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "cancelCurrentTransfer()");
        }

        assertMainThread();

        if (credentialsRequest != null)
        {
            credentialsRequest.cancel();
            credentialsRequest = null;
        }

        final Runnable cancelRsunnable = new Runnable()
        {
            @Override
            public void run()
            {

            }
        };

        final Thread t = new Thread(cancelRsunnable);
        t.start();
    }

    /**
     * Without a connection this fails at once with NO_NETWORK, and failTransfer advances the queue
     * within the same call chain. With no network, three queued uploads therefore produce three
     * failure broadcasts in a row, and then the service stops.
     */
    private void startTransfer(Intent intent)
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "onHandleIntent()");
        }

        assertMainThread();

        final String action = intent.getAction();

        if (NetworkController.getInstance().isConnected())
        {
            if (uploadAction.equals(action))
            {
                if (Log.isLoggable(TAG, Log.DEBUG))
                {
                    Log.d(TAG, "uploadFile()");
                }

                assertMainThread();

                // The foreground notification and the started broadcast go out before credentials
                // are requested, so receivers see a start even when the request later fails.
                notifyTransferStarted();

                // Kept in a field so cancelCurrentTransfer can flag it; both callbacks clear the
                // field first because the request is finished once either of them runs.
                credentialsRequest = new CredentialsRequestRunnable()
                {
                    @Override
                    public final void onCredentialsReceived(TempCredentials credentials)
                    {
                        credentialsRequest = null;

                        if (Log.isLoggable(TAG, Log.DEBUG))
                        {
                            Log.d(TAG, "uploadFile()");
                        }

                        assertMainThread();

                        try
                        {
                            final String fileKey = intent.getStringExtra(fileKeyExtra);
                            final String localPath = intent.getStringExtra(localPathExtra);

                            File localFile = new File(localPath);
                            // File.length returns 0 for a missing file, which passes the size
                            // check; a null local path makes the File constructor throw, which is
                            // reported as UNKNOWN.
                            fileSize = localFile.length();

                            if (checkForLargeFiles(fileSize))
                            {
                                failTransfer(FailureReason.CELLULAR_FILE_SIZE_LIMIT);
                                return;
                            }
                        }
                        catch (Exception e)
                        {
                            failTransfer(FailureReason.UNKNOWN);
                        }
                    }

                    @Override
                    public final void onCredentialsFailed()
                    {
                        credentialsRequest = null;
                        failTransfer(FailureReason.UNKNOWN);
                    }
                };

                // The network call runs on a new thread, so this method returns at once; the
                // outcome arrives later through the main looper.
                final Thread t = new Thread(credentialsRequest);
                t.start();
            }
            else if (downloadAction.equals(action))
            {
                if (Log.isLoggable(TAG, Log.DEBUG))
                {
                    Log.d(TAG, "downloadFile()");
                }

                assertMainThread();

                notifyTransferStarted();
            }
        }
        else
        {
            failTransfer(FailureReason.NO_NETWORK);
        }
    }

    /**
     * Shows the foreground notification for currentIntent and broadcasts the started action. The
     * title comes from getTransferTitle, and the ticker is chosen by direction and type: an IMAGE
     * upload gives uploading_image_title, a VIDEO download gives downloading_video_title. The
     * content text is chosen by direction alone.
     */
    private void notifyTransferStarted()
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "onTransferStarted()");
        }

        assertMainThread();

        if (currentIntent != null)
        {
            int resId = 0;
            final String direction = currentIntent.getStringExtra(directionExtra);
            // valueOf needs the exact enum name that enqueueUpload stored; a missing or different
            // string throws.
            final FileType fileType = FileType.valueOf(currentIntent.getStringExtra(fileTypeExtra));

            notificationBuilder.setContentTitle(getTransferTitle(this, direction, fileType));

            if ("upload".equals(direction))
            {
                switch (fileType)
                {
                    case IMAGE:
                        resId = R.string.uploading_image_title;
                        break;

                    case VIDEO:
                        resId = R.string.uploading_video_title;
                        break;

                    case UNKNOWN:
                    default:
                        resId = R.string.uploading_file_title;
                        break;
                }
            }
            else if ("download".equals(direction))
            {
                switch (fileType)
                {
                    case IMAGE:
                        resId = R.string.downloading_image_title;
                        break;

                    case VIDEO:
                        resId = R.string.downloading_video_title;
                        break;

                    case UNKNOWN:
                    default:
                        resId = R.string.downloading_file_title;
                        break;
                }
            }

            notificationBuilder.setTicker(getString(resId));

            resId = 0;
            if ("upload".equals(direction))
            {
                resId = R.string.file_upload_progress;
            }
            else if ("download".equals(direction))
            {
                resId = R.string.file_download_progress;
            }

            // The bar starts determinate at 0 of 100. setOnlyAlertOnce stops the reused
            // notification id from alerting again while it is still showing.
            notificationBuilder.setContentText(getString(resId)).setOngoing(true).setOnlyAlertOnce(true).setProgress(100, 0, false);
            startForeground(notificationId, notificationBuilder.build());

            final Intent transferStartedIntent = (Intent) currentIntent.clone();
            // Clearing the component turns the clone into a broadcast addressed by action, and
            // setPackage limits delivery to receivers in this app.
            transferStartedIntent.setComponent(null);
            transferStartedIntent.setAction(transferStarted);
            transferStartedIntent.setPackage(getPackageName());
            sendBroadcast(transferStartedIntent);
        }
    }

    /**
     * Resets the per-transfer size, removes the foreground notification, broadcasts the failure
     * with the reason's name, and then advances the queue. It must run on the main thread, which
     * the credentials callbacks meet by being posted there.
     */
    private void failTransfer(FailureReason reason)
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "onTransferFailed()");
        }

        assertMainThread();

        cleanup();

        if (currentIntent != null)
        {
            final Intent transferFailedIntent = (Intent) currentIntent.clone();
            transferFailedIntent.setComponent(null);
            transferFailedIntent.setAction(transferFailed);
            transferFailedIntent.putExtra(failureReasonExtra, reason.toString());
            transferFailedIntent.setPackage(getPackageName());
            // Passing true removes the notification as well as leaving the foreground state.
            stopForeground(true);
            sendBroadcast(transferFailedIntent);
        }

        executeNextTransfer();
    }

    /**
     * Drops the finished head and starts the next entry. When the queue is empty, it clears the
     * static transferring flag before stopSelf, so a later start command begins a fresh run.
     */
    private void executeNextTransfer()
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "executeNextTransfer()");
        }

        assertMainThread();

        // Intent does not override equals, so this removes the exact head object; if
        // cancelTransfer already took it out, nothing changes.
        pendingIntents.remove(currentIntent);
        currentIntent = pendingIntents.peekFirst();

        if (currentIntent != null)
        {
            startTransfer(currentIntent);
        }
        else
        {
            transferring = false;
            stopSelf();
        }
    }

    private void cleanup()
    {
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, "cleanup()");
        }

        fileSize = 0;
    }

    long fileSize = 0;
    /**
     * Outstanding credentials request, or null; it is assigned and cleared only on the main
     * thread.
     */
    CredentialsRequestRunnable credentialsRequest = null;

    /**
     * Fetches temporary upload credentials on a worker thread and posts the outcome to the
     * service's main looper. It calls exactly one of the two abstract callbacks, unless cancel ran
     * before the posted runnable executes.
     */
    abstract class CredentialsRequestRunnable implements Runnable
    {
        private FileTransferService service = FileTransferService.this;
        /**
         * Written by cancel and read by the posted runnables, both on the main thread.
         */
        boolean cancelled = false;

        public final void cancel()
        {
            cancelled = true;
        }

        @Override
        public void run()
        {
            NetworkController.getInstance().refreshNetworkStatus();
            // Start time for the minimum-delay rule applied to failures.
            final long start = SystemClock.elapsedRealtime();

            try
            {
                final TempCredentials credentials = TempUploadApi.getDirectUploadCredentials(
                    AccountServiceHelper.getSession(service.getApplicationContext()));

                final Runnable successRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (cancelled == false)
                        {
                            onCredentialsReceived(credentials);
                        }
                    }
                };

                new Handler(service.looper).post(successRunnable);
            }
            catch (Exception e)
            {
                // A failure is reported no sooner than 3000 ms after the request began. A call
                // that failed after 1200 ms waits 1800 ms more, while one measured at 0 ms or at
                // 3000 ms or later is posted with no delay.
                long runtime = SystemClock.elapsedRealtime() - start;
                long delay = 0;

                if (runtime > 0 && runtime < 3000)
                {
                    delay = 3000 - runtime;
                }

                final Runnable failRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (cancelled == false)
                        {
                            onCredentialsFailed();
                        }
                    }
                };

                new Handler(service.looper).postDelayed(failRunnable, delay);
            }
        }

        public abstract void onCredentialsReceived(TempCredentials credentials);

        public abstract void onCredentialsFailed();
    }

    // If file size greater than 25X1024*1024
    private boolean checkForLargeFiles(long fileSize)
    {
        // An upload is blocked only when three things hold: the cellular preference is off (its
        // default), the file exceeds 26,214,400 bytes, and the device is connected but not on
        // Wi-Fi. For example, a 30 MB file on mobile data with the setting off returns true, while
        // the same file on Wi-Fi returns false.
        boolean LargeFileBlocked = false;
        boolean fileTransferNetworkSwitch = PreferenceManager.getDefaultSharedPreferences(
            getApplicationContext()).getBoolean("file_transfers_over_cellular", false);

        if (!fileTransferNetworkSwitch && fileSize > 25 * 1024 * 1024 &&
            NetworkController.getInstance().isConnected() &&
            !NetworkController.getInstance().isWifiConnected())
        {
            LargeFileBlocked = true;
        }

        return LargeFileBlocked;
    }

    @Override
    public void onSessionLoginStarted()
    {

    }

    @Override
    public void onSessionLoginFinished()
    {

    }

    @Override
    public void onSessionLoginFailed(CareDroidException e)
    {

    }

    @Override
    public void onSessionLogoutStarted()
    {
        // Clears the queue and cancels any credentials request as soon as a logout begins; the
        // other session events are ignored.
        cancelAllTransfers();
    }

    @Override
    public void onSessionLogoutFinished()
    {

    }

    @Override
    public void onSessionLogoutFailed(CareDroidException e)
    {

    }

    @Override
    public void onSessionInvalidated(CareDroidException e)
    {

    }

    @Override
    public void onSessionFatalFailure(CareDroidException e)
    {

    }
}

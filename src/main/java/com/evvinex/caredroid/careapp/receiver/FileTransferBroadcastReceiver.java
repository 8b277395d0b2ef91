/*
 * Turns FileTransferService upload broadcasts into one user-visible notification. Broadcasts not
 * addressed to this package, non-upload directions, empty file keys and started or progress
 * actions are ignored. For the rest, the Journal owning the file key is found and the upload is
 * classed as video or image, and a notification is built for the completed, cancelled or failed
 * action. A completed video upload also clears the journal's pending flag and requests a partial
 * sync of its person. showNotification spaces posts about three seconds apart through the static
 * lastNotificationTime and reuses one id, so each notification replaces the last.
 */
package com.evvinex.caredroid.careapp.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.service.FileTransferService;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.j256.ormlite.dao.Dao;

/**
 * A simple implementation of a Broadcast Receiver that shows notifications when uploads complete, are cancelled or fail.
 */
public class FileTransferBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Every transfer notification shares this single id, so a new one replaces the previous one
     * rather than stacking.
     */
    static final int NOTIFICATION_ID = Authorities.notificationId("CZFileTransfer", "transfer_notification");

    /**
     * elapsedRealtime of the last scheduled post; static so it carries across receiver instances
     * in the same process, and zero before the first post.
     */
    private static long lastNotificationTime = 0;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Log.isLoggable("CZFileTransfer", Log.DEBUG))
        {
            Log.d("CZFileTransfer", "onReceive()");
        }

        // getPackage is null for implicit broadcasts, so only intents explicitly targeted at this
        // app pass the first test.
        if (!context.getPackageName().equals(intent.getPackage()) || !"upload".equals(intent.getStringExtra(FileTransferService.directionExtra)))
        {
            return;
        }

        if (Log.isLoggable("CZFileTransfer", Log.DEBUG))
        {
            Log.d("CZFileTransfer", "handleUploadBroadcast()");
        }

        String action = intent.getAction();
        FileTransferService.FileType fileType = FileTransferService.FileType.UNKNOWN;
        Content content = Content.getInstance();

        String fileKey = intent.getStringExtra(FileTransferService.fileKeyExtra);
        String direction = intent.getStringExtra(FileTransferService.directionExtra);

        if (TextUtils.isEmpty(fileKey))
        {
            return;
        }

        // started and progress broadcasts don't produce a notification
        if (FileTransferService.transferStarted.equals(action) ||
            FileTransferService.transferProgress.equals(action))
        {
            return;
        }


        try
        {
            // find the journal by its video uuid,
            // and fall back to its temporary upload
            Dao<Journal, Long> dao = content.getDao(Journal.class);
            // The key is matched against video_uuid first, and only on a miss against the
            // temporary_upload column.
            Journal journal = dao.queryForFirst(dao.queryBuilder().where().eq("video_uuid", fileKey).prepare());
            if (journal == null)
            {
                journal = dao.queryForFirst(dao.queryBuilder().where().eq("temporary_upload", fileKey).prepare());
            }

            // determine the type of the transferred file
            if (journal != null)
            {
                // The type comes from comparing the key with the journal's temporary upload uuids;
                // with no journal, or a journal matched by video_uuid alone whose temporary uuids
                // differ, the type stays UNKNOWN.
                if (fileKey.equals(journal.getVideoTemporaryUploadUuid()))
                {
                    fileType = FileTransferService.FileType.VIDEO;
                }
                else if (fileKey.equals(journal.getPhotoTemporaryUploadUuid()))
                {
                    fileType = FileTransferService.FileType.IMAGE;
                }
            }


            // now deal with the notification
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, IntentUtils.newLaunchIntent(context, LauncherActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
            // Every outcome shares this base: it auto-cancels on tap and opens LauncherActivity
            // through a pending intent whose FLAG_CANCEL_CURRENT replaces any earlier one with
            // request code 1.
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.ic_notification_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                   .setAutoCancel(true)
                   .setContentIntent(pendingIntent);

            if (FileTransferService.transferCompleted.equals(action))
            {

                // Only a video upload changes the journal; completed image or unknown uploads
                // produce a notification and nothing more.
                if (journal != null && fileType == FileTransferService.FileType.VIDEO)
                {
                    journal.setIsVideoPendingUpload(false);
                    dao = content.getDao(Journal.class);
                    dao.update(journal);

                    // The sync is limited to the person the journal belongs to.
                    SyncService.requestPartialPersonSync(context, journal.getPersonLocalId(), new Integer[]{1});
                }

                builder.setContentTitle(FileTransferService.getTransferTitle(context, direction, fileType))
                       .setTicker(context.getString(R.string.file_upload_complete))
                       .setContentText(context.getString(R.string.file_upload_complete));

                showNotification(context, builder.build());
            }
            else if (FileTransferService.transferCancelled.equals(action))
            {
                builder.setContentTitle(FileTransferService.getTransferTitle(context, direction, fileType))
                       .setTicker(context.getString(R.string.file_upload_cancelled))
                       .setContentText(context.getString(R.string.file_upload_cancelled));
                showNotification(context, builder.build());
            }
            else if (FileTransferService.transferFailed.equals(action))
            {
                // The reason falls back to UNKNOWN: a missing extra makes valueOf throw
                // NullPointerException, an unrecognised name throws IllegalArgumentException, and
                // both are swallowed, so the generic failure text below is used.
                FileTransferService.FailureReason reason = FileTransferService.FailureReason.UNKNOWN;

                try
                {
                    String reasonString = intent.getStringExtra(FileTransferService.failureReasonExtra);
                    reason = FileTransferService.FailureReason.valueOf(reasonString);
                }
                catch (Exception ignore)
                {
                }

                if (reason == FileTransferService.FailureReason.CELLULAR_FILE_SIZE_LIMIT)
                {
                    // The size-limit message uses BigTextStyle so the longer text can expand; this
                    // branch sets only the style's title and body, not the plain content title or
                    // text.
                    Notification.BigTextStyle style = new Notification.BigTextStyle()
                            .setBigContentTitle(FileTransferService.getTransferTitle(context, direction, fileType))
                            .bigText(context.getString(R.string.file_upload_failed_cellular_file_size_exceeded));

                    builder.setTicker(context.getString(R.string.file_upload_failed))
                           .setStyle(style);
                }
                else if (reason == FileTransferService.FailureReason.NO_NETWORK)
                {
                    // A network loss is shown as a pause that will be retried, not as a failure.
                    builder.setContentTitle(FileTransferService.getTransferTitle(context, direction, fileType))
                           .setTicker(context.getString(R.string.file_upload_stop_will_try_again_later))
                           .setContentText(context.getString(R.string.file_upload_stop_will_try_again_later));
                }
                else
                {
                    builder.setContentTitle(FileTransferService.getTransferTitle(context, direction, fileType))
                           .setTicker(context.getString(R.string.file_upload_failed))
                           .setContentText(context.getString(R.string.file_upload_failed));
                }

                showNotification(context, builder.build());
            }
        }
        catch (Exception e)
        {
            // A failure in the lookup, the journal update or building the notification ends the
            // broadcast with no notification, logged at debug level only.
            Log.d("CZFileTransfer", e.getMessage());
        }
    }

    /**
     * Delays a post so that it lands no sooner than 3000 ms after the previous one was scheduled.
     * If the last was scheduled 1200 ms ago, the delay is 1800 ms; if 5000 ms ago, it is 0. On the
     * first call the difference is the whole uptime, which is normally over 3000, so there is no
     * delay.
     */
    private void showNotification(final Context context, final Notification notification)
    {
        long timeSinceLastNotification = SystemClock.elapsedRealtime() - lastNotificationTime;
        final long delay = (timeSinceLastNotification > 0 && timeSinceLastNotification < 3000) ? 3000 - timeSinceLastNotification : 0;
        lastNotificationTime = SystemClock.elapsedRealtime();


        // The post runs on the main looper after the delay, using the context captured here.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // remove all current file transfer notifications
                notificationManager.cancel(NOTIFICATION_ID);
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }, delay);
    }
}

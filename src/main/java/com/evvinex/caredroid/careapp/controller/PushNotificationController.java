/*
 * Keeps one system notification in step with the local notifications table. A ContentObserver
 * watches the notifications URI, and each change, passed through a throttle, starts a background
 * task. That task trims the table to its 100 newest rows and loads unconfirmed rows with level
 * above zero. It then shows them as a single notification or a stacked inbox-style one, or cancels
 * it when none are pending. Session and settings callbacks switch observing on or off, and logout
 * cancels every shown notification. buildNotificationInfo and loadAvatar choose the title and
 * large icon, either from the sender's contact or from module lookup tables.
 */
package com.evvinex.caredroid.careapp.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.notifications.NotificationsAdapter;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.Throttle;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class PushNotificationController implements SessionController.Callback, SettingsController.Callback {
    private static PushNotificationController instance;
    /**
     * Maps a notification's icon string to a module title resource; it is filled in the static
     * block at the end, where share_accept and shared map to the same title.
     */
    private static HashMap<String, Integer> moduleTitleResources = new HashMap<>(10);
    private static final String TAG = PushNotificationController.class.getSimpleName();
    private static Object lock = new Object();
    private final Context context;
    private final Content content;
    private final NotificationManager notificationManager;
    private final NotificationObserver notificationObserver;
    /**
     * Tracker passed to every BuildNotificationTask.
     */
    private final EnhancedAsyncTask.Tracker tracker;

    public interface Parameters {
    }

    public static PushNotificationController createInstance(Context context2) {
        PushNotificationController pushNotificationController;
        synchronized (PushNotificationController.class) {
            if (instance == null) {
                // Keeps the application context, so the singleton does not hold on to an activity.
                instance = new PushNotificationController(context2.getApplicationContext());
            }
            pushNotificationController = instance;
        }
        return pushNotificationController;
    }

    /**
     * Title and large icon for one notification. The title and avatar come from a contact,
     * otherwise from the resource ids in the lookup maps; an id left at 0 means no match was
     * found.
     */
    public static class NotificationInfo {
        public Bitmap avatar;
        public int iconResId;
        public String title;
        public int titleResId;
    }

    public static PushNotificationController getInstance() {
        PushNotificationController pushNotificationController;
        synchronized (lock) {
            if (instance == null) {
                throw new IllegalStateException("Notification controller instance invalid");
            }
            pushNotificationController = instance;
        }
        return pushNotificationController;
    }

    /**
     * Registers with the session and settings controllers and starts observing at once, so both
     * controllers must already be obtainable when the first instance is built.
     */
    private PushNotificationController(Context context2) {
        this.context = context2;
        this.content = Content.getInstance();
        this.notificationManager = (NotificationManager) context2.getSystemService("notification");
        this.tracker = new EnhancedAsyncTask.Tracker();
        SessionController.getInstance().addCallback(this);
        SettingsController.getInstance().addCallback(this);
        // Handler() binds to the constructing thread's looper; the observer's change callbacks and
        // its throttle both use that handler.
        this.notificationObserver = new NotificationObserver(new Handler());
        this.notificationObserver.register();
    }

    /**
     * Signalling a change on the notifications URI makes the registered observer rebuild the
     * notification.
     */
    public final void notifyNotificationsChanged() {
        this.context.getContentResolver().notifyChange(ContentContract.Notifications.allUri(), null);
    }

    @Override
    public void onSessionLoginStarted() {
    }

    @Override
    public void onSessionLoginFinished() {
        // Observing is stopped on invalidation, failure and logout, so it is turned back on after
        // each successful login.
        this.notificationObserver.register();
    }

    @Override
    public void onSessionLoginFailed(CareDroidException throwable) {
    }

    @Override
    public void onSessionInvalidated(CareDroidException throwable) {
        this.notificationObserver.unregister();
    }

    @Override
    public void onSessionFatalFailure(CareDroidException throwable) {
        this.notificationObserver.unregister();
    }

    @Override
    public void onSessionLogoutStarted() {
        this.notificationObserver.unregister();
    }

    @Override
    public void onSessionLogoutFinished() {
        if (this.notificationManager != null) {
            // Removes every notification this app has posted, including the single one built here.
            this.notificationManager.cancelAll();
        }
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException throwable) {
    }

    @Override
    public void onSettingsNotificationChanged(int emailSettingsUpdated, boolean success) {
        StringBuilder sb = new StringBuilder("onSettingsNotificationChanged() type=");
        sb.append(emailSettingsUpdated);
        // A successful settings change turns observing back on; a failed one turns it off.
        if (success) {
            this.notificationObserver.register();
        } else {
            this.notificationObserver.unregister();
        }
    }

    private class NotificationObserver extends ContentObserver implements Runnable {
        /**
         * Makes register and unregister idempotent, and lets onChange and run ignore work that
         * arrives after unregistering.
         */
        private boolean registered;
        private final Throttle throttle;

        public NotificationObserver(Handler handler) {
            super(handler);
            // The throttle receives this observer as its Runnable, so run() below is the deferred
            // work that onChange hands over.
            this.throttle = new Throttle(NotificationObserver.class.getSimpleName(), this, handler);
        }

        public final void unregister() {
            if (this.registered) {
                // Drops any pending throttled run before observing stops.
                this.throttle.cancelPending();
                PushNotificationController.this.context.getContentResolver().unregisterContentObserver(this);
                this.registered = false;
            }
        }

        public final void register() {
            if (!this.registered) {
                // Passing true means changes to URIs below the notifications URI also trigger
                // onChange.
                PushNotificationController.this.context.getContentResolver().registerContentObserver(ContentContract.Notifications.allUri(), true, this);
                this.registered = true;
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Also receives changes that this process reports as self changes.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (this.registered) {
                this.throttle.throttle();
            }
        }

        @Override
        public void run() {
            if (this.registered) {
                // Each trigger builds from fresh queries in a new task instead of reusing earlier
                // results.
                new BuildNotificationTask().cancelPreviousAndExecuteParallel(new Void[0]);
            }
        }
    }

    private class BuildNotificationTask extends EnhancedAsyncTask<Void, Void, android.app.Notification.Builder> {
        private final String TAG = BuildNotificationTask.class.getSimpleName();

        public BuildNotificationTask() {
            super(PushNotificationController.this.tracker);
        }

        @Override
        protected android.app.Notification.Builder doInBackground(Void... params) {
            return buildNotification();
        }

        @Override
        protected void onSuccess(android.app.Notification.Builder builder) {
            // Id 1 is the only slot used: notify replaces whatever is shown, and a null builder
            // removes it, so an empty pending list clears the notification.
            if (builder == null) {
                PushNotificationController.this.notificationManager.cancel(1);
            } else {
                PushNotificationController.this.notificationManager.notify(1, builder.build());
            }
        }

        private android.app.Notification.Builder buildNotification() {
            Dao dao;
            QueryBuilder queryBuilder;
            List<Notification> pending;
            android.app.Notification.Builder builder;
            try {
                dao = PushNotificationController.this.content.getDao(Notification.class);
                queryBuilder = dao.queryBuilder();
                // Keep only the 100 most recent notifications
                List<Notification> allNotifications = queryBuilder.orderBy("created_at", true).query();
                if (allNotifications != null) {
                    int size = allNotifications.size();
                    if (size > 100) {
                        size -= 100;
                        dao.delete(allNotifications.subList(0, size));
                    }
                }
                // The same query builder is reset and reused for the pending query.
                queryBuilder.reset();
                // Pending means level above zero and not yet confirmed; level 0 rows are kept in
                // the table but never shown.
                queryBuilder.where().gt("level", 0).and().eq("confirmed", false);
                queryBuilder.orderBy("created_at", true);
                pending = dao.query(queryBuilder.prepare());
                if (pending == null || pending.size() == 0) {
                    builder = null;
                } else if (pending.size() == 1) {
                    // A single pending row gets its own title, large icon and deep link.
                    builder = buildNotificationFor(PushNotificationController.this.context,
                            PushNotificationController.this.content, pending.get(0));
                } else {
                    Context context = PushNotificationController.this.context;
                    if (pending != null && pending.size() > 0) {
                        // Two or more rows collapse into one inbox-style notification. The count
                        // goes into the summary text, each row adds one line, and a tap opens the
                        // notifications list.
                        builder = new android.app.Notification.Builder(context);
                        String title = context.getString(R.string.notification_stack_title);
                        String summary = context.getString(R.string.notification_stack_detail_text,
                                Integer.valueOf(pending.size()));
                        android.app.Notification.InboxStyle style = new android.app.Notification.InboxStyle()
                                .setBigContentTitle(title).setSummaryText(summary);
                        for (Notification notification : pending) {
                            style.addLine(Html.fromHtml(notification.getPushHtml()));
                        }
                        builder.setSmallIcon(R.drawable.ic_notification_icon);
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher)).setContentTitle(title).setContentText(summary)
                                .setStyle(style);
                        builder.setContentIntent(createContentIntent(null));
                    } else {
                        builder = null;
                    }
                }
            } catch (Exception e) {
                // Any failure while querying is reported and null is returned, which cancels the
                // shown notification.
                CareAppException.handleSyncException(PushNotificationController.this.context, TAG, "Error notifications", e, null);
                return null;
            }

            // Sound and lights are only considered when something is shown.
            if (pending != null && pending.size() != 0) {
                try {
                    queryBuilder.reset();
                    // Noisy rows are pending ones that have never been notified. A notification
                    // therefore sounds on the first build that sees it, and later rebuilds stay
                    // silent.
                    queryBuilder.where().gt("level", 0).and().eq("notified", false);
                    queryBuilder.selectRaw("count(*)");
                    long noisyCount = queryBuilder.countOf();
                    new StringBuilder().append(noisyCount).append(" noisy notifications");
                    if (noisyCount > 0L && builder != null) {
                        // Sound and lights
                        builder.setDefaults(5);
                    }
                } catch (Exception e) {
                    CareAppException.handleSyncException(PushNotificationController.this.context, TAG, "Error notifications", e, null);
                    // Returns the built notification without sound and skips the notified update
                    // below for this pass.
                    return builder;
                }
            }

            try {
                // Marks every unnotified row as notified, even when nothing is pending, so later
                // noisy counts include only newer arrivals.
                UpdateBuilder updateBuilder = dao.updateBuilder();
                updateBuilder.updateColumnValue("notified", true);
                updateBuilder.where().eq("notified", false);
                updateBuilder.update();
            } catch (Exception e) {
                CareAppException.handleSyncException(PushNotificationController.this.context, TAG, "Error notifications", e, null);
            }
            return builder;
        }

        /**
         * Returns null only when buildNotificationInfo does, which happens for a null
         * notification.
         */
        private synchronized android.app.Notification.Builder buildNotificationFor(Context context, Content content, Notification notification) {
            android.app.Notification.Builder builder;
            NotificationInfo notificationInfo = PushNotificationController.buildNotificationInfo(context, content, notification);
            if (notificationInfo != null) {
                builder = new android.app.Notification.Builder(context);
                builder.setContentText(Html.fromHtml(notification.getPushHtml()));
                builder.setContentIntent(createContentIntent(notification));
                builder.setSmallIcon(R.drawable.ic_notification_icon);
                // The title is chosen in order: the contact name, then the module title resource,
                // then the app name when that id stayed 0.
                if (notificationInfo.title == null) {
                    if (notificationInfo.titleResId == 0) {
                        builder.setContentTitle(context.getString(R.string.app_name));
                    } else {
                        builder.setContentTitle(context.getString(notificationInfo.titleResId));
                    }
                } else {
                    builder.setContentTitle(notificationInfo.title);
                }
                // Without an avatar, the module icon resource is decoded for the large icon.
                if (notificationInfo.avatar == null) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationInfo.iconResId));
                } else {
                    builder.setLargeIcon(notificationInfo.avatar);
                }
            } else {
                builder = null;
            }
            return builder;
        }

        private PendingIntent createContentIntent(Notification notification) {
            ModuleCiUri uri = ModuleCiUri.newBuilder();
            // With no notification or no item path, the link opens the notifications list;
            // otherwise the item path is turned into URI segments.
            if (notification == null || notification.getItemPath() == null) {
                uri.segment("notifications").withParameter("notifications", Boolean.toString(true));
            } else {
                // Empty pieces from leading, trailing or doubled slashes are skipped; for example,
                // "/calendar/42" gives the segments calendar and 42.
                for (String segment : notification.getItemPath().split("/")) {
                    if (!TextUtils.isEmpty(segment)) {
                        uri.segment(segment);
                    }
                }
                uri.withParameter("notificationId", notification.getId());
            }
            // Added to every link built here.
            uri.withParameter("source", "notification");
            Uri data = uri.build();
            Intent launcherIntent = IntentUtils.newLaunchIntent(PushNotificationController.this.context, LauncherActivity.class);
            launcherIntent.setData(data);
            // Request code 1 is shared by every content intent created here.
            return PendingIntent.getActivity(PushNotificationController.this.context, 1, launcherIntent, 268435456);
        }
    }

    /**
     * Returns null only for a null notification; otherwise it returns an info object that may
     * still hold only zero ids.
     */
    public static NotificationInfo buildNotificationInfo(Context context2, Content content2, Notification notification) {
        Contact contact;
        NotificationInfo notificationInfo = null;
        if (notification != null) {
            notificationInfo = new NotificationInfo();
            // The sender's contact is looked up by person id; a SQL error is reported and treated
            // as no contact.
            if (notification.getAvatarPersonId() != null) {
                try {
                    QueryBuilder contactFilter = content2.getDao(Contact.class).queryBuilder();
                    contactFilter.where().eq("contact_for_person_id", notification.getAvatarPersonId());
                    contact = content2.getDao(Contact.class).queryForFirst(contactFilter.prepare());
                } catch (SQLException e) {
                    CareAppException.handleSyncException(context2, TAG, "Error notifications", e, null);
                    contact = null;
                }
                if (contact != null) {
                    notificationInfo.title = contact.getBestName();
                    notificationInfo.avatar = loadAvatar(context2, contact);
                }
            }
            // Module lookups run whenever no avatar was found. This includes a contact whose
            // avatar failed to load, in which case the contact's name stays as the title.
            if (notificationInfo.avatar == null) {
                String icon = notification.getIcon();
                try {
                    // The icon map is read first. An icon found there but missing from
                    // moduleTitleResources keeps its iconResId, while titleResId stays 0 and the
                    // app name is used. A missing key makes get return null, so intValue throws
                    // and the miss is reported.
                    notificationInfo.iconResId = NotificationsAdapter.moduleIconResources.get(icon).intValue();
                    notificationInfo.titleResId = moduleTitleResources.get(icon).intValue();
                } catch (Exception e2) {
                    CareDroidBugReport.reportWithException(TAG, "Unable to set notification info. Icon = " + icon + ", Item Path = " + notification.getItemPath(), e2);
                }
            }
        }
        return notificationInfo;
    }

    /**
     * Runs on the build task's background thread, which matters because Picasso's get() blocks
     * until the image has loaded.
     */
    private static Bitmap loadAvatar(Context context2, Contact contact) {
        Bitmap decodeResource;
        try {
            String avatarMedium = contact.getAvatarMedium();
            // With an avatar URL, the image is fetched and falls back to the no-avatar drawable.
            // Otherwise, a bitmap is generated from the person id, the names and the caregiver's
            // color.
            if (!TextUtils.isEmpty(avatarMedium)) {
                decodeResource = CareDroidPicasso.getPicasso(context2).load(avatarMedium).placeholder(R.drawable.content_no_avatar).get();
                if (decodeResource == null) {
                    decodeResource = BitmapFactory.decodeResource(context2.getResources(), R.drawable.content_no_avatar);
                }
            } else {
                Content content = Content.getInstance();
                QueryBuilder queryBuilder = content.getDao(CareGiverSettings.class).queryBuilder();
                queryBuilder.where().eq("person_id", contact.getContactForPersonId());
                CareGiverSettings careGiverSettings = content.getDao(CareGiverSettings.class).queryForFirst(queryBuilder.prepare());
                decodeResource = CareDroidPicasso.AvatarRequest.generateBitmap(context2, contact.getContactForPersonId(), contact.getBestName(), contact.getFullName(), careGiverSettings.getColor());
                if (decodeResource == null) {
                    decodeResource = BitmapFactory.decodeResource(context2.getResources(), R.drawable.content_no_avatar);
                }
            }
            return decodeResource;
        } catch (Exception e) {
            return null;
        }
    }

    static {
        moduleTitleResources.put("calendar", Integer.valueOf(R.string.module_title_calendar));
        moduleTitleResources.put("contacts", Integer.valueOf(R.string.module_title_contacts));
        moduleTitleResources.put("share_accept", Integer.valueOf(R.string.module_title_sharewith));
        moduleTitleResources.put("shared", Integer.valueOf(R.string.module_title_sharewith));
        moduleTitleResources.put("medications", Integer.valueOf(R.string.module_title_medications));
        moduleTitleResources.put("medication_reminders", Integer.valueOf(R.string.module_title_medication_reminders));
        moduleTitleResources.put("notes", Integer.valueOf(R.string.module_title_notes));
        moduleTitleResources.put("to-dos", Integer.valueOf(R.string.module_title_todos));
        moduleTitleResources.put("uploads", Integer.valueOf(R.string.module_title_uploads));
        moduleTitleResources.put("journal", Integer.valueOf(R.string.module_title_journal));
        moduleTitleResources.put("inbox", Integer.valueOf(R.string.module_title_inbox));
    }
}

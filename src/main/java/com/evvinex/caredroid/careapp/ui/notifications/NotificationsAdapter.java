/*
 * Lists notifications from the content provider and styles each row by read state. The static
 * loaders query ContentContract.Notifications with NotificationsQuery.PROJECTION, newest first.
 * bindView reads the returned rows by the column indices defined beside that projection, and
 * restore turns such a row into a Notification model. Each row shows either the sender's avatar or
 * a module icon looked up in moduleIconResources, plus the formatted date and the HTML text. The
 * four row colors are resolved once, when the adapter is built.
 */
package com.evvinex.caredroid.careapp.ui.notifications;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.IntExt;

import java.util.HashMap;

public class NotificationsAdapter extends BaseCursorAdapter {

    /**
     * Filled by ButterKnife.bind in the constructor from the activity's resources and theme;
     * bindView picks the read or unread pair for each row.
     */
    @BindColor(R.color.cz_notification_background_unread)   int mUnreadNotificationBackgroundColor;
    @BindColor(R.color.cz_notification_background_read)     int mReadNotificationBackgroundColor;
    @BindColor(R.color.cz_notification_body_text_unread)    int mUnreadNotificationBodyTextColor;
    @BindColor(R.color.cz_notification_body_text_read)      int mReadNotificationBodyTextColor;

    public NotificationsAdapter(Activity activity) {
        super(activity);
        ButterKnife.bind(this, activity);
    }

    public static Loader createNotificationsLoader(Context context) {
        // Returns every notification of the session, ordered by creation time with the latest
        // first.
        return new ProviderSessionCursorLoader(context, ContentContract.Notifications.allUri(), NotificationsQuery.PROJECTION, null, null, "notifications.created_at DESC");
    }

    public static Loader createNewNotificationsLoader(Context context) {
        // Same query, limited by SELECTION_NOT_CONFIRMED to rows whose confirmed column equals 0.
        return new ProviderSessionCursorLoader(context, ContentContract.Notifications.allUri(), NotificationsQuery.PROJECTION, NotificationsQuery.SELECTION_NOT_CONFIRMED, null, "notifications.created_at DESC");
    }

    public static void notifyNotificationsChanges(Context context) {
        // Content observers registered on the same URI the loaders query are told that the data
        // changed.
        context.getContentResolver().notifyChange(ContentContract.Notifications.allUri(), null);
    }

    public static boolean isTappable(String itemPath) {
        // A null or empty path, or the path "shared", is not tappable; for example "calendar"
        // returns true and "shared" returns false.
        return !(TextUtils.isEmpty(itemPath) || itemPath.equals("shared"));
    }

    /**
     * Keys are the values stored in the icon column; "medications" and "medication_reminders"
     * share one drawable.
     */
    public static final HashMap<String, Integer> moduleIconResources = new HashMap<>();
    static {
        moduleIconResources.put("calendar", R.drawable.ic_notification_calendar);
        moduleIconResources.put("contacts", R.drawable.ic_notification_contacts);
        moduleIconResources.put("share_accept", R.drawable.ic_notification_helper_accept);
        moduleIconResources.put("shared", R.drawable.ic_notification_helpers);
        moduleIconResources.put("medications", R.drawable.ic_notification_medications);
        moduleIconResources.put("medication_reminders", R.drawable.ic_notification_medications);
        moduleIconResources.put("notes", R.drawable.ic_notification_note);
        moduleIconResources.put("to-dos", R.drawable.ic_notification_todo);
        moduleIconResources.put("uploads", R.drawable.ic_notification_upload);
        moduleIconResources.put("journal", R.drawable.ic_notification_journal);
        moduleIconResources.put("inbox", R.drawable.ic_notification_inboxmessage);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return getInflater().inflate(R.layout.list_item_notification, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        AvatarCircleView avatarImageView   = (AvatarCircleView) view.findViewById(R.id.list_item_notification_avatar);
        ImageView notificationIconView     = (ImageView)        view.findViewById(R.id.list_item_notification_icon);
        TextView  notificationTextView     = (TextView)         view.findViewById(R.id.list_item_notification_text);
        TextView  notificationDateView     = (TextView)         view.findViewById(R.id.list_item_notification_date);
        ImageView notificationClockImgView = (ImageView)        view.findViewById(R.id.list_item_notification_clock_img);
        View      unreadIndicator          = view.findViewById(R.id.list_item_notification_is_unread_indicator);

        // Read state comes from the confirmed column and drives every color choice at the end of
        // the method.
        boolean isRead = IntExt.intToBoolean(cursor.getInt(NotificationsQuery.COLUMN_NOTIFICATION_CONFIRMED));
        String notificationDate = cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_CREATED_AT);
        String notificationIcon = cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_ICON);
        String avatarMedium = cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_CONTACT_AVATAR_MEDIUM);

        // Set the date the notification was created at
        notificationDateView.setText(Formatter.CZFormatter.getInstance().formatDateTime(notificationDate));

        // Set the notification text as HTML
        String notificationText = cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_HTML);
        // The html column is rendered as styled text, so tags in it become formatting instead of
        // visible markup.
        notificationTextView.setText(Html.fromHtml(notificationText));

        // Get the notification avatar in Circle View
        if (TextUtils.isEmpty(avatarMedium)) {
            if (!TextUtils.isEmpty(notificationIcon)) {
                Integer misc = moduleIconResources.get(notificationIcon);
                if (misc != null) {
                    notificationIconView.setImageResource(misc);
                }
            } else {
                notificationIconView.setImageResource(R.drawable.ic_no_res);
            }
            avatarImageView.setVisibility(View.GONE);
            notificationIconView.setVisibility(View.VISIBLE);
        } else {
            long personId = cursor.getLong(NotificationsQuery.COLUMN_NOTIFICATION_AVATAR_PERSON_ID);
            avatarImageView.load(avatarMedium, personId);
            avatarImageView.setVisibility(View.VISIBLE);
            notificationIconView.setVisibility(View.GONE);
        }

        // Read rows get the read background and text color, an icon tinted to match, and the
        // unread dot hidden but still taking up space. Unread rows get the unread colors and a
        // visible dot. Both branches set every property because row views are reused between
        // cursor positions.
        if (isRead) {
            notificationIconView.setColorFilter(mReadNotificationBodyTextColor);
            view.setBackgroundColor(mReadNotificationBackgroundColor);
            notificationTextView.setTextColor(mReadNotificationBodyTextColor);
            unreadIndicator.setVisibility(View.INVISIBLE);
        } else {
            notificationIconView.setColorFilter(android.R.color.transparent);
            view.setBackgroundColor(mUnreadNotificationBackgroundColor);
            notificationTextView.setTextColor(mUnreadNotificationBodyTextColor);
            unreadIndicator.setVisibility(View.VISIBLE);
        }

        notificationClockImgView.setColorFilter(android.R.color.transparent);
    }

    // @formatter:off
    public static final class NotificationsQuery {

        /**
         * Used by createNewNotificationsLoader.
         */
        public static final String SELECTION_NOT_CONFIRMED = "confirmed=0";

        /**
         * The order of this array defines the column indices below, so moving, adding or removing
         * an entry requires renumbering the matching COLUMN_ constants. The last entry is
         * qualified with the notifications_contact table.
         */
        public static final String[] PROJECTION = {
            "_id",                                  // 0
            "avatar_person_id",                     // 1
            "created_at",                           // 2
            "html",                                 // 3
            "icon",                                 // 4
            "item_path",                            // 5
            "seq",                                  // 6
            "notified",                             // 7
            "confirmed",                            // 8
            "level",                                // 9
            "push_html",                            // 10
            "push_text",                            // 11
            "notifications_contact.avatar_medium"   // 12
        };

        /**
         * Each index equals the position of its column in PROJECTION.
         */
        public static final int COLUMN_NOTIFICATION_LOCAL_ID                = 0;
        public static final int COLUMN_NOTIFICATION_AVATAR_PERSON_ID        = 1;
        public static final int COLUMN_NOTIFICATION_CREATED_AT              = 2;
        public static final int COLUMN_NOTIFICATION_HTML                    = 3;
        public static final int COLUMN_NOTIFICATION_ICON                    = 4;
        public static final int COLUMN_NOTIFICATION_ITEM_PATH               = 5;
        public static final int COLUMN_NOTIFICATION_SEQ                     = 6;
        public static final int COLUMN_NOTIFICATION_NOTIFIED                = 7;
        public static final int COLUMN_NOTIFICATION_CONFIRMED               = 8;
        public static final int COLUMN_NOTIFICATION_LEVEL                   = 9;
        public static final int COLUMN_NOTIFICATION_PUSH_HTML               = 10;
        public static final int COLUMN_NOTIFICATION_PUSH_TEXT               = 11;
        public static final int COLUMN_NOTIFICATION_CONTACT_AVATAR_MEDIUM   = 12;

        /**
         * Builds a Notification from the cursor's current row, which must come from a query that
         * uses PROJECTION. The local id and avatar_medium columns are not read. The notified and
         * confirmed flags are set after creation.
         */
        public static Notification restore(Cursor cursor) {

            String personId = cursor.getString(COLUMN_NOTIFICATION_AVATAR_PERSON_ID);
            String createdAt = cursor.getString(COLUMN_NOTIFICATION_CREATED_AT);
            String html = cursor.getString(COLUMN_NOTIFICATION_HTML);
            String icon = cursor.getString(COLUMN_NOTIFICATION_ICON);
            String itemPath = cursor.getString(COLUMN_NOTIFICATION_ITEM_PATH);
            String seq = cursor.getString(COLUMN_NOTIFICATION_SEQ);
            int level = cursor.getInt(COLUMN_NOTIFICATION_LEVEL);
            String pushHtml = cursor.getString(COLUMN_NOTIFICATION_PUSH_HTML);
            String pushText = cursor.getString(COLUMN_NOTIFICATION_PUSH_TEXT);

            Notification notification = Notification.create(
                personId,
                createdAt,
                html,
                icon,
                itemPath,
                seq,
                level,
                pushHtml,
                pushText);

            notification.setIsNotified(IntExt.intToBoolean(cursor.getInt(COLUMN_NOTIFICATION_NOTIFIED)));
            notification.setIsConfirmed(IntExt.intToBoolean(cursor.getInt(COLUMN_NOTIFICATION_CONFIRMED)));
            return notification;
        }
    }
    // @formatter:on

}

/*
 * Lists the comments of one journal entry from a cursor. createCommentsLoader queries the entry's
 * comments URI, leaving out deleted rows and putting the oldest first. notifyChanges signals that
 * same URI so that views watching it can reload. bindView fills one recycled row from the
 * CommentsQuery columns: the avatar, a highlight, the author name as resolved against the session
 * user, the body, the date and time, and a sync status bar for comments that are still only local.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class JournalCommentsAdapter extends BaseCursorAdapter {

    /**
     * Local id of the comment row to highlight. It is 0 until set, so only a row whose _id is 0
     * would match before then.
     */
    private long mHighlightedCommentLocalId;
    final String mSessionUserId;

    public JournalCommentsAdapter(Context context, String sessionUserId) {
        super(context);
        mSessionUserId = sessionUserId;
    }

    public static Loader createCommentsLoader(Context context, long journalEntryId) {
        final Uri uri = ContentContract.Journals.commentsUri(journalEntryId);
        final String selection = CommentsQuery.SELECTION_IS_NOT_DELETED;
        // The sort clause names the comments table because the projection also reads columns
        // joined from the author contact.
        return new ProviderSessionCursorLoader(context, uri, CommentsQuery.PROJECTION, selection, null, "comments.created_at ASC");
    }

    public static void notifyChanges(Context context, long journalEntryId) {
        // This is the same URI that createCommentsLoader queries, so a change here reaches that
        // loader's observers.
        context.getContentResolver().notifyChange(ContentContract.Journals.commentsUri(journalEntryId), null);
    }

    public void setHighlightedCommentLocalId(long highlightedCommentLocalId) {
        // Only stores the id and does not notify the adapter. Rows take on the new highlight only
        // when they are next bound.
        mHighlightedCommentLocalId = highlightedCommentLocalId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return getInflater().inflate(R.layout.list_item_comment, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Avatar
        AvatarCircleView avatarView = (AvatarCircleView) view.findViewById(R.id.list_item_comment_avatar);
        // The avatar loads from the medium avatar column together with the author's person local
        // id.
        avatarView.load(cursor.getString(CommentsQuery.COLUMN_COMMENT_AUTHOR_CONTACT_AVATAR_MEDIUM),
                cursor.getLong(CommentsQuery.COLUMN_COMMENT_AUTHOR_CONTACT_PERSON_LOCAL_ID));
        ViewUtils.useSoftwareLayer(avatarView);

        // Highlighted
        if (cursor.getLong(CommentsQuery.COLUMN_COMMENT_LOCAL_ID) == mHighlightedCommentLocalId) {
            view.setBackgroundColor(context.getResources().getColor(R.color.dummy_light_separator));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        // Name
        final String personServerId = cursor.getString(CommentsQuery.COLUMN_COMMENT_AUTHOR_CONTACT_PERSON_SERVER_ID);
        final String contactBestName = cursor.getString(CommentsQuery.COLUMN_COMMENT_AUTHOR_CONTACT_BEST_NAME);
        // The name is resolved from the author's person server id, the session user's id and the
        // contact's best name, so the result can depend on who is logged in.
        final String title = Contact.resolveNameFromSession(getContext(), personServerId, mSessionUserId, contactBestName);
        ViewUtils.setTextById(view, R.id.list_item_comment_name, title);

        // Body
        ViewUtils.bindText(view, R.id.list_item_comment_body, cursor, CommentsQuery.COLUMN_COMMENT_BODY);

        // Date
        final View dateView = view.findViewById(R.id.list_item_comment_date_view);
        ViewUtils.bindDateClockDate(dateView, R.id.view_date_clock_date, cursor, CommentsQuery.COLUMN_COMMENT_CREATED_AT);
        ViewUtils.bindDateClockTime(dateView, R.id.view_date_clock_time, cursor, CommentsQuery.COLUMN_COMMENT_CREATED_AT);

        // Status
        View viewIndicatorStatus = view.findViewById(R.id.list_item_comment_status);
        updateStatus(context, view, viewIndicatorStatus, cursor);
    }

    /**
     * Sets the status bar and the error message on every bind, for the same recycling reason as
     * the highlight. For example, is_new=1 with an empty rest_status gives a grey bar and no
     * message. is_new=1 with a stored status shows the errors text on a bar in the report colour.
     * is_new=0 hides both views.
     */
    private void updateStatus(Context context, View view, View viewIndicatorStatus, Cursor cursor) {
        final TextView messageView = (TextView) view.findViewById(R.id.list_item_comment_status_message);

        final boolean isNewLocalObject = IntExt.intToBoolean(cursor.getInt(CommentsQuery.COLUMN_COMMENT_NEW));
        final String jsonStatusArray = cursor.getString(CommentsQuery.COLUMN_COMMENT_REST_STATUS);

        RestStatus status = null;
        // An empty or null rest_status column is treated as "no status" and is not deserialized.
        if (!TextUtils.isEmpty(jsonStatusArray)) {
            status = RestStatus.deserialize(jsonStatusArray);
        }

        final int reportError = CareDroidTheme.getInstance().getReportColor();
        final int reportPending = context.getResources().getColor(R.color.grey_500);

        if (isNewLocalObject) {
            // The message is hidden first and shown again only in the branch that has a status to
            // display.
            messageView.setVisibility(View.GONE);
            if (status == null) {
                viewIndicatorStatus.setBackgroundColor(reportPending);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(status.getErrorsAsString());
                viewIndicatorStatus.setBackgroundColor(reportError);
            }
            viewIndicatorStatus.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
            viewIndicatorStatus.setVisibility(View.GONE);
        }
    }

    public static final class CommentsQuery {

        /**
         * Each index must match that column's position in PROJECTION. Adding or reordering a
         * projection entry without moving these constants would read the wrong column.
         */
        public static final int COLUMN_COMMENT_LOCAL_ID = 0, COLUMN_COMMENT_SERVER_ID = 1, COLUMN_COMMENT_JOURNAL_LOCAL_ID = 2, COLUMN_COMMENT_JOURNAL_SERVER_ID = 3,
                COLUMN_COMMENT_AUTHOR_SERVER_ID = 4, COLUMN_COMMENT_BODY = 5, COLUMN_COMMENT_CREATED_AT = 6, COLUMN_COMMENT_DELETABLE = 7, COLUMN_COMMENT_NEW = 8,
                COLUMN_COMMENT_REST_STATUS = 9, COLUMN_COMMENT_AUTHOR_CONTACT_LOCAL_ID = 10, COLUMN_COMMENT_AUTHOR_CONTACT_PERSON_LOCAL_ID = 11,
                COLUMN_COMMENT_AUTHOR_CONTACT_PERSON_SERVER_ID = 12, COLUMN_COMMENT_AUTHOR_CONTACT_BEST_NAME = 13, COLUMN_COMMENT_AUTHOR_CONTACT_CALLED_BY = 14,
                COLUMN_COMMENT_AUTHOR_CONTACT_AVATAR_MEDIUM = 15;

        /**
         * Columns without a table prefix come from the comments table. Those prefixed
         * comments_author_contact come from the author's contact, and their _id is kept apart from
         * the comment's own _id.
         */
        static final String[] PROJECTION = {
                "_id", "id", "journal_entry_local_id", "journal_entry_id",
                "author_id", "body", "created_at",
                "deletable", "is_new", "rest_status",
                "comments_author_contact._id", "comments_author_contact.person_local_id",
                "comments_author_contact.contact_for_person_id", "comments_author_contact.best_name",
                "comments_author_contact.called_by", "comments_author_contact.avatar_medium"
        };

        /**
         * This is passed as the loader's selection, so soft-deleted comments never reach the list.
         */
        public static final String SELECTION_IS_NOT_DELETED = "comments.is_deleted=0";
    }
}

/*
 * Binds journal rows from a content-provider cursor into list items and turns button clicks into
 * Callback calls. The static loader factories query journals with the JournalsQuery projection,
 * and bindJournalView reads each row by the fixed column indexes in JournalsQuery, so the
 * projection order and the index constants must change together. Each bind fills photo, video
 * button, author avatar and name, body, date and status. It then starts a CommentsCountLoader that
 * sets the comment button text once its background count finishes. Button tags carry the video URL
 * or the journal id that onClick reads back.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class JournalsAdapter extends BaseCursorAdapter implements View.OnClickListener {

    private static final String TAG = JournalsAdapter.class.getSimpleName();

    /**
     * Passed to CareDroidPicasso.loadInto as the size bound for every inline photo.
     */
    private static final int MAX_ALLOWED_SIZE = 1600;

    public static final String KEY_PERSON_LOCAL_ID = Authorities.keyName(TAG, "personLocalId");

    private int mDesiredPhotoSize;
    /**
     * Held weakly, so the adapter itself does not keep a listener reachable. Fallback.INSTANCE is
     * static, so the substitute used for a null callback stays reachable.
     */
    private final WeakReference<Callback> mCallbackRef;
    /**
     * Defaults to 0 until setHighlightedJournalLocalId is called; bindJournalView compares each
     * row's _id against it.
     */
    private long mHighlightedJournalLocalId;

    /**
     * A null callback makes the adapter use Fallback, whose methods only log warnings.
     */
    public JournalsAdapter(Context context) {
        this(context, null);
    }

    public JournalsAdapter(Context context, Callback callback) {
        super(context);

			/* If a Callback has been passed, use it to notify View actions. */
        mCallbackRef = new WeakReference<Callback>(callback == null ? Fallback.INSTANCE : callback);
    }

    /**
     * Selection becomes "journals.type=? AND journals.is_deleted=0", with the ? bound to the
     * JournalEntry type name. Rows are sorted newest first by time_stamp.
     */
    public static Loader createJournalsLoader(Context context, long personLocalId) {
        return new ProviderSessionCursorLoader(context,
                                               ContentContract.Persons.personJournalsUri(personLocalId),
                                               JournalsQuery.PROJECTION,
                                               JournalsQuery.SELECTION + " AND " + JournalsQuery.SELECTION_IS_NOT_DELETED,
                                               new String[] {MutableEntry.Type.JournalEntry.name()},
                                               "journals.time_stamp DESC");
    }

    /**
     * Uses the same URI as createJournalsLoader, so observers of that person's journal list are
     * told the data changed.
     */
    public static void notifyJournalsChanges(Context context, long personLocalId) {
        context.getContentResolver().notifyChange(ContentContract.Persons.personJournalsUri(personLocalId), null);
    }

    /**
     * Same projection, filters and sort as the list loader but on one journal's details URI, so
     * its row can be bound or passed to JournalsQuery.restore with the same column indexes.
     */
    public static Loader createJournalLoader(Context context, long journalLocalId) {
        return new ProviderSessionCursorLoader(context,
                                               ContentContract.Journals.detailsUri(journalLocalId),
                                               JournalsQuery.PROJECTION,
                                               JournalsQuery.SELECTION + " AND " + JournalsQuery.SELECTION_IS_NOT_DELETED,
                                               new String[] {MutableEntry.Type.JournalEntry.name()},
                                               "journals.time_stamp DESC");
    }
			
		/* View binding. */

    private static void updateStatus(Context context, View parent, View statusContainer, Cursor cursor) {
        // Shows the status strip only for rows whose is_new flag is set; the rest_status column
        // decides between error and processing styling.
        final TextView status = (TextView) parent.findViewById(R.id.list_item_journal_status_message);
        final boolean isNew = IntExt.intToBoolean(cursor.getInt(JournalsQuery.COLUMN_JOURNAL_IS_NEW));
        final String restStatusSerialized = cursor.getString(JournalsQuery.COLUMN_JOURNAL_REST_STATUS);
        final RestStatus restStatus;

        // A null or empty rest_status column leaves restStatus null, which selects the grey
        // processing style below.
        if (!TextUtils.isEmpty(restStatusSerialized)) {
            restStatus = RestStatus.deserialize(restStatusSerialized);
        } else {
            restStatus = null;
        }

        final int errorColor = CareDroidTheme.getInstance().getReportColor();
        final int processingColor = context.getResources().getColor(R.color.grey_500);

        // Example: is_new=1 with a stored status shows the error text on the report color;
        // is_new=1 without one shows only the grey container; is_new=0 hides both.
        if (isNew) {

				/* Update message. */

            status.setVisibility(View.GONE);

            if (restStatus != null) {
                status.setVisibility(View.VISIBLE);
                status.setText(restStatus.getErrorsAsString());
                statusContainer.setBackgroundColor(errorColor);
            } else {
                statusContainer.setBackgroundColor(processingColor);
            }

            statusContainer.setVisibility(View.VISIBLE);

				/* Update container style */

        } else {
            status.setVisibility(View.GONE);
            statusContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only rows bound after this call pick up the new highlight; views already on screen keep
     * their background until they are rebound.
     */
    public void setHighlightedJournalLocalId(long highlightedJournalLocalId) {
        mHighlightedJournalLocalId = highlightedJournalLocalId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself; parent only supplies
        // layout parameters.
        return getInflater().inflate(R.layout.list_item_journal, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindJournalView(context, view, cursor);
    }

    /**
     * Every view's visibility, background and listener is set on every bind, because rows are
     * recycled and would otherwise keep state from a previous journal.
     */
    public void bindJournalView(Context context, View view, Cursor cursor) {
        final long localId = cursor.getLong(JournalsQuery.COLUMN_JOURNAL_LOCAL_ID);

        // Only the matching row gets the highlight background; other rows are reset to transparent.
        if (localId == mHighlightedJournalLocalId) {
            view.setBackgroundColor(context.getResources().getColor(R.color.dummy_light_separator));
        } else {
            view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
			
		/* Image */
        final View photoContainer = view.findViewById(R.id.list_item_journal_photo_container);
        final ImageView picture = (ImageView) view.findViewById(R.id.list_item_journal_photo);
				
				/* Inline content */
        final String photoUrl = cursor.getString(JournalsQuery.COLUMN_JOURNAL_PHOTO_INLINE);
        // A null or empty inline URL hides the whole photo container.
        if (!TextUtils.isEmpty(photoUrl)) {
            CareDroidPicasso.loadInto(context, photoUrl, picture, MAX_ALLOWED_SIZE);
            photoContainer.setVisibility(View.VISIBLE);
        } else {
            photoContainer.setVisibility(View.GONE);
        }

				/* Play button */
        final ImageButton playButton = (ImageButton) view.findViewById(R.id.list_item_journal_play_bton);
        final String videoLocalPath = cursor.getString(JournalsQuery.COLUMN_JOURNAL_VIDEO_LOCAL_PATH);
        // A local video path wins over the streaming URL. Example: video_local_path empty and
        // video_streaming_url set gives the streaming URL; both empty hides the play button.
        final String fullUrl = TextUtils.isEmpty(videoLocalPath) ? cursor.getString(JournalsQuery.COLUMN_JOURNAL_VIDEO_STREAMING_URI) : videoLocalPath;

        if (!TextUtils.isEmpty(fullUrl)) {
            picture.setMinimumHeight(300);
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(this);
            // A focusable button inside a list row would take focus from the row, so it is kept
            // unfocusable to leave row clicks working.
            playButton.setFocusable(false);
            // onClick reads this tag back as the URL to play.
            playButton.setTag(fullUrl);
        } else {
            playButton.setVisibility(View.GONE);
        }

				/* Thumbnail (Avatar) */
        final AvatarCircleView symbol = (AvatarCircleView) view.findViewById(R.id.list_item_journal_avatar);
        // The avatar comes from the author contact columns (25 and 29), not the person contact
        // columns.
        symbol.load(cursor.getString(JournalsQuery.COLUMN_JOURNAL_AUTHOR_CONTACT_AVATAR_MEDIUM), cursor.getLong(JournalsQuery.COLUMN_JOURNAL_AUTHOR_CONTACT_PERSON_LOCAL_ID));

        ViewUtils.useSoftwareLayer(picture);
        ViewUtils.useSoftwareLayer(symbol);

				/* Header name */
        final String personServerId = cursor.getString(JournalsQuery.COLUMN_JOURNAL_AUTHOR_CONTACT_PERSON_SERVER_ID);
        final String bestName = cursor.getString(JournalsQuery.COLUMN_JOURNAL_AUTHOR_CONTACT_BEST_NAME);
        // Passes the author's server id, the session's current person id and the author's best
        // name to Contact.resolveNameFromSession to pick the displayed header name.
        final String computedName = Contact.resolveNameFromSession(context, personServerId, SessionController.getInstance().getPersonId(), bestName);
        ViewUtils.setTextById(view, R.id.list_item_journal_name, computedName);

				/* Body */
        ViewUtils.bindJournalBody(view, R.id.list_item_journal_body_txt, cursor, JournalsQuery.COLUMN_JOURNAL_BODY, true);

				/* Date & clock */
        final View dateView = view.findViewById(R.id.list_item_journal_date_view);
        // Date and time are both taken from the same time_stamp column.
        ViewUtils.bindDateClockDate(dateView, R.id.view_date_clock_date, cursor, JournalsQuery.COLUMN_JOURNAL_TIME_STAMP);
        ViewUtils.bindDateClockTime(dateView, R.id.view_date_clock_time, cursor, JournalsQuery.COLUMN_JOURNAL_TIME_STAMP);

				/* Details button */
        final Button commentsBton = (Button) view.findViewById(R.id.list_item_journal_comment_bton);
        // This button's tag is the journal id that onClick reads.
        commentsBton.setTag(localId);
        commentsBton.setOnClickListener(this);
				
				/* Count loader */
        final CommentsCountLoader loader = new CommentsCountLoader(context, view, localId);
        loader.execute(new Void[0]);

				/* Status wheel & icon */
        updateStatus(context, view, view.findViewById(R.id.list_item_journal_status), cursor);
    }

    @Override
    public void onClick(View v) {
        // Views with any other id are ignored.
        switch (v.getId()) {
            case R.id.list_item_journal_play_bton:
                final String videoUrl = (String) v.getTag();
                // The tag is the local path or streaming URL chosen in bindJournalView.
                mCallbackRef.get().onVideoPlaybackAsked(videoUrl);
                break;

            case R.id.list_item_journal_comment_bton:
                // Tag is the Long journal id set in bindJournalView.
                final Long journalLocalId = (Long) v.getTag();
                // The Long tag is unboxed into the long parameter.
                mCallbackRef.get().onJounalViewerAsked(journalLocalId);
                break;
        }
    }

		/* Inner classes. */

    public interface Callback {

        void onVideoPlaybackAsked(String videoStreamingUrl);

        void onJounalViewerAsked(long journalLocalId);
    }

    protected static class Fallback implements Callback {

        /**
         * Stateless, so one shared instance serves every adapter.
         */
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onVideoPlaybackAsked(String videoStreamingUrl) {
            Log.w(TAG, "Fallback: onVideoPlaybackAsked()");
        }

        @Override
        public void onJounalViewerAsked(long journalLocalId) {
            Log.w(TAG, "Fallback: onJounalViewerAsked()");
        }
    }

    public static final class JournalsQuery {

        /**
         * Unqualified names belong to journals. The journals_person_contact and
         * journals_author_contact prefixes select the two joined contact aliases, and each
         * position must match a COLUMN_ constant below.
         */
        public static final String[] PROJECTION = new String[] {
            "_id", //0
            "id", //1
            "author_id", //2
            "related_id", //3
            "related_type", //4
            "body", //5
            "deletable", //6
            "is_authored_by_system",//7
            "time_stamp", //8
            "type", //9
            "photo_inline_url", //10
            "photo_full_url",//11
            "video_local_path", //12
            "video_streaming_url", //13
            "is_new", //14
            "is_draft", //15
            "rest_status", //16
            "rest_processing", //17
            "journals_person_contact._id", //18
            "journals_person_contact.person_local_id", //19
            "journals_person_contact.contact_for_person_id", //20
            "journals_person_contact.best_name", //21
            "journals_person_contact.called_by", //22
            "journals_person_contact.avatar_medium", //23
            "journals_author_contact._id", //24
            "journals_author_contact.person_local_id", //25
            "journals_author_contact.contact_for_person_id", //26
            "journals_author_contact.best_name", //27
            "journals_author_contact.called_by", //28
            "journals_author_contact.avatar_medium",  //29
        };

        /**
         * Each constant is a position in PROJECTION; for example index 29 is
         * journals_author_contact.avatar_medium.
         */
        public static final int COLUMN_JOURNAL_LOCAL_ID = 0;
        public static final int COLUMN_JOURNAL_SERVER_ID = 1;
        public static final int COLUMN_JOURNAL_AUTHOR_SERVER_ID = 2;
        public static final int COLUMN_JOURNAL_RELATED_ID = 3;
        public static final int COLUMN_JOURNAL_RELATED_TYPE = 4;
        public static final int COLUMN_JOURNAL_BODY = 5;
        public static final int COLUMN_JOURNAL_DELETABLE = 6;
        public static final int COLUMN_JOURNAL_IS_AUTHORED_BY_SYSTEM = 7;
        public static final int COLUMN_JOURNAL_TIME_STAMP = 8;
        public static final int COLUMN_JOURNAL_TYPE = 9;
        public static final int COLUMN_JOURNAL_PHOTO_INLINE = 10;
        public static final int COLUMN_JOURNAL_PHOTO_FULL_URI = 11;
        public static final int COLUMN_JOURNAL_VIDEO_LOCAL_PATH = 12;
        public static final int COLUMN_JOURNAL_VIDEO_STREAMING_URI = 13;
        public static final int COLUMN_JOURNAL_IS_NEW = 14;
        public static final int COLUMN_JOURNAL_IS_DRAFT = 15;
        public static final int COLUMN_JOURNAL_REST_STATUS = 16;
        public static final int COLUMN_JOURNAL_REST_PROCESSING = 17;
        public static final int COLUMN_JOURNAL_PERSON_CONTACT_LOCAL_ID = 18;
        public static final int COLUMN_JOURNAL_PERSON_CONTACT_PERSON_LOCAL_ID = 19;
        public static final int COLUMN_JOURNAL_PERSON_CONTACT_PERSON_SERVER_ID = 20;
        public static final int COLUMN_JOURNAL_PERSON_CONTACT_BEST_NAME = 21;
        public static final int COLUMN_JOURNAL_PERSON_CONTACT_CALLED_BY = 22;
        public static final int COLUMN_JOURNAL_PERSON_CONTACT_AVATAR_MEDIUM = 23;

        public static final int COLUMN_JOURNAL_AUTHOR_CONTACT_LOCAL_ID = 24;
        public static final int COLUMN_JOURNAL_AUTHOR_CONTACT_PERSON_LOCAL_ID = 25;
        public static final int COLUMN_JOURNAL_AUTHOR_CONTACT_PERSON_SERVER_ID = 26;
        public static final int COLUMN_JOURNAL_AUTHOR_CONTACT_BEST_NAME = 27;
        public static final int COLUMN_JOURNAL_AUTHOR_CONTACT_CALLED_BY = 28;
        public static final int COLUMN_JOURNAL_AUTHOR_CONTACT_AVATAR_MEDIUM = 29;

        /**
         * The ? is bound by both loaders to MutableEntry.Type.JournalEntry.name().
         */
        public static final String SELECTION = "journals.type=?";
        /**
         * Both loaders join this clause to SELECTION with AND, so deleted journals never reach the
         * adapter.
         */
        public static final String SELECTION_IS_NOT_DELETED = "journals.is_deleted=0";

        /**
         * Builds a Journal from the row the cursor is positioned on. It reads only journal
         * columns, never the related or contact columns, and sets a rest status only when the
         * stored text is non-empty.
         */
        public static Journal restore(Cursor cursor) {
            final Journal restored = new Journal();
            restored.setLocalId(cursor.getLong(COLUMN_JOURNAL_LOCAL_ID));
            restored.setId(cursor.getString(COLUMN_JOURNAL_SERVER_ID));
            restored.setAuthorId(cursor.getString(COLUMN_JOURNAL_AUTHOR_SERVER_ID));
            restored.setBody(cursor.getString(COLUMN_JOURNAL_BODY));
            // Integer flag columns are turned into booleans through IntExt.intToBoolean.
            restored.setIsDeletable(IntExt.intToBoolean(cursor.getInt(COLUMN_JOURNAL_DELETABLE)));
            restored.setTimeStamp(cursor.getString(COLUMN_JOURNAL_TIME_STAMP));
            restored.setType(cursor.getString(COLUMN_JOURNAL_TYPE));
            restored.setPhotoInlineUrl(cursor.getString(COLUMN_JOURNAL_PHOTO_INLINE));
            restored.setPhotoFullUrl(cursor.getString(COLUMN_JOURNAL_PHOTO_FULL_URI));
            restored.setStreamingVideoUrl(cursor.getString(COLUMN_JOURNAL_VIDEO_STREAMING_URI));
            restored.setVideoLocalPath(cursor.getString(COLUMN_JOURNAL_VIDEO_LOCAL_PATH));
            restored.setIsNew(IntExt.intToBoolean(cursor.getInt(COLUMN_JOURNAL_IS_NEW)));
            restored.setIsDraft(IntExt.intToBoolean(cursor.getInt(COLUMN_JOURNAL_IS_DRAFT)));
            final String restStatusSerialized = cursor.getString(COLUMN_JOURNAL_REST_STATUS);
            if (!TextUtils.isEmpty(restStatusSerialized)) {
                restored.setRestStatus(RestStatus.deserialize(restStatusSerialized));
            }
            return restored;
        }
    }
			
		/* Inner classes. */

    private static class CommentsCountLoader extends AsyncViewTask {

        /**
         * Used in onPostExecute to resolve the comment label strings.
         */
        private final Context context;
        /**
         * Counted in queryCommentsCount and written back to the comment button tag when the count
         * arrives.
         */
        private long journalLocalId;

        public CommentsCountLoader(Context context, View container, long journalLocalId) {
            super(container);
            this.context = context;
            this.journalLocalId = journalLocalId;
        }

        @Override
        protected final Object doInBackground(Object... data) {
            // Returns the boxed count, which onPostExecute casts back to Integer.
            return queryCommentsCount();
        }

        /**
         * Counts the comment rows that point at this journal and are not deleted. A SQLException
         * is logged and the count stays 0, which is then shown as the zero label.
         */
        private Integer queryCommentsCount() {
            int result = 0;

            try {
                final CommentDao dao = (CommentDao) Content.getInstance().getDao(Comment.class);
                final QueryBuilder<Comment, Long> builder = dao.queryBuilder();
                builder.where().eq("journal_entry_local_id", journalLocalId).and().eq("is_deleted", false);
                // Turns the query into SELECT COUNT so countOf returns a row count instead of
                // loading Comment objects.
                builder.setCountOf(true);
                // countOf returns a long; it is narrowed to int for the plural lookup.
                result = (int) dao.countOf(builder.prepare());
            } catch (SQLException e) {
                Log.e(TAG, "Failed to query comments count.");
            }

            return result;
        }

        @Override
        protected final void onPostExecute(Object wrapped) {
            final Integer count = (Integer) wrapped;
            final View container = getView();

            // getView can return null, in which case there is nothing left to update and the count
            // is dropped.
            if (container != null) {

					/* View. */

                final Button commentsBton = (Button) container.findViewById(R.id.list_item_journal_comment_bton);

					/* Set string. */

                final Resources resources = context.getResources();
                // Zero uses a plain string with the count as both format arguments. Any other
                // count uses the plural resource. Example: count=3 calls getQuantityString with
                // quantity 3 and argument 3.
                final String rawComment = count == 0
                    ? resources.getString(R.string.module_journal_list_comment, count, count)
                    : resources.getQuantityString(R.plurals.module_journal_list_item_journal_comment_label, count, count);
						/* Update view. */
                commentsBton.setTag(journalLocalId);
                commentsBton.setText(rawComment);
            }
        }
    }
}

/*
 * Shows one inbox conversation as a post with its messages as comments, and lets the user reply to
 * it or delete it. onCreate builds two prepared queries from the fragment's Uri; the post loader
 * feeds the conversation to bindPostView, which sets the toolbar title and marks it read, while
 * the comments loader feeds messages to bindPostCommentView. A reply is written in saveDraft as a
 * background task under COMMENT_SAVER_ID, and the Otto callbacks react when that save or the
 * read-mark save under INBOX_UPDATER_ID finishes, clearing the editor or starting a sync and
 * reload. The instance is retained across configuration changes.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox.messages;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.HtmlExt;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BasePostCommentsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationsDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.SpanUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

@ModuleFragment(action = "viewer", name = {"inbox", "inbox_messages"})
public class InboxConversationMessagesFragment extends BasePostCommentsEditFragment<InboxConversation, InboxMessage> implements HtmlExt.HtmlImageCallback {

    // ====================================================================================================
    // CONSTANTS
    // ====================================================================================================

    public static final String TAG = InboxConversationMessagesFragment.class.getCanonicalName();
    // Id of the save that marks a conversation read; markConversationAsRead checks it to avoid
    // queuing a second save while one is pending, and onConversationUpdate reacts only to store
    // events carrying it.
    public static final int INBOX_UPDATER_ID = Authorities.generateLoaderId(TAG, "inbox.updater.id");

    // ====================================================================================================
    // MEMBERS
    // ====================================================================================================

    private PreparedQuery<InboxConversation> mConversationQuery;
    // Both queries are built once in onCreate and read by the loader factories; since the instance
    // is retained, they are not rebuilt when the activity is recreated.
    private PreparedQuery<InboxMessage> mMessagesQuery;
    private Formatter.CZFormatter mFormatter;
    // Transparent placeholder that HtmlExt shows for images in message bodies until they load;
    // onHtmlImageLoaded then refreshes the list so the real images appear.
    private Drawable mHtmlImagesPlaceHolder;

    // ====================================================================================================
    // CONSTRUCTOR
    // ====================================================================================================

    public static InboxConversationMessagesFragment newInstance(Uri uri) {
        InboxConversationMessagesFragment fragment = setupInstance(new InboxConversationMessagesFragment(), uri);
        // Retained so the fragment, its prepared queries and any queued save survive activity
        // recreation instead of being rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    // ====================================================================================================
    // QUERY
    // ====================================================================================================

    protected static PreparedQuery<InboxMessage> buildMessagesQuery(Content content, Uri uri) {
        PreparedQuery<InboxMessage> query = null;
        try {
            QueryBuilder<InboxMessage, Long> queryBuilder = ((InboxMessageDao) content.getDao(InboxMessage.class)).queryBuilder();
            // Messages come back oldest first by ascending sorting_timestamp, limited to the
            // conversation whose local id is the Uri entity id, with soft-deleted rows left out.
            final Where<InboxMessage, Long> where = queryBuilder.orderBy("sorting_timestamp", true).where();
            where.eq("conversation_local_id", ModuleUri.getEntityId(uri)).and()
                    .eq("is_deleted", false);
            query = queryBuilder.prepare();
        } catch (SQLException e) {
            // A failed query build becomes an unchecked exception, so onCreate fails at once
            // rather than leaving a null query for the loaders.
            throw new RuntimeException(e);
        }
        return query;
    }

    protected static PreparedQuery<InboxConversation> buildConversationQuery(Content content, Uri uri) {
        PreparedQuery<InboxConversation> query = null;
        try {
            QueryBuilder<InboxConversation, Long> queryBuilder = ((InboxConversationDao) content.getDao(InboxConversation.class)).queryBuilder();
            // Matches on both the owning person and the conversation id from the Uri, so a
            // conversation id that belongs to another person yields no row; deleted conversations
            // are also excluded.
            final Where<InboxConversation, Long> where = queryBuilder.where();
            where.eq("person_local_id", ModuleUri.getPersonId(uri)).and()
                    .eq("_id", ModuleUri.getEntityId(uri)).and()
                    .eq("is_deleted", false);
            query = queryBuilder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return query;
    }

    // ====================================================================================================
    // FRAGMENT LIFECYCLE
    // ====================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFormatter = Formatter.CZFormatter.getInstance();
        // getLoader and getPostLoader read these query fields, which stay null until they are
        // assigned here.
        mConversationQuery = buildConversationQuery(content(), getUri());
        mMessagesQuery = buildMessagesQuery(content(), getUri());
        mHtmlImagesPlaceHolder = new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mPostCommentEdit.setHint(R.string.inbox_conversations_message_edit_hint);
        return view;
    }

    // ====================================================================================================
    // LOADERS
    // ====================================================================================================

    @Override
    protected Loader getLoader(int id, Bundle args) {
        // Only the comments list loader is served here; any other id gets null.
        if (id == COMMENTS_LIST_LOADER_ID) {
            return Content.getInstance().getDao(InboxMessage.class).getSessionListLoader(getActivity(), mMessagesQuery, true);
        }
        return null;
    }

    @Override
    protected Loader getPostLoader() {
        return Content.getInstance().getDao(InboxConversation.class).getSessionListLoader(getActivity(), mConversationQuery, true);
    }

    // ====================================================================================================
    // ADAPTER
    // ====================================================================================================

    @Override
    protected int getContentType() {
        return 47;
    }

    @Override
    protected View newPostView() {
        // No header view is created for the conversation; bindPostView uses the conversation only
        // for the toolbar title and the read flag, returning the view it was given unchanged.
        return null;
    }

    @Override
    protected View bindPostView(View view, InboxConversation data) {
        mToolbar.setTitle(data.mSubject);
        // Called on every bind; markConversationAsRead returns early once mRead is true or a read
        // save is already queued, so repeated binds do not queue duplicate saves.
        markConversationAsRead(data);
        return view;
    }

    @Override
    public View bindPostCommentView(ViewGroup parent, View convertView, InboxMessage item) {
        View view = convertView;
        ViewHolder holder = null;
        // A fresh row inflates its layout and stores a ViewHolder under R.id.list_item_holder; a
        // recycled convertView takes its holder back from that tag, so the view lookups run once
        // per row view.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_inbox_message, parent, false);
            holder = new ViewHolder(view);
            view.setTag(R.id.list_item_holder, holder);
        }
        if (holder == null) {
            holder = (ViewHolder) view.getTag(R.id.list_item_holder);
        }

        holder.avatar.load(item.mFromAvatarUrl, mPersonYou.getLocalId());
        holder.name.setText(item.mFromName);
        // The body HTML is turned into a Spannable, with this fragment as the image callback and
        // the transparent placeholder for pending images, then links are detected on it;
        // setTextWithFallback receives both the raw body and the span.
        Spannable spanned = SpanUtils.linkify(HtmlExt.fromHtml(getActivity(), holder.body, item.getBody(), true, mHtmlImagesPlaceHolder, this), 4);
        holder.body.setLinksClickable(true);
        // LinkMovementMethod is what makes taps on the detected link spans open them; without it
        // the links would display but not respond.
        holder.body.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtils.setTextWithFallback(holder.body, item.getBody(), spanned);
        // Date and time are both formatted from the sorting timestamp, the same field that orders
        // the list.
        holder.date.setText(mFormatter.formatMedDate(item.mSortingTimestamp));
        holder.time.setText(mFormatter.formatTime(item.mSortingTimestamp));
        return view;
    }

    private void markConversationAsRead(InboxConversation data) {
        // Skips when the conversation is already read or a save under INBOX_UPDATER_ID is still
        // pending; the flag is set on the loaded object before saving, so a later bind of the same
        // object also stops here.
        if (!data.mRead && !Content.getInstance().getEdit().hasSaveTask(INBOX_UPDATER_ID)) {
            data.mRead = true;
            Content.getInstance().getEdit().save(INBOX_UPDATER_ID, InboxConversation.class, data);
            Analytics.getInstance().trackModuleEvent("Item edited", "Conversation");
        }
    }

    // ====================================================================================================
    // IMPLY BasePostCommentsEditFragment
    // ====================================================================================================

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected boolean saveDraft(InboxConversation post, boolean force) {
        // A field that fails validation only shows a toast; a valid one queues a save unless one
        // under COMMENT_SAVER_ID is still running, in which case the tap is ignored. The method
        // returns true in every case.
        if (ValidationUtils.isFieldIsValid(mPostCommentEdit)) {
            if (!content().getEdit().hasSaveTask(COMMENT_SAVER_ID)) {
                final InboxMessage object = InboxMessage.create(mPersonSelected.getLocalId());
                // One UTC ISO timestamp is taken and used for the sorting, created and updated
                // times, so the three match and the new message sorts after older ones in the
                // ascending list.
                final String isoNow = DateUtils.formatUtcIsoTime(System.currentTimeMillis());
                object.setIsNew(true);
                // Uses the same Uri entity id that the messages query filters on, so the new
                // message appears in this conversation's list.
                object.mConversationLocalId = ModuleUri.getEntityId(getUri());
                object.mRead = true;
                object.mKind = "support";
                object.mFromName = mPersonYou.getContact().getBestName();
                object.mFromAvatarUrl = mPersonYou.getContact().getAvatarMedium();
                object.setBody(mPostCommentEdit.getTrimmedText());
                object.mSortingTimestamp = isoNow;
                object.mUpdatedAt = isoNow;
                object.mCreatedAt = isoNow;
                object.setPersonId(mPersonYou.getId());
                object.setPersonLocalId(mPersonYou.getLocalId());
                // The dialog stays up until onSavedDraftAsked sees an event for COMMENT_SAVER_ID.
                showProgressDialog(false, getString(R.string.saving));
                Analytics.getInstance().trackModuleEvent("Item added", "Message");
                content().getEdit().perform(COMMENT_SAVER_ID, new RunnableExt() {
                    @Override
                    public void run() throws SQLException {
                        // The write runs inside the task registered under COMMENT_SAVER_ID, the id
                        // that onSavedDraftAsked waits for, and goes through the syncable DAO.
                        Content.getInstance().getSyncableDao(InboxMessage.class, true).createOrUpdate(object);
                    }
                });
            }
        } else {
            CareDroidToast.showTextResource(getActivity(), R.string.module_journal_viewer_comment_write_something, CareDroidToast.Style.INFO);
        }
        return true;
    }

    // ====================================================================================================
    // CALLBACKS
    // ====================================================================================================

    @Subscribe
    public void onConversationUpdate(StoreContentEvent event) {
        // Acts only on a successful store of the read flag while the view exists; it then syncs
        // content type 47 for the Uri's person and restarts that person's collection loader.
        if (ensureView() && event != null && event.isSuccess() && event.getLoaderId() == INBOX_UPDATER_ID) {
            UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{Integer.valueOf(47)});
            restartCollectionLoaderForPerson(ModuleUri.getPersonId(getUri()));
        }
    }

    @Subscribe
    public void onSavedDraftAsked(ContentOperationEvent event) {
        // The progress dialog is hidden whatever the result, but the editor is cleared, the
        // keyboard hidden and a sync started only when CareAppException.isNull reports no error in
        // the result; the editor itself is checked for null first.
        if (event.getLoaderId() == COMMENT_SAVER_ID) {
            hideProgressDialog();
            if (CareAppException.isNull(event.getResult())) {
                if (mPostCommentEdit != null) {
                    mPostCommentEdit.setText("");
                    ViewUtils.setKeyboardVisible(getActivity(), mPostCommentEdit, false);
                }
                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{Integer.valueOf(47)});
            }
        }
    }

    // ====================================================================================================
    // CONFIRMATION DIALOG
    // ====================================================================================================

    @Override
    protected void onConfirmationDialogOK() {
        // Runs once the user confirms; the delete action receives the conversation Uri and
        // mCallback.
        new InboxConversationsDeleteAction(getActivity(), getUri(), mCallback).start(InboxConversation.class);
    }

    // ====================================================================================================
    // ACTION BAR
    // ====================================================================================================

    @Override
    protected void onDeletePostAsked() {
        // Without a loaded conversation there is no subject for the dialog, so nothing is shown.
        if (mPost != null) {
            showConfirmationDialog(mPost.mSubject, getString(R.string.inbox_conversations_message_edit_delete_confirmation));
        }
    }

    // ====================================================================================================
    // HTML
    // ====================================================================================================

    @Override
    public void onHtmlImageLoaded() {
        // Image loads can finish at any time, so the list is refreshed only when ensureView
        // returns true; rebinding the rows lets loaded images replace the placeholder.
        if (ensureView()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // ====================================================================================================
    // INNER CLASS
    // ====================================================================================================

    static class ViewHolder {

        // ====================================================================================================
        // MEMBERS
        // ====================================================================================================

        private final TextView name;
        private final TextView body;
        private final TextView date;
        private final TextView time;
        private final AvatarCircleView avatar;

        // ====================================================================================================
        // CONSTRUCTOR
        // ====================================================================================================

        private ViewHolder(View view) {
            avatar = ViewUtils.findView(view, R.id.list_item_inbox_message_avatar);
            name = ViewUtils.findView(view, R.id.list_item_inbox_message_name);
            body = ViewUtils.findView(view, R.id.list_item_inbox_message_body);
            // Date and time sit inside a nested date view, so they are looked up within dateLayout
            // rather than in the whole row.
            View dateLayout = view.findViewById(R.id.list_item_inbox_message_date_view);
            date = ViewUtils.findView(dateLayout, R.id.view_date_clock_date);
            time = ViewUtils.findView(dateLayout, R.id.view_date_clock_time);
        }

    }
}

/*
 * Fills the inbox list. PostProcessor first turns the loader's conversation list into rows: for
 * each conversation it queries the newest message and wraps both in an ExpandedConversation.
 * swapResult hands those processed rows to the base adapter, and getView fills a recycled row from
 * them. When a conversation has no message, its row falls back to the conversation's icon and
 * leaves the name and body blank. A database failure stops the processing and is reported, and the
 * rows built so far are kept.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Inbox conversations, newest first: subject, latest message with its sender and date, and the
 * unread count. Rows come from the loader as ExpandedConversation, built by PostProcessor.
 */
public class InboxConversationsAdapter extends BaseArrayAdapter<ExpandedConversation> {

    public InboxConversationsAdapter(Context context) {
        super(context);
    }

    /**
     * Shows the ExpandedConversation rows that PostProcessor made of the loaded data.
     */
    @Override
    public void swapResult(LoaderResult result) {
        // A null result clears the list. Otherwise the raw data is replaced by getProcessedData(),
        // which relies on PostProcessor having run as the loader's processor.
        super.swapResult(result == null ? null : new LoaderResult<>(result.getProcessedData()));
    }

    @Override
    protected View getView(ExpandedConversation instance, View view, ViewGroup parent) {
        // Row views are recycled, so every field below is set on each branch, and no text from a
        // previously shown conversation is left behind.
        if (view == null) {
            view = getInflater().inflate(R.layout.list_item_inbox_conversation, parent, false);
        }
        final InboxConversation conversation = instance.mConversation;
        final InboxMessage message = instance.mLastMessage;

        final TextView subject = ViewUtils.findView(view, R.id.list_item_inbox_conversation_subject);
        subject.setText(conversation.mSubject);
        // Unread conversations stand out in bold.
        subject.setTypeface(null, conversation.mRead ? Typeface.NORMAL : Typeface.BOLD);

        // A count of zero or less becomes null, so no "0" badge is shown; a count of 3 shows "3".
        final String unread = conversation.mUnreadMessageCount > 0 ? String.valueOf(conversation.mUnreadMessageCount) : null;
        ViewUtils.setTextByIdOrHide(view, R.id.list_item_inbox_conversation_unread, unread, true);

        final AvatarCircleView avatar = ViewUtils.findView(view, R.id.list_item_inbox_conversation_avatar);
        if (message != null) {
            // The avatar is the sender's. The conversation's person id is passed here just as it
            // is in the branch without a message.
            avatar.load(message.mFromAvatarUrl, conversation.getPersonLocalId());
            ViewUtils.setTextById(view, R.id.list_item_inbox_conversation_name, message.mFromName);
            // The body is stored as HTML. It is reduced to plain text and trimmed, and an empty
            // body leaves the line blank.
            final String body = message.getBody();
            ViewUtils.setTextById(view, R.id.list_item_inbox_conversation_body,
                    TextUtils.isEmpty(body) ? null : Html.fromHtml(body).toString().trim());
        } else {
            avatar.load(conversation.mIconUri, conversation.getPersonLocalId());
            ViewUtils.setTextById(view, R.id.list_item_inbox_conversation_name, null);
            ViewUtils.setTextById(view, R.id.list_item_inbox_conversation_body, null);
        }
        // Shows the last update time, and falls back to the creation time when no update was
        // recorded.
        final String date = TextUtils.isEmpty(conversation.mUpdatedAt) ? conversation.mCreatedAt : conversation.mUpdatedAt;
        ViewUtils.setTextById(view, R.id.list_item_inbox_conversation_date,
                TextUtils.isEmpty(date) ? null : Formatter.CZFormatter.getInstance().formatMedDate(date));
        return view;
    }

    /**
     * Pairs each loaded conversation with its latest message (by sorting time stamp).
     */
    public static class PostProcessor implements LoaderResult.PostLoaderProcessor {

        private static final String TAG = PostProcessor.class.getSimpleName();

        public PostProcessor(Context context) {
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object postQueryProcessor(LoaderResult loaderResult) {
            // Starts out empty, so a null data list gives an empty list rather than null.
            final List<ExpandedConversation> results = new ArrayList<>();
            final List<InboxConversation> conversations = (List<InboxConversation>) loaderResult.data;
            if (conversations != null) {
                try {
                    final InboxMessageDao dao = (InboxMessageDao) Content.getInstance().getDao(InboxMessage.class);
                    for (InboxConversation conversation : conversations) {
                        // A fresh builder is made for each conversation. Ordering by sorting time
                        // stamp, descending, and taking the first row gives the newest message, or
                        // null if there is none. N conversations cost N queries.
                        final QueryBuilder<InboxMessage, Long> builder = dao.queryBuilder();
                        builder.orderBy(InboxMessage.SORTING_TIMESTAMP, false)
                                .where()
                                .eq(InboxMessage.CONVERSATION_LOCAL_ID, conversation.getLocalId());
                        results.add(new ExpandedConversation(conversation, dao.queryForFirst(builder.prepare())));
                    }
                } catch (SQLException e) {
                    // The exception ends the loop, so the conversations after the failing one are
                    // left out of the list.
                    CareDroidBugReport.reportWithException(TAG, "Failed to build the conversations list", e);
                }
            }
            return results;
        }
    }
}

/*
 * Edit fragment for starting a new inbox conversation. BaseEditFragment drives the steps:
 * getEmptyDraft builds the conversation, restoreFieldsFromDraft and prepareDraftFromFields move
 * the subject between draft and view, isDraftValid checks it, and prepareDraftForCommit stamps the
 * times. saveDraftToDatabase then queues a task under the draft saver id that writes the
 * conversation and then its first message. The matching ContentOperationEvent hides the progress
 * dialog and reports success to onDraftSaved. The message body is held in mMessageBody beside the
 * draft, since the conversation model does not carry it.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/**
 * New conversation with the pharmacist, opened for the inbox "add" action (served by the edit
 * handler): the subject, prefilled from the uri's "subject" argument, and the first message. Both
 * are stored as new rows; the conversations connector posts the conversation with that message on
 * the next sync.
 */
@ModuleFragment(name = "inbox", action = "edit")
public class InboxConversationEditFragment extends BaseEditFragment<InboxConversation> {

    public static final String TAG = InboxConversationEditFragment.class.getSimpleName();

    /**
     * This is the uri argument read for the prefilled subject.
     */
    public static final String KEY_SUBJECT = "subject";

    @BindView(R.id.module_inbox_conversation_edit_subject_edit)
    ClearEditText mSubjectEdit;

    @BindView(R.id.module_inbox_conversation_edit_message_edit)
    ClearEditText mMessageEdit;

    /**
     * The first message's text, read from its field with the draft's.
     */
    private String mMessageBody;

    public static InboxConversationEditFragment newInstance(Uri uri) {
        InboxConversationEditFragment editFragment = new InboxConversationEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        editFragment.setArguments(args);
        // The instance is retained across configuration changes, so the draft and the message body
        // survive a rotation.
        editFragment.setRetainInstance(true);
        return editFragment;
    }

    // ----- BaseEditFragment

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_inbox_conversation_edit;
    }

    @Override
    public InboxConversation getEmptyDraft() {
        // The conversation belongs to the selected person, by both local id and server id.
        InboxConversation conversation = InboxConversation.create(mPersonSelected.getLocalId());
        conversation.setPersonId(mPersonSelected.getId());
        conversation.mCategory = InboxConversation.CONVERSATION_CATEGORY_SUPPORT;
        // It is marked read, since the user writes it. Its category is support.
        conversation.mRead = true;
        // When the uri has no subject argument, the subject is whatever getStringArgument returns.
        conversation.mSubject = ModuleUri.getStringArgument(getUri(), KEY_SUBJECT);
        return conversation;
    }

    @Override
    public void onDraftLoaded() {
    }

    @Override
    public void restoreFieldsFromDraft() {
        // Only the subject comes from the draft. The message body is not part of the draft model.
        if (ensureView() && mDraft != null) {
            mSubjectEdit.setText(mDraft.mSubject);
        }
    }

    @Override
    public void prepareDraftFromFields() {
        // Both texts are trimmed, so a field holding only spaces fails validation.
        mDraft.mSubject = mSubjectEdit.getTrimmedText();
        mMessageBody = mMessageEdit.getTrimmedText();
    }

    @Override
    public boolean isDraftValid() {
        // Both the subject and the message must be valid. When either fails, an alert toast is
        // shown and the commit stops.
        if (!ValidationUtils.isFieldIsValid(mDraft.mSubject) || !ValidationUtils.isFieldIsValid(mMessageBody)) {
            CareDroidToast.showTextResource(getActivity(), R.string.inbox_conversations_edit_check_no_text, CareDroidToast.Style.ALERT);
            return false;
        }
        return true;
    }

    @Override
    public void prepareDraftForCommit() {
        String timestamp = TimeUtils.nowUtcString();
        // The creation time is set once and kept on a later commit, while the update time changes
        // on every commit. For example, a second commit keeps the first createdAt but gets a new
        // updatedAt.
        if (TextUtils.isEmpty(mDraft.mCreatedAt)) {
            mDraft.mCreatedAt = timestamp;
        }
        mDraft.mUpdatedAt = timestamp;
    }

    /**
     * The conversation and its first message are stored together, the message pointing at the
     * conversation's new local id.
     */
    @Override
    protected boolean saveDraftToDatabase() {
        final long saverId = getDraftSaverId();
        // While a task under this saver id is still pending, no second one is queued and false is
        // returned. This keeps a double tap from storing the conversation twice.
        final boolean started = !Content.Edit.hasCustomTask(saverId);
        if (started) {
            final InboxConversation conversation = mDraft;
            final InboxMessage message = InboxMessage.create(mPersonSelected.getLocalId());
            message.setIsNew(true);
            message.mRead = true;
            message.mKind = InboxConversation.CONVERSATION_CATEGORY_SUPPORT;
            // The sender is the user (mPersonYou), whereas the conversation belongs to the
            // selected person.
            message.mFromName = mPersonYou.getContact().getBestName();
            message.mFromAvatarUrl = mPersonYou.getContact().getAvatarMedium();
            message.setBody(mMessageBody);
            // The message copies the conversation's timestamps, so it sorts and dates with the
            // conversation.
            message.mSortingTimestamp = conversation.mUpdatedAt;
            message.mUpdatedAt = conversation.mUpdatedAt;
            message.mCreatedAt = conversation.mCreatedAt;
            message.setPersonId(mPersonYou.getId());
            message.setPersonLocalId(mPersonYou.getLocalId());
            showProgressDialog(false, getString(R.string.saving));
            content().getEdit().perform(saverId, new RunnableExt() {
                @Override
                public void run() throws SQLException {
                    // The conversation must be stored first: its local id exists only after this
                    // write, and the message refers to that id on the next line.
                    Content.getInstance().getSyncableDao(InboxConversation.class, true).createOrUpdate(conversation);
                    message.mConversationLocalId = conversation.getLocalId();
                    Content.getInstance().getSyncableDao(InboxMessage.class, true).createOrUpdate(message);
                }
            });
        }
        return started;
    }

    @Subscribe
    public void onConversationSaved(ContentOperationEvent event) {
        // Other content operations are ignored. Only the event for this fragment's saver id ends
        // the save.
        if (event.getLoaderId() == getDraftSaverId()) {
            hideProgressDialog();
            // A null result means success. Any error result reports the save as failed.
            onDraftSaved(CareAppException.isNull(event.getResult()));
        }
    }
}

/*
 * Syncs a person's invitations through InvitationApi on top of BelovedModuleConnector. Creating
 * remotely sends only invitations of type 0 or 2, and each one is deleted locally once the send
 * returns. When a create fails, the invitation's content is replaced by a localized error text and
 * it is marked as a draft. Update errors are ignored. Sync start, finish and failure are posted as
 * InvitationsSyncEvent keyed by the person's local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InvitationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.InvitationApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.dao.Dao;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.sql.SQLException;

public class SharedWithConnector extends BelovedModuleConnector<Invitation> {

    // --------------------------------------------------------->

    private static final String TAG = SharedWithConnector.class.getSimpleName();

    // ------------------------------------------------------>

    public SharedWithConnector() {
        super(TAG, new InvitationApi(), "person_local_id", false);
    }

    // ------------------------------------------------------>

    @Override
    public final void onSyncStarted(Person cachedModel) {
        EventProvider.getBus().post(InvitationsSyncEvent.start(cachedModel.getLocalId()));
    }

    @Override
    public final void onSyncFinished(Person cachedModel) {
        EventProvider.getBus().post(InvitationsSyncEvent.finish(cachedModel.getLocalId()));
    }

    @Override
    public final void onSyncFailed(Person cachedModel, Exception e) {
        Person person = cachedModel;
        String errorMessage = "Error while loading the helper invitations for the id=" + person.getLocalId();
        // The failure event wraps the cause with a message that names the person's local id.
        EventProvider.getBus().post(InvitationsSyncEvent.failed(person.getLocalId(), new CareAppException(errorMessage, e)));
    }

    @Override
    public final void createRemote(Context context, Content content, Session session, SyncParameters parameters, Person model, Invitation item) throws SQLException, ClientException, ServerException {
        Person person = model;
        Invitation invitation = item;
        // Invitations of any other type make no request and keep their local row.
        if (invitation.getType() == 0 || invitation.getType() == 2) {
            super.createRemote(context, content, session, parameters, person, invitation);
            Dao<Invitation, Long> invitationDao = content.getDao(Invitation.class);
            // The row is deleted only if super.createRemote returns without throwing; an exception
            // leaves the invitation stored.
            invitationDao.delete(invitation);
        }
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception e, Invitation item) {
        Invitation invitation = item;
        try {
            // The invitation's own content is overwritten by the error text, and is_draft is set
            // so the row stays local.
            invitation.setContent(context.getString(R.string.notification_invitation_send_error));
            invitation.setIsDraft(true);
            // An SQLException from this update is swallowed, so this hook never throws.
            content.getDao(Invitation.class).update(invitation);
        } catch (SQLException ex) {
            // Do nothing
        }
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception e, Invitation item) {

    }

}

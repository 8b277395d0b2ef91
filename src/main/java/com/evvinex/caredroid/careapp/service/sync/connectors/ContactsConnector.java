/*
 * Syncs a person's contacts through the shared module connector. Any contact for which
 * isContactForPerson() is true is never created, updated or deleted on the server. Those three
 * overrides return early for such contacts and hand every other contact to the parent. Before a
 * create, the medium avatar is cleared. Start, finish, failure and entity-gone events go to the
 * app bus, keyed by the person's local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ContactsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.ContactsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import java.sql.SQLException;

public class ContactsConnector extends BelovedModuleConnector<Contact> {

    private static final String TAG = ContactsConnector.class.getSimpleName();

    public ContactsConnector() {
        super(TAG, new ContactsApi(), "person_local_id", false);
    }

    @Override
    public final void onSyncStarted(Person entity) {
        EventProvider.getBus().post(ContactsSyncEvent.start(entity.getLocalId()));
    }

    @Override
    public final void onSyncFinished(Person entity) {
        EventProvider.getBus().post(ContactsSyncEvent.finish(entity.getLocalId()));
    }

    @Override
    public final void onSyncFailed(Person entity, Exception exception) {
        Person person = entity;
        EventProvider.getBus().post(ContactsSyncEvent.failed(person.getLocalId(),
                new CareAppException("Error while loading the contact for the id=" + person.getLocalId(), exception)));
    }

    @Override
    public final void updateRemote(Context context, Content content, Session session, SyncParameters params, Person entity, Contact relatedEntity) throws SQLException, ClientException, ServerException {
        Person person = entity;
        Contact contact = relatedEntity;
        if (contact.isContactForPerson()) {
            return;
        }
        super.updateRemote(context, content, session, params, person, contact);
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception exception, Contact entity) {
        // 404 Not found:
        if ((exception instanceof ServerException) && (exception instanceof NotFoundException)) {
            String messageHint = context.getString(R.string.module_contact_sync_modification_discards);
            EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(messageHint)));
        }
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception exception, Contact entity) {

    }

    @Override
    public final void createRemote(Context context, Content content, Session session, SyncParameters params,
                               Person entity, Contact relatedEntity) throws SQLException, ClientException, ServerException {

        Person person = entity;
        Contact contact = relatedEntity;
        if (contact.isContactForPerson()) {
            return;
        }

        // Clears the medium avatar on the same object the caller holds, before the parent sends
        // it. The change stays on that object after the call.
        contact.setAvatarMedium(null);

        super.createRemote(context, content, session, params, person, contact);
    }

    @Override
    public final void deleteRemote(Context context, Content content, Session session, SyncParameters params,
                                  Person entity, Contact relatedEntity) throws SQLException {

        Person person = entity;
        Contact contact = relatedEntity;
        if (contact.isContactForPerson()) {
            return;
        }

        super.deleteRemote(context, content, session, params, person, contact);
    }
}

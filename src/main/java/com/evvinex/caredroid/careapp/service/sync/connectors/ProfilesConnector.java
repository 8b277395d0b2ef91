/*
 * Pushes a beloved's locally edited contact and dossier to the profile API, then fetches the
 * profile back. While this runs, every Person row is flagged as rest_processing. The person
 * arrives through extra. The flag is set before the work and cleared in finally. At most one
 * qualifying contact and one dossier are picked up. If either exists, a changed avatar is uploaded
 * first, both are attached to the person, the profile is updated, and the local medium avatar file
 * is deleted. Failures post a failed event keyed by the person's local id, are logged, and go to
 * the sync exception handler.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.ProfileApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.sql.SQLException;

public class ProfilesConnector extends BaseConnector {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = ProfilesConnector.class.getSimpleName();

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Public constructor.
     */
    public ProfilesConnector() {
        // Passes false to the base connector, as NewsFeedConnector does.
        super(false);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @SuppressWarnings("unchecked")
    @Override
    public final void sync2(final Context context, final Content content,
                            final Session session, final SyncParameters syncParameters,
                            final Object extra, final SyncResult syncResult) throws SQLException {
        // extra must be the beloved Person. A different type throws ClassCastException here,
        // before the processing flag is touched.
        final Person person = (Person) extra;

        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync",
                    "ProfileConnector:sync(): beloved=" + person.toString()
            );
        }

        // Created outside the try, so a failure here skips the finally reset.
        final UpdateBuilder<Person, Long> updateBuilder = content.getDao(Person.class).updateBuilder();
        try {

            // No where clause is set, so the flag goes on every Person row, not only this
            // beloved's.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", true);
            content.getDao(Person.class).update(updateBuilder.prepare());

            EventProvider.getBus().post(ProfilesSyncEvent.start(person.getLocalId()));

            QueryBuilder<Contact, Long> contactQueryBuilder = content.getDao(Contact.class).queryBuilder();
            // Selects a contact belonging to this person that is their own contact, already has a
            // server id, has unsent changes, and is neither a draft nor being edited.
            contactQueryBuilder.where().eq("person_local_id", person.getLocalId()).and()
                    .eq("is_contact_for_person", true).and()
                    .isNotNull("id").and()
                    .eq("is_dirty", true).and()
                    .eq("is_draft", false).and()
                    .eq("is_editing", false);

            QueryBuilder<Dossier, Long> dossierQueryBuilder = content.getDao(Dossier.class).queryBuilder();
            // The same filter applies to the dossier, minus the is_contact_for_person condition.
            dossierQueryBuilder.where().eq("person_local_id", person.getLocalId()).and()
                    .isNotNull("id").and()
                    .eq("is_dirty", true).and()
                    .eq("is_draft", false).and()
                    .eq("is_editing", false);

            // queryForFirst yields null when nothing matches; only the first match is pushed.
            Contact contactForPerson = content.getDao(Contact.class).queryForFirst(contactQueryBuilder.prepare());
            Dossier dossierForPerson = content.getDao(Dossier.class).queryForFirst(dossierQueryBuilder.prepare());
            // With neither a contact nor a dossier to push, only the fetch below runs.
            if (contactForPerson != null || dossierForPerson != null) {
                // The avatar upload happens before updateProfile, so a failed upload stops the
                // profile update.
                if (contactForPerson != null && contactForPerson.isAvatarHasChanged()) {
                    BelovedsApi.uploadAvatar(context, content, session, syncParameters, contactForPerson);
                }
                // One of the two may be null when only the other is dirty.
                person.setContact(contactForPerson);
                person.setDossier(dossierForPerson);

                ProfileApi.updateProfile(session, person);

                if (contactForPerson != null && contactForPerson.isAvatarHasChanged()) {
                    // Reached only if updateProfile returned without throwing. The file at the
                    // medium avatar path is then removed.
                    File cachedAvatar = new File(contactForPerson.getAvatarMedium());
                    cachedAvatar.delete();
                }

            }

            // The profile is fetched on every pass that got this far, whether or not anything was
            // pushed.
            ProfileApi.fetchProfile(session, person);

            EventProvider.getBus().post(ProfilesSyncEvent.finish(person.getLocalId()));
        } catch (final Exception exception) {
            // The wrapped exception names the person's local id and keeps the original as its
            // cause.
            EventProvider.getBus().post(
                    ProfilesSyncEvent.failed(person.getLocalId(), new CareAppException("Error while sync for the person id=" + person.getLocalId(), exception))
            );
            BelovedModuleConnector.logException(exception);
            CareAppException.handleSyncException(context, TAG, "Error while synchronizing profiles.", exception, syncResult);
        } finally {
            // Clears the flag on all Person rows after success or failure. The reset is needed
            // because the builder still holds true.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", false);
            content.getDao(Person.class).update(updateBuilder.prepare());
        }
    }
}

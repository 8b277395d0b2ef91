/*
 * Sends an invitation for a person to the server and stores the server's reply locally. Both
 * module entry points cast their arguments and call postInvitation. postInvitation picks the
 * endpoint from the invitation type, posts the invitation's content and attaches an
 * InvitationHandler. The handler parses the reply as a single Invitation, stamps it with the
 * for-person value taken from the outgoing invitation, and inserts it into the local Invitation
 * table.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

public final class InvitationApi extends BelovedsModuleApi {

    private static final String TAG = InvitationApi.class.getSimpleName();

	//------------------------------------ ATTRIBUTES ------------------------------------//

    private interface Contract extends BelovedsModuleApi.Contract {

	}

	//------------------------------- BELOVEDS MODULE IMPL -------------------------------//

	@Override
	public final LinkedItems getLinkedItemsForPerson(final Context context, final Session session,
									  final SyncParameters syncParameters, final Person people,
									  final BaseCachedModel invitation) throws ClientException, ServerException {
		// Sends the same request as getLinkedItemsFor; the two differ only in how the person
		// argument arrives.
		return postInvitation(session, people, (Invitation) invitation);
	}

	//---------------------------------- ACTIONS IMPL -----------------------------------//

    @Override
    public final LinkedItems getLinkedItemsFor(final Context context, final Session session,
            final SyncParameters syncParameters, final BaseCachedModel person,
            final BaseCachedModel invitation) throws ClientException, ServerException {
        // Both models must be of the cast types. postInvitation posts to invitations when the type
        // is 0 or 1, and to self_care_invitations for any other type, for example 2.
        return postInvitation(session, (Person) person, (Invitation) invitation);
    }

    //------------------------------ BELOVED INVITATION API -----------------------------//

    private static LinkedItems postInvitation(final Session session, final Person person, final Invitation invitation) throws ClientException, ServerException {
        //@formatter:off
        final HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl().setSession(session)
                                                           .setMethod(HttpRequest.Method.POST)
                                                           .appendPath("people")
                                                               .appendPathSuffix(person.getId())
                                                           .appendPath((invitation.getType() == 1 ||
                                                                           invitation.getType() == 0) ?
                                                                           "invitations" :
                                                                           "self_care_invitations")
                                                           .build();
        //@formatter:on

        httpRequest.setHandler(new InvitationHandler(invitation.getForPersonId()));
        // The handler above received invitation.getForPersonId() as its primary value, which it
        // later copies into the parsed reply.
        httpRequest.setContent(invitation.getContent());
        HttpExecutor.requireInstance().execute(httpRequest);

        // The stored result comes from the handler, so the caller only gets an empty LinkedItems.
        return new LinkedItems();
    }

	//------------------------------- INVITATION HANDLER ---------------------------------//

	public static class InvitationHandler extends BaseJsonHandler {

        private static final String TAG = InvitationHandler.class.getSimpleName();

		//-------------------------------- CONSTRUCTORS ---------------------------------//

        public InvitationHandler(final long personLocalId) {
			// The for-person value passed here is what handleJson reads back through
			// getPrimaryValue.
			super(personLocalId);
		}

		//------------------------------ IMPLEMENTS HANDLER -----------------------------//

        @Override
        public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response,
                final Content content) throws HandlerException {
            try {

                // Cache deserializer
                final Gson gson = GsonFactory.getCacheFactory();

                //@formatter:off
                final Invitation invitation = gson.fromJson(response.getCharStream(), Invitation.class);
                // The reply is given the for-person value of the invitation that was sent,
                // overriding whatever the JSON held for that field.
                invitation.setForPersonId(this.getPrimaryValue());
                // create inserts the reply as a new row instead of updating an existing one.
                content.getDao(Invitation.class).create(invitation);
                //@formatter:on

            } catch (final Exception e) {
                // Every failure in the block, including a database error from create, is reported
                // with the same parse-failure message.
                throw new HandlerException(request, "Failed to parse: " + InvitationHandler.TAG, e);
			}
		}
	}
}

/*
 * Fetches the server options document, options.json, from the alternate base URL and caches it
 * locally. The sync path, getUserLinkedItems, and the direct call, loadOptions, both send the same
 * GET with an OptionsHandler. The handler parses the reply into Options, keeps any onboarding flow
 * option already stored, and writes the result as JSON into the Metadata row of type "options". It
 * then passes the options to OptionsController. loadOptions returns the handler's parsed value
 * after execute, and the sync path discards it.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.UserModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

/**
 * Utility class used to load the server options.
 */
@SuppressWarnings("unused")
@SuppressLint("LogTagMismatch")
public class OptionsApi extends UserModuleApi {

    /**
     * Handler for an Options network response.
     */
    public static class OptionsHandler extends BaseJsonHandler {

        private static final String  TAG = OptionsHandler.class.getSimpleName();

        /**
         * Set by handleJson and read by getOptions. It stays null until a reply has been parsed.
         */
        private Options mOptions;

        public OptionsHandler() {
            super();
        }

        public final Options getOptions() {
            return this.mOptions;
        }

        @Override
        public final void handleJson(final Context context,
                final HttpRequest request, final HttpResponse response,
                final Content content) throws HandlerException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());
            }

            final Reader reader = response.getCharStream();
            try {
                final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                mOptions = deserializer.fromJson(reader, Options.class);
                // Update Metadata and store newly loaded options
                final MetadataDao dao = content.getDao(Metadata.class);
                final QueryBuilder<Metadata, Long> queryBuilder = dao.queryBuilder();
                // Options are kept in a single Metadata row whose type is "options"; queryForFirst
                // takes the first match.
                queryBuilder.where().eq("type", "options");
                Metadata metadata = content.getDao(Metadata.class).queryForFirst(queryBuilder.prepare());
                if (metadata == null) {
                    // Create new entry
                    metadata = Metadata.create("options");
                } else {
                    // Get stored options
                    final Options previousOptions = deserializer.fromJson(metadata.getValue(), Options.class);
                    // The stored onboarding choice is kept only when both the stored and the new
                    // options have an android section and the stored value is non-null. For
                    // example, if stored is A and the server sends B, A is kept; if stored is
                    // null, B is used.
                    if (previousOptions != null && previousOptions.mAndroid != null && mOptions != null && mOptions.mAndroid != null) {
                        if (previousOptions.mAndroid.mOnboardingFlowOption != null) {
                            // And ensure the mOnboardingFlowOption option stays the same
                            mOptions.mAndroid.mOnboardingFlowOption = previousOptions.mAndroid.mOnboardingFlowOption;
                        }
                    }
                }
                // createOrUpdate inserts the row on first load and updates it afterwards.
                metadata.setValue(deserializer.toJson(mOptions));
                dao.createOrUpdate(metadata);
                // The controller receives the options after the merge, so the onboarding value it
                // gets matches what was stored.
                OptionsController.getInstance().saveOptions(mOptions);
            } catch (final JsonParseException jpe) {
                throw new HandlerException(request, "Failed to parse: " + TAG, jpe);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    @Override
    public final LinkedItems getLinkedItems(final Context context,
            final Session session, final SyncParameters syncParameters,
            final BaseCachedModel model) throws ClientException, ServerException {
        final Person person = (Person) model;
        return getUserLinkedItems(session, person);
    }

    @Override
    public final LinkedItems getUserLinkedItems(final Session session,
            final Person person) throws ClientException, ServerException {
        // Uses the alternate base URL rather than the default URL used by the other APIs here.
        final HttpRequest.Builder builder = HttpRequest.Builder.fromAlternateUrl()
                .setSession(session).setMethod(HttpRequest.Method.GET).appendPath("options.json");
        final HttpRequest request = builder.build();
        request.setHandler(new OptionsHandler());

        // A null person is allowed, and the request is then sent with a null person id.
        request.setPersonId(person != null ? person.getId() : null);
        HttpExecutor.requireInstance().execute(request);
        // The parsed options are not returned on this path; they reach callers only through the
        // Metadata row and OptionsController.
        return new LinkedItems();
    }

    /**
     * Load options from server.
     *
     * @param session Current session.
     * @param person  Current person (for contextual options loading only)
     * @return The loaded options
     */
    public static Options loadOptions(final Session session, final Person person) throws ClientException, ServerException {
        final HttpRequest.Builder builder = HttpRequest.Builder.fromAlternateUrl()
                .setSession(session).setMethod(HttpRequest.Method.GET).appendPath("options.json");
        final HttpRequest request = builder.build();
        final OptionsHandler handler = new OptionsHandler();
        request.setHandler(handler);
        request.setPersonId(person != null ? person.getId() : null);
        HttpExecutor.requireInstance().execute(request);
        // If execute returns without having invoked the handler, this is still null.
        return handler.getOptions();
    }
}

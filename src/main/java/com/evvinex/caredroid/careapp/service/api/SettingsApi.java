/*
 * Fetches and updates the account settings on the server, and routes both responses through
 * SettingsHandler. The handler parses the response's settings object and upserts it into the local
 * store as a single row whose id is "singleton", then stores the Google API key. A GET also
 * refreshes the referral cohort. Neither method returns a value; callers see the result through
 * the local content store.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.contract.SettingsContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;

import org.apache.commons.io.IOUtils;

public class SettingsApi {

	private static final String logTag = SettingsApi.class.getSimpleName();

	/**
	 * The response is written to the local store by the handler while execute runs; nothing is
	 * returned.
	 */
	public static void fetchSettings(final Session session) throws ClientException, ServerException {
		// build request
		final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session)
				.setMethod(HttpRequest.Method.GET).appendPath("settings").build();
		final SettingsHandler settingsHandler = new SettingsHandler();
		request.setHandler(settingsHandler);

		// execute request
		HttpExecutor.requireInstance().execute(request);
	}

	/**
	 * The settings are sent in the models-factory JSON form. The server's reply then goes through
	 * the same handler, so the local row ends up holding what the server returned, not just what
	 * was sent.
	 */
	public static void updateSettings(final Session session, final Settings settings) throws ClientException, ServerException {
		// build request
		final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session)
				.setMethod(HttpRequest.Method.PUT).appendPath("settings").build();
		final SettingsHandler settingsHandler = new SettingsHandler();
		request.setHandler(settingsHandler);
		request.setContent(GsonFactory.getModelsFactorySerializer().toJson(settings));

		// execute request
		HttpExecutor.requireInstance().execute(request);
	}

	public static class SettingsHandler extends BaseJsonHandler {

		private static final String logTag = SettingsHandler.class.getSimpleName();

		@Override
		public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response,
				final Content content) throws HandlerException {
			final Reader reader = response.getCharStream();
			try {
				// Parses the response wrapper type and takes the settings object from it.
				final SettingsContract.Response settingsResponse = GsonFactory.getCacheFactory().fromJson(reader, SettingsContract.Response.class);
				final Settings settings = settingsResponse.getSettings();
				// A response without a settings object writes nothing and raises no error.
				if (settings != null) {
					// Dealing with account settings
					final Settings contentSettings = content.getDao(Settings.class).queryBuilder()
																				   .where()
																				   .eq("id",
																						   "singleton")
																				   .queryForFirst();

					if (contentSettings == null) {
						content.getDao(Settings.class).create(settings);
					} else {
						// Copying the existing local id makes update overwrite the stored row
						// instead of adding a second one.
						settings.setLocalId(contentSettings.getLocalId());
						content.getDao(Settings.class).update(settings);
					}
					// Runs on both GET and PUT responses whenever settings are present.
					AccountServiceHelper.setApiKey(context, settings.getGoogleApiKey());

					// The cohort is updated only for fetches, so a PUT response never changes the
					// session cohort.
					if (request.getMethod() == HttpRequest.Method.GET) {
						ReferralController.getInstance(context).updateSessionCohort(settings.getCohort());
					}
				}

			} catch (final Exception e) {
				// Catches any exception, including database errors from the upsert, and rethrows
				// it as a HandlerException that keeps the cause.
				throw new HandlerException(request, "Failed to parse: " + logTag, e);
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}
	}
}

/*
 * Sends a file to the temporary_uploads endpoint as a multipart POST, and fetches credentials for
 * direct uploads. Each handler streams the JSON response, looks for one top-level key holding an
 * array, keeps the last element it deserializes, and skips every other key. A temporary_uploads
 * array with no elements raises an error; an empty credentials array just leaves the result null.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.TempCredentials;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.MimeTypes;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

public final class TempUploadApi {

	interface Contract {}

	private static final String logTag = TempUploadApi.class.getSimpleName();

	/**
	 * Builds the multipart parts and returns the TempUploadFile that the server reported back. The
	 * kind and upload parts are always sent, while encoding and uuid are sent only when non-empty.
	 */
	public static TempUploadFile uploadTempFile(final Session session, final TempUploadFile tempUploadFile,
			final File file) throws ClientException, ServerException {
		// build request
		final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session)
				.setMethod(HttpRequest.Method.POST).appendPath("temporary_uploads").build();
		final TempUploadHandler tempUploadHandler = new TempUploadHandler();
		request.setHandler(tempUploadHandler);
		// The request body comes from the parts list set below rather than from setContent.
		request.setMultipart(true);
		final List<HttpRequest.Part> parts = new ArrayList<>();
		if (!TextUtils.isEmpty(tempUploadFile.getEncoding())) {
			parts.add(new HttpRequest.Part("temporary_upload[encoding]", RequestBody.create(MimeTypes.TEXT_PLAIN, tempUploadFile.getEncoding())));
		}
		parts.add(new HttpRequest.Part("temporary_upload[kind]", RequestBody.create(MimeTypes.TEXT_PLAIN, tempUploadFile.getKind())));
		// Falls back to the file's own name when none is set; for example, an empty file name with
		// the file /cache/photo.jpg sends "photo.jpg".
		String fileName = tempUploadFile.getFileName();
		if(TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }
		// The file part's media type is parsed from the model's MIME type string.
		parts.add(new HttpRequest.Part("temporary_upload[upload]", fileName, RequestBody.create(MediaType.parse(tempUploadFile.getMimeType()), file)));
		if (!TextUtils.isEmpty(tempUploadFile.getUuid())) {
			parts.add(new HttpRequest.Part("temporary_upload[uuid]", RequestBody.create(MimeTypes.TEXT_PLAIN, tempUploadFile.getUuid())));
		}
		request.setParts(parts);

		// execute request
		HttpExecutor.requireInstance().execute(request);

		// Null when the response had no temporary_uploads key; an empty array raises a
		// HandlerException during execute instead.
		return ((TempUploadHandler) request.getHandler()).getUploadedFile();
	}

	/**
	 * GETs temporary_uploads/direct_upload and returns the parsed credentials. The result is null
	 * when the key is missing or the array is empty.
	 */
	public static TempCredentials getDirectUploadCredentials(final Session session) throws ClientException, ServerException {
		final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session)
				.setMethod(HttpRequest.Method.GET).appendPath("temporary_uploads/direct_upload").build();
		final TempCredentialsHandler tempCredentialsHandler = new TempCredentialsHandler();
		request.setHandler(tempCredentialsHandler);

		HttpExecutor.requireInstance().execute(request);
		return ((TempCredentialsHandler) request.getHandler()).getCredentials();
	}

	public static class TempUploadHandler extends BaseJsonHandler {

		private static final String logTag = TempUploadHandler.class.getSimpleName();
		/**
		 * Set only by handleJson; stays null if the response lacks the temporary_uploads key.
		 */
		private TempUploadFile uploadedFile;

		public final TempUploadFile getUploadedFile() {
			return uploadedFile;
		}

		@Override
		public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response,
				final Content content) throws HandlerException, IOException {
			final JsonReader reader = new JsonReader(response.getCharStream());

			try {
				final Gson serializer = GsonFactory.getModelsFactoryDeserializer();

				// The response must be a JSON object at the top level; beginObject throws
				// otherwise.
				reader.beginObject();
				while (reader.hasNext()) {
					final String name = reader.nextName();
					if (name.equals("temporary_uploads")) {
						TempUploadFile temporaryUpload = null;
						reader.beginArray();
						// Each element overwrites the previous one, so with two or more uploads
						// only the last is kept.
						while (reader.hasNext()) {
							temporaryUpload = serializer.fromJson(reader, TempUploadFile.class);
						}
						reader.endArray();
						uploadedFile = temporaryUpload;

						// Raised only for an empty array; a response with no temporary_uploads key
						// at all ends without error and leaves the field null.
						if (uploadedFile == null) {
							throw new HandlerException(request, "Temporary upload failed. File is null");
						}

					} else {
						// Skips the whole value of any other key, so extra fields in the response
						// are ignored.
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (final JsonParseException e) {
				throw new HandlerException(request, "Failed to parse: " + logTag, e);
			} finally {
				// Closing the JsonReader also closes the response's character stream.
				reader.close();
			}
		}
	}

	public static class TempCredentialsHandler extends BaseJsonHandler {

		private static final String logTag = TempCredentialsHandler.class.getSimpleName();
		private TempCredentials credentials;

		public final TempCredentials getCredentials() {
			return credentials;
		}

		@Override
		public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response,
				final Content content) throws HandlerException, IOException {
			final JsonReader reader = new JsonReader(response.getCharStream());

			try {
				final Gson serializer = GsonFactory.getModelsFactoryDeserializer();

				reader.beginObject();
				while (reader.hasNext()) {
					final String name = reader.nextName();
					if (name.equals("temporary_credentials")) {

						// This local shadows the field, which is set from it once the array has
						// been read.
						TempCredentials credentials = null;

						reader.beginArray();
						while (reader.hasNext()) {
							credentials = serializer.fromJson(reader, TempCredentials.class);
						}
						reader.endArray();

						// An empty array sets the field to null without raising an error, unlike
						// the upload handler.
						this.credentials = credentials;

					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (final JsonParseException e) {
				throw new HandlerException(request, "Failed to parse: " + logTag, e);
			} finally {
				// Closes the reader, and with it the response stream, without letting a close
				// failure escape.
				IOUtils.closeQuietly(reader);
			}
		}

	}
}

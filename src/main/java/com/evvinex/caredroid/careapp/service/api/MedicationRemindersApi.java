/*
 * Creates medication reminders and unlinks a medication from a reminder through two static calls
 * under people/{personId}/medication_reminders. It does not take part in the module sync hooks.
 * Both calls attach a MedicationReminderHandler, which parses the reminder list in the response
 * into its LinkedItems. The handler rejects an empty list, so every handled response must return
 * at least one reminder.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.contract.MedicationRemindersContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * API for medication reminders, essentially for 2 features: create reminder and dissociate a medication from a reminder
 */
@SuppressLint("LogTagMismatch")
public final class MedicationRemindersApi {


    private static final String TAG = MedicationRemindersApi.class.getSimpleName();


    /*
    **********************************************************************************
    * Implementation
    **********************************************************************************
    */

    public static LinkedItems createReminder(Session session, Person person, MedicationReminder intentReminder) throws ClientException, ServerException {
        // Builds people/{personId}/medication_reminders, using the person's server id.
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.POST)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("medication_reminders")
                .build();
        // Only the person's local id is taken from the person to bind the handler.
        final MedicationReminderHandler handler = new MedicationReminderHandler(person);
        request.setHandler(handler);
        request.setContent(intentReminder.serializeForPost());
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        // Holds the reminders parsed by the handler under MedicationReminder.class. It stays empty
        // if the handler never ran.
        return handler.linkedItems;
    }

    public static void deleteReminder(Session session, Person person, Medication medication, MedicationReminder reminder) throws ClientException, ServerException {
        // The path has the form people/P/medication_reminders/R/medications/M, so it removes the
        // link between reminder R and medication M.
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.DELETE)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("medication_reminders")
                .appendPathSuffix(reminder.getId()) //reminder id
                .appendPath("medications") //medications
                .appendPathSuffix(medication.getId()) //medication id
                .build();
        // The DELETE response goes through the same handler, so a body without at least one
        // reminder ends in a HandlerException.
        final MedicationReminderHandler handler = new MedicationReminderHandler(person);
        request.setHandler(handler);
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
    }

    /*
    **********************************************************************************
    * Handlers
    **********************************************************************************
    */

    /**
     * Handler parsing the reminders returned by the server
     */
    public static class MedicationReminderHandler extends BaseJsonHandler {

        private static final String TAG = MedicationReminderHandler.class.getSimpleName();

        /**
         * Reminders returned by the server
         */
        private LinkedItems linkedItems = new LinkedItems();

        /**
         * @param linkedPerson The person of which reminders are being updated
         */
        public MedicationReminderHandler(final Person linkedPerson) {
            // Only the local id is kept. A null person throws NullPointerException here.
            super(linkedPerson.getLocalId());
        }

        @Override
        public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response, final Content content) throws HandlerException {
            // The request is logged only when the "CZSync" tag is enabled at DEBUG level.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());

            }

            Reader reader = response.getCharStream();

            try {
                MedicationRemindersContract.Response jsonResponse = GsonFactory.getModelsFactoryDeserializer()
                        .fromJson(reader, MedicationRemindersContract.Response.class);

                List<MedicationReminder> remindersList = jsonResponse.getRemindersList();
                if (remindersList.isEmpty()) {
                    // Raised inside the try, so the catch below wraps it again as "Failed to
                    // parse", keeping this exception as the cause.
                    throw new HandlerException(request, "Failed to parse the created reminder");
                }

                // The parsed reminders are stored under MedicationReminder.class, which is what
                // createReminder returns to its caller.
                linkedItems.putItems(MedicationReminder.class, remindersList);
            } catch (Exception e) {
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            } finally {
                // The response stream is closed on both the success and the failure path.
                IOUtils.closeQuietly(reader);
            }
        }
    }
}

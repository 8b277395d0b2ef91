/*
 * Serializes caregiver settings to JSON, writing each field only when the dirty set is null or
 * marks its key dirty. Two constructor flags shape the output. excludeClientValues drops the three
 * receive_* booleans, and excludeRoot returns the bare object instead of wrapping it under
 * "caregiver_settings". The no-argument constructor leaves both off, giving the full, wrapped
 * form.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CareGiverSettingsSerializer implements JsonSerializer<CareGiverSettings> {

    /**
     * When false, the built fields are nested under a "caregiver_settings" key before returning.
     */
    final boolean mExcludeRoot;
    /**
     * When true, the three receive_* booleans are never written, even if they are dirty.
     */
    final boolean mExcludeClientValues;

    public CareGiverSettingsSerializer() {
        this(false, false);
    }

    public CareGiverSettingsSerializer(final boolean excludeRoot, final boolean excludeClientValues) {
        this.mExcludeRoot = excludeRoot;
        this.mExcludeClientValues = excludeClientValues;
    }

    @Override
    public JsonElement serialize(final CareGiverSettings src, final Type type, final JsonSerializationContext context) {

        JsonObject rootObject = new JsonObject();

        final int color = src.getColor();
        final boolean receiveCaregiverSummaryEmails = src.isReceiveCaregiverSummaryEmails();
        final boolean receiveEmailCalendarReminders = src.isReceiveEmailCalendarReminders();
        final boolean receivePushNotificationCalendarReminders = src.isReceivePushNotificationCalendarReminders();
        final String relationShip = src.getRelationship();

        final DirtyFields dirtyFields = src.getDirtyFields();

        // Color has an extra range rule: a value of zero or below is never sent, even when dirty.
        // So color 5 with "color" dirty is written, but color 0 is skipped.
        if ((dirtyFields == null || dirtyFields.isDirty("color")) && color > 0) {
            rootObject.add("color", new JsonPrimitive(color));
        }
        // The three notification flags are written as JSON booleans, so false values are sent
        // explicitly.
        if (!mExcludeClientValues) {
            if (dirtyFields == null || dirtyFields.isDirty("receive_caregiver_summary_emails")) {
                rootObject.add("receive_caregiver_summary_emails", new JsonPrimitive(receiveCaregiverSummaryEmails));
            }
            if (dirtyFields == null || dirtyFields.isDirty("receive_email_calendar_reminders")) {
                rootObject.add("receive_email_calendar_reminders", new JsonPrimitive(receiveEmailCalendarReminders));
            }
            if (dirtyFields == null || dirtyFields.isDirty("receive_push_notification_calendar_reminders")) {
                rootObject.add("receive_push_notification_calendar_reminders", new JsonPrimitive(receivePushNotificationCalendarReminders));
            }
        }
        if (dirtyFields == null || dirtyFields.isDirty("relationship")) {
            // Unlike the other serializers this does not go through GsonFactory, so the
            // relationship string is added directly; a null value is written as JSON null.
            rootObject.addProperty("relationship", relationShip);
        }

        // Rebinding wraps the finished fields, turning {"color":5} into
        // {"caregiver_settings":{"color":5}}.
        if (!mExcludeRoot) {
            final JsonObject jsonObject = rootObject; // keep previous value before rebind
            rootObject = new JsonObject();
            rootObject.add("caregiver_settings", jsonObject);
        }

        return rootObject;
    }
}

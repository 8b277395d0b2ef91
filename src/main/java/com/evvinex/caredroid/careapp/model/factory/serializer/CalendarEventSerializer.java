/*
 * Builds a flat JSON object for a calendar event that carries only the fields passing their
 * checks, with no root wrapper. Most string fields are written only when both
 * GsonFactory.allowEmpty (given the dirty-field set, the key and the value) and
 * GsonFactory.allowSerialize return true. The boolean and grouped fields use a plain dirty check:
 * they are written when the dirty set is null or marks the named key dirty. Some of those checks
 * test a flag key rather than the key written.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;
import android.text.format.Time;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

public class CalendarEventSerializer implements JsonSerializer<CalendarEvent> {

    @Override
    public JsonElement serialize(final CalendarEvent source, final Type type, final JsonSerializationContext context) {

        final JsonObject rootObject = new JsonObject();

        // The dirty set is read once and shared by every check; when it is null, each plainly
        // checked field is written.
        final DirtyFields dirtyFields = source.getDirtyFields();
        final String title = source.getTitle();
        final String description = source.getDescription();
        final String location = source.getLocation();
        final String startsAt = source.getStartsAt();
        final String endAt = source.getEndAt();
        final String createdAt = source.getCreatedAt();
        final String rRule = source.getRRule();
        final boolean customizedRecurringEvent = source.isCustomizedRecurringEvent();
        final boolean assignmentRequired = source.isAssignmentRequired();
        final List<CalendarEvent.ResponsiblePerson> responsiblePersonList = source.getResponsiblePersonList();
        final Integer reminder1 = source.getReminder1();
        final Integer reminder2 = source.getReminder2();

        if (GsonFactory.allowEmpty(dirtyFields, "title", title) && GsonFactory.allowSerialize(source, "title")) {
            rootObject.add("title", GsonFactory.getPrimitiveFromString(title));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "description", description) && GsonFactory.allowSerialize(source, "description")) {
            rootObject.add("description", GsonFactory.getPrimitiveFromString(description));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(source, "created_at")) {
            rootObject.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }
        // Written as a JSON boolean, so a false value is sent explicitly rather than omitted.
        if (dirtyFields == null || dirtyFields.isDirty("is_customized_recurring_event")) {
            rootObject.add("is_customized_recurring_event", new JsonPrimitive(customizedRecurringEvent));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "location", location) && GsonFactory.allowSerialize(source, "location")) {
            rootObject.add("location", GsonFactory.getPrimitiveFromString(location));
        }
        // Passing this one check writes two keys together. With a non-empty rule, recurrence_rule
        // becomes {"zone_at_creation": <timezone id>} and rrule holds the rule text. With a null
        // or empty rule, both keys are written as explicit JSON null rather than left out.
        if (GsonFactory.allowEmpty(dirtyFields, "rrule", rRule) && GsonFactory.allowSerialize(source, "rrule")) {

            final JsonObject zoneAtCreationElement = new JsonObject();
            // Time.getCurrentTimezone reads the device's timezone at the moment of serialization,
            // not a zone stored on the event.
            zoneAtCreationElement.add("zone_at_creation", GsonFactory.getPrimitiveFromString(Time.getCurrentTimezone()));

            final boolean isRruleDefined = !TextUtils.isEmpty(rRule);
            rootObject.add("recurrence_rule", isRruleDefined ? zoneAtCreationElement : JsonNull.INSTANCE);
            rootObject.add("rrule", isRruleDefined ? GsonFactory.getPrimitiveFromString(rRule) : JsonNull.INSTANCE);
        }

        // One flag key controls two written keys, assignment_required and responsible_person_ids,
        // so they are always sent as a pair.
        if (dirtyFields == null || dirtyFields.isDirty("is_responsible_person_changed")) {
            rootObject.add("assignment_required", new JsonPrimitive(assignmentRequired));
            // Only the first person's server id is sent, as a single primitive despite the plural
            // key. A list of three people sends just get(0)'s id. A null or empty list sends
            // getPrimitiveFromString(null) instead.
            if (responsiblePersonList != null && responsiblePersonList.size() > 0) {
                rootObject.add("responsible_person_ids",
                        GsonFactory.getPrimitiveFromString(responsiblePersonList.get(0).getServerId()));
            } else {
                rootObject.add("responsible_person_ids", GsonFactory.getPrimitiveFromString(null));
            }
        }
        if (GsonFactory.allowEmpty(dirtyFields, "starts_at", startsAt) && GsonFactory.allowSerialize(source, "starts_at")) {
            rootObject.add("starts_at", GsonFactory.getPrimitiveFromString(source.getStartsAt()));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "ends_at", endAt) && GsonFactory.allowSerialize(source, "ends_at")) {
            rootObject.add("ends_at", GsonFactory.getPrimitiveFromString(source.getEndAt()));
        }
        // The allowEmpty check here is passed reminder1 as text, so whether this key is written
        // depends on the reminder's own value.
        if (GsonFactory.allowEmpty(dirtyFields, "reminder1", reminder1 == null ? null : reminder1.toString()) && GsonFactory.allowSerialize(source, "reminder1")) {
            // The check above saw the reminder as text, but the value itself is written through
            // getPrimitiveFromNumber, so it goes out as a number.
            rootObject.add("reminder1", GsonFactory.getPrimitiveFromNumber(reminder1));
        }
        // This check is likewise passed reminder2 as text.
        if (GsonFactory.allowEmpty(dirtyFields, "reminder2", reminder2 == null ? null : reminder2.toString()) && GsonFactory.allowSerialize(source, "reminder2")) {
            // Same pattern as reminder1: the value is written as a number after the text-based
            // check.
            rootObject.add("reminder2", GsonFactory.getPrimitiveFromNumber(reminder2));
        }
        // Once the refill-link flag is dirty or the set is null, "links" is always written with a
        // refill_reminder key. A null links object yields getPrimitiveFromString(null) for it.
        if (dirtyFields == null || dirtyFields.isDirty("is_refill_reminders_link_changed")) {
            final CalendarEventLinks linksObj = source.getLinks();
            final JsonObject linksObject = new JsonObject();
            if (linksObj != null) {
                linksObject.add("refill_reminder", GsonFactory.getPrimitiveFromString(linksObj.mRefillReminderMedicationId));
            } else {
                linksObject.add("refill_reminder", GsonFactory.getPrimitiveFromString(null));
            }
            rootObject.add("links", linksObject);
        }

        return rootObject;
    }
}

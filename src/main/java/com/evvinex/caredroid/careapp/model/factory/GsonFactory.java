/*
 * Lazily builds and caches several Gson instances, each with its own set of type adapters: one
 * reads model JSON, one writes models, a pair handles Journal alone, one writes nulls for three
 * model types, a plain one serves the cache, and one reads sync markers, REST status and days of
 * week. Each getter is static synchronized, so it locks on the class, builds its instance on the
 * first call and returns that same instance on every later call. The static helpers turn Java
 * values into Gson JSON elements and back with a fixed policy for null and absent keys. They also
 * decide whether a field is written, from a model's dirty fields and REST status.
 */
package com.evvinex.caredroid.careapp.model.factory;

import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.evvinex.caredroid.careapp.model.NewsFeed;
import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Phone;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.SyncMarkers;
import com.evvinex.caredroid.careapp.model.factory.deserializer.AdherenceDataPointDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.AdherenceEventDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CalendarEventDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CardDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CareGiverSettingsDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.CommentDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.ContactDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.DaysOfWeeksDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.DossierDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.EmailListDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.InboxConversationDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.InboxMessageDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.JournalDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MeasurementDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MedicationDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MedicationReminderDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.MutableEntryDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.NewsFeedDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.NewsFeedTopicDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.NoteDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.NotificationDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.OrderDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.PersonDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.PhoneListDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.RestErrorDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SampleDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SampleReminderDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SampleTypesDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.ScansSessionDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.ServiceDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SettingsDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.SyncMarkersDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.TodoDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.UploadDeserializer;
import com.evvinex.caredroid.careapp.model.factory.deserializer.UriDeserializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.AdherenceDataPointSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CalendarEventSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CardSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CareGiverSettingsSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.CommentSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.ContactSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.DossierSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.InboxConversationSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.InboxMessageSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.JournalSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.MedicationReminderSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.MedicationSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.NoteSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.OrderSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.SampleRemindersSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.SampleSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.ScansSessionSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.SettingsSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.TodoSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.UploadSerializer;
import com.evvinex.caredroid.careapp.model.factory.serializer.UriSerializer;
import com.evvinex.caredroid.careapp.service.notification.alarms.DaysOfWeek;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonFactory
{
    public static final String TAG = GsonFactory.class.getSimpleName();

    /**
     * Each cached instance starts null and is set only by its getter's first call; nothing here
     * resets it, so changing a getter's adapter list affects only instances built after the
     * change.
     */
    public static Gson sModelsTypeFactoryDeserializer = null;
    public static Gson sModelsTypeFactorySerializer = null;
    public static Gson sMutablesTypeFactoryDeserializer = null;
    public static Gson sMutablesTypeFactorySerializer = null;

    /**
     * Kept apart from the plain models serializer because serializeNulls is a builder-wide
     * setting, not a per-adapter one.
     */
    public static Gson sModelsTypeFactorySerializerWithNulls = null;

    public static Gson sInternalTypeFactory = null;
    public static Gson sCacheFactory = null;

    /**
     * Registers custom deserializers for the server-facing model classes; any class not registered
     * here falls back to Gson's default reflective mapping when read through this instance.
     */
    public static synchronized Gson getModelsFactoryDeserializer()
    {
        if(sModelsTypeFactoryDeserializer==null)
        {
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Person.class, new PersonDeserializer());
            gsonBuilder.registerTypeAdapter(Notification.class, new NotificationDeserializer());
            gsonBuilder.registerTypeAdapter(Contact.class, new ContactDeserializer());
            gsonBuilder.registerTypeAdapter(Dossier.class, new DossierDeserializer());
            gsonBuilder.registerTypeAdapter(Comment.class, new CommentDeserializer());
            gsonBuilder.registerTypeAdapter(MutableEntry.class, new MutableEntryDeserializer());
            gsonBuilder.registerTypeAdapter(Medication.class, new MedicationDeserializer());
            gsonBuilder.registerTypeAdapter(MedicationReminder.class, new MedicationReminderDeserializer());
            gsonBuilder.registerTypeAdapter(ScansSession.class, new ScansSessionDeserializer());
            gsonBuilder.registerTypeAdapter(Note.class, new NoteDeserializer());
            gsonBuilder.registerTypeAdapter(Todo.class, new TodoDeserializer());
            gsonBuilder.registerTypeAdapter(Upload.class, new UploadDeserializer());
            gsonBuilder.registerTypeAdapter(CalendarEvent.class, new CalendarEventDeserializer());
            gsonBuilder.registerTypeAdapter(CareGiverSettings.class, new CareGiverSettingsDeserializer());
            gsonBuilder.registerTypeAdapter(Todo.class, new TodoDeserializer());
            gsonBuilder.registerTypeAdapter(Settings.class, new SettingsDeserializer());
            gsonBuilder.registerTypeAdapter(AdherenceEvent.class, new AdherenceEventDeserializer());
            gsonBuilder.registerTypeAdapter(AdherenceDataPoint.class, new AdherenceDataPointDeserializer());
            gsonBuilder.registerTypeAdapter(Card.class, new CardDeserializer());
            gsonBuilder.registerTypeAdapter(NewsFeed.class, new NewsFeedDeserializer());
            gsonBuilder.registerTypeAdapter(NewsFeedTopic.class, new NewsFeedTopicDeserializer());
            gsonBuilder.registerTypeAdapter(Sample.class, new SampleDeserializer());
            gsonBuilder.registerTypeAdapter(Measurement.class, new MeasurementDeserializer());
            gsonBuilder.registerTypeAdapter(SampleType.class, new SampleTypesDeserializer());
            gsonBuilder.registerTypeAdapter(SampleReminder.class, new SampleReminderDeserializer());
            gsonBuilder.registerTypeAdapter(InboxConversation.class, new InboxConversationDeserializer());
            gsonBuilder.registerTypeAdapter(InboxMessage.class, new InboxMessageDeserializer());
            gsonBuilder.registerTypeAdapter(Order.class, new OrderDeserializer());
            // Matches fields and targets declared with the type Uri, so the adapter decides how a
            // JSON value becomes a Uri instead of Gson reflecting into the platform class.
            gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
            gsonBuilder.registerTypeAdapter(Service.class, new ServiceDeserializer());
            // registerTypeAdapter matches the exact generic type, so this adapter applies only to
            // values declared as List<Phone> (and the next one to List<Email>); other collection
            // types of these elements use Gson's default handling.
            gsonBuilder.registerTypeAdapter(new TypeToken<List<Phone>>() {}.getType(), new PhoneListDeserializer());
            gsonBuilder.registerTypeAdapter(new TypeToken<List<Email>>() {}.getType(), new EmailListDeserializer());
            sModelsTypeFactoryDeserializer = gsonBuilder.create();
        }
        return sModelsTypeFactoryDeserializer;
    }

    /**
     * Holds only the Journal deserializer; every other type read through this instance uses Gson's
     * reflective defaults.
     */
    public static synchronized Gson getMutablesFactoryDeserializer()
    {
        if(sMutablesTypeFactoryDeserializer==null)
        {
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Journal.class, new JournalDeserializer());
            sMutablesTypeFactoryDeserializer = gsonBuilder.create();
        }
        return sMutablesTypeFactoryDeserializer;
    }

    /**
     * Writing counterpart of getMutablesFactoryDeserializer, again with only the Journal adapter
     * registered.
     */
    public static synchronized Gson getMutablesFactorySerializer()
    {
        if(sMutablesTypeFactorySerializer==null)
        {
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Journal.class, new JournalSerializer());
            sMutablesTypeFactorySerializer = gsonBuilder.create();
        }
        return sMutablesTypeFactorySerializer;
    }

    /**
     * Custom serializers for the models that are written out; types with no entry here, such as
     * Person or Notification, are written by reflection if passed to this instance. CalendarEvent,
     * AdherenceDataPoint and Sample serializers are registered only in the with-nulls instance.
     */
    public static synchronized Gson getModelsFactorySerializer()
    {
        if(sModelsTypeFactorySerializer==null)
        {
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Journal.class, new JournalSerializer());
            gsonBuilder.registerTypeAdapter(Comment.class, new CommentSerializer());
            gsonBuilder.registerTypeAdapter(Contact.class, new ContactSerializer());
            gsonBuilder.registerTypeAdapter(Dossier.class, new DossierSerializer());
            gsonBuilder.registerTypeAdapter(Medication.class, new MedicationSerializer());
            gsonBuilder.registerTypeAdapter(MedicationReminder.class, new MedicationReminderSerializer());
            gsonBuilder.registerTypeAdapter(ScansSession.class, new ScansSessionSerializer());
            gsonBuilder.registerTypeAdapter(Note.class, new NoteSerializer());
            gsonBuilder.registerTypeAdapter(Todo.class, new TodoSerializer());
            gsonBuilder.registerTypeAdapter(Upload.class, new UploadSerializer());
            gsonBuilder.registerTypeAdapter(CareGiverSettings.class, new CareGiverSettingsSerializer());
            gsonBuilder.registerTypeAdapter(Settings.class, new SettingsSerializer());
            gsonBuilder.registerTypeAdapter(Card.class, new CardSerializer());
            gsonBuilder.registerTypeAdapter(SampleReminder.class, new SampleRemindersSerializer());
            gsonBuilder.registerTypeAdapter(InboxConversation.class, new InboxConversationSerializer());
            gsonBuilder.registerTypeAdapter(InboxMessage.class, new InboxMessageSerializer());
            gsonBuilder.registerTypeAdapter(Order.class, new OrderSerializer());
            gsonBuilder.registerTypeAdapter(Uri.class, new UriSerializer());
            sModelsTypeFactorySerializer = gsonBuilder.create();
        }
        return sModelsTypeFactorySerializer;
    }

    /**
     * Serializer for calendar events, adherence data points and samples that also writes null fields.
     * @return a Gson that serializes nulls
     */
    public static synchronized Gson getModelsTypeFactorySerializerWithNulls()
    {
        if(sModelsTypeFactorySerializerWithNulls==null)
        {
            // With serializeNulls on, JsonNull members that the serializers put into their trees,
            // for example from getElementFromString(x, true), are written as "key": null; without
            // it Gson's writer drops such members from the output.
            final GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
            gsonBuilder.registerTypeAdapter(CalendarEvent.class, new CalendarEventSerializer());
            gsonBuilder.registerTypeAdapter(AdherenceDataPoint.class, new AdherenceDataPointSerializer());
            gsonBuilder.registerTypeAdapter(Sample.class, new SampleSerializer());
            sModelsTypeFactorySerializerWithNulls = gsonBuilder.create();
        }
        return sModelsTypeFactorySerializerWithNulls;
    }

    /**
     * A Gson with no adapters, so cached objects are written and read with the default reflective
     * field mapping rather than the custom server format used by the other instances.
     */
    public static synchronized Gson getCacheFactory()
    {
        if(sCacheFactory==null)
        {
            sCacheFactory = new Gson();
        }
        return sCacheFactory;
    }

    /**
     * Deserializers for supporting types rather than models; it is a separate instance from the
     * models deserializer and shares none of its adapters.
     */
    public static synchronized Gson getInternalTypeFactory()
    {
        if(sInternalTypeFactory==null)
        {
            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(SyncMarkers.class, new SyncMarkersDeserializer());
            gsonBuilder.registerTypeAdapter(RestStatus.class, new RestErrorDeserializer());
            gsonBuilder.registerTypeAdapter(DaysOfWeek.class, new DaysOfWeeksDeserializer());
            sInternalTypeFactory = gsonBuilder.create();
        }
        return sInternalTypeFactory;
    }

    /**
     * Never yields a JSON null: a null string becomes the empty string, so the key is always
     * written with a string value, e.g. null gives "" and "abc" gives "abc".
     */
    public static JsonPrimitive getPrimitiveFromString(String field)
    {
        return field != null ? new JsonPrimitive(field) : new JsonPrimitive("");
    }

    /**
     * Wraps the primitive directly; a boolean cannot be null here, so no fallback is needed.
     */
    public static JsonPrimitive getPrimitiveFromBoolean(boolean field)
    {
        return new JsonPrimitive(field);
    }

    /**
     * Lets a caller choose between an explicit JSON null and the empty-string fallback: (null,
     * true) gives JsonNull, (null, false) gives "", and ("x", either flag) gives "x". The JsonNull
     * only reaches the output through a Gson built with serializeNulls.
     */
    public static JsonElement getElementFromString(String field, boolean acceptNull)
    {
        if(acceptNull && field == null)
        {
            return JsonNull.INSTANCE;
        }
        else
        {
            return getPrimitiveFromString(field);
        }
    }

    /**
     * A null number becomes the empty string, not 0 or JSON null, so the output then holds a
     * string where a number would otherwise be; a non-null value such as 42 stays numeric.
     */
    public static JsonPrimitive getPrimitiveFromNumber(Number field)
    {
        return field != null ? new JsonPrimitive(field) : new JsonPrimitive("");
    }

    /**
     * Returns null both when the key is absent and when its value is JSON null, so callers cannot
     * tell the two apart. Primitives are converted to text by Gson, e.g. a JSON number 5 comes
     * back as "5" and true as "true".
     */
    public static String getStringFromObject(JsonObject json, String field)
    {
        final JsonElement jsonElement = json.get(field);
        if(jsonElement != null && !(jsonElement instanceof JsonNull))
        {
            return jsonElement.getAsString();
        }
        else
        {
            return null;
        }
    }

    /**
     * Null for an absent key or JSON null; otherwise Gson converts the primitive, so a number 12
     * and a string "12" both give 12, while non-numeric text such as "abc" throws
     * NumberFormatException.
     */
    public static Integer getIntegerFromObject(JsonObject json, String field)
    {
        final JsonElement jsonElement = json.get(field);
        if(jsonElement != null && !(jsonElement instanceof JsonNull))
        {
            return jsonElement.getAsInt();
        }
        else
        {
            return null;
        }
    }

    /**
     * Unlike getStringFromObject, returns the element's JSON text, so an object {"a":1} comes back
     * as {"a":1} and a string value x comes back with its quotes as "x". The result suits storing
     * a nested structure as a single string.
     */
    public static String getJsonFromObject(JsonObject json, String field)
    {
        final JsonElement jsonElement = json.get(field);
        if(jsonElement != null && !(jsonElement instanceof JsonNull))
        {
            return jsonElement.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * Null for an absent key or JSON null; any other non-array value, such as an object or a
     * string, makes getAsJsonArray throw IllegalStateException rather than return null.
     */
    public static JsonArray getJsonArrayFromObject(JsonObject json, String field)
    {
        final JsonElement jsonElement = json.get(field);
        if(jsonElement != null && !(jsonElement instanceof JsonNull))
        {
            return jsonElement.getAsJsonArray();
        }
        else
        {
            return null;
        }
    }

    /**
     * Absent keys and JSON null both give false. A string is parsed with Boolean.parseBoolean, so
     * "true" (any case) gives true while "yes" gives false, and a number 1 also gives false
     * because its text "1" is not "true".
     */
    public static boolean getBooleanFromObject(JsonObject json, String field)
    {
        final JsonElement jsonElement = json.get(field);
        if(jsonElement != null)
        {
            return !(jsonElement instanceof JsonNull) && jsonElement.getAsBoolean();
        }
        else
        {
            return false;
        }
    }

    /**
     * Decides whether a string field may be sent: a non-empty value always may, and an empty or
     * null value only when the field is marked dirty. For example, null dirty fields with "" give
     * false, a dirty field with "" gives true, and "abc" gives true whatever the dirty state.
     */
    public static boolean allowEmpty(DirtyFields dirtyFields, String fieldName, String field)
    {
        return (dirtyFields != null && dirtyFields.isDirty(fieldName)) || !TextUtils.isEmpty(field);
    }

    /**
     * The model must be non-null, since its status and dirty fields are read without a check.
     * Every field is allowed when the model tracks no dirty fields or carries a non-null REST
     * status; otherwise only fields marked dirty are. For example, with dirty fields {name} and no
     * status, "name" gives true and "email" gives false, but once a status is set both give true.
     */
    public static <T extends BaseCachedModel> boolean allowSerialize(T model, String fieldName)
    {
        final boolean isError = model.getRestStatus() != null;
        final DirtyFields dirtyFields = model.getDirtyFields();
        return (dirtyFields == null || isError) || dirtyFields.isDirty(fieldName);
    }

    /**
     * Only the two exact relative paths count as invalid; a null or empty string, another size
     * folder, or a full URL ending in the same path all return false.
     */
    public static boolean isInvalidAvatar(String avatar)
    {
        return !TextUtils.isEmpty(avatar) && (avatar.equals("/assets/avatars/smaller/missing.png")
            || avatar.equals("/assets/avatars/medium/missing.png"));
    }
}

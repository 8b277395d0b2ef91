/*
 * Gathers, in two public static arrays, the model classes and the ORMLite custom data persisters
 * that other code reads from one place. Both arrays are built once, when the class loads, and the
 * class has no other members or logic.
 */
package com.evvinex.caredroid.careapp.content;

import com.evvinex.caredroid.careapp.model.AccessList;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.IdentificationCardIdList;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationLinks;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.model.MedicationLocalLinks;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.ModuleSettings;
import com.evvinex.caredroid.careapp.model.ModulesList;
import com.evvinex.caredroid.careapp.model.NewsFeed;
import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.ScanSessionIdList;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.StringList;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.TopicList;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.google.AddressComponentList;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceResult;
import com.j256.ormlite.field.types.BaseDataType;

/**
 * Groups all content relevant information into 1 easily discoverable place
 */
public class ContentType {

	/**
	 * Thirty model classes, each listed once, with the content name in the trailing comment. Only
	 * the array reference is final: the elements can still be reassigned, and a model class is
	 * part of this list only once it is added here.
	 */
	public static final Class[] modelClasses = {
		Person.class,					// Persons
		Dossier.class,					// Dossiers
		Contact.class,					// Contacts
		Journal.class,					// Journal
		Comment.class,					// Comments
		Helper.class,					// Helpers
		Medication.class,				// Medications
		Invitation.class,				// Invitations
		Notification.class,				// Notifications
		Note.class,						// Notes
		Todo.class,						// Todos
		Upload.class,					// Uploads
		Metadata.class,					// Metadata
		CalendarEvent.class,			// Calendar Events
		CareGiverSettings.class,		// Care Giver Settings
		Settings.class,					// Settings
		LocalNotification.class,		// Local Notify
		ScansSession.class,				// ScansSession
		AdherenceEvent.class,			// AdherenceEvent
		AdherenceDataPoint.class,		// AdherenceDataPoint
		Card.class,						// Cards
		NewsFeed.class,					// News feeds
		NewsFeedTopic.class,			// News feed topics
		Sample.class,					// Samples
		Measurement.class,				// Measurements
		SampleReminder.class,			// Sample reminders
		InboxConversation.class,		// Inbox conversations
		InboxMessage.class,				// Inbox messages
		Order.class,					// Orders
		Service.class,					// Services
	};

	/**
	 * Twenty-five ORMLite BaseDataType instances, each fetched once at class load from its class's
	 * shared-instance accessor: getSingleton, or getInstance for the two PlaceResult persisters.
	 * In ORMLite, a BaseDataType converts a Java field type to and from a database column value.
	 * InfoSuggestion and PlaceResult each supply two persisters, one for arrays and one for single
	 * values, and ScansSession supplies two through its nested Uuids and UploadedScanIds types.
	 */
	public static final BaseDataType[] persisters = {
		ModuleSettings.Persister.getSingleton(),
		AccessList.Persister.getSingleton(),
		DirtyFields.Persister.getSingleton(),
		RestStatus.Persister.getSingleton(),
		MedicationLinks.Persister.getSingleton(),
		MedicationReminderList.Persister.getSingleton(),
		State.Persister.getSingleton(),
		MedicationLocalLinks.Persister.getSingleton(),
		ScansSession.Uuids.Persister.getSingleton(),
		ScansSession.UploadedScanIds.Persister.getSingleton(),
		ModulesList.Persister.getSingleton(),
		AdherenceEvent.AdherenceDataPointsLinks.Persister.getSingleton(),
		AdherenceDataPoint.MedicationLink.Persister.getSingleton(),
		InfoSuggestion.ArrayPersister.getSingleton(),
		InfoSuggestion.Persister.getSingleton(),
		PlaceResult.ArrayPersister.getInstance(),
		PlaceResult.Persister.getInstance(),
		TopicList.Persister.getSingleton(),
		CalendarEventLinks.Persister.getSingleton(),
		AddressComponentList.Persister.getSingleton(),
		MedicationList.Persister.getSingleton(),
		ScanSessionIdList.Persister.getSingleton(),
		IdentificationCardIdList.Persister.getSingleton(),
		CardData.Persister.getSingleton(),
		StringList.Persister.getSingleton(),
	};
}

/*
 * Builds cursor loaders for a person joined with contact data, and turns the current cursor row
 * back into a Person model. Each loader pairs a content URI with either PersonQuery.PROJECTION or
 * PersonQueryExt.PROJECTION. restore or restoreExt must then be called on a cursor built with the
 * matching projection, because every field is read by fixed column position rather than by name.
 * restoreExt builds on restore: the extended projection repeats the basic one as its first
 * fourteen columns and then appends caregiver-settings and person-settings columns, so both
 * readers share indices 0-13.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.ModuleSettings;
import com.evvinex.caredroid.careapp.model.ModulesList;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.IntExt;

/**
 * Only static members, so no state is kept between calls.
 */
public final class PersonAdapter
{
	/**
	 * Keyed by the person's local row id and loads the extended projection, so rows from this
	 * loader go through restoreExt.
	 */
	public static Loader loadPersonContactExtInfos(Context context, long mPersonLocalId)
	{
		return new ProviderSessionCursorLoader(context, ContentContract.Persons.personContactExtUri(mPersonLocalId), PersonQueryExt.PROJECTION, null, null, null);
	}

	/**
	 * Same extended query, but the URI is built from the person's server id instead of the local
	 * id.
	 */
	public static Loader loadPersonContactExtInfos(Context context, String personId)
	{
		return new ProviderSessionCursorLoader(context, ContentContract.Persons.personContactExtUriById(personId), PersonQueryExt.PROJECTION, null, null, null);
	}

	/**
	 * The selection drops rows whose person_local_id is 0, so a contact with no linked person
	 * yields no row. Pair the cursor with restore, not restoreExt, since this projection has only
	 * fourteen columns.
	 */
	public static Loader loadPersonWithBasicContactInfos(Context context, long personId)
	{
		return new ProviderSessionCursorLoader(context, ContentContract.Persons.personContactUri(personId), PersonQuery.PROJECTION, "person_local_id!=0",
			null, null);
	}

	/**
	 * Queries the whole contacts URI and narrows it with SELECTION_PERSON_SERVER_ID, binding
	 * personId as its single argument.
	 */
	public static Loader loadPersonWithBasicContactInfos(Context context, String personId)
	{
		return new ProviderSessionCursorLoader(context, ContentContract.Persons.contactUri(), PersonQuery.PROJECTION, PersonQuery.SELECTION_PERSON_SERVER_ID,
			new String[] { personId }, null);
	}

	/**
	 * Same basic projection and zero-id filter as the local-id contact query, but read from the
	 * person's dossier URI.
	 */
	public static Loader loadPersonWithBasicDossierInfos(Context context, long personId)
	{
		return new ProviderSessionCursorLoader(context, ContentContract.Persons.dossierUri(personId), PersonQuery.PROJECTION, "person_local_id!=0",
			null, null);
	}

	/**
	 * The caller must already have moved the cursor onto a row. Reads person columns 0-7 and
	 * contact columns 8-13 of PersonQuery.PROJECTION into a new Person with its Contact attached.
	 */
	public static Person restore(Cursor cursor)
	{
		Person person = Person.create(cursor.getString(PersonQuery.COLUMN_PERSON_SERVER_ID));
		// Flag columns are read as ints and turned into booleans through IntExt.intToBoolean.
		person.setIsBeloved(IntExt.intToBoolean(cursor.getInt(PersonQuery.COLUMN_PERSON_IS_BELOVED)));
		person.setCanDelete(IntExt.intToBoolean(cursor.getInt(PersonQuery.COLUMN_PERSON_CAN_DELETE)));
		person.setIsPatient(IntExt.intToBoolean(cursor.getInt(PersonQuery.COLUMN_PERSON_IS_PATIENT)));
		// module_settings and modules hold JSON text, which is parsed into ModuleSettings and
		// ModulesList by the shared cache factory.
		String moduleSettingsJson = cursor.getString(PersonQuery.COLUMN_PERSON_MODULE_SETTINGS);
		person.setModuleSettings(GsonFactory.getCacheFactory().fromJson(moduleSettingsJson, ModuleSettings.class));
		person.setLocalId(cursor.getLong(PersonQuery.COLUMN_PERSON_LOCAL_ID));
		person.setCohort(cursor.getString(PersonQuery.COLUMN_PERSON_COHORT));
		String modulesJson = cursor.getString(PersonQuery.COLUMN_PERSON_MODULES);
		person.setModulesList(GsonFactory.getCacheFactory().fromJson(modulesJson, ModulesList.class));
		Contact contact = Contact.create(cursor.getString(PersonQuery.COLUMN_CONTACT_SERVER_ID));
		contact.setLocalId(cursor.getLong(PersonQuery.COLUMN_CONTACT_LOCAL_ID));
		contact.setPersonLocalId(cursor.getLong(PersonQuery.COLUMN_CONTACT_PERSON_LOCAL_ID));
		contact.setFullName(cursor.getString(PersonQuery.COLUMN_CONTACT_NAME));
		contact.setBestName(cursor.getString(PersonQuery.COLUMN_CONTACT_BEST_NAME));
		// The basic projection has no called_by column, so called-by is filled from the same name
		// column as the full name.
		contact.setCalledBy(cursor.getString(PersonQuery.COLUMN_CONTACT_NAME));
		contact.setAvatarMedium(cursor.getString(PersonQuery.COLUMN_CONTACT_AVATAR_MEDIUM));
		contact.setContactForPersonId(cursor.getString(PersonQuery.COLUMN_CONTACT_SERVER_ID));
		person.setContact(contact);
		return person;
	}

	/**
	 * Needs a cursor built with PersonQueryExt.PROJECTION. restore reads columns 0-13, then this
	 * method reads caregiver settings from 14-22 and person settings from 23-39 and attaches both
	 * to the same Person.
	 */
	public static Person restoreExt(Cursor cursor)
	{
		Person person = restore(cursor);
		// CareGiverSettings is created from its person_local_id column (17), and the other ids are
		// set after it.
		CareGiverSettings careGiverSettings = CareGiverSettings.create(cursor.getLong(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_PERSON_LOCAL_ID));
		careGiverSettings.setLocalId(cursor.getLong(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_LOCAL_ID));
		careGiverSettings.setId(cursor.getString(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_SERVER_ID));
		careGiverSettings.setPersonId(cursor.getString(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_PERSON_ID));
		careGiverSettings.setColor(cursor.getInt(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_COLOR));
		careGiverSettings.setReceiveCaregiverSummaryEmails(IntExt.intToBoolean(cursor.getInt(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_RECEIVE_CAREGIVER_SUMMARY_EMAILS)));
		careGiverSettings
			.setReceiveEmailCalendarReminders(IntExt.intToBoolean(cursor.getInt(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_RECEIVE_EMAIL_CALENDAR_REMINDERS)));
		careGiverSettings.setReceivePushNotificationCalendarReminders(IntExt.intToBoolean(cursor
			.getInt(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS)));
		careGiverSettings.setRelationship(cursor.getString(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_RELATIONSHIP));
		person.setCareGiverSettings(careGiverSettings);
		// Settings.create takes the person local id from column 26, and setPersonLocalId below
		// writes the same column again.
		Settings personSettings = Settings.create(cursor.getLong(PersonQueryExt.COLUMN_SETTINGS_PERSON_LOCAL_ID));
		personSettings.setLocalId(cursor.getLong(PersonQueryExt.COLUMN_SETTINGS_LOCAL_ID));
		personSettings.setId(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_SERVER_ID));
		personSettings.setPersonId(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_PERSON_ID));
		personSettings.setPersonLocalId(cursor.getLong(PersonQueryExt.COLUMN_SETTINGS_PERSON_LOCAL_ID));
		personSettings.setCohort(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_COHORT));
		personSettings.setEmail(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_EMAIL));
		personSettings.setExcludeBodyFromJournalNotificationsForAll(IntExt.intToBoolean(cursor
			.getInt(PersonQueryExt.COLUMN_SETTINGS_EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL)));
		personSettings.setHighestNotificationSeqRed(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_HIGHEST_NOTIFICATION_SEQ_READ));
		personSettings.setIcsAllUrl(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_ICS_ALL_URL));
		personSettings.setIncludeBodyInJournalNotifications(IntExt.intToBoolean(cursor.getInt(PersonQueryExt.COLUMN_SETTINGS_INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS)));
		personSettings.setReceiveAccountSummaryNotifications(IntExt.intToBoolean(cursor
			.getInt(PersonQueryExt.COLUMN_SETTINGS_RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS)));
		personSettings.setReceiveAssignmentNotifications(IntExt.intToBoolean(cursor.getInt(PersonQueryExt.COLUMN_SETTINGS_RECEIVE_ASSIGNMENT_NOTIFICATIONS)));
		personSettings.setReceiveJournalEntryNotifications(IntExt.intToBoolean(cursor.getInt(PersonQueryExt.COLUMN_SETTINGS_RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS)));
		personSettings.setReceiveJournalCommentNotifications(IntExt.intToBoolean(cursor.getInt(PersonQueryExt.COLUMN_SETTINGS_RECEIVE_JOURNAL_COMMENT_NOTIFICATION)));
		personSettings.setTimeZone(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_TIME_ZONE));
		personSettings.setTimeZoneCity(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_TIME_ZONE_CITY));
		personSettings.setTrackingCode(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_TRACKING_CODE));
		person.setSettings(personSettings);
		return person;
	}

	/**
	 * Column layout for the basic person-plus-contact row. Each index constant must equal a
	 * position in PROJECTION. For example, the second "_id" sits at position 8, so
	 * COLUMN_CONTACT_LOCAL_ID is 8, while the first "_id" at 0 is the person local id.
	 */
	public static final class PersonQuery
	{
		/**
		 * Matches a person by its qualified server id column and takes one bind argument.
		 */
		public static final String SELECTION_PERSON_SERVER_ID = ContentContract.Qualified.personsIdRef + "=?";

		/**
		 * Rows for persons marked beloved that have a nonzero person link and are a contact for a
		 * person.
		 */
		public static final String SELECTION_IS_BELOVED = "is_beloved=1 AND person_local_id!=0 AND is_contact_for_person!=0";

		/**
		 * The names "_id" and "id" repeat at 0-1 and 8-9, so looking a column up by name would be
		 * ambiguous and the readers rely only on the positions below. Adding or moving an entry
		 * shifts every later index.
		 */
		public static String[] PROJECTION = { "_id", "id",
				"is_beloved", "can_delete", "module_settings", "modules", "cohort",
				"is_patient", "_id", "id",
				"person_local_id", "best_name", "name", "avatar_medium" };

		public static int COLUMN_PERSON_LOCAL_ID = 0;

		public static int COLUMN_PERSON_SERVER_ID = 1;

		public static int COLUMN_PERSON_IS_BELOVED = 2;

		public static int COLUMN_PERSON_CAN_DELETE = 3;

		public static int COLUMN_PERSON_MODULE_SETTINGS = 4;

		public static int COLUMN_PERSON_MODULES = 5;

		public static int COLUMN_PERSON_COHORT = 6;

		public static int COLUMN_PERSON_IS_PATIENT = 7;

		public static int COLUMN_CONTACT_LOCAL_ID = 8;

		public static int COLUMN_CONTACT_SERVER_ID = 9;

		public static int COLUMN_CONTACT_PERSON_LOCAL_ID = 10;

		public static int COLUMN_CONTACT_BEST_NAME = 11;

		public static int COLUMN_CONTACT_NAME = 12;

		public static int COLUMN_CONTACT_AVATAR_MEDIUM = 13;
	}

	/**
	 * Extends PersonQuery's layout. Its first fourteen entries must stay identical, because
	 * restoreExt passes the cursor to restore, which reads them with PersonQuery's indices.
	 */
	public static final class PersonQueryExt
	{
		/**
		 * Same beloved filter as PersonQuery's, with columns qualified by table and an added check
		 * that the person is not deleted.
		 */
		public static final String SELECTION_IS_BELOVED = "is_beloved=1 AND persons.is_deleted=0 AND contacts.person_local_id!=0 AND is_contact_for_person!=0";

		/**
		 * The settings id columns come from ContentContract.Qualified, because unqualified "_id"
		 * and "id" already appear three times earlier in this array.
		 */
		public static String[] PROJECTION = {
				// 0-7
				"_id", "id", "is_beloved",
				"can_delete", "module_settings", "modules", "cohort", "is_patient",
				// 8-13
				"_id", "id", "person_local_id",
				"best_name", "name", "avatar_medium",
				// (person_caregiver_settings)14 - 22
				"_id", "id",
				"person_id", "person_local_id",
				"color", "receive_caregiver_summary_emails", "receive_email_calendar_reminders",
				"receive_push_notification_calendar_reminders", "relationship",
				// (person_settings)23 - 39
				ContentContract.Qualified.settingsLocalIdRef, ContentContract.Qualified.settingsIdRef,
				ContentContract.Qualified.settingsPersonIdRef, ContentContract.Qualified.settingsPersonLocalIdRef,
				"cohort", "email", "exclude_body_from_journal_notifications_for_all", "highest_notification_seq_read",
				"ics_all_url", "include_body_in_journal_notifications", "receive_account_summary_notifications",
				"receive_assignment_notifications", "receive_journal_entry_notifications", "receive_journal_comment_notifications",
				"time_zone", "time_zone_city", "tracking_code" };

		/**
		 * Caregiver-settings indices run 14-22, nine columns following the fourteen basic ones.
		 */
		public static int COLUMN_CAREGIVER_SETTINGS_LOCAL_ID = 14;

		public static int COLUMN_CAREGIVER_SETTINGS_SERVER_ID = 15;

		public static int COLUMN_CAREGIVER_SETTINGS_PERSON_ID = 16;

		public static int COLUMN_CAREGIVER_SETTINGS_PERSON_LOCAL_ID = 17;

		public static int COLUMN_CAREGIVER_SETTINGS_COLOR = 18;

		public static int COLUMN_CAREGIVER_SETTINGS_RECEIVE_CAREGIVER_SUMMARY_EMAILS = 19;

		public static int COLUMN_CAREGIVER_SETTINGS_RECEIVE_EMAIL_CALENDAR_REMINDERS = 20;

		public static int COLUMN_CAREGIVER_SETTINGS_RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS = 21;

		public static int COLUMN_CAREGIVER_SETTINGS_RELATIONSHIP = 22;

		/**
		 * Person-settings indices run 23-39, seventeen columns that close the array, for 40
		 * entries in all.
		 */
		public static int COLUMN_SETTINGS_LOCAL_ID = 23;

		public static int COLUMN_SETTINGS_SERVER_ID = 24;

		public static int COLUMN_SETTINGS_PERSON_ID = 25;

		public static int COLUMN_SETTINGS_PERSON_LOCAL_ID = 26;

		public static int COLUMN_SETTINGS_COHORT = 27;

		public static int COLUMN_SETTINGS_EMAIL = 28;

		public static int COLUMN_SETTINGS_EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL = 29;

		public static int COLUMN_SETTINGS_HIGHEST_NOTIFICATION_SEQ_READ = 30;

		public static int COLUMN_SETTINGS_ICS_ALL_URL = 31;

		public static int COLUMN_SETTINGS_INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS = 32;

		public static int COLUMN_SETTINGS_RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS = 33;

		public static int COLUMN_SETTINGS_RECEIVE_ASSIGNMENT_NOTIFICATIONS = 34;

		public static int COLUMN_SETTINGS_RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS = 35;

		public static int COLUMN_SETTINGS_RECEIVE_JOURNAL_COMMENT_NOTIFICATION = 36;

		public static int COLUMN_SETTINGS_TIME_ZONE = 37;

		public static int COLUMN_SETTINGS_TIME_ZONE_CITY = 38;

		public static int COLUMN_SETTINGS_TRACKING_CODE = 39;
	}
}

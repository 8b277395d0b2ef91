/*
 * Builds combined column-to-table projection maps for the app's content tables from thirteen fixed
 * per-table maps. The static initializer fills those maps once, when the class is first loaded, so
 * they are complete before any call to buildProjection. buildProjection walks the requested
 * ProjectionType values in the order given. For each value it picks the static map of that table
 * and merges it into a new map, which it returns. No shown code writes to the static maps after
 * the initializer, so every caller draws on the same per-table column lists.
 */
package com.evvinex.caredroid.careapp.content;

import com.evvinex.caredroid.careapp.utils.ProjectionMap;

/**
 * Defines the projection maps of the content tables.
 */
public class ContentProjection {
	
	/**
	 * One map per content table, created empty here and filled in the static block below, where
	 * each addMapping call pairs a column name with its table name. All of them are private, so
	 * code outside this class reaches them only through buildProjection.
	 */
	private static ProjectionMap calendarEventProjection = new ProjectionMap();
	private static ProjectionMap commentProjection = new ProjectionMap();
	private static ProjectionMap contactProjection = new ProjectionMap();
	private static ProjectionMap dossierProjection = new ProjectionMap();
	private static ProjectionMap helperProjection = new ProjectionMap();
	private static ProjectionMap invitationProjection = new ProjectionMap();
	private static ProjectionMap journalProjection = new ProjectionMap();
	private static ProjectionMap notificationProjection = new ProjectionMap();
	private static ProjectionMap personProjection = new ProjectionMap();
	private static ProjectionMap todoProjection = new ProjectionMap();
	private static ProjectionMap uploadProjection = new ProjectionMap();
	private static ProjectionMap caregiverSettingsProjection = new ProjectionMap();
	private static ProjectionMap settingsProjection = new ProjectionMap();
	
	static {
		// Calendar event columns, 36 entries, all against calendar_events. Start and end each
		// appear in three separate columns (start_time/end_time, start_millis/end_millis and
		// start_day/end_day), so a column added for one form is not added for the others.
		calendarEventProjection.addMapping("_id",							"calendar_events");
		calendarEventProjection.addMapping("id",							"calendar_events");
		calendarEventProjection.addMapping("author_id",						"calendar_events");
		calendarEventProjection.addMapping("beloved_id",					"calendar_events");
		calendarEventProjection.addMapping("person_local_id",				"calendar_events");
		calendarEventProjection.addMapping("description",					"calendar_events");
		calendarEventProjection.addMapping("created_at",					"calendar_events");
		calendarEventProjection.addMapping("updated_at",					"calendar_events");
		calendarEventProjection.addMapping("start_time",					"calendar_events");
		calendarEventProjection.addMapping("end_time",						"calendar_events");
		calendarEventProjection.addMapping("start_millis",					"calendar_events");
		calendarEventProjection.addMapping("end_millis",					"calendar_events");
		calendarEventProjection.addMapping("start_day",						"calendar_events");
		calendarEventProjection.addMapping("end_day",						"calendar_events");
		calendarEventProjection.addMapping("assignment_required",			"calendar_events");
		calendarEventProjection.addMapping("is_customized_recurring_event",	"calendar_events");
		calendarEventProjection.addMapping("last_ends_at",					"calendar_events");
		calendarEventProjection.addMapping("location",						"calendar_events");
		calendarEventProjection.addMapping("original_starts_at",			"calendar_events");
		calendarEventProjection.addMapping("rrule",							"calendar_events");
		calendarEventProjection.addMapping("recurring_event_id",			"calendar_events");
		calendarEventProjection.addMapping("responsible_people",			"calendar_events");
		calendarEventProjection.addMapping("title",							"calendar_events");
		calendarEventProjection.addMapping("type",							"calendar_events");
		calendarEventProjection.addMapping("reminder1",						"calendar_events");
		calendarEventProjection.addMapping("reminder2",						"calendar_events");
		// The nine columns from is_new through rest_processing recur at the end of every table's
		// block except helpers, so any projection that includes a type other than HELPER carries
		// them. A column added to this shared set has to be added to each block separately.
		calendarEventProjection.addMapping("is_new",						"calendar_events");
		calendarEventProjection.addMapping("is_dirty",						"calendar_events");
		calendarEventProjection.addMapping("is_editing",					"calendar_events");
		calendarEventProjection.addMapping("is_draft",						"calendar_events");
		calendarEventProjection.addMapping("is_deleted",					"calendar_events");
		calendarEventProjection.addMapping("version",						"calendar_events");
		calendarEventProjection.addMapping("dirty_fields",					"calendar_events");
		calendarEventProjection.addMapping("rest_status",					"calendar_events");
		calendarEventProjection.addMapping("rest_processing",				"calendar_events");
		calendarEventProjection.addMapping("links",							"calendar_events");
		
		// Comment columns, 17 entries. Both journal_entry_local_id and journal_entry_id are
		// mapped, so a query can name either one. body and author_id are also journal columns, so
		// a COMMENT plus JOURNAL projection holds those names for two tables.
		commentProjection.addMapping("_id",									"comments");
		commentProjection.addMapping("id",									"comments");
		commentProjection.addMapping("journal_entry_local_id",				"comments");
		commentProjection.addMapping("journal_entry_id",					"comments");
		commentProjection.addMapping("author_id",							"comments");
		commentProjection.addMapping("body",								"comments");
		commentProjection.addMapping("created_at",							"comments");
		commentProjection.addMapping("deletable",							"comments");
		commentProjection.addMapping("is_new",								"comments");
		commentProjection.addMapping("is_dirty",							"comments");
		commentProjection.addMapping("is_editing",							"comments");
		commentProjection.addMapping("is_draft",							"comments");
		commentProjection.addMapping("is_deleted",							"comments");
		commentProjection.addMapping("version",								"comments");
		commentProjection.addMapping("dirty_fields",						"comments");
		commentProjection.addMapping("rest_status",							"comments");
		commentProjection.addMapping("rest_processing",						"comments");

		contactProjection.addMapping("_id",									"contacts");
		contactProjection.addMapping("id",									"contacts");
		contactProjection.addMapping("contact_for_person_id",				"contacts");
		contactProjection.addMapping("is_contact_for_person",				"contacts");
		contactProjection.addMapping("is_caregiver",						"contacts");
		contactProjection.addMapping("created_at",							"contacts");
		contactProjection.addMapping("updated_at",							"contacts");
		contactProjection.addMapping("name",								"contacts");
		contactProjection.addMapping("phone_number_cell",					"contacts");
		contactProjection.addMapping("phone_number_home",					"contacts");
		contactProjection.addMapping("phone_number_work",					"contacts");
		contactProjection.addMapping("phone_number_fax",					"contacts");
		contactProjection.addMapping("email_address_home",					"contacts");
		contactProjection.addMapping("email_address_work",					"contacts");
		contactProjection.addMapping("address",								"contacts");
		contactProjection.addMapping("best_name",							"contacts");
		contactProjection.addMapping("called_by",							"contacts");
		contactProjection.addMapping("company_name",						"contacts");
		contactProjection.addMapping("description",							"contacts");
		contactProjection.addMapping("remarks",								"contacts");
		contactProjection.addMapping("website",								"contacts");
		contactProjection.addMapping("avatar_medium",						"contacts");
		contactProjection.addMapping("synthetic",							"contacts");
		contactProjection.addMapping("is_new",								"contacts");
		contactProjection.addMapping("is_dirty",							"contacts");
		contactProjection.addMapping("is_editing",							"contacts");
		contactProjection.addMapping("is_draft",							"contacts");
		contactProjection.addMapping("is_deleted",							"contacts");
		contactProjection.addMapping("version",								"contacts");
		contactProjection.addMapping("dirty_fields",						"contacts");
		contactProjection.addMapping("rest_status",							"contacts");
		contactProjection.addMapping("rest_processing",						"contacts");
		
		dossierProjection.addMapping("_id",									"dossiers");
		dossierProjection.addMapping("id",									"dossiers");
		dossierProjection.addMapping("person_local_id",						"dossiers");
		dossierProjection.addMapping("person_id",							"dossiers");
		dossierProjection.addMapping("created_at",							"dossiers");
		dossierProjection.addMapping("updated_at",							"dossiers");
		dossierProjection.addMapping("blood_type",							"dossiers");
		dossierProjection.addMapping("born_on",								"dossiers");
		dossierProjection.addMapping("conditions",							"dossiers");
		dossierProjection.addMapping("allergies",							"dossiers");
		dossierProjection.addMapping("faith",								"dossiers");
		dossierProjection.addMapping("gender",								"dossiers");
		dossierProjection.addMapping("is_new",								"dossiers");
		dossierProjection.addMapping("is_dirty",							"dossiers");
		dossierProjection.addMapping("is_editing",							"dossiers");
		dossierProjection.addMapping("is_draft",							"dossiers");
		dossierProjection.addMapping("is_deleted",							"dossiers");
		dossierProjection.addMapping("version",								"dossiers");
		dossierProjection.addMapping("dirty_fields",						"dossiers");
		dossierProjection.addMapping("rest_status",							"dossiers");
		dossierProjection.addMapping("rest_processing",						"dossiers");
		
		// Helper columns: only these four, with none of the shared state columns. A HELPER-only
		// projection therefore has no entry for is_dirty, rest_status or the rest of that set.
		helperProjection.addMapping("_id",									"helpers");
		helperProjection.addMapping("id",									"helpers");
		helperProjection.addMapping("person_local_id",						"helpers");
		helperProjection.addMapping("person_id",							"helpers");
		
		// Invitation columns start with _id but have no id column, unlike every other table here.
		// An INVITATION-only projection has no entry for id.
		invitationProjection.addMapping("_id",								"invitations");
		invitationProjection.addMapping("person_local_id",					"invitations");
		invitationProjection.addMapping("invitation_type",					"invitations");
		invitationProjection.addMapping("timestamp",						"invitations");
		invitationProjection.addMapping("content",							"invitations");
		invitationProjection.addMapping("is_new",							"invitations");
		invitationProjection.addMapping("is_dirty",							"invitations");
		invitationProjection.addMapping("is_editing",						"invitations");
		invitationProjection.addMapping("is_draft",							"invitations");
		invitationProjection.addMapping("is_deleted",						"invitations");
		invitationProjection.addMapping("version",							"invitations");
		invitationProjection.addMapping("dirty_fields",						"invitations");
		invitationProjection.addMapping("rest_status",						"invitations");
		invitationProjection.addMapping("rest_processing",					"invitations");
		
		journalProjection.addMapping("_id",									"journals");
		journalProjection.addMapping("id",									"journals");
		journalProjection.addMapping("person_local_id",						"journals");
		journalProjection.addMapping("person_id",							"journals");
		journalProjection.addMapping("author_id",							"journals");
		journalProjection.addMapping("body",								"journals");
		journalProjection.addMapping("deletable",							"journals");
		journalProjection.addMapping("related_id",							"journals");
		journalProjection.addMapping("related_type",						"journals");
		journalProjection.addMapping("type",								"journals");
		journalProjection.addMapping("time_stamp",							"journals");
		journalProjection.addMapping("photo_inline_url",					"journals");
		journalProjection.addMapping("photo_full_url",						"journals");
		journalProjection.addMapping("is_authored_by_system",				"journals");
		journalProjection.addMapping("is_new",								"journals");
		journalProjection.addMapping("is_dirty",							"journals");
		journalProjection.addMapping("is_editing",							"journals");
		journalProjection.addMapping("is_draft",							"journals");
		journalProjection.addMapping("is_deleted",							"journals");
		journalProjection.addMapping("version",								"journals");
		journalProjection.addMapping("dirty_fields",						"journals");
		journalProjection.addMapping("rest_status",							"journals");
		journalProjection.addMapping("rest_processing",						"journals");
		
		// Notification columns. avatar_person_id is the only person column, and this table has
		// neither person_id nor person_local_id.
		notificationProjection.addMapping("_id",							"notifications");
		notificationProjection.addMapping("id",								"notifications");
		notificationProjection.addMapping("avatar_person_id",				"notifications");
		notificationProjection.addMapping("created_at",						"notifications");
		notificationProjection.addMapping("html",							"notifications");
		notificationProjection.addMapping("item_path",						"notifications");
		notificationProjection.addMapping("seq",							"notifications");
		notificationProjection.addMapping("notified",						"notifications");
		notificationProjection.addMapping("confirmed",						"notifications");
		notificationProjection.addMapping("is_new",							"notifications");
		notificationProjection.addMapping("is_dirty",						"notifications");
		notificationProjection.addMapping("is_editing",						"notifications");
		notificationProjection.addMapping("is_draft",						"notifications");
		notificationProjection.addMapping("is_deleted",						"notifications");
		notificationProjection.addMapping("version",						"notifications");
		notificationProjection.addMapping("dirty_fields",					"notifications");
		notificationProjection.addMapping("rest_status",					"notifications");
		notificationProjection.addMapping("rest_processing",				"notifications");

		// Person columns. cohort is also a settings column, so a PERSON plus SETTINGS projection
		// contains cohort for both persons and settings.
		personProjection.addMapping("_id",									"persons");
		personProjection.addMapping("id",									"persons");
		personProjection.addMapping("is_beloved",							"persons");
		personProjection.addMapping("can_delete",							"persons");
		personProjection.addMapping("module_settings",						"persons");
		personProjection.addMapping("cohort",								"persons");
		personProjection.addMapping("is_patient",							"persons");
		personProjection.addMapping("is_new",								"persons");
		personProjection.addMapping("is_dirty",								"persons");
		personProjection.addMapping("is_editing",							"persons");
		personProjection.addMapping("is_draft",								"persons");
		personProjection.addMapping("is_deleted",							"persons");
		personProjection.addMapping("version",								"persons");
		personProjection.addMapping("dirty_fields",							"persons");
		personProjection.addMapping("rest_status",							"persons");
		personProjection.addMapping("rest_processing",						"persons");

		todoProjection.addMapping("_id",									"todos");
		todoProjection.addMapping("id",										"todos");
		todoProjection.addMapping("author_id",								"todos");
		todoProjection.addMapping("person_id",								"todos");
		todoProjection.addMapping("person_local_id",						"todos");
		todoProjection.addMapping("completed_by_person_id",					"todos");
		todoProjection.addMapping("responsible_person_id",					"todos");
		todoProjection.addMapping("needs_volunteer",						"todos");
		todoProjection.addMapping("assignment_required",					"todos");
		todoProjection.addMapping("update_author_id",						"todos");
		todoProjection.addMapping("completed",								"todos");
		todoProjection.addMapping("completed_at",							"todos");
		todoProjection.addMapping("description",							"todos");
		todoProjection.addMapping("is_authored_by_system",					"todos");
		todoProjection.addMapping("created_at",								"todos");
		todoProjection.addMapping("updated_at",								"todos");
		todoProjection.addMapping("is_new",									"todos");
		todoProjection.addMapping("is_dirty",								"todos");
		todoProjection.addMapping("is_editing",								"todos");
		todoProjection.addMapping("is_draft",								"todos");
		todoProjection.addMapping("is_deleted",								"todos");
		todoProjection.addMapping("version",								"todos");
		todoProjection.addMapping("dirty_fields",							"todos");
		todoProjection.addMapping("rest_status",							"todos");
		todoProjection.addMapping("rest_processing",						"todos");
		
		// Upload columns. The upload_ file columns and access_list exist only here, while
		// author_id, person_id, created_at and updated_at repeat names used by other tables.
		uploadProjection.addMapping("_id",									"uploads");
		uploadProjection.addMapping("id",									"uploads");
		uploadProjection.addMapping("author_id",							"uploads");
		uploadProjection.addMapping("person_id",							"uploads");
		uploadProjection.addMapping("person_local_id",						"uploads");
		uploadProjection.addMapping("body",									"uploads");
		uploadProjection.addMapping("upload_file_name",						"uploads");
		uploadProjection.addMapping("upload_local_file_path",				"uploads");
		uploadProjection.addMapping("upload_file_type",						"uploads");
		uploadProjection.addMapping("locked",								"uploads");
		uploadProjection.addMapping("is_authored_by_system",				"uploads");
		uploadProjection.addMapping("update_author_id",						"uploads");
		uploadProjection.addMapping("created_at",							"uploads");
		uploadProjection.addMapping("updated_at",							"uploads");
		uploadProjection.addMapping("access_list",							"uploads");
		uploadProjection.addMapping("is_new",								"uploads");
		uploadProjection.addMapping("is_dirty",								"uploads");
		uploadProjection.addMapping("is_editing",							"uploads");
		uploadProjection.addMapping("is_draft",								"uploads");
		uploadProjection.addMapping("is_deleted",							"uploads");
		uploadProjection.addMapping("version",								"uploads");
		uploadProjection.addMapping("dirty_fields",							"uploads");
		uploadProjection.addMapping("rest_status",							"uploads");
		uploadProjection.addMapping("rest_processing",						"uploads");
		
		// Caregiver settings columns. Merging CAREGIVER_SETTINGS with SETTINGS joins two tables
		// that both map _id, id, person_id, person_local_id and the shared state columns.
		caregiverSettingsProjection.addMapping("_id",												"caregiver_settings");
		caregiverSettingsProjection.addMapping("id",												"caregiver_settings");
		caregiverSettingsProjection.addMapping("person_id",											"caregiver_settings");
		caregiverSettingsProjection.addMapping("person_local_id",									"caregiver_settings");
		caregiverSettingsProjection.addMapping("color",												"caregiver_settings");
		caregiverSettingsProjection.addMapping("receive_caregiver_summary_emails",					"caregiver_settings");
		caregiverSettingsProjection.addMapping("receive_email_calendar_reminders",					"caregiver_settings");
		caregiverSettingsProjection.addMapping("receive_push_notification_calendar_reminders",		"caregiver_settings");
		caregiverSettingsProjection.addMapping("relationship",										"caregiver_settings");
		caregiverSettingsProjection.addMapping("is_new",											"caregiver_settings");
		caregiverSettingsProjection.addMapping("is_dirty",											"caregiver_settings");
		caregiverSettingsProjection.addMapping("is_editing",										"caregiver_settings");
		caregiverSettingsProjection.addMapping("is_draft",											"caregiver_settings");
		caregiverSettingsProjection.addMapping("is_deleted",										"caregiver_settings");
		caregiverSettingsProjection.addMapping("version",											"caregiver_settings");
		caregiverSettingsProjection.addMapping("dirty_fields",										"caregiver_settings");
		caregiverSettingsProjection.addMapping("rest_status",										"caregiver_settings");
		caregiverSettingsProjection.addMapping("rest_processing",									"caregiver_settings");
		
		// The table names in this block are all the same. Copy a name from here only after
		// checking which table the column belongs to.
		settingsProjection.addMapping("_id",												"settings");
		// Settings has the widest set of columns mapped only for itself: the notification
		// preferences, time_zone, time_zone_city, ics_all_url and tracking_code.
		settingsProjection.addMapping("id",													"settings");
		settingsProjection.addMapping("person_id",											"settings");
		settingsProjection.addMapping("person_local_id",									"settings");
		settingsProjection.addMapping("cohort",												"settings");
		settingsProjection.addMapping("email",												"settings");
		settingsProjection.addMapping("exclude_body_from_journal_notifications_for_all",	"settings");
		settingsProjection.addMapping("highest_notification_seq_read",						"settings");
		settingsProjection.addMapping("ics_all_url",										"settings");
		settingsProjection.addMapping("include_body_in_journal_notifications",				"settings");
		settingsProjection.addMapping("receive_account_summary_notifications",				"settings");
		settingsProjection.addMapping("receive_assignment_notifications",					"settings");
		settingsProjection.addMapping("receive_journal_entry_notifications",				"settings");
		settingsProjection.addMapping("receive_journal_comment_notifications",				"settings");
		settingsProjection.addMapping("time_zone",											"settings");
		settingsProjection.addMapping("time_zone_city",										"settings");
		settingsProjection.addMapping("tracking_code",										"settings");
		settingsProjection.addMapping("is_new",												"settings");
		settingsProjection.addMapping("is_dirty",											"settings");
		settingsProjection.addMapping("is_editing",											"settings");
		settingsProjection.addMapping("is_draft",											"settings");
		settingsProjection.addMapping("is_deleted",											"settings");
		settingsProjection.addMapping("version",											"settings");
		settingsProjection.addMapping("dirty_fields",										"settings");
		settingsProjection.addMapping("rest_status",										"settings");
		settingsProjection.addMapping("rest_processing",									"settings");
	}
	
	/**
	 * Returns projection map for given projection type.
	 * @param types of projections to obtain.
	 * @return projection map for type(s).
	 */
	public static ProjectionMap buildProjection(ProjectionType... types) {
		// A new map is built on each call. With no arguments the loop never runs and this empty
		// map is returned.
		ProjectionMap projection = new ProjectionMap();
	
		// Types are merged in argument order. For example, buildProjection(JOURNAL, COMMENT)
		// merges the 23 journal entries and then the 17 comment entries. The names both tables map
		// (_id, id, author_id, body, deletable and the nine state columns) are resolved by
		// ProjectionMap.mergeFrom. A null array or a null element throws NullPointerException,
		// from the for-each and from the switch.
		for (ProjectionType type : types) {
			// map starts as null, and each listed case assigns it before mergeFrom runs.
			ProjectionMap map = null;
			// Each of the thirteen ProjectionType constants has a case that picks its own table's
			// static map. A type repeated in the arguments merges the same map again.
			switch (type) {
				case CALENDAR_EVENT:
					map = calendarEventProjection;
					break;
					
				case COMMENT:
					map = commentProjection;
					break;
					
				case CONTACT:
					map = contactProjection;
					break;
					
				case DOSSIER:
					map = dossierProjection;
					break;
					
				case HELPER:
					map = helperProjection;
					break;
					
				case INVITATION:
					map = invitationProjection;
					break;
					
				case JOURNAL:
					map = journalProjection;
					break;
					
				case PERSON:
					map = personProjection;
					break;
					
				case TODO:
					map = todoProjection;
					break;
					
				case UPLOAD:
					map = uploadProjection;
					break;
					
				case NOTIFICATION:
					map = notificationProjection;
					break;
					
				case CAREGIVER_SETTINGS:
					map = caregiverSettingsProjection;
					break;
					
				case SETTINGS:
					map = settingsProjection;
					break;
					
				// Only a constant with no case gets here, and it leaves map null when it is handed
				// to mergeFrom. A new ProjectionType constant therefore needs both a case above
				// and a filled static map.
				default:
					break;
			}
			
			projection.mergeFrom(map);
		}
		
		return projection;
	}

	/**
	 * One constant per projection table. The order declared here plays no part in buildProjection,
	 * which follows the order of its arguments.
	 */
	public enum ProjectionType {
		PERSON, CONTACT, DOSSIER, HELPER, JOURNAL, COMMENT, INVITATION, TODO, UPLOAD, CALENDAR_EVENT, NOTIFICATION, CAREGIVER_SETTINGS, SETTINGS
	}
}

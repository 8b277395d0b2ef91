/*
 * Migrates the app's SQLite database from an old schema version to the current one, then prunes
 * sample data and clears stored entity versions. updateDatabase keeps a local counter that starts
 * at the old version and passes through a fixed chain of if blocks; each block tests the counter,
 * applies its table creations, column additions or data fixes, and usually moves the counter on so
 * the next block fires in the same call. Boolean flags remember which tables were created during
 * this run, so later blocks skip adding columns to them. Most step failures are reported and
 * rethrown as CareDroidException, ending the run. Private helpers build ALTER statements, check a
 * column, repair order links, trim samples and log progress.
 */
package com.evvinex.caredroid.careapp.content;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.NewsFeed;
import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceResult;
import com.evvinex.caredroid.careapp.service.api.GooglePlacesApi.PlaceResultList;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manage database update
 */
public class ContentUpdater {

    /**
     * Shared monitor for every call of updateDatabase, so two threads in one process cannot run
     * the schema steps at once; the sample truncation and version reset that follow the
     * synchronized block run outside it.
     */
    private static final Object LOCK = new Object();
    /**
     * Tag used for all Log output and bug reports in this class; whether verbose progress is
     * written is decided separately by the CZDb tag.
     */
    private static String LOG_TAG = ContentUpdater.class.getSimpleName();

    /**
     * Update the database with ALTER command
     *
     * @param context     Application context
     * @param db          The database
     * @param cs          The connection
     * @param oldVersion  Old version
     * @param newVersion  New version
     */
    public static void updateDatabase(Context context, SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) throws CareDroidException {
        // Working version that each block compares against and then advances. The blocks are
        // tested in ascending order and each checks the value the previous one left, so one call
        // walks the whole chain: with oldVersion 30, the 30→31 block sets 31, which makes the
        // 31→32 block fire, and so on to the last step. newVersion only appears in log messages
        // and never stops the chain early.
        int version = oldVersion;
        // Flags recording tables created during this run. createTable builds a table from its
        // model class as it stands now, so later steps test these flags and skip ALTER TABLE on
        // such a table; SQLite rejects adding a column that already exists, and that error would
        // abort the whole update.
        boolean createTodos = false,
                createCalendarEvents = false,
                createCareGiverSettings = false,
                createSettings = false,
                createAdherence = false,
                scanCreated = false,
                cardCreated = false,
                ordersCreated = false,
                notificationsCreated = false,
                notificationsRebuilt = false;
        // All schema steps run under LOCK; their order matters because each block relies on the
        // counter value and flags left by the blocks above it.
        synchronized (LOCK) {
            // Progress messages are only written when the CZDb tag is loggable at VERBOSE.
            if(Log.isLoggable("CZDb", Log.VERBOSE)) {
                Log.d(LOG_TAG, "Start database update process...");
            }

            // -> Version 1 => 2
            if(version == 1) {
                try {
                    ContentDatabaseHelper.getInstance(context).createTable(Todo.class);
                    createTodos = true;
                    // Logs from the current step toward the final target version, not toward the
                    // step's own target.
                    logUpdateResult(version, newVersion);
                    version = 2;
                } catch(Exception e) {
                    // logUpdateFailure always throws, so a failure here ends updateDatabase and no
                    // later step, truncation or version reset runs.
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 2 => 3
            if(version == 2) {
                try {
                    // Adds the notes table; it has no flag because no later step alters it.
                    ContentDatabaseHelper.getInstance(context).createTable(Note.class);
                    logUpdateResult(version, newVersion);
                    version = 3;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 3 => 4
            if(version == 3 && !createTodos) {
                try {
                    db.execSQL("ALTER TABLE todos ADD COLUMN needs_volunteer SMALLINT DEFAULT 0;");
                    db.execSQL("ALTER TABLE todos ADD COLUMN assignment_required SMALLINT DEFAULT 0;");
                    logUpdateResult(version, newVersion);
                    version = 4;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 3 -> 5 or 4 -> 5
            if(version == 3 || version == 4) {
                try {
                    ContentDatabaseHelper.getInstance(context).createTable(Upload.class);
                    logUpdateResult(version, newVersion);
                    version = 5;
                } catch(Exception e) {
                    CareDroidBugReport.reportWithException(LOG_TAG, "Failed to update from 3/4 -> 5", e);
                    logUpdateResult(version, newVersion, e);
                    throw new CareDroidException(e);
                }
            }

            // -> Version 5 => 6
            if(version == 5) {
                try {
                    // Creates the metadata table, which later steps query and purge by its type
                    // column.
                    ContentDatabaseHelper.getInstance(context).createTable(Metadata.class);
                    logUpdateResult(version, newVersion);
                    version = 6;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 6 => 8
            if(version == 6) {
                try {
                    // Moves the counter from 6 straight to 8; no block tests for 7. Like the 3/4→5
                    // step, a failure is reported and rethrown inline.
                    db.execSQL("ALTER TABLE persons ADD COLUMN own_guestbook SMALLINT DEFAULT 0;");
                    db.execSQL("ALTER TABLE dossiers ADD COLUMN gender VARCHAR;");
                    logUpdateResult(version, newVersion);
                    version = 8;
                } catch(Exception e) {
                    CareDroidBugReport.reportWithException(LOG_TAG, "Failed to update from 6 -> 8", e);
                    logUpdateResult(version, newVersion, e);
                    throw new CareDroidException(e);
                }
            }

            // -> Version 8 => 9
            if(version == 8) { // Drop and create notifications
                try {
                    // Drops and recreates notifications, discarding its rows; notificationsRebuilt
                    // later lets the 31→32 step skip adding push columns to the freshly built
                    // table.
                    ContentDatabaseHelper.getInstance(context).dropTable(Notification.class);
                    ContentDatabaseHelper.getInstance(context).createTable(Notification.class);
                    notificationsRebuilt = true;
                    logUpdateResult(version, newVersion);
                    version = 9;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 9 => 10
            if(version == 9) {
                try {
                    // Both tables are created in one try and both flags are set only after the
                    // counter moves, so a failure leaves them false; that failure throws anyway.
                    ContentDatabaseHelper.getInstance(context).createTable(CalendarEvent.class);
                    ContentDatabaseHelper.getInstance(context).createTable(CareGiverSettings.class);
                    logUpdateResult(version, newVersion);
                    version = 10;
                    createCalendarEvents = true;
                    createCareGiverSettings = true;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 10 => 11
            if(version == 10) {
                try {
                    // Adds the synthetic flag to contacts with default 0; the 37→38 step later
                    // filters contacts on it.
                    db.execSQL("ALTER TABLE contacts ADD COLUMN synthetic SMALLINT DEFAULT 0;");
                    logUpdateResult(version, newVersion);
                    version = 11;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 11 => 12
            if(version == 11) {
                try {
                    db.execSQL("ALTER TABLE persons ADD COLUMN module_settings TEXT;");
                    logUpdateResult(version, newVersion);
                    version = 12;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 12 -> 13
            if(version == 12) {
                try {
                    // Creates settings and adds cohort to persons; createSettings makes the 17→18,
                    // 22→23 and 30→31 steps skip their settings columns.
                    ContentDatabaseHelper.getInstance(context).createTable(Settings.class);
                    db.execSQL("ALTER TABLE persons ADD COLUMN cohort VARCHAR;");
                    logUpdateResult(version, newVersion);
                    version = 13;
                    createSettings = true;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 13 -> 14
            if(version == 13) {
                try {
                    // persons always receives ics_url, while the calendar_events and
                    // caregiver_settings columns are added only when those tables existed before
                    // this run.
                    db.execSQL("ALTER TABLE persons ADD COLUMN ics_url VARCHAR;");

                    if(!createCalendarEvents) {
                        db.execSQL("ALTER TABLE calendar_events ADD COLUMN reminder1 INTEGER;");
                        db.execSQL("ALTER TABLE calendar_events ADD COLUMN reminder2 INTEGER;");
                        db.execSQL("ALTER TABLE caregiver_settings ADD COLUMN receive_email_calendar_reminders SMALLINT DEFAULT 0;");
                        db.execSQL("ALTER TABLE caregiver_settings ADD COLUMN receive_push_notification_calendar_reminders SMALLINT DEFAULT 0;");
                    }

                    logUpdateResult(version, newVersion);
                    version = 14;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 14 -> 15
            if(version == 14) {
                try {
                    db.execSQL("ALTER TABLE journals ADD COLUMN video_local_path VARCHAR;");
                    db.execSQL("ALTER TABLE journals ADD COLUMN video_streaming_url VARCHAR;");
                    db.execSQL("ALTER TABLE journals ADD COLUMN temporary_upload VARCHAR;");
                    db.execSQL("ALTER TABLE journals ADD COLUMN video_uuid VARCHAR;");
                    db.execSQL("ALTER TABLE journals ADD COLUMN is_video_pending_upload SMALLINT DEFAULT 0;");
                    db.execSQL("ALTER TABLE journals ADD COLUMN is_video_processed SMALLINT DEFAULT 0;");
                    logUpdateResult(version, newVersion);
                    version = 15;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 15 -> 16
            if(version == 15) {
                try {
                    // This step carries no schema change; the block only advances the counter so
                    // the chain continues.
                    logUpdateResult(version, newVersion);
                    version = 16;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 16 -> 17
            if(version == 16) {
                try {
                    if(!createCareGiverSettings) {
                        // Emits ALTER TABLE caregiver_settings ADD COLUMN relationship VARCHAR;
                        // skipped when the 9→10 step created caregiver_settings in this same call.
                        db.execSQL(buildAddColumnSql("caregiver_settings", "relationship", "VARCHAR"));
                    }

                    logUpdateResult(version, newVersion);
                    version = 17;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 17 -> 18
            if(version == 17) {
                try {
                    // Creates local_notifications; notificationsCreated, set once the step
                    // completes, later lets the 44→45 step skip its is_triggered column.
                    ContentDatabaseHelper.getInstance(context).createTable(LocalNotification.class);

                    // Update medications
                    db.execSQL(buildAddColumnSql("medications", "medication_reminders", "VARCHAR"));
                    // No createTable call in this method targets Medication, so medications
                    // columns are always added without a guard.
                    db.execSQL(buildAddColumnSql("medications", "is_reminders_link_changed", "VARCHAR"));

                    // Update settings
                    if(!createSettings) {
                        // Added only to a settings table that predates this run; otherwise the
                        // 12→13 step just built it with createTable.
                        db.execSQL(buildAddColumnSql("settings", "time_zone_city", "VARCHAR"));
                        db.execSQL(buildAddColumnSql("settings", "person_id", "VARCHAR"));
                        db.execSQL(buildAddColumnSql("settings", "person_local_id", "LONG"));
                    }

                    logUpdateResult(version, newVersion);
                    version = 18;
                    notificationsCreated = true;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 18 -> 19
            if(version == 18) {
                try {
                    // Creates the ScansSession table; scanCreated, set at the end of the step,
                    // makes the 24→25 and 26→27 steps skip their medication_scans columns.
                    ContentDatabaseHelper.getInstance(context).createTable(ScansSession.class);

                    // Update medications
                    db.execSQL(buildAddColumnSql("medications", "scan_approved_at", "VARCHAR"));
                    db.execSQL(buildAddColumnSql("medications", "scan_approved_by_id", "VARCHAR"));
                    db.execSQL(buildAddColumnSql("medications", "scan_batch", "VARCHAR"));
                    db.execSQL(buildAddColumnSql("medications", "is_med_scan", "SMALLINT"));

                    logUpdateResult(version, newVersion);
                    version = 19;
                    scanCreated = true;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 19 -> 20
            if(version == 19) {
                try {
                    // Like 15→16, this and the next step only advance the counter.
                    logUpdateResult(version, newVersion);
                    version = 20;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 20 -> 21
            if(version == 20) {
                try {
                    logUpdateResult(version, newVersion);
                    version = 21;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 21 -> 22
            if(version == 21) {
                try {
                    ContentDatabaseHelper helper = ContentDatabaseHelper.getInstance(context);
                    DeleteBuilder<Metadata, Long> deleteBuilder = helper.getCachedDao(Metadata.class).deleteBuilder();
                    // Restricts the metadata purge to rows of type calendar_query; all other
                    // metadata rows stay.
                    deleteBuilder.where().eq("type", "calendar_query");
                    deleteBuilder.delete();
                    helper.getCachedDao(Metadata.class).delete(deleteBuilder.prepare());
                    logUpdateResult(version, newVersion);
                    version = 22;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 22 -> 23
            if(version == 22) {
                try {
                    if(!createSettings) {
                        // Adds periodic_background_sync only to a settings table that existed
                        // before this run.
                        db.execSQL(buildAddColumnSql("settings", "periodic_background_sync", "SMALLINT"));
                    }

                    logUpdateResult(version, newVersion);
                    version = 23;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 23 -> 24
            if(version == 23) {
                try {
                    // Adds a modules text column to persons, alongside the module_settings column
                    // from the 11→12 step.
                    db.execSQL("ALTER TABLE persons ADD COLUMN modules TEXT;");
                    logUpdateResult(version, newVersion);
                    version = 24;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 24 -> 25
            if(version == 24) {
                try {
                    if(!scanCreated) {
                        // Skipped when scanCreated is true, that is when the 18→19 step ran
                        // earlier in this same call.
                        db.execSQL("ALTER TABLE medication_scans ADD COLUMN uploaded_scan_ids TEXT;");
                    }

                    logUpdateResult(version, newVersion);
                    version = 25;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 25 -> 26
            if(version == 25) {
                try {
                    // Creates the adherence event and data point tables; createAdherence then
                    // spares the 26→27 and 29→30 steps from altering adherence_data_points.
                    ContentDatabaseHelper.getInstance(context).createTable(AdherenceEvent.class);
                    ContentDatabaseHelper.getInstance(context).createTable(AdherenceDataPoint.class);
                    logUpdateResult(version, newVersion);
                    version = 26;
                    createAdherence = true;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 26 -> 27
            if(version == 26) {
                try {
                    // Creates the Card table; cardCreated, set at the end of the step, lets the
                    // 28→29 and 41→42 steps skip their insurance_cards columns.
                    ContentDatabaseHelper.getInstance(context).createTable(Card.class);

                    if(!scanCreated) {
                        db.execSQL(buildAddColumnSql("medication_scans", "type", "SMALLINT"));
                    }

                    // No createTable call in this method targets Person, Medication or Contact, so
                    // these ALTERs on persons, medications and contacts carry no guard.
                    db.execSQL(buildAddColumnSql("persons", "can_delete", "SMALLINT"));

                    if(!createAdherence) {
                        db.execSQL(buildAddColumnSql("adherence_data_points", "time_stamp", "TEXT"));
                        db.execSQL(buildAddColumnSql("adherence_data_points", "quantity", "TEXT"));
                        db.execSQL(buildAddColumnSql("adherence_data_points", "unit", "TEXT"));
                    }

                    db.execSQL(buildAddColumnSql("medications", "dosage_quantity", "TEXT"));
                    db.execSQL(buildAddColumnSql("medications", "dosage_unit", "TEXT"));
                    db.execSQL(buildAddColumnSql("contacts", "info_suggestion", "TEXT"));
                    db.execSQL(buildAddColumnSql("contacts", "is_immutable", "SMALLINT"));

                    logUpdateResult(version, newVersion);
                    version = 27;
                    cardCreated = true;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 27 -> 28
            if(version == 27) {
                try {
                    AlertManager.getInstance();
                    // Clears local notifications through AlertManager before every medication row
                    // is deleted below.
                    AlertManager.clearLocalNotifications(context);

                    db.execSQL(buildAddColumnSql("medications", "medication_reminders_list", "TEXT"));

                    // Deletes every medication row: the delete builder has no where clause, so the
                    // prepared statement matches the whole table.
                    MedicationDao medicationDao = (MedicationDao) Content.getInstance().getDao(Medication.class);
                    DeleteBuilder<Medication, Long> deleteBuilder = medicationDao.deleteBuilder();
                    medicationDao.delete(deleteBuilder.prepare());

                    // Stores force-sync-on-startup parameters through AccountServiceHelper after
                    // the medications wipe; the numeric arguments are interpreted there.
                    AccountServiceHelper.setForceSyncOnStartupParameters(context, AccountServiceHelper.ForceSyncOnStartupParameters.create(true, 2, 50));
                    logUpdateResult(version, newVersion);
                    version = 28;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 28 -> 29
            if(version == 28) {
                try {
                    // Skipped when the 26→27 step created the card table in this run.
                    if(!cardCreated) {
                        db.execSQL(buildAddColumnSql("insurance_cards", "created_at", "VARCHAR"));
                    }

                    logUpdateResult(version, newVersion);
                    version = 29;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 29 -> 30
            if(version == 29) {
                try {
                    if(!createAdherence) {
                        // Same guard as the 26→27 adherence columns: only a pre-existing
                        // adherence_data_points table is altered.
                        db.execSQL(buildAddColumnSql("adherence_data_points", "frequency", "VARCHAR"));
                    }

                    logUpdateResult(version, newVersion);
                    version = 30;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 30 -> 31
            if(version == 30) {
                try {
                    // Creates the news feed tables and, for a settings table that predates this
                    // run, adds the topics and highest_news_feed_seq_read columns.
                    ContentDatabaseHelper.getInstance(context).createTable(NewsFeed.class);
                    ContentDatabaseHelper.getInstance(context).createTable(NewsFeedTopic.class);

                    if(!createSettings) {
                        db.execSQL(buildAddColumnSql("settings", "topics", "TEXT"));
                        db.execSQL(buildAddColumnSql("settings", "highest_news_feed_seq_read", "VARCHAR"));
                    }

                    logUpdateResult(version, newVersion);
                    version = 31;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 31 -> 32
            if(version == 31) {
                try {
                    // Each table here has its own guard: calendar_events by createCalendarEvents,
                    // notifications by notificationsRebuilt, while medications always gets its
                    // columns and the three sample tables are created outright.
                    if(!createCalendarEvents) {
                        db.execSQL(buildAddColumnSql("calendar_events", "links", "TEXT"));
                        db.execSQL(buildAddColumnSql("calendar_events", "foreign_link_id", "TEXT"));
                        db.execSQL(buildAddColumnSql("calendar_events", "is_refill_reminders_link_changed", "TEXT"));
                    }

                    db.execSQL(buildAddColumnSql("medications", "local_links", "TEXT"));
                    db.execSQL(buildAddColumnSql("medications", "is_refill_reminder_link_changed", "TEXT"));

                    if(!notificationsRebuilt) {
                        db.execSQL(buildAddColumnSql("notifications", "push_html", "TEXT"));
                        db.execSQL(buildAddColumnSql("notifications", "push_text", "TEXT"));
                    }

                    ContentDatabaseHelper.getInstance(context).createTable(Sample.class);
                    ContentDatabaseHelper.getInstance(context).createTable(Measurement.class);
                    ContentDatabaseHelper.getInstance(context).createTable(SampleReminder.class);

                    logUpdateResult(version, newVersion);
                    version = 32;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 32 -> 33
            if(version == 32) {
                try {
                    // Unguarded like every medications change in this method.
                    db.execSQL(buildAddColumnSql("medications", "locked_by_pharmacy", "SMALLINT"));
                    logUpdateResult(version, newVersion);
                    version = 33;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 33 -> 34
            if(version == 33) {
                try {
                    // Creates both inbox tables; no later step alters them, so no flag is kept.
                    ContentDatabaseHelper.getInstance(context).createTable(InboxMessage.class);
                    ContentDatabaseHelper.getInstance(context).createTable(InboxConversation.class);
                    logUpdateResult(version, newVersion);
                    version = 34;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 34 -> 35
            if(version == 34) {
                try {
                    // ordersCreated is set right after the table exists; every later ALTER on
                    // orders tests it, so a freshly created orders table is never altered.
                    ContentDatabaseHelper.getInstance(context).createTable(Order.class);
                    ordersCreated = true;

                    Content content = Content.getInstance();
                    MetadataDao metadataDao = (MetadataDao) content.getDao(Metadata.class);
                    // Deletes metadata of type driver_license_barcode through the Content
                    // singleton's DAO rather than the helper's cached DAO used in the 21→22 step.
                    DeleteBuilder<Metadata, Long> deleteBuilder = metadataDao.deleteBuilder();
                    deleteBuilder.where().eq("type", "driver_license_barcode");
                    deleteBuilder.delete();

                    db.execSQL(buildAddColumnSql("persons", "is_patient", "SMALLINT"));

                    logUpdateResult(version, newVersion);
                    version = 35;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 35 -> 36
            if(version == 35) {
                try {
                    // Reschedules every alarm through AlarmManager before the orders column is
                    // added; a failure in either throws and ends the run.
                    AlarmManager.rescheduleAllAlarms(context);

                    if(!ordersCreated) {
                        db.execSQL(buildAddColumnSql("orders", "delivery_info_suggestion", "TEXT"));
                    }

                    logUpdateResult(version, newVersion);
                    version = 36;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 36 -> 37
            if(version == 36) {
                try {
                    if(!ordersCreated) {
                        db.execSQL(buildAddColumnSql("orders", "email", "TEXT"));
                    }

                    logUpdateResult(version, newVersion);
                    version = 37;
                } catch(Exception e) {
                    logUpdateFailure(version, version + 1, e);
                }
            }

            // -> Version 37 -> 38
            if(version == 37) {
                try {
                    // Adds place_suggestions first, so the per-contact updates below can write
                    // that column.
                    db.execSQL(buildAddColumnSql("contacts", "place_suggestions", "TEXT"));
                    ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(context);

                    UpdateBuilder<Contact, Long> contactUpdateBuilder = ((ContactDao)dbHelper.getCachedDao(Contact.class)).updateBuilder();
                    QueryBuilder<Contact, Long> contactQueryBuilder = dbHelper.getCachedDao(Contact.class).queryBuilder();
                    // Selects synthetic contacts that still hold info_suggestion data. For each
                    // one whose suggestions convert to PlaceResult values, info_suggestion is set
                    // to null and place_suggestions receives the converted array, matched by local
                    // _id; contacts whose conversion returns null keep their old data.
                    List<Contact> contacts = contactQueryBuilder.where().isNotNull("info_suggestion").and().eq("synthetic", true).query();
                    for(Contact contact : contacts) {
                        PlaceResult[] placeResults = PlaceResultList.fromSuggestions(contact.getSuggestions());
                        if(placeResults != null) {
                            contactUpdateBuilder.updateColumnValue("info_suggestion", null);
                            contactUpdateBuilder.updateColumnValue("place_suggestions", placeResults);
                            contactUpdateBuilder.where().eq("_id", contact.getLocalId());
                            contactUpdateBuilder.update();
                        }
                    }

                    // From here on the counter is set before logging, and the log uses fixed step
                    // numbers instead of the counter.
                    version = 38;
                    logUpdateResult(37, 38);
                    Log.d(LOG_TAG, "Success to update database from " + oldVersion + " to " + newVersion);
                } catch(Exception e) {
                    logUpdateFailure(37, 38, e);
                }
            }

            // -> Version 38 -> 39
            if(version == 38) {
                try {
                    // Creates the Service table; the orders column is added only when orders
                    // predates this run, while medications always gets show_refill_button.
                    ContentDatabaseHelper.getInstance(context).createTable(Service.class);
                    if(!ordersCreated) {
                        db.execSQL(buildAddColumnSql("orders", "offer_name", "TEXT"));
                    }

                    db.execSQL(buildAddColumnSql("medications", "show_refill_button", "TEXT"));
                    // Stores a new set of force-sync parameters through AccountServiceHelper;
                    // their meaning is defined there.
                    AccountServiceHelper.setForceSyncOnStartupParameters(context, AccountServiceHelper.ForceSyncOnStartupParameters.create(true, 2, 45, 48, 51));

                    version = 39;
                    logUpdateResult(38, 39);
                } catch(Exception e) {
                    logUpdateFailure(38, 39, e);
                }
            }

            // -> Version 39 -> 40: ensure show_refill_button exists in medications
            if(version == 39) {
                try {
                    // Verifies the column the 38→39 step added; ensureColumnExists throws when it
                    // is absent, and logUpdateFailure rethrows, stopping the update.
                    ensureColumnExists(db, "medications", "show_refill_button");
                    version = 40;
                    logUpdateResult(39, 40);
                } catch (Exception e) {
                    logUpdateFailure(39, 40, e);
                }
            }

            // -> Version 40 -> 41
            if(version == 40) {
                try {
                    // Relinks every order that has a beloved_id to the local id of its matching
                    // person; any failure inside is rethrown and stops the run here.
                    fixOrderPersonLocalIds(context);
                    version = 41;
                    logUpdateResult(40, 41);
                } catch (Exception e) {
                    logUpdateFailure(40, 41, e);
                }
            }

            // -> Version 41 -> 42
            if(version == 41) {
                try {
                    if(!cardCreated) {
                        // Skipped when the 26→27 step created the card table in this run.
                        db.execSQL(buildAddColumnSql("insurance_cards", "card_data", "TEXT"));
                    }

                    // Restore the options stored in metadata
                    try {
                        // Reads the first metadata row of type options; a non-empty value is
                        // parsed as JSON with the cache Gson into Options and handed to
                        // OptionsController. Failures are only reported, so this step still
                        // completes when the options cannot be restored.
                        Metadata metadata = Content.getInstance().getDao(Metadata.class).queryBuilder().where().eq("type", "options").queryForFirst();
                        if(metadata != null && !TextUtils.isEmpty(metadata.getValue())) {
                            Options options = GsonFactory.getCacheFactory().fromJson(metadata.getValue(), Options.class);
                            OptionsController.getInstance().saveOptions(options);
                        }
                    } catch (Exception e) {
                        CareDroidBugReport.reportWithException(LOG_TAG, "Failed to set options", e);
                    }

                    version = 42;
                    logUpdateResult(41, 42);
                } catch (Exception e) {
                    logUpdateFailure(41, 42, e);
                }
            }

            // -> Version 42 -> 43
            if(version == 42) {
                try {
                    if(!ordersCreated) {
                        // Guarded by ordersCreated, like every orders column addition after the
                        // 34→35 step.
                        db.execSQL(buildAddColumnSql("orders", "abandoned_page", "TEXT"));
                    }

                    version = 43;
                    logUpdateResult(42, 43);
                } catch (Exception e) {
                    logUpdateFailure(42, 43, e);
                }
            }

            // -> Version 43 -> 44
            if(version == 43) {
                try {
                    if(!ordersCreated) {
                        db.execSQL(buildAddColumnSql("orders", "controlled_medication_consent", "SMALLINT"));
                    }

                    version = 44;
                    logUpdateResult(43, 44);
                } catch (Exception e) {
                    logUpdateFailure(43, 44, e);
                }
            }

            // -> Version 44 -> 45
            if(version == 44) {
                try {
                    // Guarded by notificationsCreated, which the 17→18 step sets after creating
                    // local_notifications.
                    if(!notificationsCreated) {
                        db.execSQL(buildAddColumnSql("local_notifications", "is_triggered", "SMALLINT"));
                    }

                    version = 45;
                    logUpdateResult(44, 45);
                } catch (Exception e) {
                    logUpdateFailure(44, 45, e);
                }
            }

            // -> Version 45 -> 46
            if(version == 45) {
                try {
                    if(!ordersCreated) {
                        // When orders predates this run, two columns are added and every order
                        // whose is_dirty flag is false is deleted; orders with unsynced local
                        // changes stay. A freshly created orders table is left untouched.
                        db.execSQL(buildAddColumnSql("orders", "previously_ordered_medication_ids", "TEXT"));

                        // New person_id field in Order entity
                        db.execSQL(buildAddColumnSql("orders", "person_id", "TEXT"));
                        ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(context);
                        DeleteBuilder deleteBuilder = dbHelper.getCachedDao(Order.class).deleteBuilder();
                        deleteBuilder.where().eq("is_dirty", false);
                        dbHelper.getCachedDao(Order.class).delete(deleteBuilder.prepare());
                    }

                    version = 46;
                    logUpdateResult(45, 46);
                } catch (Exception e) {
                    logUpdateFailure(45, 46, e);
                }
            }

            // -> Version 46 -> 47: add insurance_broker_of_record_consent field
            if(version == 46) {
                try {
                    if(!ordersCreated) {
                        // Single guarded column; the same pattern repeats in the 47→48 step for
                        // delivery_street2.
                        db.execSQL(buildAddColumnSql("orders", "insurance_broker_of_record_consent", "SMALLINT"));
                    }
                    version = 47;
                    logUpdateResult(46, 47);
                } catch (Exception e) {
                    logUpdateFailure(46, 47, e);
                }
            }

            // -> Version 47 -> 48: add delivery_street 2nd column
            if(version == 47) {
                try {
                    if(!ordersCreated) {
                        db.execSQL(buildAddColumnSql("orders", "delivery_street2", "TEXT"));
                    }
                    version = 48;
                    logUpdateResult(47, 48);
                } catch (Exception e) {
                    logUpdateFailure(47, 48, e);
                }
            }

            // -> Version 48 -> 49: add status_label and other fields to Medications
            if(version == 48) {
                try {
                    // All eight medication columns are added in one try, so a failure on any of
                    // them throws for the whole step.
                    db.execSQL(buildAddColumnSql("medications", "status_label", "TEXT"));
                    db.execSQL(buildAddColumnSql("medications", "show_med_reminders_prompt", "SMALLINT"));
                    db.execSQL(buildAddColumnSql("medications", "show_refill_reminder_prompt", "SMALLINT"));
                    db.execSQL(buildAddColumnSql("medications", "show_med_reminders", "SMALLINT"));
                    db.execSQL(buildAddColumnSql("medications", "show_refill_reminder", "SMALLINT"));
                    db.execSQL(buildAddColumnSql("medications", "auto_refill", "SMALLINT"));
                    db.execSQL(buildAddColumnSql("medications", "brand_name", "TEXT"));
                    db.execSQL(buildAddColumnSql("medications", "inactivation_reason", "TEXT"));

                    // Clear the HTTP ETag cache.
                    try {
                        // Clears the named SharedPreferences file with a synchronous commit; any
                        // failure is ignored so it cannot fail the migration.
                        context.getSharedPreferences("com.evvinex.caredroid.carecore.prefs.http_etag_cache", Context.MODE_PRIVATE).edit().clear().commit();
                    } catch (Exception e) { // Ignore.
                    }

                    logUpdateResult(48, 49);
                } catch (Exception e) {
                    logUpdateFailure(48, 49, e);
                }
            }
        }

        // Force truncate of samples
        try {
            // Runs after the lock is released and on every call, whichever steps ran above,
            // including when none did.
            if(Log.isLoggable("CZDb", Log.VERBOSE)) {
                Log.d(LOG_TAG, "Force truncate of samples and measurements");
            }
            // truncateSamplesAndMeasurements reports and swallows its own exceptions internally.
            truncateSamplesAndMeasurements(context);
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(LOG_TAG, "truncateSamplesAndMeasurements failed", e);
            throw CareDroidException.wrap(e);
        }

        // Force entity version reset
        try {
            if(Log.isLoggable("CZDb", Log.VERBOSE)) {
                Log.d(LOG_TAG, "Force entity version reset");
            }
            // Clears stored entity versions of synced rows; per-class failures are reported inside
            // resetEntityVersions, so only a failure outside its per-class try reaches this catch.
            resetEntityVersions(context);
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(LOG_TAG, "forceEntitiesVersionUpdate failed", e);
            throw CareDroidException.wrap(e);
        }

        // This final message is written whatever the CZDb log level.
        Log.d(LOG_TAG, "Success to update database from " + oldVersion + " to " + newVersion);
    }

    /**
     * Shared failure path for most steps: reports the exception, logs it when verbose logging is
     * on, and always throws a CareDroidException wrapping it, so the calling step never finishes
     * normally.
     */
    private static void logUpdateFailure(int oldVersion, int toVersion, Exception e) throws CareDroidException {
        CareDroidBugReport.reportWithException(LOG_TAG,"Failed to update from " + oldVersion + " -> " + toVersion, e);
        logUpdateResult(oldVersion, toVersion, e);
        throw new CareDroidException(e);
    }

    /**
     * Truncate samples and measurements on client. Keeps only a max of 3000 samples
     */
    private static void truncateSamplesAndMeasurements(Context context) {
        // Keeps the 3000 most recent synced samples by millis, deletes older synced ones, then
        // removes measurements whose parent sample no longer exists. Samples that are dirty, new,
        // being edited or marked deleted are never selected, so they are neither deleted nor
        // counted toward the 3000. Example: with 3500 synced samples and 20 dirty ones, the 500
        // oldest synced samples go and all 20 dirty ones stay.
        try {
            ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(context);
            int deletedSamples, deletedMeasurements;
            QueryBuilder<Sample, Long> sampleIdQueryBuilder = dbHelper.getCachedDao(Sample.class).queryBuilder();
            DeleteBuilder<Sample, Long> sampleDeleteBuilder = dbHelper.getCachedDao(Sample.class).deleteBuilder();
            DeleteBuilder<Measurement, Long> measurementDeleteBuilder = dbHelper.getCachedDao(Measurement.class).deleteBuilder();

            // Not deleting anything that has not been synced.
            sampleIdQueryBuilder.selectColumns("_id").where().eq("is_dirty", false).and().eq("is_new",false).and()
                    .eq("is_editing",false).and().eq("is_deleted", false);
            // keep the newest 3000 samples on the client, order desc
            sampleIdQueryBuilder.orderBy("millis", false);
            // Skips the 3000 newest rows of the descending order; whatever lies past that offset
            // is deleted. SQLite only accepts OFFSET together with LIMIT, so the next line adds a
            // limit large enough for any row count.
            sampleIdQueryBuilder.offset(3000L);
            sampleIdQueryBuilder.limit((long) Integer.MAX_VALUE);

            // The sample query is embedded as an IN subquery, so selection and deletion run as one
            // statement.
            sampleDeleteBuilder.where().in("_id", sampleIdQueryBuilder);
            deletedSamples = sampleDeleteBuilder.delete();

            // Delete any associated measurements to that sample, reusing the sample id query builder
            sampleIdQueryBuilder.reset();
            // After reset the query has no filters, order, offset or limit, so it selects every
            // remaining sample id, unsynced ones included; measurements whose parent_local_id is
            // not among them are deleted, whatever left them without a parent.
            sampleIdQueryBuilder.selectColumns("_id");
            measurementDeleteBuilder.where().notIn("parent_local_id", sampleIdQueryBuilder);
            deletedMeasurements = measurementDeleteBuilder.delete();

            if(Log.isLoggable("CZDb", Log.VERBOSE)) {
                Log.d(LOG_TAG, "Deleted " + deletedSamples + " samples and " + deletedMeasurements + " measurements");
            }
        } catch(Exception e) {
            // Errors are reported and swallowed, so a failed truncation never blocks the version
            // reset that follows.
            CareDroidBugReport.reportWithException(LOG_TAG, "Failed to truncate samples + measurements tables.", e);
        }
    }

    /**
     * Remove the entity version of every synced entity of the first 30 content types.
     */
    private static <T extends BaseCachedModel> void resetEntityVersions(Context context) {
        // Walks the first 30 entries of ContentType.modelClasses; the array must hold at least 30,
        // or the index throws outside the per-class try and ends the loop.
        Class<?>[] classes = ContentType.modelClasses;
        for(int i = 0; i < 30; i++) {
            Class<?> clazz = classes[i];
            try {
                ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(context);
                // The unchecked cast to Class<T> only lets each entry be used with the typed
                // cached DAO and its update builder.
                UpdateBuilder<T, Long> updateBuilder = dbHelper.getCachedDao((Class<T>) clazz).updateBuilder();
                // Sets version to null only for fully synced rows: not dirty, not new, not being
                // edited and not deleted. Rows with pending local work keep their version.
                updateBuilder.updateColumnValue("version", null)
                        .where().eq("is_dirty", false)
                        .and().eq("is_new",false)
                        .and().eq("is_editing",false)
                        .and().eq("is_deleted", false);
                dbHelper.getCachedDao((Class<T>) clazz).update(updateBuilder.prepare());
            } catch (Exception e) {
                // Each class has its own try, so one failing table is reported and the loop moves
                // on to the next class.
                CareDroidBugReport.reportWithException(LOG_TAG, "Failed to update the entity version.", e);
            }
        }
    }

    /**
     * Log the result of an update step
     *
     * @param from  Old version
     * @param to    New version
     */
    private static void logUpdateResult(int from, int to, Exception... exceptions) {
        // Nothing is logged unless the CZDb tag is loggable at VERBOSE; only the first passed
        // exception is used, and a null one counts as success.
        if(Log.isLoggable("CZDb", Log.VERBOSE)) {
            Log.d(LOG_TAG, "Update database from " + from + " -> " + to);
            if(exceptions.length > 0 && exceptions[0] != null) {
                Log.e(LOG_TAG, "  => Failed to update from " + from + " -> " + to, exceptions[0]);
            } else {
                Log.d(LOG_TAG, "  => Success to update from " + from + " -> " + to);
            }
        }
    }

    private static String buildAddColumnSql(String table, String column, String type) {
        // Builds one ALTER TABLE statement by plain formatting, e.g. (orders, email, TEXT) gives
        // ALTER TABLE orders ADD COLUMN email TEXT;. Every call in this class passes fixed
        // literals.
        return String.format("ALTER TABLE %s ADD COLUMN %s %s;", table, column, type);
    }

    /**
     * Checks that the given column exists in the given table.
     *
     * @param column The name of the column to check for inside of the db.
     * @throws CareDroidException If the column doesn't exist.
     */
    private static void ensureColumnExists(SQLiteDatabase database, String table, String column) throws CareDroidException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("PRAGMA table_info(\"" + table + "\")", new String[] { });
            boolean missingColumn = true;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Scans rows until a name matches exactly; TextUtils.equals compares by
                    // content and treats two nulls as equal.
                    String columnName = cursor.getString(cursor.getColumnIndex("name"));
                    if (TextUtils.equals(columnName, column)) {
                        missingColumn = false;
                        break;
                    }
                    cursor.moveToNext();
                }
                if (missingColumn) {
                    // This exception is caught by the catch below, which reports it and wraps it
                    // in a new CareDroidException.
                    throw new CareDroidException("User was missing column " + column + " in " + table + ". Triggering sign out.");
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(LOG_TAG, "Failed to handle missing column " + column + " in table " + table, e);
            throw new CareDroidException(e);
        } finally {
            // Closes the cursor on every path, including after the throw above.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Fix any existing Order entity person local id that might exist to be the same as beloved id
     *
     * @param context Context
     * @throws CareDroidException If the orders could not be updated
     */
    private static void fixOrderPersonLocalIds(Context context) throws CareDroidException {
        ContentDatabaseHelper dbHelper = ContentDatabaseHelper.getInstance(context);
        try {
            OrderDao orderDao = (OrderDao)dbHelper.getCachedDao(Order.class);
            // Only orders with a beloved_id are repaired; each gets person_local_id set to the
            // local id of the person whose id equals that beloved_id.
            List<Order> orders = orderDao.queryBuilder().where().isNotNull("beloved_id").query();
            if(orders != null && !orders.isEmpty()) {
                UpdateBuilder<Order, Long> updateBuilder = orderDao.updateBuilder();
                // Maps person id to Person for lookups; if two persons share an id, the one read
                // later replaces the earlier one.
                Map<String, Person> beloveds = new HashMap<String, Person>();
                List<Person> persons = dbHelper.getCachedDao(Person.class).queryBuilder().where().isNotNull("id").query();
                if(persons != null && !persons.isEmpty()) {
                    for (Person person : persons) {
                        beloveds.put(person.getId(), person);
                    }
                }
                for(Order order : orders) {
                    Person tmpPerson = beloveds.get(order.getBelovedId());
                    // Orders with no matching person get 0. Example: beloved_id p7 with a stored
                    // person of id p7 and local id 12 writes 12, while an id no person has writes
                    // 0.
                    long personLocalId = tmpPerson != null ? tmpPerson.getLocalId() : 0;
                    updateBuilder.updateColumnValue("person_local_id", personLocalId).where().eq("_id", order.getLocalId());
                    updateBuilder.update();
                    // Reset clears the column value and where clause, so the next order starts
                    // from an empty builder instead of adding conditions to the previous ones.
                    updateBuilder.reset();
                }
            }
        } catch (Exception e) {
            // Any failure is reported and rethrown; the 40→41 step passes it to logUpdateFailure,
            // which stops the update.
            CareDroidBugReport.reportWithException(LOG_TAG, "Failed to fix order person local ids", e);
            throw new CareDroidException(e);
        }
    }
}

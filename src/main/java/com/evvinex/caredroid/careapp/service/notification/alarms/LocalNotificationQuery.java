/*
 * Reads and writes LocalNotification rows through the ORMLite DAO from Content; AlarmManager keeps
 * each alarm as JSON in a row's info. Rows are found by entity type and id, by type, or by an
 * alarm's hashed id. updateAlarm refreshes the alarm's request code and JSON before it writes the
 * row back. Every SQLException is reported through CareDroidBugReport and swallowed, so the
 * finders return null and the writers return false or have no effect.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class LocalNotificationQuery {


    private static String logTag = LocalNotificationQuery.class.getCanonicalName();

    private static LocalNotification findByAlarm(Alarm alarm) {

        LocalNotification notification = null;

        try {
            QueryBuilder<LocalNotification, Long> qb = newQueryBuilder();
            Where where = qb.where();

            where.eq("_id", alarm.hashId()).and().eq("type", LocalNotification.TYPE_ALARM);

            notification = qb.queryForFirst();

        } catch (SQLException e) {

            CareDroidBugReport.reportWithException(logTag, "Failed to query DB", e);

        }

        return notification;
    }

    /**
     * @return The local notification linked to the entity, or null.
     */
    public static LocalNotification findByEntity(Class<?> entityClazz, String entityId) {

        LocalNotification notification = null;

        try {
            QueryBuilder<LocalNotification, Long> qb = newQueryBuilder();
            Where where = qb.where();

            where.eq("entity_type", entityClazz.getCanonicalName()).and()
                    .eq("entity_id", entityId);
            //do the query
            notification = qb.queryForFirst();

        } catch (SQLException e) {

            CareDroidBugReport.reportWithException(logTag, "Failed to query DB", e);
        }

        return notification;
    }

    //Get them all

    public static List<LocalNotification> findAllByType(int type) {
        List<LocalNotification> notifications = null;

        try {
            QueryBuilder<LocalNotification, Long> qb = newQueryBuilder();
            Where where = qb.where();

            where.isNotNull("infos").and().eq("type", type);

            notifications = qb.query();

        } catch (SQLException e) {

            CareDroidBugReport.reportWithException(logTag, "Failed to query DB", e);
        }

        return notifications;
    }

    /**
     * Update the information found on the alarm into the local notification.
     *
     * @param alarm The alarm which contains the updated data.
     * @return True if the fields were successfully persisted.
     */
    public static boolean updateAlarm(Alarm alarm) {
        boolean result = false;
        LocalNotification localNotification = LocalNotificationQuery.findByAlarm(alarm);

        if (localNotification != null) {
            // The request code is recomputed from the row's entity and the alarm's current snooze
            // flag before the alarm is serialized, so the stored JSON carries the code that later
            // cancels use.
            alarm.requestCode = AlarmManager.computeRequestCode(localNotification, alarm.snoozed);
            localNotification.setInfo(GsonFactory.getInternalTypeFactory().toJson(alarm, Alarm.class));
            result = updateNotification(localNotification);
        } else {
            // No row matches the alarm's hashed id, so nothing is written and false is returned.
            CareDroidBugReport.report(
                    logTag,
                    "updateNotification failed to find an existing local notification for the specified alarm."
            );
        }

        return result;
    }

    private static boolean updateNotification(LocalNotification localNotification) {

        boolean result = false;

        LocalNotificationDao dao = (LocalNotificationDao) Content.getInstance().getDao(LocalNotification.class);

        try {
            //do the query
            result = (dao.update(localNotification) > 0);
        } catch (SQLException e) {
            CareDroidBugReport.reportWithException(logTag, "Failed to query DB", e);
        }

        return result;
    }


    public static boolean createNotification(LocalNotification ln) {

        boolean result = false;

        LocalNotificationDao dao = (LocalNotificationDao) Content.getInstance().getDao(LocalNotification.class);

        try {

            // create returns the number of rows inserted; any positive count counts as success.
            result = (dao.create(ln) > 0);
        } catch (SQLException e) {

            CareDroidBugReport.reportWithException(logTag, "Failed to query DB", e);
        }

        return result;
    }

    private static QueryBuilder<LocalNotification, Long> newQueryBuilder() {
        return Content.getInstance().getDao(LocalNotification.class).queryBuilder();
    }

    public static boolean deleteNotification(LocalNotification localNotification) {
        boolean result = false;

        LocalNotificationDao dao = (LocalNotificationDao) Content.getInstance().getDao(LocalNotification.class);

        try {
            //do the query
            result = (dao.delete(localNotification) > 0);
        } catch (SQLException e) {
            CareDroidBugReport.reportWithException(logTag, "Failed to query DB", e);
        }

        return result;
    }

    public static void deleteAllAlarms() {
        LocalNotificationDao dao = (LocalNotificationDao) Content.getInstance().getDao(LocalNotification.class);

        try {
            //do the query
            DeleteBuilder<LocalNotification, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("type", LocalNotification.TYPE_ALARM);
            // Deletes every alarm-type row in one statement, whether or not its info is set.
            dao.delete(deleteBuilder.prepare());

        } catch (SQLException e) {
            CareDroidBugReport.reportWithException(logTag, "Failed to query DB", e);
        }
    }
}

/*
 * Keeps the signed-in person's stored time zone matched to the device zone, and looks up
 * per-person settings. updateTimeZone does work only when SettingsController's flag is set. It
 * clears that flag, loads the Settings row for the session's person id, normalises the device zone
 * ID through fixTimeZone, and writes the result only if it differs from the stored one.
 * getSettings and getTimeZone read by local person id. getSettings gives null when nothing is
 * found and getTimeZone falls back to the device zone. Failures go to CareDroidBugReport instead
 * of being thrown to callers.
 */
package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SettingsUtils {

    /**
     * Used as the tag for every bug report sent from this class.
     */
    private static String TAG = SettingsUtils.class.getCanonicalName();

    public static void updateTimeZone() {
        //save the time zone
        try {
            if (SettingsController.getInstance().isUpdateTimezone()) {
                // The flag is cleared before the lookup, so a failure further down is not retried
                // until something sets the flag again.
                SettingsController.getInstance().setUpdateTimezone(false);
                final String newTimeZoneId = TimeZone.getDefault().getID();
                final String personId = SessionController.getInstance().getPersonId();
                final SettingsDao settingsDao = (SettingsDao) Content.getInstance().getSyncableDao
                    (Settings.class, false);
                List<Settings> settingsList = settingsDao.queryBuilder().where()
                    .eq("person_id", personId).query();
                // Only an exact single match is updated; zero rows or several rows leave the
                // stored data as it is.
                if (settingsList != null && settingsList.size() == 1) {
                    final Settings settings = settingsList.get(0);
                    final String fixedTimeZone = fixTimeZone(newTimeZoneId);
                    final String currentTimeZone = settings.getTimeZone();
                    // TextUtils.equals treats two nulls as equal, and it skips the database write
                    // when the zone is unchanged.
                    if (!TextUtils.equals(fixedTimeZone, currentTimeZone)) {
                        settings.setTimeZone(fixedTimeZone);
                        settingsDao.update(settings);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, SQL failures included, is reported here and goes no further, so the
            // caller gets no signal that the update failed.
            CareDroidBugReport.reportWithException(TAG, "Failed to update timezone", e);
        }
    }

    /**
     * Rewrites "GMT"-prefixed IDs with a whole-hour offset as "Etc/GMT" plus the offset, its sign
     * inverted as Etc/GMT names have it. For example, "GMT+05:00" gives "Etc/GMT-5" and
     * "GMT-03:00" gives "Etc/GMT+3". A sub-hour offset such as "GMT+05:30" has no Etc/GMT name and
     * comes back unchanged, as do null, empty and non-GMT IDs, and the input if anything throws.
     */
    public static String fixTimeZone(String tz) {
        try {
            // TimeZone.getTimeZone returns GMT, offset 0, for an ID it cannot parse, so plain
            // "GMT" and also an unparseable "GMT..." ID both pass this check and come out as
            // "Etc/GMT".
            final boolean timeZoneNeedsFix = !TextUtils.isEmpty(tz) && tz.startsWith("GMT")
                && TimeZone.getTimeZone(tz).getRawOffset() % TimeUnit.HOURS.toMillis(1) == 0;
            if (timeZoneNeedsFix) {
                final TimeZone zone = TimeZone.getTimeZone(tz);
                // The offset is known to be a whole number of hours, so this conversion is exact;
                // 18000000 ms becomes 5.
                final long rawOffsetHours = TimeUnit.HOURS.convert(zone.getRawOffset(), TimeUnit
                    .MILLISECONDS);
                if (rawOffsetHours == 0) {
                    tz = "Etc/GMT";
                } else if (rawOffsetHours > 0) {
                    tz = "Etc/GMT-" + rawOffsetHours;
                } else if (rawOffsetHours < 0) {
                    tz = ("Etc/GMT+" + -rawOffsetHours);
                }
            }
        } catch (Exception e) {
            // After the report, tz is returned as it was when the exception was thrown.
            CareDroidBugReport.reportWithException(TAG, "Failed to fix timezone: " + tz, e);
        }
        return tz;
    }

    /**
     * Returns the first Settings row whose person_local_id matches, or null when no row matches or
     * the query throws SQLException.
     */
    public static Settings getSettings(long personLocalId) {
        Settings settings = null;
        try {
            SettingsDao settingsDao = (SettingsDao) Content.getInstance().getDao(Settings.class);
            QueryBuilder<Settings, Long> settingsQuery = settingsDao.queryBuilder();
            settingsQuery.where()
                .eq("person_local_id", personLocalId);
            settings = settingsDao.queryForFirst(settingsQuery.prepare());
        } catch (SQLException e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to fetch person settings",
                    e);
        }
        return settings;
    }

    public static TimeZone getTimeZone(long personLocalId) {
        final Settings settings = getSettings(personLocalId);
        // The device default is used when the person has no settings row.
        TimeZone timezone = TimeZone.getDefault();
        if (settings != null) {
            // A stored ID that TimeZone cannot parse gives GMT, not the device zone.
            timezone = TimeZone.getTimeZone(settings.getTimeZone());
        }
        return timezone;
    }

}

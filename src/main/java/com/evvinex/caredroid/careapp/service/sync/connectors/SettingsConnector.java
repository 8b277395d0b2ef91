/*
 * Syncs the single settings record and the device time zone with the server. sync2 first pushes
 * the cached settings row with id "singleton" if it is dirty; failures there are recorded and
 * logged but not thrown. On a full sync it compares the device time zone with the stored
 * "timezone" metadata row, and on a mismatch it sends the zone to the server and then saves it
 * locally. fetchSettings runs last on every call, and its exceptions leave sync2.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.service.api.SettingsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ModuleConnector;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.TimeZone;

public class SettingsConnector extends BaseConnector {

    // ----------------------------------------------------->

    private static final String TAG = SettingsConnector.class.getSimpleName();
    /**
     * getDependencies returns this same array instance on every call.
     */
    private static final String[] dependencies = {"medications"};

    // ----------------------------------------------------->

    private SettingsApi api;

    // ----------------------------------------------------->

    public SettingsConnector() {
        super(TRUE_FLAG);
        api = new SettingsApi();
    }

    // ----------------------------------------------------->

    @Override
    public final String[] getDependencies() {
        return dependencies;
    }

    // ----------------------------------------------------->

    @Override
    public final void sync2(Context context, Content content, Session session, SyncParameters parameters, Object model, SyncResult syncResult) throws Exception {
        // settings is declared outside the try block so the catch can attach a status to it.
        Settings settings = null;
        try {
            settings = OrmLiteUtils.findFirstWhere((SettingsDao) content.getDao(Settings.class), "id", "singleton");
            if (settings != null && settings.isDirty()) {
                SettingsApi.updateSettings(session, settings);
            }
        } catch (Exception e) {
            // Only a ServerException records STATUS_SERVER_ERROR on the settings row. Other errors
            // are only logged.
            if (e instanceof ServerException) {
                ContentProcessor.updateRestStatus(content, Settings.class, settings, e, RestStatus.STATUS_SERVER_ERROR);
            }
            ModuleConnector.logException(e);
        }
        if (parameters.getStrategy().isFull()) {
            // updateTimeZone is called before the default zone id is read.
            SettingsUtils.updateTimeZone();
            String timeZoneId = TimeZone.getDefault().getID();
            // Push the device time zone when the stored one is missing or differs
            QueryBuilder<Metadata, Long> queryBuilder = content.getDao(Metadata.class).queryBuilder();
            Where<Metadata, Long> where = queryBuilder.where();
            where.eq("type", "timezone");
            Metadata timezone = content.getDao(Metadata.class).queryForFirst(queryBuilder.prepare());
            // Four cases are handled. With no row, a new one is created; a row with a null value
            // is updated; a row with a different id is updated. A row holding the same id, for
            // example "Europe/Paris" stored while the device is on "Europe/Paris", sends nothing.
            if (timezone == null) {
                saveTimeZone(context, content, session, parameters, timeZoneId, null);
            } else if (timezone.getValue() == null) {
                saveTimeZone(context, content, session, parameters, timeZoneId, timezone);
            } else if (!timeZoneId.equals(timezone.getValue())) {
                saveTimeZone(context, content, session, parameters, timeZoneId, timezone);
            }
        }
        // This fetch runs whether or not the sync is full, and only after any push above.
        SettingsApi.fetchSettings(session);
    }

    /**
     * The server receives a fresh Settings object carrying only the time zone. Once it has taken
     * it, passing null creates a new metadata row; otherwise the existing row is updated in place.
     */
    private void saveTimeZone(Context context, Content content, Session session, SyncParameters parameters, String timeZoneId, Metadata cachedTimeZone) throws Exception {
        Settings settings = Settings.create();
        settings.setTimeZone(timeZoneId);
        // If this request throws, the local row is not written, so the mismatch remains for the
        // next full sync.
        SettingsApi.updateSettings(session, settings);
        if (cachedTimeZone == null) {
            cachedTimeZone = Metadata.create();
        }
        cachedTimeZone.setType("timezone");
        cachedTimeZone.setValue(timeZoneId);
        Dao<Metadata, Long> metadataDao = content.getDao(Metadata.class);
        // createOrUpdate inserts a row made by Metadata.create and updates a row that was passed
        // in.
        metadataDao.createOrUpdate(cachedTimeZone);
    }

    // ----------------------------------------------------->

}

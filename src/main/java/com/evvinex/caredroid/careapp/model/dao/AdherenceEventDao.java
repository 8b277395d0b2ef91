/*
 * Data-access object for AdherenceEvent records; it adds nothing beyond the BaseDao constructors
 * it passes through.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class AdherenceEventDao extends BaseDao<AdherenceEvent> {

    /**
     * Entity-class-only form; a failing BaseDao setup surfaces as SQLException.
     */
    public AdherenceEventDao(Class<AdherenceEvent> tableClass) throws SQLException {
        super(tableClass);
    }

    /**
     * Supplies the ConnectionSource explicitly alongside the entity class.
     */
    public AdherenceEventDao(ConnectionSource connectionSource, Class<AdherenceEvent> tableClass) throws SQLException {
        super(connectionSource, tableClass);
    }

    /**
     * Table mapping comes from the given DatabaseTableConfig rather than from the class.
     */
    public AdherenceEventDao(ConnectionSource connectionSource, DatabaseTableConfig<AdherenceEvent> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

}

/*
 * Data-access object for AdherenceDataPoint records. It only passes its three constructors through
 * to BaseDao and adds no queries of its own.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class AdherenceDataPointDao extends BaseDao<AdherenceDataPoint> {

    /**
     * Takes only the entity class; any SQLException raised while BaseDao sets up reaches the
     * caller.
     */
    public AdherenceDataPointDao(Class<AdherenceDataPoint> tableClass) throws SQLException {
        super(tableClass);
    }

    /**
     * Binds the DAO to an explicit ConnectionSource for the entity class.
     */
    public AdherenceDataPointDao(ConnectionSource connectionSource, Class<AdherenceDataPoint> tableClass) throws SQLException {
        super(connectionSource, tableClass);
    }

    /**
     * Describes the table with a DatabaseTableConfig instead of the annotated class.
     */
    public AdherenceDataPointDao(ConnectionSource connectionSource, DatabaseTableConfig<AdherenceDataPoint> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

}

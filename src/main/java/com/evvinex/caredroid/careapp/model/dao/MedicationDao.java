/*
 * Data-access object for Medication records that passes its three constructors through to BaseDao
 * unchanged.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Medication;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class MedicationDao extends BaseDao<Medication> {

    /**
     * Only the entity class is given; SQLException from BaseDao propagates.
     */
    public MedicationDao(Class<Medication> tableClass) throws SQLException {
        super(tableClass);
    }

    /**
     * Uses an explicit ConnectionSource.
     */
    public MedicationDao(ConnectionSource connectionSource, Class<Medication> tableClass) throws SQLException {
        super(connectionSource, tableClass);
    }

    /**
     * Describes the table by a DatabaseTableConfig rather than by the class.
     */
    public MedicationDao(ConnectionSource connectionSource, DatabaseTableConfig<Medication> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}

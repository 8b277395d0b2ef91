/*
 * Data-access object for Journal records that passes each constructor's arguments straight to
 * BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Journal;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class JournalDao extends BaseDao<Journal> {

    /**
     * Entity class alone; any SQLException from BaseDao is left to the caller.
     */
    public JournalDao(Class<Journal> tableClass) throws SQLException {
        super(tableClass);
    }

    /**
     * Uses the caller's ConnectionSource.
     */
    public JournalDao(ConnectionSource connectionSource, Class<Journal> tableClass) throws SQLException {
        super(connectionSource, tableClass);
    }

    /**
     * Describes the table through the given DatabaseTableConfig.
     */
    public JournalDao(ConnectionSource connectionSource, DatabaseTableConfig<Journal> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}

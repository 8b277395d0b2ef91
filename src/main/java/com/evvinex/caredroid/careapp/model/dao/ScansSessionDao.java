/*
 * Data-access object for ScansSession records that only passes its three constructors through to
 * BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class ScansSessionDao extends BaseDao<ScansSession> {

    /**
     * Entity-class-only form; BaseDao setup failures come back as SQLException.
     */
    public ScansSessionDao(Class<ScansSession> tableClass) throws SQLException {
        super(tableClass);
    }

    /**
     * Pairs the supplied ConnectionSource with the entity class.
     */
    public ScansSessionDao(ConnectionSource connectionSource, Class<ScansSession> tableClass) throws SQLException {
        super(connectionSource, tableClass);
    }

    /**
     * Uses a DatabaseTableConfig rather than the class to describe the table.
     */
    public ScansSessionDao(ConnectionSource connectionSource, DatabaseTableConfig<ScansSession> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

}

/*
 * Data-access object for InboxMessage records that only passes its three constructors through to
 * BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class InboxMessageDao extends BaseDao<InboxMessage> {

    /**
     * Entity class only; SQLException from the superclass propagates.
     */
    public InboxMessageDao(Class<InboxMessage> tableClass) throws SQLException {
        super(tableClass);
    }

    /**
     * Works over the given ConnectionSource.
     */
    public InboxMessageDao(ConnectionSource connectionSource, Class<InboxMessage> tableClass) throws SQLException {
        super(connectionSource, tableClass);
    }

    /**
     * The table is described by the supplied DatabaseTableConfig rather than by the class.
     */
    public InboxMessageDao(ConnectionSource connectionSource, DatabaseTableConfig<InboxMessage> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}

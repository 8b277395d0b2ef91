/*
 * Data-access object for InboxConversation records, with no queries beyond those BaseDao offers.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class InboxConversationDao extends BaseDao<InboxConversation> {

	/**
	 * Takes the entity class alone; any SQLException from BaseDao reaches the caller.
	 */
	public InboxConversationDao(Class<InboxConversation> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Binds to the supplied ConnectionSource.
	 */
	public InboxConversationDao(ConnectionSource connectionSource, Class<InboxConversation> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Uses a DatabaseTableConfig instead of the annotated class for the table mapping.
	 */
	public InboxConversationDao(ConnectionSource connectionSource, DatabaseTableConfig<InboxConversation> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}

/*
 * Data-access object for NewsFeedTopic records that passes each constructor's arguments to BaseDao
 * unchanged.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class NewsFeedTopicDao extends BaseDao<NewsFeedTopic> {

	/**
	 * Entity class only; any SQLException from the superclass reaches the caller.
	 */
	public NewsFeedTopicDao(Class<NewsFeedTopic> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Uses an explicit ConnectionSource with the entity class.
	 */
	public NewsFeedTopicDao(ConnectionSource connectionSource, Class<NewsFeedTopic> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Describes the table with a DatabaseTableConfig instead of the annotated class.
	 */
	public NewsFeedTopicDao(ConnectionSource connectionSource, DatabaseTableConfig<NewsFeedTopic> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}

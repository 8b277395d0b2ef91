/*
 * Data-access object for NewsFeed records; it adds no queries to BaseDao.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.NewsFeed;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class NewsFeedDao extends BaseDao<NewsFeed> {

	/**
	 * Takes just the entity class; SQLException from BaseDao is not caught.
	 */
	public NewsFeedDao(Class<NewsFeed> tableClass) throws SQLException {
		super(tableClass);
	}

	/**
	 * Binds to the caller's ConnectionSource.
	 */
	public NewsFeedDao(ConnectionSource connectionSource, Class<NewsFeed> tableClass) throws SQLException {
		super(connectionSource, tableClass);
	}

	/**
	 * Table mapping comes from the given DatabaseTableConfig.
	 */
	public NewsFeedDao(ConnectionSource connectionSource, DatabaseTableConfig<NewsFeed> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
